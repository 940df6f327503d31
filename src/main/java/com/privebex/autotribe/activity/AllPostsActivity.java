/*
 * Shows three pull-to-refresh post lists as tabs: all posts, the user's own posts, and posts the
 * user has commented on. Each list has two AsyncTask kinds, and both call the same HttpClient
 * method and parse the JSON. A refresh task resets the list's cursor to "-1", replaces the list
 * field and binds a new adapter. A load-more task sends the last item's id as the cursor, appends
 * to the existing list and calls notifyDataSetChanged. Per-list isLoading flags stop a second
 * load-more from starting while one runs. Whether the footer stays is decided by whether the list
 * size is a whole number of pages.
 */
package com.privebex.autotribe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privebex.autotribe.R;
import com.privebex.autotribe.adapter.AdapterListview_PostList;
import com.privebex.autotribe.adapter.AdapterListview_PostList_Commented;
import com.privebex.autotribe.tools.Parameter;
import com.privebex.autotribe.tools.SP;
import com.privebex.autotribe.tools.Tools;
import com.privebex.autotribe.ui.ListView_Dropdown;
import com.privebex.autotribe.ui.ListView_Dropdown.OnRefreshListener;
import com.privebex.autotribe.utils.CommentedPostInfo;
import com.privebex.autotribe.utils.HttpClient;
import com.privebex.autotribe.utils.PostInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * 综合帖子页面
 */

public class AllPostsActivity extends Activity{

	/**
	 * View references are filled by findViewById in onCreate, so every listener and task below
	 * needs onCreate to have run first.
	 */
	private Button mButton_write_post;
	private TextView mTextView_post_all;
	private TextView mTextView_post_my;
	private TextView mTextView_comment_my;
	private TextView mTextView_dropdown_reload;
	/**
	 * ListView_Dropdown exposes a public footerView plus setFooterView, setFooterVisibility and
	 * setFooterInfoForLoading, which the tasks use to show or remove the "load more" footer.
	 */
	private ListView_Dropdown mListView_post_all;
	private ListView_Dropdown mListView_post_my;
	private ListView_Dropdown mListView_post_comment_my;
	
	/**
	 * Each adapter wraps the list field it was built with, so after a refresh replaces that field,
	 * the adapter here must be rebuilt to match.
	 */
	private AdapterListview_PostList mAdapter_post_all;
	private AdapterListview_PostList_Commented mAdapter_post_comment_my;
	private AdapterListview_PostList mAdapter_post_my;
	
	/**
	 * Refresh tasks replace these list references, while load-more tasks append to the current
	 * one, both in onPostExecute on the UI thread. Any adapter built on an earlier reference is
	 * swapped out in the refresh task's onPostExecute.
	 */
	private ArrayList<PostInfo> mArrayList_post_info_all;
	private ArrayList<PostInfo> mArrayList_post_info_my;
	private ArrayList<CommentedPostInfo> mArrayList_post_info_my_commented;
	
	/**
	 * Request code passed to startActivityForResult for WritePostActivity and checked again in
	 * onActivityResult.
	 */
	public static int WRITE_POST = 111235;
	/**
	 * Paging cursors sent to the server, one per list: "-1" is set by each refresh, and load-more
	 * sets it to the last item's id (post_id for the first two lists, comment_id for the commented
	 * list).
	 */
	private String post_id_all = "-1";
	private String post_id_my = "-1";
	private String comment_id_my = "-1";
	
	/**
	 * Set in a load-more task's onPreExecute and cleared at the end of its onPostExecute on both
	 * branches, so a footer click is ignored while a load-more for that list is in flight; refresh
	 * tasks never touch these flags.
	 */
	private boolean isLoading_post_all = false;
	private boolean isLoading_post_my = false;
	private boolean isLoading_post_commented_my = false;

	/**
	 * Reports the page resume to the Umeng analytics agent; it is paired with the onPause call
	 * below so the session is timed.
	 */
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
	
	/**
	 * Builds the views, creates three empty lists and binds an adapter to each, shows the
	 * all-posts tab, marks each list as refreshing and starts the three refresh tasks; the tasks
	 * finish on the UI thread only after onCreate returns, so the listeners set at the end are in
	 * place by then.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_post);
		
		//控件初始化
		mButton_write_post = (Button)findViewById(R.id.button_post_write_posts);
		mTextView_post_all = (TextView)findViewById(R.id.textview_post_all_posts);
		mTextView_post_my = (TextView)findViewById(R.id.textview_post_my_post);
		mTextView_comment_my = (TextView)findViewById(R.id.textview_post_my_comment);
		mTextView_dropdown_reload = (TextView)findViewById(R.id.textview_post_dropdown_reload);
		mListView_post_all = (ListView_Dropdown)findViewById(R.id.listview_post_all);
		mListView_post_my = (ListView_Dropdown)findViewById(R.id.listview_post_my);
		mListView_post_comment_my = (ListView_Dropdown)findViewById(R.id.listview_comment_my);
		
		//ArrayList初始化
		mArrayList_post_info_all = new ArrayList<PostInfo>();
		mArrayList_post_info_my =new ArrayList<PostInfo>();
		mArrayList_post_info_my_commented = new ArrayList<CommentedPostInfo>();
		
		//设置适配器
		mAdapter_post_all = new AdapterListview_PostList(this, mArrayList_post_info_all);
		mAdapter_post_my = new AdapterListview_PostList(this, mArrayList_post_info_my);
		mAdapter_post_comment_my = new AdapterListview_PostList_Commented(this, mArrayList_post_info_my_commented);
		mListView_post_all.setAdapter(mAdapter_post_all);
		mListView_post_my.setAdapter(mAdapter_post_my);
		mListView_post_comment_my.setAdapter(mAdapter_post_comment_my);
		
		//设置ListView显示
		changeListview(1);
		
		//设置正在刷新
		mListView_post_all.setRefreshing();
		// setRefreshing on all three lists, including the two hidden tabs, so each shows its
		// loading state until its own refresh task calls onRefreshComplete.
		mListView_post_my.setRefreshing();
		mListView_post_comment_my.setRefreshing();
		
		//获取帖子列表数据
		new AsyncTask_Refresh_PostList_All().execute();
		// The three refreshes run as separate AsyncTasks; their completion order is not fixed, and
		// each only touches its own list, adapter and cursor.
		new AsyncTask_Refresh_PostList_My().execute();
		new AsyncTask_Refresh_PostList_MyCommented().execute();
		
		// Listeners are attached after the adapters are set, because the footer listeners use each
		// ListView_Dropdown's footerView.
		setClickListener();
		setRefreshListener();
		
	}

	//设置控件触摸事件
	private void setClickListener() {
		//点击综合帖子
		mTextView_post_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tab 1 is all posts, 2 is my posts, 3 is my commented posts; the same numbers are
				// used in changeListview.
				changeListview(1);
			}
		});
		
		//点击我的帖子
		mTextView_post_my.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeListview(2);
			}
		});
		
		//点击我的评论
		mTextView_comment_my.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeListview(3);
			}
		});
		
		//点击写帖子按钮
		mButton_write_post.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Parameter.IsLogin picks the target: logged-in users open WritePostActivity for a
				// result, so a successful send triggers a refresh, while others go to
				// LoginActivity with plain startActivity, so returning from login does not refresh
				// anything.
				if (Parameter.IsLogin) {
					Intent intent = new Intent();
					intent.setClass(AllPostsActivity.this, WritePostActivity.class);
					startActivityForResult(intent, WRITE_POST);					
				}else {
					Intent intent = new Intent();
					intent.setClass(AllPostsActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		
		//点击综合帖子列表项
		mListView_post_all.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				Intent intent = new Intent();
				// The item is looked up by the clicked row view's id, not by the position
				// argument, so the right post is opened only when the row view's id equals that
				// item's index in mArrayList_post_info_all.
				intent.putExtra("post_id", mArrayList_post_info_all.get(v.getId()).post_id);
				intent.putExtra("post_title", mArrayList_post_info_all.get(v.getId()).post_title);
				intent.putExtra("post_time", mArrayList_post_info_all.get(v.getId()).post_time);
				intent.putExtra("comment_count", mArrayList_post_info_all.get(v.getId()).comment_count);
				intent.putExtra("post_owner", mArrayList_post_info_all.get(v.getId()).post_owner);
				intent.setClass(AllPostsActivity.this, PostActivity.class);
				startActivity(intent);
			}
		});
		
		//点击我的帖子列表项
		mListView_post_my.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				Intent intent = new Intent();
				// Same lookup as the all-posts list, by row view id, into mArrayList_post_info_my;
				// the extras passed to PostActivity use the same five keys.
				intent.putExtra("post_id", mArrayList_post_info_my.get(v.getId()).post_id);
				intent.putExtra("post_title", mArrayList_post_info_my.get(v.getId()).post_title);
				intent.putExtra("post_time", mArrayList_post_info_my.get(v.getId()).post_time);
				intent.putExtra("comment_count", mArrayList_post_info_my.get(v.getId()).comment_count);
				intent.putExtra("post_owner", mArrayList_post_info_my.get(v.getId()).post_owner);
				intent.setClass(AllPostsActivity.this, PostActivity.class);
				startActivity(intent);
			}
		});
		
		//点击我评论的帖子列表项
		mListView_post_comment_my.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				Intent intent = new Intent();
				// Only the post fields of a CommentedPostInfo are sent; comment_content,
				// comment_id and comment_time are not passed on to PostActivity.
				intent.putExtra("post_id", mArrayList_post_info_my_commented.get(v.getId()).post_id);
				intent.putExtra("post_title", mArrayList_post_info_my_commented.get(v.getId()).post_title);
				intent.putExtra("post_time", mArrayList_post_info_my_commented.get(v.getId()).post_time);
				intent.putExtra("comment_count", mArrayList_post_info_my_commented.get(v.getId()).comment_count);
				intent.putExtra("post_owner", mArrayList_post_info_my_commented.get(v.getId()).post_owner);
				intent.setClass(AllPostsActivity.this, PostActivity.class);
				startActivity(intent);
			}
		});
		
		//点击加载更多
		mListView_post_all.footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while a load-more for this list is running is ignored; otherwise a new
				// task is created, since an AsyncTask instance can execute only once.
				if (!isLoading_post_all) {
					new AsyncTask_LoadMore_ALLPost().execute();
				}
			}
		});
		//点击加载更多
		mListView_post_my.footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guard as the all-posts footer, using isLoading_post_my.
				if (!isLoading_post_my) {
					new AsyncTask_LoadMore_MyPost().execute();
				}
			}
		});
		//点击加载更多
		mListView_post_comment_my.footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guard as the other footers, using isLoading_post_commented_my.
				if (!isLoading_post_commented_my) {
					new AsyncTask_LoadMore_MyCommentedPost().execute();
				}
			}
		});
	}
	

	//设置ListView刷新监听器
	private void setRefreshListener() {
		//设置刷新监听器
		mListView_post_all.setonRefreshListener(new OnRefreshListener() {
			// A pull gesture starts a fresh refresh task; each refresh ends with onRefreshComplete
			// on both its success and failure branches, which closes the pull state.
			public void onRefresh() {
				new AsyncTask_Refresh_PostList_All().execute();
			}
		});
		//设置刷新监听器
		mListView_post_my.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				// Refreshes only the my-posts list; the other two lists and cursors are left
				// alone.
				new AsyncTask_Refresh_PostList_My().execute();
			}
		});
		//设置刷新监听器
		mListView_post_comment_my.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				// Refreshes only the commented list, resetting comment_id_my in its onPreExecute.
				new AsyncTask_Refresh_PostList_MyCommented().execute();
			}
		});
	}

	//切换ListView
	private void changeListview(int num) {
		// Any value other than 1, 2 or 3 matches no case and leaves colours and visibility
		// unchanged.
		switch (num) {
		case 1:
			// The active tab gets opaque white text and the others get 0xff9FC8E8; exactly one
			// list is VISIBLE and the other two are GONE, so hidden lists take no layout space.
			mTextView_post_all.setTextColor(0xffffffff);
			mTextView_post_my.setTextColor(0xff9FC8E8);
			mTextView_comment_my.setTextColor(0xff9FC8E8);
			mListView_post_all.setVisibility(View.VISIBLE);
			mListView_post_my.setVisibility(View.GONE);
			mListView_post_comment_my.setVisibility(View.GONE);
			break;
		case 2:
			mTextView_post_all.setTextColor(0xff9FC8E8);
			mTextView_post_my.setTextColor(0xffffffff);
			mTextView_comment_my.setTextColor(0xff9FC8E8);
			mListView_post_all.setVisibility(View.GONE);
			mListView_post_my.setVisibility(View.VISIBLE);
			mListView_post_comment_my.setVisibility(View.GONE);
			break;
		case 3:
			mTextView_post_all.setTextColor(0xff9FC8E8);
			mTextView_post_my.setTextColor(0xff9FC8E8);
			mTextView_comment_my.setTextColor(0xffffffff);
			mListView_post_all.setVisibility(View.GONE);
			mListView_post_my.setVisibility(View.GONE);
			mListView_post_comment_my.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	
	
	/**
	 * Only a SEND_OK result for the WRITE_POST request refreshes, and only the all-posts list is
	 * refreshed; my-posts keeps its old content until the user pulls it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//发送新贴成功
		if (resultCode == WritePostActivity.SEND_OK && requestCode == WRITE_POST) {
			//刷新全部帖子列表
			new AsyncTask_Refresh_PostList_All().execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//刷新综合帖子列表的异步操作
		private class AsyncTask_Refresh_PostList_All extends AsyncTask<ListView_Dropdown, Integer, String>{
			// The page read in the background; onPostExecute puts it in place of the shown list.
			ArrayList<PostInfo> new_post_list;

			/**
			 * Runs on the UI thread before doInBackground, so the cursor reset is visible to the
			 * background request and any footer is removed while the refresh is pending.
			 */
			@Override
			protected void onPreExecute() {
				// Resetting to "-1" makes this request differ from load-more only in the cursor;
				// it also discards any cursor left by an earlier load-more.
				post_id_all = "-1";
				mTextView_dropdown_reload.setVisibility(View.GONE);
				mListView_post_all.setFooterView(false);
				super.onPreExecute();
			}
			
			@Override
			protected String doInBackground(ListView_Dropdown... params) {
				// Runs off the UI thread and blocks on the network; the result string tells
				// onPostExecute what happened: "ok" after parsing, "error" for a non-JSON reply,
				// "" when a JSONException was caught.
				String return_data = HttpClient.refreshAllPostList(post_id_all);
				if (Tools.isJson(return_data)) {
					try {
						JSONTokener jsonParser = new JSONTokener(return_data);
						JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
						// If result is anything other than "refresh ok", no list is built and
						// new_post_list stays null, but "ok" is still returned below, so
						// onPostExecute keeps the current list and rebinds it.
						if (jsonObject.getString("result").equals("refresh ok")) {
							JSONArray jsonArray_results = jsonObject.getJSONArray("posts");
							// A fresh list is built here rather than clearing the old one. The
							// field and the adapter keep the old list until onPostExecute binds a
							// new adapter to this one.
							new_post_list = new ArrayList<PostInfo>();
							for (int i = 0; i < jsonArray_results.length(); i++) {
								JSONObject jsonObject_each = jsonArray_results.getJSONObject(i);
								PostInfo postInfo = new PostInfo();
								postInfo.post_id = jsonObject_each.getString("post_id");
								postInfo.post_owner = jsonObject_each.getString("post_owner");
								postInfo.comment_count = jsonObject_each.getString("comment_count");
								postInfo.post_time = jsonObject_each.getString("post_time");
								postInfo.post_title = jsonObject_each.getString("post_title");
								new_post_list.add(postInfo);
							}
						}	
						// A missing key in any post object throws JSONException from getString,
						// which skips this return and falls through to the empty-string return.
						return "ok";
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					return "error";
				}
				// Reached only after a caught JSONException; "" does not equal "ok", so
				// onPostExecute takes the failure branch.
				return "";
			}
			
			/**
			 * Runs on the UI thread, so swapping the list field and adapter here cannot race with
			 * the adapter reading the list during layout.
			 */
			protected void onPostExecute(String result) {
				//刷新成功
				if (result.equals("ok")) {
					// A null check is needed because new_post_list is assigned only when the
					// server result was "refresh ok".
					if (new_post_list != null) {
						mArrayList_post_info_all = new_post_list;
					}
					mTextView_dropdown_reload.setVisibility(View.GONE);
					//如果列表没有满一页，则不显示Footer
					if (mArrayList_post_info_all.size()>0 && mArrayList_post_info_all.size()%20==0) {
						// With a page size of 20, a list of 40 posts keeps the footer, because 40
						// % 20 is 0, while 37 removes it; an empty list also removes it, because
						// the size > 0 test fails first.
						mListView_post_all.setFooterView(true);
						mListView_post_all.setFooterVisibility(true);
						mListView_post_all.setFooterInfoForLoading(false);
					}else {
						mListView_post_all.setFooterView(false);
					}
					// A new adapter is needed because the list reference was replaced above;
					// calling notifyDataSetChanged on the old adapter would keep showing the old
					// list.
					mAdapter_post_all = new AdapterListview_PostList(AllPostsActivity.this, mArrayList_post_info_all);
					mListView_post_all.setAdapter(mAdapter_post_all);
					mListView_post_all.onRefreshComplete();
				}
				//刷新失败
				else {
					// On failure the reload hint is shown, and the previous list is rebound so
					// the view stays in step with the field.
					mTextView_dropdown_reload.setVisibility(View.VISIBLE);
					// The footer is dropped on failure, so load-more cannot start until a later
					// refresh succeeds and decides the footer again.
					mListView_post_all.setFooterView(false);
					mAdapter_post_all = new AdapterListview_PostList(AllPostsActivity.this, mArrayList_post_info_all);
					mListView_post_all.setAdapter(mAdapter_post_all);
					mListView_post_all.onRefreshComplete();
					Toast.makeText(AllPostsActivity.this, R.string.toast_server_failed, Toast.LENGTH_SHORT).show();
				}
			};
			
		}
				
		
		//加载更多综合帖子列表的异步操作
		private class AsyncTask_LoadMore_ALLPost extends AsyncTask<ListView_Dropdown, Integer, String>{
			/**
			 * Number of items the server returned for this page; 0 tells onPostExecute that
			 * nothing new came back even though the size is still a multiple of 20.
			 */
			int new_post_count = 0;
			// The posts read in the background; onPostExecute appends them to the shown list.
			ArrayList<PostInfo> new_post_list = new ArrayList<PostInfo>();
			@Override
			protected void onPreExecute() {
				// The flag is set before the task runs in the background, so a second footer tap
				// during the request is ignored by the click listener.
				isLoading_post_all = true;
				mListView_post_all.setFooterInfoForLoading(true);
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(ListView_Dropdown... params) {
				// The cursor is the post_id of the list's last item; get(size-1) needs a non-empty
				// list, and the footer is enabled only when the list holds at least one full page.
				post_id_all = mArrayList_post_info_all.get(mArrayList_post_info_all.size()-1).post_id+"";
				String return_data = HttpClient.refreshAllPostList(post_id_all);
				if (Tools.isJson(return_data)) {
					try {
						JSONTokener jsonParser = new JSONTokener(return_data);
						JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
						if (jsonObject.getString("result").equals("refresh ok")) {
							JSONArray jsonArray_results = jsonObject.getJSONArray("posts");
							// Counted from the JSON array before the loop, so it is set even if a
							// later item fails to parse.
							new_post_count = jsonArray_results.length();
							for (int i = 0; i < jsonArray_results.length(); i++) {
								JSONObject jsonObject_each = jsonArray_results.getJSONObject(i);
								PostInfo postInfo = new PostInfo();
								postInfo.post_id = jsonObject_each.getString("post_id");
								postInfo.post_owner = jsonObject_each.getString("post_owner");
								postInfo.comment_count = jsonObject_each.getString("comment_count");
								postInfo.post_time = jsonObject_each.getString("post_time");
								postInfo.post_title = jsonObject_each.getString("post_title");
								// onPostExecute appends these to the same list the adapter holds,
								// so notifyDataSetChanged is enough and no new adapter is needed.
								new_post_list.add(postInfo);
							}
						}	
						return "ok";
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					return "error";
				}
				return "";
			}
			
			/**
			 * On success the new posts are appended in place; on either branch isLoading_post_all
			 * is cleared at the end, so another tap is accepted.
			 */
			protected void onPostExecute(String result) {
				//刷新成功
				if (result.equals("ok")) {
					// Appending to the list object the adapter already wraps is why
					// notifyDataSetChanged on the existing adapter is enough here, unlike the
					// refresh task.
					mArrayList_post_info_all.addAll(new_post_list);
					mAdapter_post_all.notifyDataSetChanged();
					//如果列表没有满一页，则不显示Footer
					if (mArrayList_post_info_all.size()>0 && mArrayList_post_info_all.size()%20==0) {
						// Example: 20 posts, and the next page has 20 more, giving 40 and keeping
						// the footer; 7 more gives 27 and removes it; 0 more leaves 20, still a
						// multiple of 20, so new_post_count is what removes the footer.
						if (new_post_count == 0) {
							mListView_post_all.setFooterView(false);
						}else {
							mListView_post_all.setFooterVisibility(true);
							mListView_post_all.setFooterInfoForLoading(false);
						}											
					}else {
						mListView_post_all.setFooterView(false);
					}
				}
				//刷新失败
				else {
					// On failure the footer is kept and only its loading state is turned off, so
					// the user can tap it again to retry.
					mListView_post_all.setFooterInfoForLoading(false);
					Toast.makeText(AllPostsActivity.this, R.string.toast_server_failed, Toast.LENGTH_SHORT).show();
				}
				// Cleared on both branches; without this the footer would ignore every later tap.
				isLoading_post_all = false;
			};
			
		}
		
		
		//刷新我的帖子列表的异步操作
		private class AsyncTask_Refresh_PostList_My extends AsyncTask<ListView_Dropdown, Integer, String>{
			/**
			 * user_id is read from SP when the task object is constructed on the UI thread, and ""
			 * is used if no id is stored.
			 */
			String user_id = SP.getString(AllPostsActivity.this, "user_id", "");
			// The page read in the background; onPostExecute puts it in place of the shown list.
			ArrayList<PostInfo> new_post_list;
			@Override
			protected void onPreExecute() {
				// Same reset as the all-posts refresh, applied to the my-posts cursor; this
				// refresh does not touch the reload text view.
				post_id_my = "-1";
				mListView_post_my.setFooterView(false);
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(ListView_Dropdown... params) {
				// Sends the stored user id with the cursor; the reply is parsed into PostInfo the
				// same way as the all-posts list.
				String return_data = HttpClient.refreshMyPostList(user_id, post_id_my);
				if (Tools.isJson(return_data)) {
					try {
						JSONTokener jsonParser = new JSONTokener(return_data);
						JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
						if (jsonObject.getString("result").equals("refresh ok")) {
							JSONArray jsonArray_results = jsonObject.getJSONArray("posts");
							new_post_list = new ArrayList<PostInfo>();
							for (int i = 0; i < jsonArray_results.length(); i++) {
								JSONObject jsonObject_each = jsonArray_results.getJSONObject(i);
								PostInfo postInfo = new PostInfo();
								postInfo.post_id = jsonObject_each.getString("post_id");
								postInfo.post_owner = jsonObject_each.getString("post_owner");
								postInfo.comment_count = jsonObject_each.getString("comment_count");
								postInfo.post_time = jsonObject_each.getString("post_time");
								postInfo.post_title = jsonObject_each.getString("post_title");
								new_post_list.add(postInfo);
							}
						}	
						return "ok";
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					return "error";
				}
				return "";
			}
			
			protected void onPostExecute(String result) {
				//刷新成功
				if (result.equals("ok")) {
					if (new_post_list != null) {
						mArrayList_post_info_my = new_post_list;
					}
					//如果列表没有满一页，则不显示Footer
					if (mArrayList_post_info_my.size()>0 && mArrayList_post_info_my.size()%10==0) {
						// My-posts uses a page size of 10, not 20, so for example 10 or 30 posts
						// keep the footer and 15 removes it.
						mListView_post_my.setFooterView(true);
						mListView_post_my.setFooterVisibility(true);
						mListView_post_my.setFooterInfoForLoading(false);
					}else {
						mListView_post_my.setFooterView(false);
					}
					// A new adapter is bound because the list reference was replaced above.
					mAdapter_post_my = new AdapterListview_PostList(AllPostsActivity.this, mArrayList_post_info_my);
					mListView_post_my.setAdapter(mAdapter_post_my);
					mListView_post_my.onRefreshComplete();
				}
				//刷新失败
				else {
					mListView_post_my.setFooterView(false);
					// On failure the current list is rebound to a new adapter and the pull state
					// is closed, with no footer.
					mAdapter_post_my = new AdapterListview_PostList(AllPostsActivity.this, mArrayList_post_info_my);
					mListView_post_my.setAdapter(mAdapter_post_my);
					mListView_post_my.onRefreshComplete();
					Toast.makeText(AllPostsActivity.this, R.string.toast_server_failed, Toast.LENGTH_SHORT).show();
				}
			};
		}
		
		//刷新更多我的帖子列表的异步操作
		private class AsyncTask_LoadMore_MyPost extends AsyncTask<ListView_Dropdown, Integer, String>{
			/**
			 * Items returned for this page; 0 removes the footer even when the size is a multiple
			 * of 10.
			 */
			int new_post_count = 0; 
			// The posts read in the background; onPostExecute appends them to the shown list.
			ArrayList<PostInfo> new_post_list = new ArrayList<PostInfo>();
			String user_id = SP.getString(AllPostsActivity.this, "user_id", "");
			@Override
			protected void onPreExecute() {
				// Guards the my-posts footer against a second tap while this request runs.
				isLoading_post_my = true;
				mListView_post_my.setFooterInfoForLoading(true);
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(ListView_Dropdown... params) {
				// Same precondition as all-posts: the last item's post_id becomes the cursor, so
				// the list must not be empty.
				post_id_my = mArrayList_post_info_my.get(mArrayList_post_info_my.size()-1).post_id+"";
				String return_data = HttpClient.refreshMyPostList(user_id, post_id_my);
				if (Tools.isJson(return_data)) {
					try {
						JSONTokener jsonParser = new JSONTokener(return_data);
						JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
						if (jsonObject.getString("result").equals("refresh ok")) {
							JSONArray jsonArray_results = jsonObject.getJSONArray("posts");
							new_post_count = jsonArray_results.length();
							for (int i = 0; i < jsonArray_results.length(); i++) {
								JSONObject jsonObject_each = jsonArray_results.getJSONObject(i);
								PostInfo postInfo = new PostInfo();
								postInfo.post_id = jsonObject_each.getString("post_id");
								postInfo.post_owner = jsonObject_each.getString("post_owner");
								postInfo.comment_count = jsonObject_each.getString("comment_count");
								postInfo.post_time = jsonObject_each.getString("post_time");
								postInfo.post_title = jsonObject_each.getString("post_title");
								new_post_list.add(postInfo);
							}
						}	
						return "ok";
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					return "error";
				}
				return "";
			}
			
			protected void onPostExecute(String result) {
				//刷新成功
				if (result.equals("ok")) {
					// Appended to the list the adapter already holds, so notifyDataSetChanged on
					// the existing adapter updates the view.
					mArrayList_post_info_my.addAll(new_post_list);
					mAdapter_post_my.notifyDataSetChanged();
					//如果列表没有满一页，则不显示Footer
					if (mArrayList_post_info_my.size()>0 && mArrayList_post_info_my.size()%10==0) {
						// Example with a page of 10: 10 rows plus 10 more is 20 and keeps the
						// footer, plus 4 is 14 and removes it, plus 0 stays 10 and is removed by
						// this check.
						if (new_post_count == 0) {
							mListView_post_my.setFooterView(false);
						}else {
							mListView_post_my.setFooterVisibility(true);
							mListView_post_my.setFooterInfoForLoading(false);
						}						
					}else {
						mListView_post_my.setFooterView(false);
					}
				}
				//刷新失败
				else {
					mListView_post_my.setFooterInfoForLoading(false);
					Toast.makeText(AllPostsActivity.this, R.string.toast_server_failed, Toast.LENGTH_SHORT).show();
				}
				// Cleared on success and failure alike, so a later footer tap is accepted.
				isLoading_post_my = false;
			};
		}

		
		//刷新我评论的帖子列表的异步操作
		private class AsyncTask_Refresh_PostList_MyCommented extends AsyncTask<ListView_Dropdown, Integer, String>{
			/**
			 * Read from SP when the task object is created; "" is sent if nothing is stored.
			 */
			String user_id = SP.getString(AllPostsActivity.this, "user_id", "");
			// The page read in the background; onPostExecute puts it in place of the shown list.
			ArrayList<CommentedPostInfo> new_commented_list;
			@Override
			protected void onPreExecute() {
				// This list pages by comment_id rather than post_id, so the reset targets
				// comment_id_my.
				comment_id_my = "-1";
				mListView_post_comment_my.setFooterView(false);
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(ListView_Dropdown... params) {
				// The reply's rows are read from the "commented" array, not "posts", and each row
				// also carries the comment's content, id and time.
				String return_data = HttpClient.refreshMyCommentedPostList(user_id, comment_id_my);
				if (Tools.isJson(return_data)) {
					try {
						JSONTokener jsonParser = new JSONTokener(return_data);
						JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
						if (jsonObject.getString("result").equals("refresh ok")) {
							JSONArray jsonArray_results = jsonObject.getJSONArray("commented");
							new_commented_list = new ArrayList<CommentedPostInfo>();
							for (int i = 0; i < jsonArray_results.length(); i++) {
								JSONObject jsonObject_each = jsonArray_results.getJSONObject(i);
								CommentedPostInfo commentedPostInfo = new CommentedPostInfo();
								commentedPostInfo.post_id = jsonObject_each.getString("post_id");
								commentedPostInfo.post_title = jsonObject_each.getString("post_title");
								commentedPostInfo.post_owner = jsonObject_each.getString("post_owner");
								commentedPostInfo.post_time = jsonObject_each.getString("post_time");
								commentedPostInfo.comment_content = jsonObject_each.getString("comment_content");
								commentedPostInfo.comment_count = jsonObject_each.getString("comment_count");
								commentedPostInfo.comment_id = jsonObject_each.getString("comment_id");
								commentedPostInfo.comment_time = jsonObject_each.getString("comment_time");
								new_commented_list.add(commentedPostInfo);
							}
						}	
						return "ok";
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					return "error";
				}
				return "";
			}
			
			protected void onPostExecute(String result) {
				//刷新成功
				if (result.equals("ok")) {
					// Stays null when the server result was not "refresh ok"; the old list is then
					// kept and rebound below.
					if (new_commented_list != null) {
						mArrayList_post_info_my_commented = new_commented_list;
					}
					//如果列表没有满一页，则不显示Footer
					if (mArrayList_post_info_my_commented.size()>0 && mArrayList_post_info_my_commented.size()%20==0) {
						// Page size here is 20, as for all posts: 40 rows keep the footer, 25
						// remove it.
						mListView_post_comment_my.setFooterView(true);
						mListView_post_comment_my.setFooterVisibility(true);
						mListView_post_comment_my.setFooterInfoForLoading(false);
					}else {
						mListView_post_comment_my.setFooterView(false);
					}
					mAdapter_post_comment_my = new AdapterListview_PostList_Commented(AllPostsActivity.this, mArrayList_post_info_my_commented);
					mListView_post_comment_my.setAdapter(mAdapter_post_comment_my);
					mListView_post_comment_my.onRefreshComplete();
				}
				//刷新失败
				else {
					mListView_post_comment_my.setFooterView(false);
					mAdapter_post_comment_my = new AdapterListview_PostList_Commented(AllPostsActivity.this, mArrayList_post_info_my_commented);
					mListView_post_comment_my.setAdapter(mAdapter_post_comment_my);
					mListView_post_comment_my.onRefreshComplete();
					Toast.makeText(AllPostsActivity.this, R.string.toast_server_failed, Toast.LENGTH_SHORT).show();
				}
			};
			
		}
		
		
		//刷新更多我评论的帖子列表的异步操作
		private class AsyncTask_LoadMore_MyCommentedPost extends AsyncTask<ListView_Dropdown, Integer, String>{
			/**
			 * Rows returned for this page; 0 removes the footer when the size is still a multiple
			 * of 20.
			 */
			int new_post_count = 0;
			// The rows read in the background; onPostExecute appends them to the shown list.
			ArrayList<CommentedPostInfo> new_commented_list = new ArrayList<CommentedPostInfo>();
			String user_id = SP.getString(AllPostsActivity.this, "user_id", "");
			@Override
			protected void onPreExecute() {
				isLoading_post_commented_my = true;
				mListView_post_comment_my.setFooterInfoForLoading(true);
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(ListView_Dropdown... params) {
				// The cursor is the comment_id of the last row, since one post can appear once per
				// comment; the list must be non-empty for get(size-1).
				comment_id_my = mArrayList_post_info_my_commented.get(mArrayList_post_info_my_commented.size()-1).comment_id+"";
				String return_data = HttpClient.refreshMyCommentedPostList(user_id, comment_id_my);
				if (Tools.isJson(return_data)) {
					try {
						JSONTokener jsonParser = new JSONTokener(return_data);
						JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
						if (jsonObject.getString("result").equals("refresh ok")) {
							JSONArray jsonArray_results = jsonObject.getJSONArray("commented");
							new_post_count = jsonArray_results.length();
							for (int i = 0; i < jsonArray_results.length(); i++) {
								JSONObject jsonObject_each = jsonArray_results.getJSONObject(i);
								CommentedPostInfo commentedPostInfo = new CommentedPostInfo();
								commentedPostInfo.post_id = jsonObject_each.getString("post_id");
								commentedPostInfo.post_title = jsonObject_each.getString("post_title");
								commentedPostInfo.post_owner = jsonObject_each.getString("post_owner");
								commentedPostInfo.post_time = jsonObject_each.getString("post_time");
								commentedPostInfo.comment_content = jsonObject_each.getString("comment_content");
								commentedPostInfo.comment_count = jsonObject_each.getString("comment_count");
								commentedPostInfo.comment_id = jsonObject_each.getString("comment_id");
								commentedPostInfo.comment_time = jsonObject_each.getString("comment_time");
								new_commented_list.add(commentedPostInfo);
							}
						}	
						return "ok";
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					return "error";
				}
				return "";
			}
			
			protected void onPostExecute(String result) {
				//刷新成功
				if (result.equals("ok")) {
					// Appended to the list the adapter wraps, so notifyDataSetChanged suffices;
					// the refresh task is the only place a new adapter is bound.
					mArrayList_post_info_my_commented.addAll(new_commented_list);
					mAdapter_post_comment_my.notifyDataSetChanged();
					//如果列表没有满一页，则不显示Footer
					if (mArrayList_post_info_my_commented.size()>0 && mArrayList_post_info_my_commented.size()%20==0) {
						// Example: 20 rows plus 20 more is 40 and keeps the footer, plus 3 is 23
						// and removes it, and plus 0 stays 20 and is removed here.
						if (new_post_count == 0) {
							mListView_post_comment_my.setFooterView(false);
						}else {
							mListView_post_comment_my.setFooterVisibility(true);
							mListView_post_comment_my.setFooterInfoForLoading(false);
						}			
					}else {
						mListView_post_comment_my.setFooterView(false);
					}
				}
				//刷新失败
				else {
					mListView_post_comment_my.setFooterInfoForLoading(false);
					Toast.makeText(AllPostsActivity.this, R.string.toast_server_failed, Toast.LENGTH_SHORT).show();
				}
				// Cleared at the end of both branches so the commented-list footer responds to
				// taps again.
				isLoading_post_commented_my = false;
			};
		}

}
