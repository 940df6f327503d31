/*
 * Feeds a ListView one row per EssayInfo, showing its essay_title in the shared essay row layout.
 * getView creates and tags a ViewHolder only for a new row. For a recycled row it casts the tag
 * back, so every convertView must be a row this adapter inflated itself.
 */
package com.privebex.autotribe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privebex.autotribe.R;
import com.privebex.autotribe.utils.EssayInfo;

import java.util.ArrayList;

public class AdapterListview_EssayList extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Held by reference, not copied, so changes to the caller's list show up the next time the
	 * ListView asks for counts and rows.
	 */
	private ArrayList<EssayInfo> mArrayList_EssayInfo = null;

	public AdapterListview_EssayList(Context context,
			ArrayList<EssayInfo> arrayList_EssayInfo) {
		mContext = context;
		mArrayList_EssayInfo = arrayList_EssayInfo;
	}

	@Override
	public int getCount() {
		return mArrayList_EssayInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList_EssayInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_listview_essay_list, null);
			viewHolder = new ViewHolder();
			viewHolder.mTextView_title = (TextView) convertView
					.findViewById(R.id.textview_listview_essay_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mTextView_title
				.setText(mArrayList_EssayInfo.get(position).essay_title);
		// The row id mirrors the position for code that has only the view.
		convertView.setId(position);
		return convertView;
	}

	private class ViewHolder {
		TextView mTextView_title;
	}
}
