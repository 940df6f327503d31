/*
 * Registers a new account. The button handler reads four fields and checks the name and password
 * locally in a fixed order; only when every check passes does it start AsyncTask_Register. That
 * task shows a progress dialog and sends name, password and email through HttpClient.register on a
 * background thread. It then maps the server's JSON "result" string to a toast, and on success
 * saves the credentials with SP and closes the screen.
 */
package com.privebex.autotribe.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privebex.autotribe.R;
import com.privebex.autotribe.tools.SP;
import com.privebex.autotribe.tools.Tools;
import com.privebex.autotribe.utils.HttpClient;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RegisterActivity extends Activity {
	private EditText mEditText_name;
	private EditText mEditText_password;
	private EditText mEditText_password_confirm;
	private EditText mEditText_email;
	private Button mButton_register;
	/**
	 * Filled on each button tap so the background task and onPostExecute read the values that were
	 * submitted.
	 */
	String name;
	String password;
	String password_confirm;
	String email;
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
		setContentView(R.layout.activity_register);
		mButton_register = (Button) findViewById(R.id.button_register_register);
		mEditText_name = (EditText) findViewById(R.id.edittext_register_name);
		mEditText_password = (EditText) findViewById(R.id.edittext_register_password);
		mEditText_password_confirm = (EditText) findViewById(R.id.edittext_register_password_confirm);
		mEditText_email = (EditText) findViewById(R.id.edittext_register_email);
		mButton_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				name = mEditText_name.getText().toString();
				password = mEditText_password.getText().toString();
				password_confirm = mEditText_password_confirm.getText().toString();
				email = mEditText_email.getText().toString();
				// Checks run in order and only the first failure is shown: "a b" fails on the
				// space, "" on length, and password "12345" on the six-character minimum; email is
				// not checked.
				if (name.contains(" ")) {
					Toast.makeText(RegisterActivity.this, R.string.toast_name_contain_space,
							Toast.LENGTH_LONG).show();
				} else if (name.length() == 0) {
					Toast.makeText(RegisterActivity.this, R.string.toast_name_less,
							Toast.LENGTH_LONG).show();
				} else if (password.contains(" ")) {
					Toast.makeText(RegisterActivity.this,R.string.toast_password_contain_space,
							Toast.LENGTH_LONG).show();
				} else if (password.length() < 6) {
					Toast.makeText(RegisterActivity.this, R.string.toast_password_less,
							Toast.LENGTH_LONG).show();
				} else if (!password.equals(password_confirm)) {
					Toast.makeText(RegisterActivity.this, R.string.toast_password_not_identical,
							Toast.LENGTH_LONG).show();
				} else {
					new AsyncTask_Register().execute();
				}
			}
		});
	}
	//注册线程
	private class AsyncTask_Register extends AsyncTask<String, Integer, String> {
		AlertDialog.Builder builder;
		AlertDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			View mView_register_Progress = getLayoutInflater().inflate(
					R.layout.dialog_register_progress, null);
			builder = new AlertDialog.Builder(RegisterActivity.this);
			builder.setView(mView_register_Progress);
			// builder.show returns the dialog, kept so onPostExecute can dismiss it.
			dialog = builder.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			return HttpClient.register(name, password, email);
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed first so the dialog closes whatever the outcome.
			dialog.dismiss();
			if (Tools.isJson(result)) {
				try {
					JSONTokener jsonParser = new JSONTokener(result);
					JSONObject jsonObject;
					// A reply without a "result" key throws JSONException and is reported as a
					// server failure.
					jsonObject = (JSONObject) jsonParser.nextValue();
					// Each result string is tested separately; a value matching none of them shows
					// no toast and leaves the screen open.
					if (jsonObject.getString("result").equals("register ok")) {
						// The submitted name and password are stored under the keys "user_name"
						// and "password" before the screen finishes.
						SP.putString(RegisterActivity.this, "user_name",name);//存储用户名和密码
						SP.putString(RegisterActivity.this, "password",password);
						Toast.makeText(RegisterActivity.this,R.string.toast_register_ok,Toast.LENGTH_SHORT).show();
						RegisterActivity.this.finish();
					}
					if (jsonObject.getString("result").equals("user_name too long")) {
						Toast.makeText(RegisterActivity.this,R.string.toast_name_too_long,Toast.LENGTH_LONG).show();
					}
					if (jsonObject.getString("result").equals("password too long")) {
						Toast.makeText(RegisterActivity.this,R.string.toast_password_too_long,Toast.LENGTH_LONG).show();
					}
					if (jsonObject.getString("result").equals("account exist")) {
						Toast.makeText(RegisterActivity.this,R.string.toast_account_exist,Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					//链接服务器错误
					Toast.makeText(RegisterActivity.this,R.string.toast_server_failed,Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			} else {
				//链接服务器错误
				Toast.makeText(RegisterActivity.this,R.string.toast_server_failed,Toast.LENGTH_LONG).show();
			}
		}
	}
}
