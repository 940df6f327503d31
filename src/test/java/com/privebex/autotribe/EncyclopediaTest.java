/*
 * Checks the encyclopedia tab's two paths to an entry and an entry's failure screen. Row 0 goes
 * through the brand list, and other rows go through a list of entries of one type. Both end in
 * EncyclopediaEssayActivity, whose title and text come from the server's data.
 */
package com.privebex.autotribe;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.privebex.autotribe.activity.BrandActivity;
import com.privebex.autotribe.activity.EncyclopediaActivity;
import com.privebex.autotribe.activity.EncyclopediaEssayActivity;
import com.privebex.autotribe.activity.EncyclopediaTypeListActivity;
import com.privebex.autotribe.utils.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EncyclopediaTest {
	private static EncyclopediaActivity open() {
		return App.openTab(R.id.textview_home_control_encyclopedia);
	}

	@Test
	public void brandEntryOpensTheBrandListAndABrandsText() {
		// Row 0 is the brand entry; its first brand opens that brand's text.
		App.clickRow((ListView) open().findViewById(R.id.listview_encyclopedia_all), 0);
		BrandActivity brands = App.next(BrandActivity.class);
		App.clickRow((ListView) brands.findViewById(R.id.listview_brand), 0);
		EncyclopediaEssayActivity entry = App.next(EncyclopediaEssayActivity.class);
		assertEquals("奥迪", App.text(entry, R.id.textview_encyclopedia_essay_title));
		assertEquals("奥迪是德国的汽车品牌，标志是四个相连的圆环。", App.text(entry, R.id.textview_encyclopedia_essay));
	}

	@Test
	public void otherEntryOpensItsTypeListAndAnEntrysText() {
		// Row 6 opens the gearbox type list, whose reload prompt stays hidden after a successful
		// load and which holds two entries.
		App.clickRow((ListView) open().findViewById(R.id.listview_encyclopedia_all), 6);
		EncyclopediaTypeListActivity types = App.next(EncyclopediaTypeListActivity.class);
		assertEquals("变速箱", App.text(types, R.id.textview_encyclopedia_type_list_title));
		assertEquals(View.GONE, types.findViewById(R.id.textview_encyclopedia_type_list_reload).getVisibility());
		ListView list = types.findViewById(R.id.listview_encyclopedia_type_list);
		assertEquals(2, App.rows(list));
		// Row 1 is the second entry, the automatic gearbox.
		App.clickRow(list, 1);
		EncyclopediaEssayActivity entry = App.next(EncyclopediaEssayActivity.class);
		assertEquals("自动变速箱", App.text(entry, R.id.textview_encyclopedia_essay_title));
		assertEquals("自动变速箱根据车速和负荷自己换挡。", App.text(entry, R.id.textview_encyclopedia_essay));
	}

	@Test
	public void aRefusedOrNonJsonReplyOffersAReload() {
		// One URL names a real endpoint with a title it lacks, and the other a path that is not
		// there; both must end in the same reload text and toast.
		String[] urls = {HttpClient.URL_GET_ENCYCLOPEDIA_BY_TITLE + "?type=gearbox&title=无此条目", HttpClient.URL_API_HEAD + "missing.php"};
		for (String url : urls) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), EncyclopediaEssayActivity.class);
			// The screen reads its URL and title from these extras.
			EncyclopediaEssayActivity entry = App.open(intent.putExtra("url", url).putExtra("title", "无此条目"));
			assertEquals("加载失败，点击重新加载", App.text(entry, R.id.textview_encyclopedia_essay));
			assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
		}
	}
}
