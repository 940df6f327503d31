/*
 * Feeds a ListView one row per PostInfo, filling four TextViews with the reply count, title,
 * formatted post time and owner. Each row's TextViews are looked up once, when the row is
 * inflated, and kept in a ViewHolder tag, so recycled rows are only refilled. The list is held by
 * reference and read at each call.
 */
package com.privebex.autotribe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privebex.autotribe.R;
import com.privebex.autotribe.tools.TimeUtil;
import com.privebex.autotribe.utils.PostInfo;

import java.util.ArrayList;

public class AdapterListview_PostList extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<PostInfo> mArrayList_PostInfo = null;
	public AdapterListview_PostList(Context context,
			ArrayList<PostInfo> arrayList_PostInfo) {
		mContext = context;
		mArrayList_PostInfo = arrayList_PostInfo;
	}

	@Override
	public int getCount() {
		return mArrayList_PostInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList_PostInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_listview_post_list, null);
			viewHolder = new ViewHolder();
			viewHolder.mTextView_comment = (TextView) convertView.findViewById(R.id.textview_listview_post_commentCount);
			viewHolder.mTextView_title = (TextView) convertView.findViewById(R.id.textview_listview_post_title);
			viewHolder.mTextView_time = (TextView) convertView.findViewById(R.id.textview_listview_post_time);
			viewHolder.mTextView_owner = (TextView) convertView.findViewById(R.id.textview_listview_post_owner);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The count is joined directly to the text_reply string, so a comment_count of 3 shows as
		// "3" followed by that string, with no space added.
		viewHolder.mTextView_comment.setText(mArrayList_PostInfo.get(position).comment_count + mContext.getString(R.string.text_reply));
		viewHolder.mTextView_title.setText(mArrayList_PostInfo.get(position).post_title);
		viewHolder.mTextView_time.setText(TimeUtil.TimeStamp2Time(mArrayList_PostInfo.get(position).post_time));
		viewHolder.mTextView_owner.setText(mArrayList_PostInfo.get(position).post_owner);
		// The row id mirrors the position for code that has only the view.
		convertView.setId(position);
		return convertView;
	}
	
	private class ViewHolder{
		TextView mTextView_comment;
		TextView mTextView_title;
		TextView mTextView_time;
		TextView mTextView_owner;
	}

}
