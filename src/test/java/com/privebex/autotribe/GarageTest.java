/*
 * Drives the garage tab under Robolectric: its brand list with names and logos, the letter strip
 * that shows the touched letter and scrolls the list to that letter's brands, and a brand row that
 * opens a GarageActivity web page. A second test checks that the strip on its own reports a letter
 * only when the touch reaches a new one. touch builds a one-pointer event at x 5 and the given y
 * and dispatches it to a view.
 */
package com.privebex.autotribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privebex.autotribe.activity.AllGarageActivity;
import com.privebex.autotribe.activity.GarageActivity;
import com.privebex.autotribe.ui.View_LetterListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GarageTest {
	@Test
	public void listShowsBrandsWithLogosAndTheLetterOJumpsToItsBrands() {
		AllGarageActivity garage = App.openTab(R.id.textview_home_control_garage);
		ListView list = garage.findViewById(R.id.listview_garage_all);
		View row = App.row(list, 0);
		assertEquals("A  奥迪", App.text(row, R.id.textview_listview_garage_name));
		assertNotNull(((ImageView) row.findViewById(R.id.imageview_listview_garage_logo)).getDrawable());

		View_LetterListView strip = garage.findViewById(R.id.LetterListView_allgarage);
		// 14.5/26 of the height is the middle of band 14, counting from 0, if the strip splits its
		// height into 26 equal bands. The assertion below expects that band to be O.
		touch(strip, MotionEvent.ACTION_DOWN, strip.getHeight() * 14.5f / 26);
		TextView index = garage.findViewById(R.id.texttview_garage_all_index);
		assertEquals(View.VISIBLE, index.getVisibility());
		assertEquals("O", index.getText().toString());
		App.settle();
		assertEquals("O  欧宝", App.text(list.getChildAt(0), R.id.textview_listview_garage_name));
		touch(strip, MotionEvent.ACTION_UP, strip.getHeight() * 14.5f / 26);
		assertEquals(View.GONE, index.getVisibility());

		App.clickRow(list, 91);
		WebView page = App.next(GarageActivity.class).findViewById(R.id.webview_garage);
		assertEquals("http://m.autohome.com.cn/brand/59/?pvareaid=101383", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void stripReportsALetterOnlyWhenTheFingerReachesAnother() {
		View_LetterListView strip = new View_LetterListView(RuntimeEnvironment.getApplication(), null);
		// At 260 pixels high, 26 equal bands are 10 pixels each. So y 2 and 8 both land in A, and
		// the move adds nothing; 145 lands in O; 300, below the bottom, is expected to give Z. The
		// release and the new press at 255 stay on Z and add nothing.
		strip.layout(0, 0, 30, 260);
		final List<String> letters = new ArrayList<>();
		strip.setOnTouchingLetterChangedListener(new View_LetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});
		touch(strip, MotionEvent.ACTION_DOWN, 2);
		touch(strip, MotionEvent.ACTION_MOVE, 8);
		touch(strip, MotionEvent.ACTION_MOVE, 145);
		touch(strip, MotionEvent.ACTION_MOVE, 300);
		touch(strip, MotionEvent.ACTION_UP, 255);
		touch(strip, MotionEvent.ACTION_DOWN, 255);
		assertEquals(List.of("A", "O", "Z"), letters);
	}

	static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, y, 0));
	}
}
