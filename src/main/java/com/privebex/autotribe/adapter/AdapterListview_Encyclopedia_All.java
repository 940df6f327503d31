/*
 * Feeds a ListView one row per EncyclopediaInfo entry, showing only its title. The list is held by
 * reference, so every call reads its current contents. getView inflates a row only when no view is
 * offered for reuse, and caches the title TextView in a ViewHolder tag.
 */
package com.privebex.autotribe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privebex.autotribe.R;
import com.privebex.autotribe.utils.EncyclopediaInfo;

import java.util.ArrayList;

public class AdapterListview_Encyclopedia_All extends BaseAdapter{
	private Context mContext = null;
	private ArrayList<EncyclopediaInfo> mArrayList_EncyclopediaInfo = null;
	public AdapterListview_Encyclopedia_All(
			Context context,
			ArrayList<EncyclopediaInfo> arrayList_EncyclopediaInfo) {
		mContext = context;
		mArrayList_EncyclopediaInfo = arrayList_EncyclopediaInfo;
	}

	@Override
	public int getCount() {
		return mArrayList_EncyclopediaInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList_EncyclopediaInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no row is available for reuse; a reused row's tag must already
		// hold the ViewHolder set here.
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_listview_encyclopedia_list, null);
			viewHolder = new ViewHolder();
			viewHolder.mTextView_title = (TextView) convertView.findViewById(R.id.textview_listview_encyclopedia_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mTextView_title.setText(mArrayList_EncyclopediaInfo.get(position).title);
		// The position is also stored as the row view's id, so code that has only the view can
		// read it back with getId().
		convertView.setId(position);
		return convertView;
	}
	
	private class ViewHolder{
		TextView mTextView_title;
	}

}
