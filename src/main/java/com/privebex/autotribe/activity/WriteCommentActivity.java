/*
 * Lets the user write a comment on the post whose id arrives in the "post_id" extra, with an
 * optional photo from the camera or a picker. A photo result goes through onActivityResult, which
 * scales and previews it, makes the photo area visible and saves it to a file whose path is kept
 * in mPicture_path. On send, AsyncTask_send_comment posts the text with a flag telling whether the
 * photo area is visible. If it is, the returned comment id is kept and AsyncTask_upload_image
 * sends the saved file under it. Only the last successful step sets SEND_OK and closes the screen.
 */
package com.privebex.autotribe.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privebex.autotribe.R;
import com.privebex.autotribe.tools.HandleBitmap;
import com.privebex.autotribe.tools.Tools;
import com.privebex.autotribe.utils.HttpClient;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WriteCommentActivity extends Activity
{
	private Button mButton_send;
	private Button mButton_choose_photo;
	private Button mButton_take_photo;
	private Button mButton_delete_photo;
	private EditText mEditText_content;
	private ImageView mImageView_photo;
	private RelativeLayout mRelativeLayout_photo;
	/**
	 * Result code passed to setResult only after the last network step succeeds, so the starting
	 * activity can recognise a completed send.
	 */
	public static int SEND_OK = 84356;
	/**
	 * Id of the post being commented on, replaced in onCreate by the intent extra (null if the
	 * extra is absent) and passed to HttpClient.sendComment.
	 */
	private String post_id = "";
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_comment);
		
		mButton_send = (Button)findViewById(R.id.button_write_comment_send);
		mButton_choose_photo = (Button)findViewById(R.id.button_write_comment_choose_photo);
		mButton_take_photo = (Button)findViewById(R.id.button_write_comment_take_photo);
		mButton_delete_photo = (Button)findViewById(R.id.button_write_comment_delete_photo);
		mEditText_content = (EditText)findViewById(R.id.edittext_write_comment_content);
		mImageView_photo = (ImageView)findViewById(R.id.imageview_write_comment_photo);
		mRelativeLayout_photo = (RelativeLayout)findViewById(R.id.relative_layout_write_comment_photo);
		
		post_id = getIntent().getStringExtra("post_id");
		
		mButton_take_photo.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				// With no output location in the intent, the camera app returns its picture in the
				// result intent, which onActivityResult reads under TAKE_PICTURE.
				Intent intent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE) ;
				startActivityForResult(intent, TAKE_PICTURE) ;
				
			}
		});
		
		mButton_choose_photo.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				// Any app that can supply image content may answer; the chosen item comes back as
				// a URI read under CHOOSE_PICTURE.
				Intent intent = new Intent (Intent.ACTION_GET_CONTENT) ;
				intent.setType("image/*") ;
				startActivityForResult(intent, CHOOSE_PICTURE) ;
			}
		});
		
		mButton_delete_photo.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				
				// Hiding the photo area makes the next full send text-only, because the send task
				// decides on the photo from this visibility, not from mPicture_path.
				mRelativeLayout_photo.setVisibility(View.GONE);
				
			}
		});
		
		mButton_send.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				// Order of checks: empty text blocks any send; a stored mComment_id means the text
				// is already on the server, so only the upload runs; otherwise the full send
				// starts.
				if(mEditText_content.getText().toString().length() == 0)
				{
					Toast.makeText(WriteCommentActivity.this, R.string.text_write_content, Toast.LENGTH_LONG).show();
				}
				else if(mComment_id != null)
				{
					new AsyncTask_upload_image().execute(mComment_id);
				}
				else
				{
					new AsyncTask_send_comment().execute();
				}
			}
		});
	}
	
	/**
	 * Sends the comment text and, when a photo is attached, hands off to the upload task; the
	 * image flag carries that choice from doInBackground to onPostExecute.
	 */
	private class AsyncTask_send_comment extends AsyncTask<String, Integer, String>
	{
		AlertDialog dialog;
		AlertDialog.Builder builder;
		boolean image = false;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// The progress dialog stays up until onPostExecute dismisses it, whatever the reply.
			View mView_send_Progress = getLayoutInflater().inflate(R.layout.dialog_send_progress, null);
			builder = new AlertDialog.Builder(WriteCommentActivity.this);
			builder.setView(mView_send_Progress);
			dialog = builder.show();
		}
		
		@Override
		protected String doInBackground(String... arg0)
		{
			// The flag is read when the task runs, so a photo picked and then deleted gives image
			// false and no upload follows.
			if(mRelativeLayout_photo.getVisibility() == View.VISIBLE)
				image = true;
			else
				image = false;
			return HttpClient.sendComment(WriteCommentActivity.this, post_id, mEditText_content.getText().toString(), image);
		}
		
		@Override
		protected void onPostExecute(String result)
		{
		    dialog.dismiss();
		    
			if(Tools.isJson(result))
			{
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject jsonObject = null;
				try {
					// The reply must be a JSON object; getString throws JSONException when a field
					// such as result or comment_id is absent, and the catch below turns that into
					// the server-failure toast.
					jsonObject = (JSONObject) jsonParser.nextValue();
					if(jsonObject.getString("result") == null)
					{
						Toast.makeText(WriteCommentActivity.this, R.string.toast_server_failed, Toast.LENGTH_LONG).show();
					}
					else
					{
						if(jsonObject.getString("result").equals("send ok"))
						{
							// After "send ok" with a photo, the screen stays open; the comment_id
							// from the reply is kept for retries and passed to the upload task.
							if(image)
							{
								mComment_id = jsonObject.getString("comment_id");
								new AsyncTask_upload_image().execute(mComment_id);
							}
							else
							{
								Toast.makeText(WriteCommentActivity.this, R.string.text_send_success, Toast.LENGTH_LONG).show();
								// Without a photo the text send is the last step, so success is
								// reported here and the screen closes.
								setResult(SEND_OK);
								finish();
							}
						}
						else if(jsonObject.getString("result").equals("password wrong"))
						{
							// The login screen opens on top while this one is not finished, so its
							// text remains for another send after logging in.
							Toast.makeText(WriteCommentActivity.this, R.string.toast_password_is_wrong, Toast.LENGTH_LONG).show();
							Intent intent = new Intent();
							intent.setClass(WriteCommentActivity.this, LoginActivity.class);
							startActivity(intent);
						}
						else
						{
							// Any other result value counts as a failed send and leaves the screen
							// open.
							Toast.makeText(WriteCommentActivity.this, R.string.text_send_failed, Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(WriteCommentActivity.this, R.string.toast_server_failed, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
			else
			{
				Toast.makeText(WriteCommentActivity.this, R.string.toast_server_failed, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell a camera result
	 * from a picker result.
	 */
	private final int TAKE_PICTURE = 1;
	private final int CHOOSE_PICTURE = 2;
	/**
	 * Both photo sources pass this same file name to HandleBitmap.saveBitmap.
	 */
	private final String PICTURE_NAME = "picture_tmp.jpg";
	/**
	 * Path returned by HandleBitmap.saveBitmap for the latest photo; while it still holds this
	 * initial empty value, the upload task returns without calling HttpClient.
	 */
	private String mPicture_path = "";
	/**
	 * Set once the comment is sent with a photo; a later send uploads only the photo under it.
	 */
	private String mComment_id = null;

    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data)   
    {  
        // Canceled or failed camera and picker results are ignored, keeping any earlier photo.
        if (resultCode == RESULT_OK)   
        {
        	if (requestCode == TAKE_PICTURE)
        	{
        		Bitmap bitmap = null;
        		// Some camera apps return a URI for the picture; when none is given, the image
        		// comes from the "data" extra, which holds a small thumbnail bitmap.
        		Uri mImageCaptureUri = data.getData();  
        		
	        	if(mImageCaptureUri != null){  
	        	    // An IOException leaves bitmap null, so the early return below drops the
	        	    // result without touching the preview.
	        	    try {  
	        	        InputStream is = getContentResolver().openInputStream(mImageCaptureUri);
	        	        bitmap = BitmapFactory.decodeStream(is);
	        	        if (is != null) is.close();
	        	    } catch (IOException e) {  
	                }  
	        	}  
        		else 
        		{  
        			bitmap = (Bitmap)data.getExtras().get("data");
        		}
        		// Returning here also skips the super call at the end of the method.
        		if(bitmap == null) return;
        		// The photo is scaled with a 512 by 512 target before it is shown and saved, so
        		// the saved file holds the scaled bitmap.
        		bitmap = HandleBitmap.zoomBitmap(bitmap, 512, 512);
        		mImageView_photo.setImageBitmap(bitmap);
        		// Making the area visible is what later sets the image flag in
        		// AsyncTask_send_comment.
        		mRelativeLayout_photo.setVisibility(View.VISIBLE);
        		mPicture_path = HandleBitmap.saveBitmap(bitmap, PICTURE_NAME);
        	}
        	
        	// A separate check rather than else: the two request codes differ, so at most one
        	// block runs for a result.
        	if (requestCode == CHOOSE_PICTURE)   
        	{   
        	    Uri mImageCaptureUri = data.getData();  
        	    Bitmap bitmap;
        	    try {  
        	        // Open or read failures are swallowed, leaving the current photo and
        	        // mPicture_path unchanged.
        	        InputStream is = getContentResolver().openInputStream(mImageCaptureUri);
        	        bitmap = BitmapFactory.decodeStream(is);
        	        if (is != null) is.close();
        	        if(bitmap == null) return;
	        		bitmap = HandleBitmap.zoomBitmap(bitmap, 512, 512);
	        		mImageView_photo.setImageBitmap(bitmap);
	        		mRelativeLayout_photo.setVisibility(View.VISIBLE);
	        		mPicture_path = HandleBitmap.saveBitmap(bitmap, PICTURE_NAME);
        	    } catch (IOException e) {
        	    }   
        	}   
        }   
        super.onActivityResult(requestCode, resultCode, data);  
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {	
        // Only the text triggers the confirmation; with empty text, even with a photo attached,
        // back closes the screen the default way.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (mEditText_content.getText().toString().length() > 0))
		{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.text_sure_forgo));
            builder.setPositiveButton(getResources().getString(R.string.text_ok),
    				new DialogInterface.OnClickListener()
    				{
    					@Override
    					public void onClick(DialogInterface dialog, int which)
    					{
    						// Confirming discards the text and any photo without sending anything.
    						finish();
    					}
    				});
            builder.setNegativeButton(getResources().getString(R.string.text_cancel),
    				new DialogInterface.OnClickListener()
    				{
    					@Override
    					public void onClick(DialogInterface dialog, int which)
    					{
    						
    					}
    				});
            builder.show();
            // consume the key so the activity stays open until the user confirms
            return true;
        }
		
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Uploads the saved photo under the comment id given as the first execute argument, either
     * right after a text send with a photo or alone when send is pressed again.
     */
    private class AsyncTask_upload_image extends AsyncTask<String, Integer, String>
	{
		AlertDialog dialog;
		AlertDialog.Builder builder;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			View mView_upload_Progress = getLayoutInflater().inflate(R.layout.dialog_upload_progress, null);
			builder = new AlertDialog.Builder(WriteCommentActivity.this);
			builder.setView(mView_upload_Progress);
			dialog = builder.show();
		}
		
		@Override
		protected String doInBackground(String... arg0)
		{
			if(mPicture_path == "") return "";
			// arg0[0] is the comment id; both callers pass mComment_id.
			return HttpClient.uploadCommentImage(mPicture_path, arg0[0]);
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// The comment text is already stored at this point, so a failure here leaves a comment
			// without its photo while the screen stays open; a retry sends only the photo again.
			dialog.dismiss();
		    
			if(Tools.isJson(result))
			{
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject jsonObject = null;
				try {
					jsonObject = (JSONObject) jsonParser.nextValue();
					if(jsonObject.getString("result") == null)
					{
						Toast.makeText(WriteCommentActivity.this, R.string.toast_server_failed, Toast.LENGTH_LONG).show();
					}
					else
					{
						// Only this reply ends the photo flow, setting SEND_OK and closing the
						// screen.
						if(jsonObject.getString("result").equals("send ok"))
						{
							Toast.makeText(WriteCommentActivity.this, R.string.text_send_success, Toast.LENGTH_LONG).show();
							setResult(SEND_OK);
							finish();
						}
						else
						{
							Toast.makeText(WriteCommentActivity.this, R.string.text_send_failed, Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(WriteCommentActivity.this, R.string.toast_server_failed, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
			else
			{
				Toast.makeText(WriteCommentActivity.this, R.string.toast_server_failed, Toast.LENGTH_LONG).show();
			}
		}
	}
}
