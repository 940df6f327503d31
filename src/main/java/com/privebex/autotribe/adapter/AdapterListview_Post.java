/*
 * Feeds a ListView one row per CommentInfo, showing its content, user name, a formatted time, a
 * floor number and an optional photo. The floor number comes from the row's position in the list,
 * not from any field of the comment, so it changes when the list order changes. A photo comes from
 * HandleBitmap and is shown only after a name-length check, an intactness check and a successful
 * load all pass.
 */
package com.privebex.autotribe.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privebex.autotribe.R;
import com.privebex.autotribe.tools.HandleBitmap;
import com.privebex.autotribe.tools.TimeUtil;
import com.privebex.autotribe.utils.CommentInfo;

import java.util.ArrayList;

public class AdapterListview_Post extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<CommentInfo> mArrayList_CommentInfo = null;
	public AdapterListview_Post(Context context,
			ArrayList<CommentInfo> arrayList_CommentInfo) {
		mContext = context;
		mArrayList_CommentInfo = arrayList_CommentInfo;
	}

	@Override
	public int getCount() {
		return mArrayList_CommentInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList_CommentInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_listview_post, null);
			viewHolder = new ViewHolder();
			viewHolder.mTextView_content = (TextView) convertView.findViewById(R.id.textview_listview_comment_content);
			viewHolder.mTextView_user = (TextView) convertView.findViewById(R.id.textview_listview_comment_user);
			viewHolder.mTextView_time = (TextView) convertView.findViewById(R.id.textview_listview_comment_time);
			viewHolder.mTextView_layer = (TextView) convertView.findViewById(R.id.textview_listview_comment_layer);
			viewHolder.mImageView_photo = (ImageView) convertView.findViewById(R.id.imageview_listview_comment_photo);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mTextView_content.setText(mArrayList_CommentInfo.get(position).comment_content);
		viewHolder.mTextView_user.setText(mArrayList_CommentInfo.get(position).user_name);
		viewHolder.mTextView_time.setText(TimeUtil.TimeStamp2Time(mArrayList_CommentInfo.get(position).comment_time));
		// Floors count from one: position 0 shows "1" followed by the text_floor string, and
		// position 4 shows "5" followed by it.
		viewHolder.mTextView_layer.setText(String.valueOf(position+1)+mContext.getString(R.string.text_floor));
		// A recycled row may still show another comment's photo; hide it until this row's bitmap is set.
		viewHolder.mImageView_photo.setVisibility(View.GONE);
		// Only image names longer than 8 characters are tried; shorter ones, including an empty
		// name, leave the photo hidden.
		if(mArrayList_CommentInfo.get(position).image_name.length() > 8){
			if(HandleBitmap.pictureIntact(mArrayList_CommentInfo.get(position).image_name)){
				final Bitmap bitmap = HandleBitmap.getBitmap(mArrayList_CommentInfo.get(position).image_name);
				// If the intactness check passes but the load returns null, the photo stays hidden
				// by the earlier GONE.
				if(bitmap != null){
					viewHolder.mImageView_photo.setImageBitmap(bitmap);
					viewHolder.mImageView_photo.setVisibility(View.VISIBLE);
				}
			}
		}else{
			viewHolder.mImageView_photo.setVisibility(View.GONE);
		}
		// The row id mirrors the position for code that has only the view.
		convertView.setId(position);
		return convertView;
	}
	
	private class ViewHolder{
		ImageView mImageView_photo;
		TextView mTextView_content;
		TextView mTextView_user;
		TextView mTextView_time;
		TextView mTextView_layer;
	}

}
