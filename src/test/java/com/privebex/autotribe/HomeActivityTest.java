/*
 * Launches the home activity under Robolectric and checks its tab bar: the info tab's essay list
 * shown first, each tab hosting its own activity's window in the home container, the menu's first
 * item reaching the feedback SDK, and the update offer. The update test runs twice against the
 * data folder named in autotribe.server.data. The first time AutoTribe.apk is moved aside, so the
 * download fails with a toast and no install. The second time the file is back, and the test
 * expects an install intent for the downloaded bytes.
 */
package com.privebex.autotribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privebex.autotribe.activity.AllEssayActivity;
import com.privebex.autotribe.activity.AllGarageActivity;
import com.privebex.autotribe.activity.AllPostsActivity;
import com.privebex.autotribe.activity.EncyclopediaActivity;
import com.privebex.autotribe.activity.HomeActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	@Test
	public void launcherShowsFourTabsAndTheEssayList() {
		HomeActivity home = App.launch();
		assertEquals("资讯", App.text(home, R.id.textview_home_control_info));
		assertEquals("论坛", App.text(home, R.id.textview_home_control_post));
		AllEssayActivity essays = App.tab(home);
		ViewGroup container = home.findViewById(R.id.linearlayout_home_container);
		// The tab activity's decor view must be the container's first child, so the tab's screen
		// is embedded in the home layout.
		assertSame(essays.getWindow().getDecorView(), container.getChildAt(0));
		ListView list = essays.findViewById(R.id.listview_essay_all);
		assertEquals("认识汽车：加油站", App.text(App.row(list, 0), R.id.textview_listview_essay_title));
	}

	@Test
	public void eachTabShowsItsScreen() {
		HomeActivity home = App.launch();
		ViewGroup container = home.findViewById(R.id.linearlayout_home_container);
		// tabs and screens are parallel arrays: clicking tabs[i] must put an instance of
		// screens[i] in the container. Info comes last, so it is reselected after being left.
		int[] tabs = {R.id.textview_home_control_garage, R.id.textview_home_control_encyclopedia, R.id.textview_home_control_post, R.id.textview_home_control_info};
		Class<?>[] screens = {AllGarageActivity.class, EncyclopediaActivity.class, AllPostsActivity.class, AllEssayActivity.class};
		for (int i = 0; i < tabs.length; i++) {
			App.click(home.findViewById(tabs[i]));
			assertEquals(screens[i], App.tab(home).getClass());
			assertSame(App.tab(home).getWindow().getDecorView(), container.getChildAt(0));
			// 0xFFFFFFFF is opaque white, the text color the clicked label is expected to take.
			assertEquals(0xFFFFFFFF, ((TextView) home.findViewById(tabs[i])).getCurrentTextColor());
		}
	}

	@Test
	public void feedbackMenuOpensTheFeedbackService() {
		HomeActivity home = App.launch();
		shadowOf(home).clickMenuItem(0);
		// openUmengFeedbackSDK logs under this tag, so a log entry proves the menu item reached
		// the feedback SDK.
		assertFalse(ShadowLog.getLogsForTag("UMFeedbackService(stand-in)").isEmpty());
	}

	@Test
	public void newerVersionIsOfferedAndItsDownloadIsInstalled() throws Exception {
		Path served = Paths.get(System.getProperty("autotribe.server.data"), "AutoTribe.apk");
		// With the apk moved out of the data folder, the server answers the download with 404.
		// Accepting the dialog must then start no install and show the failure toast.
		Files.move(served, served.resolveSibling("away.apk"));
		try {
			App.launch();
			App.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
		} finally {
			// Restored in finally so the second half and any later test find the apk even when an
			// assertion above fails.
			Files.move(served.resolveSibling("away.apk"), served);
		}

		App.launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		TextView content = dialog.findViewById(R.id.textview_update_content);
		assertTrue(content.getText().toString().contains("1、论坛帖子可以附带图片"));
		App.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Uri.parse(install.getDataString()).getPath());
		// The install intent's data is a file URI. Its bytes must equal APK, the content
		// StubServerListener writes into the served folder, which shows the file was downloaded
		// whole.
		assertEquals(new String(StubServerListener.APK), new String(Files.readAllBytes(apk.toPath())));
	}
}
