/*
 * A ListView with a hidden header that a downward drag from the top pulls into view to ask for a
 * refresh. onTouchEvent divides the drag by RATIO and turns it into header padding and a state. It
 * calls the listener on a release past the header's height. setState updates the header's arrow,
 * spinner, text and padding together. The caller ends a refresh with onRefreshComplete and adds or
 * removes the load-more footer with setFooterView.
 */
package com.privebex.autotribe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privebex.autotribe.R;
import com.privebex.autotribe.tools.TimeUtil;

/**
 * 下拉刷新的 ListView：在列表顶部往下拉过头部的高度再松手就回调 onRefresh；
 * 底部的“加载更多”由使用者通过 setFooterView 加上或去掉，点击事件设在 footerView 上。
 */
public class ListView_Dropdown extends ListView {
	/**
	 * Header states: DONE is hidden, PULL_TO_REFRESH is partly shown, RELEASE_TO_REFRESH is pulled
	 * past its height, and REFRESHING is pinned open until onRefreshComplete.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动的距离与头部拉出的距离之比
	private static final int RATIO = 3;

	public RelativeLayout footerView;
	private ProgressBar mProgressBar_footer;
	private TextView mTextView_footer;

	private LinearLayout headView;
	private ImageView mImageView_arrow;
	private ProgressBar mProgressBar_head;
	private TextView mTextView_tips;
	private TextView mTextView_lastUpdated;
	private int headContentHeight;

	private int state = DONE;
	// 本次手势在列表顶部开始下拉时的纵坐标，不在顶部时为 -1
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public ListView_Dropdown(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = (LinearLayout) inflater.inflate(R.layout.header_listview_post_list, null);
		mImageView_arrow = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		mProgressBar_head = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		mTextView_tips = (TextView) headView.findViewById(R.id.head_tipsTextView);
		mTextView_lastUpdated = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Zero specs mean UNSPECIFIED, giving the header's natural height before layout; that
		// height is both the pull threshold and the hiding offset.
		headView.measure(0, 0);
		headContentHeight = headView.getMeasuredHeight();
		// Not selectable, so tapping the header raises no item click.
		addHeaderView(headView, null, false);
		setState(DONE);

		footerView = (RelativeLayout) inflater.inflate(R.layout.footer_listview_post_list, null);
		mProgressBar_footer = (ProgressBar) footerView.findViewById(R.id.progressBar_footer_loadmore);
		mTextView_footer = (TextView) footerView.findViewById(R.id.textview_footer_loadmore);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setRefreshing() {
		setState(REFRESHING);
	}

	public void onRefreshComplete() {
		mTextView_lastUpdated.setText("最近更新：" + TimeUtil.TimeStamp2Time(String.valueOf(System.currentTimeMillis() / 1000)));
		setState(DONE);
	}

	// 加上或去掉“加载更多”
	public void setFooterView(boolean show) {
		// The count check makes repeat calls harmless: two shows add one footer, and a hide
		// removes it only if one is there.
		if (show && getFooterViewsCount() == 0) {
			addFooterView(footerView);
		} else if (!show && getFooterViewsCount() > 0) {
			removeFooterView(footerView);
		}
	}

	public void setFooterVisibility(boolean visible) {
		footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setFooterInfoForLoading(boolean loading) {
		mProgressBar_footer.setVisibility(loading ? View.VISIBLE : View.GONE);
		mTextView_footer.setText(loading ? R.string.text_is_loading : R.string.text_load_more);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can start only while position 0, the header, is visible; -1 marks a gesture
			// that began lower in the list.
			startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = event.getY();
			}
			if (startY >= 0 && state != REFRESHING) {
				// The float distance is truncated, then divided by 3 in integers. With a 60 px
				// header, a 150 px drag gives 50: PULL_TO_REFRESH with padding -10, so 50 px show.
				// A 186 px drag gives 62, past 60: RELEASE_TO_REFRESH with padding 2.
				int pull = (int) (event.getY() - startY) / RATIO;
				if (pull > 0) {
					setState(pull >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, pull - headContentHeight, 0, 0);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL counts as a release, so a cancelled gesture past the threshold still
			// refreshes.
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				setState(DONE);
			}
			startY = -1;
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * REFRESHING pins the header fully open at padding 0, and DONE hides it at minus its height;
	 * the two pull states leave padding to onTouchEvent.
	 */
	private void setState(int newState) {
		state = newState;
		mImageView_arrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		mProgressBar_head.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == REFRESHING) {
			mTextView_tips.setText(R.string.text_is_loading);
			headView.setPadding(0, 0, 0, 0);
		} else {
			mTextView_tips.setText(state == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
		}
		if (state == DONE) {
			headView.setPadding(0, -headContentHeight, 0, 0);
		}
	}
}
