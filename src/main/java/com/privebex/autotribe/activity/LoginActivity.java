/*
 * Collects a user name and password, checks them locally, then sends them through HttpClient.login
 * in AsyncTask_Login behind a modal progress dialog. A "login ok" reply saves user_id, user_name
 * and password via SP, sets Parameter.IsLogin and closes the screen. Other known reply texts each
 * show a matching toast. onResume refills both fields from SP each time the screen returns, and
 * the register button opens RegisterActivity.
 */
package com.privebex.autotribe.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privebex.autotribe.R;
import com.privebex.autotribe.tools.Parameter;
import com.privebex.autotribe.tools.SP;
import com.privebex.autotribe.tools.Tools;
import com.privebex.autotribe.utils.HttpClient;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends Activity {
	private Button mButton_login;
	private Button mButton_register;
	private EditText mEditText_user_name;
	private EditText mEditText_password;

	/**
	 * Filled on each login click and read by the background request and onPostExecute, so the
	 * saved password is the typed one, not a value from the reply.
	 */
	String name = "";
	String password = "";
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onCreate, so the views are already bound. Refilling here overwrites any
		// typed text whenever the screen comes back, for example from RegisterActivity.
		mEditText_user_name.setText(SP.getString(LoginActivity.this, "user_name", ""));
		mEditText_password.setText(SP.getString(LoginActivity.this, "password", ""));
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
		setContentView(R.layout.activity_login);
		
		mButton_login = (Button)findViewById(R.id.button_login_login);
		mButton_register = (Button)findViewById(R.id.button_login_register);
		mEditText_user_name = (EditText)findViewById(R.id.edittext_login_name);
		mEditText_password = (EditText)findViewById(R.id.edittext_login_password);
		
		mButton_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				name = mEditText_user_name.getText().toString();
				password = mEditText_password.getText().toString();
				// Checks run in this order, and only the first failure's toast shows: a space in
				// the name, an empty name, a space in the password, then a password under 6
				// characters. For example, "bob" with "abc12" fails only the last check.
				if(name.contains(" ")){
					Toast.makeText(LoginActivity.this, R.string.toast_name_contain_space, Toast.LENGTH_LONG).show();
				}else if(name.length() == 0){
					Toast.makeText(LoginActivity.this, R.string.toast_name_less, Toast.LENGTH_LONG).show();
				}else if(password.contains(" ")){
					Toast.makeText(LoginActivity.this, R.string.toast_password_contain_space, Toast.LENGTH_LONG).show();
				}else if(password.length() < 6){
					Toast.makeText(LoginActivity.this, R.string.toast_password_less, Toast.LENGTH_LONG).show();
				}else{
					// A new task is created per click because an AsyncTask instance can execute
					// only once.
					new AsyncTask_Login().execute();
				}
			}
		});
		
		mButton_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);			}
		});
	}
	
	private class AsyncTask_Login extends AsyncTask<String, Integer, String>{
		AlertDialog.Builder builder;
		AlertDialog dialog;
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
        	View mView_login_Progress = getLayoutInflater().inflate(R.layout.dialog_login_progress, null);
        	builder = new AlertDialog.Builder(LoginActivity.this);
    		builder.setView(mView_login_Progress);
    		// Shown on the UI thread before the request starts and dismissed first thing in
    		// onPostExecute.
    		dialog = builder.show();
        }
        
		@Override
		protected String doInBackground(String... params) {
			return HttpClient.login(name, password);
		}
		
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if(Tools.isJson(result)){
				try {
					JSONTokener jsonParser = new JSONTokener(result);
					JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
					// Each known reply text is tested on its own; an unrecognised text closes the
					// dialog and shows nothing.
					if(jsonObject.getString("result").equals("login ok")){
						SP.putString(LoginActivity.this, "user_id", jsonObject.getString("user_id"));
						SP.putString(LoginActivity.this, "user_name", jsonObject.getString("user_name"));
						// These keys are the ones HomeActivity reads for its silent login at
						// startup.
						SP.putString(LoginActivity.this, "password", password);
						Parameter.IsLogin = true;
						LoginActivity.this.finish();
					}
					if(jsonObject.getString("result").equals("user_name too long")){
						Toast.makeText(LoginActivity.this, R.string.toast_name_too_long, Toast.LENGTH_LONG).show();
					}
					if(jsonObject.getString("result").equals("password too long")){
						Toast.makeText(LoginActivity.this, R.string.toast_password_too_long, Toast.LENGTH_LONG).show();
					}
					if(jsonObject.getString("result").equals("account not exist")){
						Toast.makeText(LoginActivity.this, R.string.toast_account_not_exist, Toast.LENGTH_LONG).show();
					}
					if(jsonObject.getString("result").equals("password wrong")){
						Toast.makeText(LoginActivity.this, R.string.toast_password_is_wrong, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// A reply that passes isJson but lacks a string "result" field, or is not an
					// object, lands here and shows the failure toast.
					Toast.makeText(LoginActivity.this, R.string.toast_server_failed, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}                                   
			}else{
				Toast.makeText(LoginActivity.this, R.string.toast_server_failed, Toast.LENGTH_LONG).show();      	
			}
		}
	}
}
