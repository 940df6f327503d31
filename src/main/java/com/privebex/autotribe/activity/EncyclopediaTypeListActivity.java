/*
 * Lists the encyclopedia entry titles for one category, named by the intent's "type" extra, and
 * opens a chosen entry. init shows the loading text on mTextView_reload, sets isLoading and starts
 * an AsyncTask that fetches the list through HttpClient. On a "get ok" reply, onPostExecute fills
 * mArrayList_List from the "list" array, binds a new adapter and hides the reload text. Tapping a
 * row starts EncyclopediaEssayActivity with the "url" and "title" extras that activity reads. The
 * isLoading and isLoadOK flags gate retries as in the essay screen, with the reload text as the
 * tap target.
 */
package com.privebex.autotribe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privebex.autotribe.R;
import com.privebex.autotribe.adapter.AdapterListview_Encyclopedia_List;
import com.privebex.autotribe.tools.Tools;
import com.privebex.autotribe.utils.HttpClient;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EncyclopediaTypeListActivity extends Activity {
	
	private TextView mTextView_title;
	
	private Button mButton_back;
	
	private TextView mTextView_reload;
	
	private ListView mListView_list;
	
	/**
	 * Holds the titles in server order and is replaced by a new list on each successful load; the
	 * click handler reads titles from it.
	 */
	private ArrayList<String> mArrayList_List;
	
	private AdapterListview_Encyclopedia_List mAdapterListview_Encyclopedia_List;
	
	private boolean isLoading = false;
	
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
		setContentView(R.layout.activity_encyclopediatypelist);
		
        mTextView_title = (TextView) findViewById(R.id.textview_encyclopedia_type_list_title);
        mButton_back = (Button) findViewById(R.id.button_encyclopedia_type_list_back);
        mTextView_reload = (TextView) findViewById(R.id.textview_encyclopedia_type_list_reload);
        mListView_list = (ListView) findViewById(R.id.listview_encyclopedia_type_list);
        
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
		
		mTextView_reload.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Ignores taps while a request is in flight or after the list has loaded, so only
				// a failed load can be retried.
				if (!isLoading && !isLoadOK) {
					init();
				}
			}
		});
		
		mListView_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Checks that the index read from the tapped view is within the current title list
				// before get is called on it.
				if (v.getId() <= mArrayList_List.size() - 1) {
					// Records an analytics event for each entry opened.
					MobclickAgent.onEvent(EncyclopediaTypeListActivity.this, "READ_AUTO_BRAND");
					
					Intent intent = new Intent();
					// With type "a" and title "b", the url is URL_GET_ENCYCLOPEDIA_BY_TITLE
					// followed by "?type=a&title=b"; the values are joined as they stand.
					String url = HttpClient.URL_GET_ENCYCLOPEDIA_BY_TITLE + "?type=" + getIntent().getStringExtra("type") + "&title=" + mArrayList_List.get(v.getId());
					intent.putExtra("url", url);
					intent.putExtra("title", mArrayList_List.get(v.getId()));
					// Targets the essay screen, which reads exactly these "url" and "title"
					// extras.
					intent.setClass(EncyclopediaTypeListActivity.this, EncyclopediaEssayActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	private void init() {		
		mTextView_title.setText(getIntent().getStringExtra("title"));
		mTextView_reload.setText(getString(R.string.text_is_loading));
		isLoading = true;
		
		new AsyncTask_Load_Encyclopedia_list().execute();
	}
	
	private class AsyncTask_Load_Encyclopedia_list extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			// Runs off the UI thread; the category is taken from the same "type" extra later used
			// when building entry urls.
			return HttpClient.getEncyclopediaListByType(getIntent().getStringExtra("type"));
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared first so that every outcome below, success or failure, re-enables the reload
			// tap unless isLoadOK gets set.
			isLoading = false;
			
			if (Tools.isJson(result)) {
				try {
					JSONTokener jsonParser = new JSONTokener(result);
					JSONObject jsonObject = (JSONObject)jsonParser.nextValue();
					String result_result = jsonObject.getString("result");
					
					// Every entry in "list" must be an object with a "title". If any entry lacks
					// one, a JSONException is thrown and the screen shows the reload text.
					if (result_result.equals("get ok")) {
						JSONArray jsonArray_results = jsonObject.getJSONArray("list");
						
						mArrayList_List = new ArrayList<String>();
						
						for (int i = 0; i < jsonArray_results.length(); i++) {
							JSONObject jsonObject_each = jsonArray_results.getJSONObject(i);
							mArrayList_List.add(jsonObject_each.getString("title"));
						}

						// The adapter is built only after the whole array has been read, so a bad
						// entry leaves the previous list state untouched.
						mAdapterListview_Encyclopedia_List = new AdapterListview_Encyclopedia_List(EncyclopediaTypeListActivity.this, mArrayList_List);
						mListView_list.setAdapter(mAdapterListview_Encyclopedia_List);
						// The reload text is hidden because, with isLoadOK set, tapping it would
						// do nothing.
						mTextView_reload.setVisibility(View.GONE);
						
						isLoadOK = true;
					}
					else {
						// Any "result" other than "get ok" shows the reload prompt and a short
						// failure toast.
						mTextView_reload.setText(getString(R.string.text_click_reload));
	    				Toast.makeText(EncyclopediaTypeListActivity.this, R.string.toast_server_failed, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mTextView_reload.setText(getString(R.string.text_click_reload));
					Toast.makeText(EncyclopediaTypeListActivity.this, R.string.toast_server_failed, Toast.LENGTH_SHORT).show();
				}
			}
			else {
				mTextView_reload.setText(getString(R.string.text_click_reload));
				Toast.makeText(EncyclopediaTypeListActivity.this, R.string.toast_server_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
