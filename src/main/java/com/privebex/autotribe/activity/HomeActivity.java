/*
 * Hosts four tab screens in one window, each one a child activity. Each tab label's click calls
 * activityLoad with an index from 0 to 3. That call restyles the labels, starts the matching child
 * activity through the LocalActivityManager and swaps its view into the container. On creation it
 * shows tab 0 and starts two background tasks: one logs in again with stored credentials and sets
 * Parameter.IsLogin, the other compares the installed versionCode with the server's. If the
 * server's is newer, an update dialog appears, and accepting it runs DownloadTask, which saves the
 * APK and opens the installer only when the download looks complete.
 */
package com.privebex.autotribe.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privebex.autotribe.R;
import com.privebex.autotribe.tools.Parameter;
import com.privebex.autotribe.tools.SP;
import com.privebex.autotribe.tools.Tools;
import com.privebex.autotribe.utils.HttpClient;
import com.umeng.fb.UMFeedbackService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HomeActivity extends ActivityGroup {
	private TextView mTextView_controler_info;
	private TextView mTextView_controler_garage;
	private TextView mTextView_controler_encyclopedia;
	private TextView mTextView_controler_post;
	private LinearLayout mLinearLayout_activity_container;

	/**
	 * Child activities are started here with the tab index as a string id, so selecting a tab
	 * again asks the manager for the same id.
	 */
	private LocalActivityManager mLocalActivityManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		mTextView_controler_info = (TextView)findViewById(R.id.textview_home_control_info);
		mTextView_controler_garage = (TextView)findViewById(R.id.textview_home_control_garage);
		mTextView_controler_encyclopedia = (TextView)findViewById(R.id.textview_home_control_encyclopedia);
		mTextView_controler_post = (TextView)findViewById(R.id.textview_home_control_post);
		mLinearLayout_activity_container = (LinearLayout)findViewById(R.id.linearlayout_home_container);
		
		// This must be set before activityLoad(0) below, because activityLoad dereferences it.
		mLocalActivityManager = getLocalActivityManager();
		setClickListener();
		// Loads tab 0 so the container has content and the first label is highlighted before any
		// click.
		activityLoad(0);
		//登录
		new AsyncTask_Login().execute();
		//检查版本
		new AsyncTask_CheckUpdate().execute();
	}
	/**
	 * Binds each label to a fixed index, and these indices must match the cases in activityLoad's
	 * switch.
	 */
	private void setClickListener(){
		mTextView_controler_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityLoad(0);
			}
		});
		mTextView_controler_garage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityLoad(1);
			}
		});
		mTextView_controler_encyclopedia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityLoad(2);
			}
		});
		mTextView_controler_post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityLoad(3);
			}
		});
	}
	@SuppressWarnings("deprecation")
	private void activityLoad(int id) {
		Intent intent = new Intent();
		switch(id){
		case 0:{
			mTextView_controler_info.setBackgroundResource(R.drawable.bg_button_home_control_down);
			mTextView_controler_garage.setBackgroundResource(R.drawable.bg_button_home_control_up);
			mTextView_controler_encyclopedia.setBackgroundResource(R.drawable.bg_button_home_control_up);
			mTextView_controler_post.setBackgroundResource(R.drawable.bg_button_home_control_up);

			mTextView_controler_info.setTextColor(0xFFFFFFFF);
			mTextView_controler_garage.setTextColor(0xFFE0E3FF);
			mTextView_controler_encyclopedia.setTextColor(0xFFE0E3FF);
			mTextView_controler_post.setTextColor(0xFFE0E3FF);
			intent.setClass(this, AllEssayActivity.class);
		};break;
		case 1:{
			mTextView_controler_info.setBackgroundResource(R.drawable.bg_button_home_control_up);
			mTextView_controler_garage.setBackgroundResource(R.drawable.bg_button_home_control_down);
			mTextView_controler_encyclopedia.setBackgroundResource(R.drawable.bg_button_home_control_up);
			mTextView_controler_post.setBackgroundResource(R.drawable.bg_button_home_control_up);

			mTextView_controler_info.setTextColor(0xFFE0E3FF);
			mTextView_controler_garage.setTextColor(0xFFFFFFFF);
			mTextView_controler_encyclopedia.setTextColor(0xFFE0E3FF);
			mTextView_controler_post.setTextColor(0xFFE0E3FF);
			intent.setClass(this, AllGarageActivity.class);
		};break;
		case 2:{
			mTextView_controler_info.setBackgroundResource(R.drawable.bg_button_home_control_up);
			mTextView_controler_garage.setBackgroundResource(R.drawable.bg_button_home_control_up);
			mTextView_controler_encyclopedia.setBackgroundResource(R.drawable.bg_button_home_control_down);
			mTextView_controler_post.setBackgroundResource(R.drawable.bg_button_home_control_up);

			mTextView_controler_info.setTextColor(0xFFE0E3FF);
			mTextView_controler_garage.setTextColor(0xFFE0E3FF);
			mTextView_controler_encyclopedia.setTextColor(0xFFFFFFFF);
			mTextView_controler_post.setTextColor(0xFFE0E3FF);
			intent.setClass(this, EncyclopediaActivity.class);
		};break;
		case 3:{
			mTextView_controler_info.setBackgroundResource(R.drawable.bg_button_home_control_up);
			mTextView_controler_garage.setBackgroundResource(R.drawable.bg_button_home_control_up);
			mTextView_controler_encyclopedia.setBackgroundResource(R.drawable.bg_button_home_control_up);
			mTextView_controler_post.setBackgroundResource(R.drawable.bg_button_home_control_down);

			mTextView_controler_info.setTextColor(0xFFE0E3FF);
			mTextView_controler_garage.setTextColor(0xFFE0E3FF);
			mTextView_controler_encyclopedia.setTextColor(0xFFE0E3FF);
			mTextView_controler_post.setTextColor(0xFFFFFFFF);
			intent.setClass(this, AllPostsActivity.class);
		};break;
		}

		// For example, tab 2 starts EncyclopediaActivity under id "2"; the returned Window's decor
		// view holds that child's whole UI.
		final Window w = mLocalActivityManager.startActivity(String.valueOf(id),intent);
		final View v = w.getDecorView(); 
		// Clearing first keeps one tab visible and detaches a reselected tab's decor view, since
		// adding a view that still has a parent throws IllegalStateException.
		mLinearLayout_activity_container.removeAllViews();
		mLinearLayout_activity_container.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		// Item id 0 is the value onOptionsItemSelected matches to open the feedback screen.
		menu.add(0, 0, 0, R.string.menu_feedback);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int item_id = item.getItemId();
		// Only id 0 does anything, and every selection returns true as handled.
		switch(item_id){
		case 0:{
			//友盟反馈页面
			UMFeedbackService.openUmengFeedbackSDK(this);
		}break;
		default:{

		}break;
		}
		return true;
	}
	private class AsyncTask_CheckUpdate extends AsyncTask<String, Integer, String>{
		/**
		 * The default "11" is sent if the package lookup below fails; otherwise it is replaced by
		 * the installed versionCode.
		 */
		String version = "11";
		@Override
		protected String doInBackground(String... params) {
			try{
				PackageManager packageManager = getPackageManager();
				PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);  
				version = String.valueOf(packInfo.versionCode);
			}catch(PackageManager.NameNotFoundException e){
				e.printStackTrace();
			}
			// Runs on the worker thread; the server reply string is handed to onPostExecute on the
			// UI thread.
			return HttpClient.checkUpdate(version);
		}
		@Override
		protected void onPostExecute(String result) {
			DialogInterface.OnClickListener onClickListener;
			try{
				// A reply that Tools.isJson rejects is dropped without any message to the user.
				if(Tools.isJson(result)){
					JSONTokener jsonParser = new JSONTokener(result);
					JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
					
					String mStr_NewVersion = jsonObject.getString("version_code");
					int NewVersion = Integer.valueOf(mStr_NewVersion);
					int CurrentVersion = Integer.valueOf(version);
					// If the installed version is 11 and the server sends "12", the dialog is
					// shown; "11" or lower shows nothing.
					if(NewVersion > CurrentVersion){
						View mView_update = getLayoutInflater().inflate(R.layout.dialog_update, null);
						TextView mTextView_Version_Content = (TextView)mView_update.findViewById(R.id.textview_update_content);
						String content = getResources().getString(R.string.text_new_version_content)+"\n";
						JSONArray jsonArray_results = jsonObject.getJSONArray("content");
						// Numbers each entry of the "content" array, so ["a","b"] becomes the
						// header line, then "1、a", then "2、b", one per line.
						for(int i = 0 ; i < jsonArray_results.length() ; i++){
							String str = String.valueOf(i+1)+"、"+jsonArray_results.get(i)+"\n";
							content += str;
						}
						mTextView_Version_Content.setText(content);
												
						AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
						builder.setTitle(getResources().getString(R.string.text_new_version));
						builder.setView(mView_update);
						
						String enforce = jsonObject.getString("enforce");
						// An "enforce" of "0" makes the update optional with a do-nothing cancel
						// button. Any other value adds no cancel button, and the key listener
						// consumes Back so the dialog cannot be dismissed that way.
						if(enforce.equals("0")){
							onClickListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							};
							builder.setNegativeButton(getResources().getString(R.string.text_cancel), onClickListener);
						}else{
							builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									if(keyCode==KeyEvent.KEYCODE_BACK){
										return true;
									}
									return false;
								}
							});
						}

						// The OK button starts the download in both the optional and the forced
						// case.
						onClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new DownloadTask().execute();
							}
						};
						builder.setPositiveButton(getResources().getString(R.string.text_ok), onClickListener); 
						builder.show();
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Logs in again without UI, using the user_name and password keys that LoginActivity saves
	 * through SP.
	 */
	private class AsyncTask_Login extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			String account = SP.getString(HomeActivity.this, "user_name", "");
			String httpResult = "";
			// With no stored user name, no request is made and the empty string is returned.
			if(account.length()>0){
				httpResult = HttpClient.login(SP.getString(HomeActivity.this, "user_name", ""),SP.getString(HomeActivity.this, "password", ""));
			}
			return httpResult;
		}
		@Override
		protected void onPostExecute(String result) {
			// Reset first so every path except an exact "login ok" reply leaves the flag false: a
			// non-JSON reply, a parse error or any other result text.
			Parameter.IsLogin = false;
			if(Tools.isJson(result)){
				try {
					JSONTokener jsonParser = new JSONTokener(result);
					JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
					if(jsonObject.getString("result").equals("login ok")){
						Parameter.IsLogin = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}                                  
			}
		}
	}
	// 下载异步类
	class DownloadTask extends AsyncTask<String, Integer, String> {
		/**
		 * size holds the server's Content-Length (-1 when unknown), and progress is the running
		 * count of bytes written.
		 */
		private int size = 0, progress = 0;
		private File file;
		private ProgressDialog dialog;

		@Override
		protected void onProgressUpdate(Integer... p) {
			super.onProgressUpdate(p);
			// p[0] is a percentage from 0 to 100, matching ProgressDialog's default maximum of
			// 100.
			dialog.setProgress(p[0]);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, which relies on file being set here:
			// the external storage root plus Parameter.ApkDir, with a fixed file name.
			String saveDir = Environment.getExternalStorageDirectory() + Parameter.ApkDir;
			File dir = new File(saveDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(saveDir, "AutoTribe.apk");
			// Failures while building the dialog are swallowed, leaving dialog null; onPostExecute
			// checks for that.
			try {
				dialog = new ProgressDialog(HomeActivity.this);
				dialog.setTitle(R.string.text_update_download_title);
				dialog.setMessage(getResources().getString(R.string.text_update_download_content));
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.show();
			} catch (Exception e) {}
		}

		@Override
		protected String doInBackground(String... arg0) {
			 
			if (file == null)
				return "";
			 
			if (file.getAbsolutePath().length() < 2)
				return "";
			
			// Deletes any earlier APK before writing a fresh copy.
			if (file.exists()) 
					file.delete();
			
			
			InputStream is = null;
			FileOutputStream fos = null;

			try {
				URL url = new URL(HttpClient.URL_UPDATE_DOWNLOAD);
				URLConnection conn = url.openConnection();
				/**
				 * 构造URL 开始下载
				 */
				conn.connect();
				/**
				 * 输入流
				 */
				is = conn.getInputStream();
				/**
				 * 文件大小
				 */
				size = conn.getContentLength();

				if (is != null) {
					fos = new FileOutputStream(file);
					/**
					 * 缓冲数据
					 */
					byte[] buf = new byte[1024 * 10];
					int numread = 0;
					// Reads in 10 KB chunks until the stream reports end (-1), and any exception
					// makes the task return "" so the failure toast appears.
					while ((numread = is.read(buf)) != -1) {
						fos.write(buf, 0, numread);

						// The long multiply avoids int overflow on large files: for example,
						// 2,500,000 of 5,000,000 bytes gives 50. At the end the result is "ok"
						// only if size was unknown or progress equals size, so a stream that stops
						// short is never installed.
						progress += numread;
						/**
						 * 更新进度条（不知道文件大小时不更新）
						 */
						if (size > 0)
							publishProgress((int) (progress * 100L / size));
					}
				}

			} catch (MalformedURLException e) {return "";} 
			catch (IOException e) {return "";}
			catch (Throwable e) {return "";}
			finally {
				// Both streams are closed here on success and on every failure return, and any
				// close errors are ignored.
				try {
					if (is != null) {
						is.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {}
			}

			// 下载不完整时不安装
			return (size < 0 || progress == size) ? "ok" : "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// dialog is null if its creation failed in onPreExecute.
				if (dialog != null)
					dialog.cancel();
				if (result.equals("ok")) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setDataAndType(Uri.parse("file://"+ file.getCanonicalPath()),"application/vnd.android.package-archive");
					startActivity(i);
				} else {
					Toast.makeText(HomeActivity.this, R.string.toast_server_failed, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {}
		}

	}

}
