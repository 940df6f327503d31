/*
 * Shows one forum post and its replies. The header is filled from the launching Intent's extras,
 * and AsyncTask_Load_Post fetches replies in pages through HttpClient.getPost into
 * mArrayList_Commentinfo, the list behind the adapter. Tapping the footer loads the next page, and
 * a successful reply from WriteCommentActivity reloads all replies with GET_ALL. After each load,
 * AsyncTask_Download_Image runs for every held comment whose image name is longer than 8
 * characters; it saves the file under the external image directory and refreshes the list.
 * isLoading is set before a load and cleared after it, so footer taps cannot start a second load.
 */
package com.privebex.autotribe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privebex.autotribe.R;
import com.privebex.autotribe.adapter.AdapterListview_Post;
import com.privebex.autotribe.tools.HandleBitmap;
import com.privebex.autotribe.tools.Parameter;
import com.privebex.autotribe.tools.TimeUtil;
import com.privebex.autotribe.tools.Tools;
import com.privebex.autotribe.utils.CommentInfo;
import com.privebex.autotribe.utils.HttpClient;
import com.privebex.autotribe.utils.PostInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PostActivity extends Activity {
	/**
	 * Request code for WriteCommentActivity; onActivityResult only reloads when this code comes
	 * back.
	 */
	public static int WRITE_COMMENT=83985;
	/**
	 * Task argument that asks for every reply; any other value, such as the 0 used elsewhere, asks
	 * for the next page.
	 */
	public static int GET_ALL=1;
	private ListView mListView;
	private LinearLayout headerView;
	private RelativeLayout footerView;
	private ProgressBar progressBar_footer;
	private TextView textView_footer;
	/**
	 * True from the load task's onPreExecute until the end of its onPostExecute; only the footer
	 * tap checks it.
	 */
	private boolean isLoading=false;
	
	
	/**
	 * Shared with the adapter; appended to for each page, but replaced by a new list on a full
	 * reload.
	 */
	private ArrayList<CommentInfo> mArrayList_Commentinfo;
	private AdapterListview_Post mAdapterListview_Post;
	private TextView mTextView_post_title;
	private TextView mTextView_post_time;
	private TextView mTextView_comment_count;
	private Button mButton_reply;
	private PostInfo postInfo;
	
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
		setContentView(R.layout.activity_post);
		mButton_reply=(Button) findViewById(R.id.button_post_reply);
		mListView=(ListView) findViewById(R.id.listview_post);
		mListView.setSelected(true);
		//加载headerview 
		headerView=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.header_listview_post, null);
		mTextView_post_time=(TextView) headerView.findViewById(R.id.textview_header_post_time);
		mTextView_post_title=(TextView) headerView.findViewById(R.id.textview_header_post_title);
		mTextView_comment_count=(TextView) headerView.findViewById(R.id.textview_header_post_comment_count);
		// Header and footer are added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(headerView);
		//加载footerview
		footerView=(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.footer_listview_post_list, null);
		progressBar_footer=(ProgressBar) footerView.findViewById(R.id.progressBar_footer_loadmore);
		textView_footer=(TextView) footerView.findViewById(R.id.textview_footer_loadmore);
		mListView.addFooterView(footerView);
		//加载postInfo
		postInfo=new PostInfo();
		Intent mIntent=getIntent();
		postInfo.post_id=mIntent.getStringExtra("post_id");
		postInfo.post_title=mIntent.getStringExtra("post_title");
		postInfo.post_time=mIntent.getStringExtra("post_time");
		postInfo.comment_count=mIntent.getStringExtra("comment_count");
		postInfo.post_owner=mIntent.getStringExtra("post_owner");
		mTextView_post_title.setText(postInfo.post_title);
		// The post_time extra is a timestamp, converted to readable text by TimeUtil.
		mTextView_post_time.setText(TimeUtil.TimeStamp2Time(postInfo.post_time));
		mTextView_comment_count.setText(getString(R.string.text_reply_intact)+postInfo.comment_count);
		mArrayList_Commentinfo=new ArrayList<CommentInfo>();
		mAdapterListview_Post=new AdapterListview_Post(this, mArrayList_Commentinfo);
		// The adapter holds this same list object, so appending to it and calling
		// notifyDataSetChanged is enough to show new pages.
		mListView.setAdapter(mAdapterListview_Post);
		//加载数据
		new AsyncTask_Load_Post().execute(0);
		//设置点击事件
		setClickListener();
	}


	private void setClickListener() {
		//回复点击事件
		mButton_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Logged-out users go to LoginActivity without a result request, so coming back
				// from there triggers no reload.
				if (Parameter.IsLogin) {
					Intent intent = new Intent();
					intent.putExtra("post_id", postInfo.post_id);
					intent.setClass(PostActivity.this, WriteCommentActivity.class);
					// Started for a result so onActivityResult can reload all replies once the
					// comment is sent.
					startActivityForResult(intent, WRITE_COMMENT);
				} else {
					Intent intent = new Intent();
					intent.setClass(PostActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		//点击加载更多
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Ignoring taps during a load stops two tasks from asking for the same page and
				// appending it twice.
				if (!isLoading) {
					new AsyncTask_Load_Post().execute(0);
				}
			}
		});
	}
	//设置footerinfo
	private void setFooterInfoForLoading(boolean status) {
		// true shows the spinner and loading text; false hides the spinner and offers reload when
		// nothing is held yet, otherwise load more.
		if(status){
			textView_footer.setVisibility(View.VISIBLE);
			progressBar_footer.setVisibility(View.VISIBLE);
			textView_footer.setText(R.string.text_is_loading);
		}else{
			textView_footer.setVisibility(View.VISIBLE);
			progressBar_footer.setVisibility(View.GONE);
			
			if (mArrayList_Commentinfo.size()==0) {
				textView_footer.setText(R.string.text_reload);
			} else {
				textView_footer.setText(R.string.text_load_more);
			}
		}
	}
	//发回复回调函数
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the request code and WriteCommentActivity.SEND_OK must match; a cancelled reply
		// changes nothing.
		if (resultCode==WriteCommentActivity.SEND_OK&&requestCode==WRITE_COMMENT) {
			new AsyncTask_Load_Post().execute(GET_ALL);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//加载回复线程,0是加载新回复，1是获取所有回复内容
	private class AsyncTask_Load_Post extends AsyncTask<Integer, Integer, String> {
		/**
		 * Set in doInBackground and read in onPostExecute to choose replace rather than append.
		 */
		boolean isGetAll=false;
		/**
		 * Number of comments in this response only, used to decide whether the footer stays.
		 */
		int new_post_count=0;
		//后台读到的回复，在onPostExecute中放进列表
		ArrayList<CommentInfo> new_comment_list=new ArrayList<CommentInfo>();
		@Override
		protected void onPreExecute() {
			isLoading=true;
			setFooterInfoForLoading(true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			String result;
			// The second argument is "0" for a full reload, "-1" when no reply is held yet,
			// otherwise the comment_id of the last held reply.
			if (params[0]==GET_ALL) {
				isGetAll=true;
				result=HttpClient.getPost(postInfo.post_id,"0");
			} else {
				if (mArrayList_Commentinfo.size()==0) {
					result=HttpClient.getPost(postInfo.post_id, "-1");
				} else {
					result=HttpClient.getPost(postInfo.post_id, mArrayList_Commentinfo.get(mArrayList_Commentinfo.size()-1).comment_id);
				}
			}
			if (Tools.isJson(result)) {
				try {
					JSONTokener jsonParser = new JSONTokener(result);
					JSONObject jsonObject;
					jsonObject = (JSONObject) jsonParser.nextValue();
					// Any other "result" value still returns "ok" with an empty list, so it is
					// handled as a load that found no new replies.
					if (jsonObject.getString("result").equals("refresh ok")) {
						JSONArray jsonArray_results = jsonObject.getJSONArray("comments");
						new_post_count = jsonArray_results.length();
						for (int i = 0; i < jsonArray_results.length(); i++) {
							JSONObject jsonObject_each = jsonArray_results.getJSONObject(i);
							CommentInfo commentInfo=new CommentInfo();
							commentInfo.comment_id=jsonObject_each.getString("comment_id");
							commentInfo.comment_content=jsonObject_each.getString("comment_text");
							commentInfo.comment_time=jsonObject_each.getString("comment_time");
							commentInfo.user_name=jsonObject_each.getString("comment_owner");
							commentInfo.image_name=jsonObject_each.getString("image_name");
							new_comment_list.add(commentInfo);
						}
					}
					return "ok";
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON parse failure returns "", which like "error" takes the failure branch
					// with a toast.
					return "";
				}
			} else {
				return "error";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("ok")) {
				if (isGetAll) {
					// Replacing the reference leaves the old adapter pointing at the old list,
					// which is why a new adapter is built below.
					mArrayList_Commentinfo=new_comment_list;
				} else {
					mArrayList_Commentinfo.addAll(new_comment_list);
				}
				// Walks the whole list, not only the new page, so earlier images are requested
				// again; each download task first checks whether the file is already complete.
				for (CommentInfo commentInfo : mArrayList_Commentinfo) {
					if (commentInfo.image_name.length()>8) {
						new AsyncTask_Download_Image().execute(commentInfo.image_name);
					}
				}
				if (isGetAll) {
					// After a full reload every reply is present, so the load-more footer is
					// removed.
					mListView.removeFooterView(footerView);
					mAdapterListview_Post=new AdapterListview_Post(PostActivity.this, mArrayList_Commentinfo);
					mListView.setAdapter(mAdapterListview_Post);
					mListView.smoothScrollToPosition(mArrayList_Commentinfo.size());
				} else {
					mAdapterListview_Post.notifyDataSetChanged();
					// Pages come in tens: holding 20 with 10 new keeps the footer as load more,
					// holding 20 with 0 new removes it, and holding 23 means the last page was
					// short, so it is removed.
					if (mArrayList_Commentinfo.size()>0&&(mArrayList_Commentinfo.size())%10==0) {
						if (new_post_count==0) {//没有新回复时隐藏footer
							mListView.removeFooterView(footerView);
						}else{
							setFooterInfoForLoading(false);
						}
					} else {//不够十条时加载完毕隐藏footer
						mListView.removeFooterView(footerView);
					}
				}
			} else {
				//服务器端错误，Toast提示
				setFooterInfoForLoading(false);
				Toast.makeText(PostActivity.this, R.string.toast_server_failed, Toast.LENGTH_LONG).show();
			}
			// Cleared on both success and failure so the footer can be tapped again.
			isLoading=false;
		}
	}
	//下载图片线程
	class AsyncTask_Download_Image extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			//判断本地是否已经存在完整图片
			if (HandleBitmap.pictureIntact(params[0])) {
				return "";
			}else {
				URL url;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					// The download URL is HttpClient.URL_IMAGE followed by the image name from the
					// comment.
					url = new URL(HttpClient.URL_IMAGE + params[0]);
					URLConnection conn = url.openConnection();
					conn.connect();
					in = conn.getInputStream();
					if (in == null) {
						return null;
					}
					String SDCARD_ROOT = Environment.getExternalStorageDirectory()+ Parameter.ImageDir;
					File f = new File(SDCARD_ROOT);
					if (!f.exists()) {
						f.mkdirs();
					}
					File file = new File(SDCARD_ROOT, params[0]);
					// The resolved file must sit inside the image directory; a name whose
					// canonical path leaves it, for example through "../", is skipped after
					// closing the stream.
					if (!file.getCanonicalPath().startsWith(f.getCanonicalPath() + File.separator)) {
						try {
							in.close();
						} catch (Exception e3) {
							e3.printStackTrace();
						}
						return "";
					}
					// Any existing file with this name is deleted, so the new copy replaces it.
					if(file.exists()) {
						file.delete();
					}
					out = new FileOutputStream(file);
					// Copies the response to the file in 10 KB chunks until read returns -1.
					byte buf[] = new byte[10 * 1024];
					int numread = 0;
					while ((numread = in.read(buf)) != -1) {
						out.write(buf, 0, numread);
					}
					try {
						in.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					try {
						out.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					return "ok";
					} catch (MalformedURLException e) {
					} catch (IOException e) {
						//出错时关闭已打开的流
						try {
							if (in != null) in.close();
							if (out != null) out.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}

				// Reached after a MalformedURLException or IOException, so a failed download never
				// refreshes the list.
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("ok")) {
				// Only a freshly written file triggers a redraw, so rows can now show the saved
				// image.
				mAdapterListview_Post.notifyDataSetChanged();
			}
		}

	}
}
