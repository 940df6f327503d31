/*
 * Shows one encyclopedia essay, taking its title and request address from the launching intent's
 * "title" and "url" extras. init puts up the loading text, sets isLoading and starts an AsyncTask
 * that fetches the essay through HttpClient off the UI thread. onPostExecute runs back on the UI
 * thread: it clears isLoading and, on a JSON reply whose "result" is "get ok", shows "content" and
 * sets isLoadOK. On any other reply it shows the reload prompt, and a tap on the essay text or its
 * container then calls init again. onResume and onPause report the session to the analytics agent.
 */
package com.privebex.autotribe.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.privebex.autotribe.R;
import com.privebex.autotribe.tools.Tools;
import com.privebex.autotribe.utils.HttpClient;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EncyclopediaEssayActivity extends Activity {
	
	private TextView mTextView_title;
	
	private Button mButton_back;
	
	private TextView mTextView_essay;
	
	private ScrollView mScrollView_content;
	
	private RelativeLayout mRelativeLayout_content;
	
	/**
	 * Set when a load starts and cleared in onPostExecute. Together with isLoadOK it keeps taps
	 * from starting a second request.
	 */
	private boolean isLoading = false;
	
	/**
	 * Set only when the essay has been shown and never cleared, so after a successful load taps no
	 * longer start a request.
	 */
	private boolean isLoadOK = false;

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
		setContentView(R.layout.activity_encyclopediaessay);
		
        mTextView_title = (TextView) findViewById(R.id.textview_encyclopedia_essay_title);
        mButton_back = (Button) findViewById(R.id.button_encyclopedia_essay_back);
        mTextView_essay = (TextView) findViewById(R.id.textview_encyclopedia_essay);
        mScrollView_content = (ScrollView) findViewById(R.id.scrollview_encyclopedia_essay_content);
        mRelativeLayout_content = (RelativeLayout) findViewById(R.id.relativelayout_encyclopedia_essay_content);
        
        setOnClickListener();
        init();
	}
	
	private void setOnClickListener() {
		mButton_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTextView_essay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Retry is allowed only when no request is running and none has succeeded.
				if (!isLoading && !isLoadOK) {
					init();
				}
			}
		});
		
		mRelativeLayout_content.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!isLoading && !isLoadOK) {
					init();
				}
			}
		});
	}
	
	private void init() {		
		// The title is re-read on every call, so a retry shows the same heading.
		mTextView_title.setText(getIntent().getStringExtra("title"));
		mTextView_essay.setText(getString(R.string.text_is_loading));
		isLoading = true;
		
		new AsyncTask_Load_Encyclopedia().execute();
	}
	
	private class AsyncTask_Load_Encyclopedia extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			// Runs on a background thread, and the returned string may not be JSON, which
			// onPostExecute checks before parsing.
			return HttpClient.getEncyclopediaByName(getIntent().getStringExtra("url"));
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared before any branch, so a failed reply of any kind leaves the screen open to a
			// tap-to-retry.
			isLoading = false;
			
			if (Tools.isJson(result)) {
				try {
					JSONTokener jsonParser = new JSONTokener(result);
					JSONObject jsonObject = (JSONObject)jsonParser.nextValue();
					String result_result = jsonObject.getString("result");
					
					// Any "result" value other than "get ok" is treated as a server failure.
					if (result_result.equals("get ok")) {
						// Pins the scroll view to the top of its parent once real text arrives,
						// and the text is left-aligned instead of showing the centered placeholder
						// layout.
						RelativeLayout.LayoutParams mRelativeLayout_params = (RelativeLayout.LayoutParams)mScrollView_content.getLayoutParams();
						mRelativeLayout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						mScrollView_content.setLayoutParams(mRelativeLayout_params);
						
						mTextView_essay.setGravity(Gravity.LEFT);
						mTextView_essay.setText(jsonObject.getString("content"));
						
						isLoadOK = true;
					}
					else {
						mTextView_essay.setText(getString(R.string.text_click_reload));
	    				Toast.makeText(EncyclopediaEssayActivity.this, R.string.toast_server_failed, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mTextView_essay.setText(getString(R.string.text_click_reload));
					Toast.makeText(EncyclopediaEssayActivity.this, R.string.toast_server_failed, Toast.LENGTH_SHORT).show();
				}
			}
			else {
				mTextView_essay.setText(getString(R.string.text_click_reload));
				Toast.makeText(EncyclopediaEssayActivity.this, R.string.toast_server_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
