/*
 * Feeds a ListView one row per plain string and writes the string itself as the row's title. It
 * uses the same row layout and title id as the essay list, and caches the TextView in a ViewHolder
 * tag so recycled rows skip findViewById. The list is held by reference, so each call reads its
 * current contents.
 */
package com.privebex.autotribe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privebex.autotribe.R;

import java.util.ArrayList;

public class AdapterListview_Encyclopedia_List extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<String> mArrayList_Encyclopedia_Info = null;

	public AdapterListview_Encyclopedia_List(Context context,
			ArrayList<String> arrayList_Encyclopedia_Info) {
		mContext = context;
		mArrayList_Encyclopedia_Info = arrayList_Encyclopedia_Info;
	}

	@Override
	public int getCount() {
		return mArrayList_Encyclopedia_Info.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList_Encyclopedia_Info.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they do not follow an item once the list is reordered.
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
				.setText(mArrayList_Encyclopedia_Info.get(position));
		// The row id mirrors the position for code that has only the view.
		convertView.setId(position);
		return convertView;
	}

	private class ViewHolder {
		TextView mTextView_title;
	}
}
