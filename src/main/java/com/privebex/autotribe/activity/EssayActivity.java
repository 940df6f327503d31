package com.privebex.autotribe.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privebex.autotribe.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 显示一篇资讯：在 WebView 里打开 intent 带来的 essay_url，页面加载完之前显示进度。
 */
public class EssayActivity extends Activity {
	private View mView_load_progress;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_essay);
		mView_load_progress = findViewById(R.id.view_essay_load_progress);
		WebView mWebView = (WebView) findViewById(R.id.webview_essay);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mView_load_progress.setVisibility(View.GONE);
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("essay_url"));

		findViewById(R.id.button_essay_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
