package com.privebex.autotribe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privebex.autotribe.activity.LoginActivity;
import com.privebex.autotribe.utils.HttpClient;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

/** Runs the app as it is joined: from the manifest's launcher, with AsyncTasks on a background thread. */
public class App {
	/**
	 * One paused executor is shared by every open and click. AsyncTasks queue there and run only
	 * on runAll.
	 */
	private static final PausedExecutorService background = new PausedExecutorService();

	public static <T extends Activity> T launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return open(intent);
	}

	/** Starts the activity that the app asked for last, as Android would. */
	public static <T extends Activity> T next(Class<T> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return open(intent);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		// This is set before every step so the tasks the step starts land on the paused executor.
		ShadowPausedAsyncTask.overrideExecutor(background);
		T activity;
		try {
			activity = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		settle();
		return activity;
	}

	/** Lets every background task and every message it posts finish. */
	public static void settle() {
		do {
			// Each pass advances the main looper 20 ms, so short delayed messages run too. A
			// result may start another task, so the loop stops only on a pass that runs no task
			// and leaves the looper idle.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		} while (background.runAll() > 0 || !shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Runs the background work started so far and delivers none of its results: the screen as it is while a reply is read. */
	public static void runBackground() {
		// Results posted to the main looper stay queued until settle or idle runs it.
		background.runAll();
	}

	/**
	 * Puts a finger on the middle of the list while the background work started so far is read,
	 * holds it until the list takes it for a tap, and lifts it off; then shows that work's results.
	 */
	public static void touchWhileLoading(ListView list) {
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, list.getHeight() / 2f, 0));
		// Waiting the tap timeout lets the list take the finger as a press before the results
		// arrive.
		ShadowSystemClock.advanceBy(Duration.ofMillis(ViewConfiguration.getTapTimeout()));
		background.runAll();
		// The results are delivered while the finger is still down. CANCEL then lifts it without a
		// click.
		shadowOf(Looper.getMainLooper()).idle();
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 5, list.getHeight() / 2f, 0));
		settle();
	}

	/** Starts the app and taps the tab with tabId; returns the screen that the tab shows. */
	public static <T extends Activity> T openTab(int tabId) {
		ActivityGroup home = launch();
		click(home.findViewById(tabId));
		return tab(home);
	}

	/** The screen that HomeActivity shows in its container. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(ActivityGroup home) {
		return (T) home.getLocalActivityManager().getCurrentActivity();
	}

	public static void click(View view) {
		ShadowPausedAsyncTask.overrideExecutor(background);
		view.performClick();
		settle();
	}

	/** The row view for position, headers not counted, as the list's adapter makes it. */
	public static View row(ListView list, int position) {
		// Adapter positions include the headers, so they are added here. A new view is made each
		// time, not the one on screen.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** Rows in the list, headers and footers not counted. */
	public static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps the row at position, headers not counted. */
	public static void clickRow(ListView list, int position) {
		ShadowPausedAsyncTask.overrideExecutor(background);
		int at = position + list.getHeaderViewsCount();
		// performItemClick takes the adapter position, headers included, and that position's id.
		list.performItemClick(row(list, position), at, list.getAdapter().getItemId(at));
		settle();
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** A user name that no earlier test has taken on the shared stand-in server. */
	public static String newName() {
		// Example: nanoTime modulo 10^12 in base 36 is at most eight characters, because 36^8 is
		// about 2.8 * 10^12. With the u, names stay within nine.
		return "u" + Long.toString(System.nanoTime() % 1000000000000L, 36);
	}

	/** Registers a new account and signs in through the login screen; returns its name. */
	public static String signIn() {
		String name = newName();
		HttpClient.register(name, "secret1", "");
		// Login is opened directly, not through the tabs. The click settles, so the reply is
		// handled before this returns.
		LoginActivity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		type(login, R.id.edittext_login_name, name);
		type(login, R.id.edittext_login_password, "secret1");
		click(login.findViewById(R.id.button_login_login));
		return name;
	}
}
