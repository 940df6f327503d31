/*
 * Covers the essay tab's paged list, opening an essay, and ListView_Dropdown's pull and footer
 * rules. pull drags a list down from y 10 by a given distance and lifts, through GarageTest.touch.
 * With ListView_Dropdown's ratio of 3, a distance of three headers minus or plus 6 lands 2 px
 * short of or past the refresh threshold.
 */
package com.privebex.autotribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.privebex.autotribe.activity.AllEssayActivity;
import com.privebex.autotribe.activity.EssayActivity;
import com.privebex.autotribe.ui.ListView_Dropdown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EssayTest {
	@Test
	public void listLoadsPageByPageUntilTheLastAndAnEssayOpens() {
		// The launcher's first tab is expected to show the essay list.
		AllEssayActivity essays = App.tab(App.launch());
		ListView_Dropdown list = essays.findViewById(R.id.listview_essay_all);
		// A full first page of 20 keeps the load-more footer.
		assertEquals(20, App.rows(list));
		assertEquals(1, list.getFooterViewsCount());
		// The footer click starts reading the next page, and the list is touched while it is read.
		// Then it is shown: 5 more rows end the list and the footer goes.
		list.footerView.performClick();
		App.touchWhileLoading(list);
		assertEquals(25, App.rows(list));
		assertEquals("认识汽车：汽车", App.text(App.row(list, 24), R.id.textview_listview_essay_title));
		assertEquals(0, list.getFooterViewsCount());

		pull(list, 1000);
		// Starts a refresh and reads its reply but delivers nothing, so the tap below still sees
		// row 24 as it was; afterwards the list holds the refreshed first page of 20.
		App.runBackground();
		App.clickRow(list, 24);
		assertEquals(20, App.rows(list));
		EssayActivity essay = App.next(EssayActivity.class);
		WebView web = essay.findViewById(R.id.webview_essay);
		assertEquals("https://zh.wikipedia.org/wiki/汽车", shadowOf(web).getLastLoadedUrl());
		View progress = essay.findViewById(R.id.view_essay_load_progress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// Called directly, as the WebView would call it on finishing its page, which hides the
		// progress view.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, progress.getVisibility());
		essay.findViewById(R.id.button_essay_back).performClick();
		assertTrue(essay.isFinishing());
	}

	@Test
	public void onlyAPullPastTheHeaderAndReleaseRefreshes() {
		ListView_Dropdown list = new ListView_Dropdown(RuntimeEnvironment.getApplication(), null);
		final int[] refreshes = {0};
		list.setonRefreshListener(new ListView_Dropdown.OnRefreshListener() {
			public void onRefresh() {
				refreshes[0]++;
			}
		});
		int header = list.findViewById(R.id.head_contentLayout).getMeasuredHeight();
		assertTrue(header > 0);
		// With header h, this gives a pull of h - 2: not far enough, so the release resets the
		// text and calls nothing.
		pull(list, 3 * header - 6);
		assertEquals(0, refreshes[0]);
		assertEquals("下拉刷新", App.text(list, R.id.head_tipsTextView));
		pull(list, 3 * header + 6);
		assertEquals(1, refreshes[0]);
		assertEquals("正在加载…", App.text(list, R.id.head_tipsTextView));
		// A pull while refreshing changes nothing and calls nothing.
		pull(list, 3 * header + 6);
		assertEquals(1, refreshes[0]);
		list.onRefreshComplete();
		assertEquals("下拉刷新", App.text(list, R.id.head_tipsTextView));
		assertTrue(App.text(list, R.id.head_lastUpdatedTextView).startsWith("最近更新："));
		pull(list, 3 * header + 6);
		assertEquals(2, refreshes[0]);
	}

	static void pull(View list, float distance) {
		GarageTest.touch(list, MotionEvent.ACTION_DOWN, 10);
		GarageTest.touch(list, MotionEvent.ACTION_MOVE, 10 + distance);
		GarageTest.touch(list, MotionEvent.ACTION_UP, 10 + distance);
	}

	@Test
	public void footerIsAddedOnceAndShowsLoadingThenLoadMore() {
		ListView_Dropdown list = new ListView_Dropdown(RuntimeEnvironment.getApplication(), null);
		list.setFooterView(true);
		// The second call adds no second footer.
		list.setFooterView(true);
		assertEquals(1, list.getFooterViewsCount());
		list.setFooterInfoForLoading(true);
		assertEquals(View.VISIBLE, list.findViewById(R.id.progressBar_footer_loadmore).getVisibility());
		assertEquals("正在加载…", App.text(list, R.id.textview_footer_loadmore));
		list.setFooterInfoForLoading(false);
		assertEquals(View.GONE, list.findViewById(R.id.progressBar_footer_loadmore).getVisibility());
		assertEquals("点击加载更多", App.text(list, R.id.textview_footer_loadmore));
		list.setFooterVisibility(false);
		assertEquals(View.GONE, list.footerView.getVisibility());
		list.setFooterView(false);
		assertEquals(0, list.getFooterViewsCount());
	}
}
