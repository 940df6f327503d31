/*
 * Feeds a ListView one row per CommentedPostInfo, using the post list's row layout and view ids
 * but filling them with comment data. The title slot shows the comment's content and the time slot
 * its comment_time. The owner slot shows the post's title behind a text_post label, and the count
 * slot keeps the reply count. ViewHolder tags let recycled rows skip findViewById.
 */
package com.privebex.autotribe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privebex.autotribe.R;
import com.privebex.autotribe.tools.TimeUtil;
import com.privebex.autotribe.utils.CommentedPostInfo;

import java.util.ArrayList;

public class AdapterListview_PostList_Commented extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<CommentedPostInfo> mArrayList_CommentedPostInfos = null;

	public AdapterListview_PostList_Commented(Context context,
			ArrayList<CommentedPostInfo> arrayList_CommentedPostInfos) {
		mContext = context;
		mArrayList_CommentedPostInfos = arrayList_CommentedPostInfos;
	}

	@Override
	public int getCount() {
		return mArrayList_CommentedPostInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList_CommentedPostInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			// This layout is shared with the post list, so any change to its view ids affects both
			// adapters.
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
		viewHolder.mTextView_comment.setText(mArrayList_CommentedPostInfos.get(position).comment_count + mContext.getString(R.string.text_reply));
		viewHolder.mTextView_title.setText(mArrayList_CommentedPostInfos.get(position).comment_content);
		viewHolder.mTextView_time.setText(TimeUtil.TimeStamp2Time(mArrayList_CommentedPostInfos.get(position).comment_time));
		// The label comes first with nothing in between, so a title "T" reads as the text_post
		// string followed directly by "T".
		viewHolder.mTextView_owner.setText(mContext.getString(R.string.text_post) + mArrayList_CommentedPostInfos.get(position).post_title);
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
