/*
 * Opens the URL carried by an intent extra in a WebView, shows a progress view until the first
 * page finishes, and closes on its back button. The no-argument constructor binds the essay
 * layout, view ids and the "essay_url" key. The protected constructor lets a subclass supply its
 * own, and onCreate reads only these fields. Resume and pause are reported to MobclickAgent.
 */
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
 * GarageActivity 用自己的布局和 garage_url 做同样的事。
 */
public class EssayActivity extends Activity {
	private final int layout;
	private final int load_progress;
	private final int webview;
	private final int button_back;
	private final String url_extra;
	private View mView_load_progress;

	/**
	 * Android creates activities through a public no-argument constructor, so each screen needs
	 * one that fills in its ids here.
	 */
	public EssayActivity() {
		this(R.layout.activity_essay, R.id.view_essay_load_progress, R.id.webview_essay, R.id.button_essay_back, "essay_url");
	}

	protected EssayActivity(int layout, int load_progress, int webview, int button_back, String url_extra) {
		this.layout = layout;
		this.load_progress = load_progress;
		this.webview = webview;
		this.button_back = button_back;
		this.url_extra = url_extra;
	}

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
		setContentView(layout);
		mView_load_progress = findViewById(load_progress);
		WebView mWebView = (WebView) findViewById(webview);
		// The progress view is only ever hidden, so later navigation inside the WebView shows
		// none.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mView_load_progress.setVisibility(View.GONE);
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra(url_extra));

		findViewById(button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
