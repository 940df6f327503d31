/*
 * Feeds a ListView one row per GarageInfo, with a logo loaded from the app's assets and a text
 * line that joins the entry's sort and name fields. Each getView call opens and decodes that row's
 * logo asset again, on the calling thread, with no caching between calls. Row views and their
 * ViewHolder are created once and reused through the view tag.
 */
package com.privebex.autotribe.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privebex.autotribe.R;
import com.privebex.autotribe.utils.GarageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AdapterListview_GarageList extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<GarageInfo> mArrayList_GarageInfo = null;

	public AdapterListview_GarageList(Context context,
			ArrayList<GarageInfo> arrayList_GarageInfo) {
		mContext = context;
		mArrayList_GarageInfo = arrayList_GarageInfo;
	}

	@Override
	public int getCount() {
		return mArrayList_GarageInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList_GarageInfo.get(position);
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
					R.layout.item_listview_garage_list, null);
			viewHolder = new ViewHolder();
			viewHolder.mImageView_logo = (ImageView) convertView
					.findViewById(R.id.imageview_listview_garage_logo);
			viewHolder.mTextView_name = (TextView) convertView
					.findViewById(R.id.textview_listview_garage_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The logo field is a bare file name: a logo of "x" becomes the asset path "logos/x.jpg".
		String logoPath = "logos/"+mArrayList_GarageInfo.get(position).logo + ".jpg";
		// A missing asset throws IOException; the row then shows no logo rather than a recycled
		// row's.
		try {
			InputStream is = mContext.getAssets().open(logoPath);
			viewHolder.mImageView_logo.setImageDrawable(Drawable.createFromStream(is, null));
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			viewHolder.mImageView_logo.setImageDrawable(null);
		}
		// Two spaces separate the fields, so a sort of "A" and a name of "B" display as "A  B".
		viewHolder.mTextView_name.setText(mArrayList_GarageInfo.get(position).sort + "  "
				+ mArrayList_GarageInfo.get(position).name);
		// The row id mirrors the position for code that has only the view.
		convertView.setId(position);
		return convertView;
	}

	private class ViewHolder {
		TextView mTextView_name;
		ImageView mImageView_logo;
	}
}
