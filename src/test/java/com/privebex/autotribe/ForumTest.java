/*
 * Exercises the forum through its screens: writing a post with a photo, replying, the posts tab's
 * three lists, paging, and what a row tapped during a refresh opens. Each test signs in a new
 * account with App.signIn. It seeds posts and comments through HttpClient calls where the writing
 * screens are not under test. send hands a writer's result code to the asking screen by hand, then
 * lets that screen's reload finish.
 */
package com.privebex.autotribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.privebex.autotribe.activity.AllPostsActivity;
import com.privebex.autotribe.activity.LoginActivity;
import com.privebex.autotribe.activity.PostActivity;
import com.privebex.autotribe.activity.WriteCommentActivity;
import com.privebex.autotribe.activity.WritePostActivity;
import com.privebex.autotribe.tools.SP;
import com.privebex.autotribe.ui.ListView_Dropdown;
import com.privebex.autotribe.utils.HttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
	private static AllPostsActivity postsTab() {
		return App.openTab(R.id.textview_home_control_post);
	}

	/** Sends what the screen holds and hands its result back to the screen that asked for it. */
	private static void send(Activity writer, int sendButton, Activity asker) {
		// Clicking send must finish the writer; its result code is then delivered to the asker as
		// onActivityResult would receive it, with no data intent.
		App.click(writer.findViewById(sendButton));
		assertTrue(writer.isFinishing());
		shadowOf(asker).receiveResult(writer.getIntent(), shadowOf(writer).getResultCode(), null);
		App.settle();
	}

	@Test
	public void aPostWithAChosenPhotoIsListedAndOpensWithItsPhoto() throws Exception {
		// Signs in first so the write button opens the writer rather than login.
		App.signIn();
		AllPostsActivity posts = postsTab();
		App.click(posts.findViewById(R.id.button_post_write_posts));
		WritePostActivity write = App.next(WritePostActivity.class);
		App.type(write, R.id.edittext_write_post_title, "我的新车");
		App.type(write, R.id.edittext_write_post_content, "刚提的车，大家看看");
		App.click(write.findViewById(R.id.button_write_post_choose_photo));
		// The photo button asks for content with ACTION_GET_CONTENT and a result.
		Intent chooser = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/1");
		// Registers image bytes from the app's assets under the content URI so the writer can read
		// the chosen photo.
		shadowOf(write.getContentResolver()).registerInputStream(photo, write.getAssets().open("logos/audi.jpg"));
		// Returns the URI as the picker's result; the writer then shows its photo preview.
		shadowOf(write).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals(View.VISIBLE, write.findViewById(R.id.relative_layout_write_post_photo).getVisibility());
		send(write, R.id.button_write_post_send, posts);

		ListView all = posts.findViewById(R.id.listview_post_all);
		assertEquals("我的新车", App.text(App.row(all, 0), R.id.textview_listview_post_title));
		App.clickRow(all, 0);
		PostActivity post = App.next(PostActivity.class);
		ListView floors = post.findViewById(R.id.listview_post);
		// The post's own content is its first floor, which carries the photo.
		assertEquals(1, App.rows(floors));
		View first = App.row(floors, 0);
		assertEquals("刚提的车，大家看看", App.text(first, R.id.textview_listview_comment_content));
		ImageView image = first.findViewById(R.id.imageview_listview_comment_photo);
		assertEquals(View.VISIBLE, image.getVisibility());
	}

	@Test
	public void aReplyAddsAFloor() {
		String name = App.signIn();
		// The post is made directly, so it is row 0 of all posts when the tab opens.
		HttpClient.sendPost(RuntimeEnvironment.getApplication(), "求推荐轮胎", "城市通勤用", false);
		App.clickRow((ListView) postsTab().findViewById(R.id.listview_post_all), 0);
		PostActivity post = App.next(PostActivity.class);
		App.click(post.findViewById(R.id.button_post_reply));
		WriteCommentActivity reply = App.next(WriteCommentActivity.class);
		App.type(reply, R.id.edittext_write_comment_content, "米其林不错");
		send(reply, R.id.button_write_comment_send, post);
		ListView floors = post.findViewById(R.id.listview_post);
		assertEquals(2, App.rows(floors));
		// The reply becomes floor 2, signed with the new account's name.
		assertEquals("2楼", App.text(App.row(floors, 1), R.id.textview_listview_comment_layer));
		assertEquals("米其林不错", App.text(App.row(floors, 1), R.id.textview_listview_comment_content));
		assertEquals(name, App.text(App.row(floors, 1), R.id.textview_listview_comment_user));
	}

	@Test
	public void postsTabShowsAllPostsMyPostsAndThePostsICommentedOn() throws Exception {
		App.signIn();
		// Comments on a new post so it shows in both my posts, with one reply, and my comments.
		HttpClient.sendComment(RuntimeEnvironment.getApplication(), newPost("周末自驾"), "去海边吧", false);

		AllPostsActivity posts = postsTab();
		assertEquals("周末自驾", App.text(App.row((ListView) posts.findViewById(R.id.listview_post_all), 0), R.id.textview_listview_post_title));
		App.click(posts.findViewById(R.id.textview_post_my_post));
		ListView mine = posts.findViewById(R.id.listview_post_my);
		assertEquals(View.VISIBLE, mine.getVisibility());
		assertEquals(1, App.rows(mine));
		assertEquals("1回复", App.text(App.row(mine, 0), R.id.textview_listview_post_commentCount));
		App.click(posts.findViewById(R.id.textview_post_my_comment));
		ListView commented = posts.findViewById(R.id.listview_comment_my);
		assertEquals(View.VISIBLE, commented.getVisibility());
		assertEquals(1, App.rows(commented));
		assertEquals("去海边吧", App.text(App.row(commented, 0), R.id.textview_listview_post_title));
		// A commented row shows the comment as its title, and the post's title after "帖子：" as its
		// owner line.
		assertEquals("帖子：周末自驾", App.text(App.row(commented, 0), R.id.textview_listview_post_owner));
	}

	/** Writes a post as the signed-in user and returns its post_id. */
	private static String newPost(String title) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		HttpClient.sendPost(app, title, "去哪里好", false);
		// The signed-in user's id comes from SP; row 0 of the reply's posts array is taken as the
		// post just written.
		String myPosts = HttpClient.refreshMyPostList(SP.getString(app, "user_id", ""), "-1");
		return new JSONObject(myPosts).getJSONArray("posts").getJSONObject(0).getString("post_id");
	}

	@Test
	public void aPostsFloorsPageByTenUntilTheLast() throws Exception {
		App.signIn();
		String postId = newPost("十一楼");
		// Ten replies make floors 2 to 11, one more than a page of 10.
		for (int i = 2; i <= 11; i++) {
			HttpClient.sendComment(RuntimeEnvironment.getApplication(), postId, "第" + i + "楼", false);
		}
		App.clickRow((ListView) postsTab().findViewById(R.id.listview_post_all), 0);
		ListView floors = App.next(PostActivity.class).findViewById(R.id.listview_post);
		assertEquals(10, App.rows(floors));
		assertEquals(1, floors.getFooterViewsCount());
		// A tap on the footer starts the next page; the touch comes during its read.
		floors.findViewById(R.id.relativelayout_footer_load_more).performClick();
		App.touchWhileLoading(floors);
		assertEquals(11, App.rows(floors));
		assertEquals("第11楼", App.text(App.row(floors, 10), R.id.textview_listview_comment_content));
		assertEquals(0, floors.getFooterViewsCount());
	}

	@Test
	public void myPostsPageByTenUntilTheLast() {
		App.signIn();
		for (int i = 1; i <= 11; i++) {
			HttpClient.sendPost(RuntimeEnvironment.getApplication(), "第" + i + "帖", "内容", false);
		}
		AllPostsActivity posts = postsTab();
		ListView_Dropdown mine = posts.findViewById(R.id.listview_post_my);
		// The my-posts list has loaded its first 10, newest first, even before its tab is shown.
		assertEquals(10, App.rows(mine));
		assertEquals("第11帖", App.text(App.row(mine, 0), R.id.textview_listview_post_title));
		// The tab is shown before loading more.
		App.click(posts.findViewById(R.id.textview_post_my_post));
		loadMoreWhileShown(mine);
		assertEquals(11, App.rows(mine));
		assertEquals("第1帖", App.text(App.row(mine, 10), R.id.textview_listview_post_title));
		assertEquals(0, mine.getFooterViewsCount());
		// Tapping the last row during a refresh still opens the post that row showed, and the list
		// then holds the refreshed 10.
		assertEquals("第1帖", tapDuringRefresh(mine, 10).getStringExtra("post_title"));
		assertEquals(10, App.rows(mine));
	}

	/** Taps the list's footer and touches the list while the next page is read, then shows that page. */
	private static void loadMoreWhileShown(ListView_Dropdown list) {
		list.footerView.performClick();
		App.touchWhileLoading(list);
	}

	/** Pulls the list to refresh and taps a row while the reply is read; returns what the tap opens. */
	private static Intent tapDuringRefresh(ListView_Dropdown list, int position) {
		// Pulls 1000 px, a third of which must exceed the header height to refresh.
		EssayTest.pull(list, 1000);
		App.runBackground();
		App.clickRow(list, position);
		return App.next(PostActivity.class).getIntent();
	}

	@Test
	public void allAndCommentedPostsPageAndOpenTheRowTappedDuringARefresh() throws Exception {
		App.signIn();
		String postId = newPost("二十一条回复");
		// 21 posts and 21 comments on one post give more than the first page of 20 in both all
		// posts and my comments.
		for (int i = 1; i <= 21; i++) {
			HttpClient.sendPost(RuntimeEnvironment.getApplication(), "第" + i + "帖", "内容", false);
			HttpClient.sendComment(RuntimeEnvironment.getApplication(), postId, "第" + i + "条", false);
		}
		AllPostsActivity posts = postsTab();
		ListView_Dropdown all = posts.findViewById(R.id.listview_post_all);
		loadMoreWhileShown(all);
		int last = App.rows(all) - 1;
		// Other tests' posts may be on the server too, so only a lower bound holds: at least 22
		// rows.
		assertTrue(last >= 21);
		String title = App.text(App.row(all, last), R.id.textview_listview_post_title);
		assertEquals(title, tapDuringRefresh(all, last).getStringExtra("post_title"));
		assertEquals(20, App.rows(all));

		App.click(posts.findViewById(R.id.textview_post_my_comment));
		ListView_Dropdown commented = posts.findViewById(R.id.listview_comment_my);
		loadMoreWhileShown(commented);
		// The 21 comments fill a page of 20 and one more, oldest last.
		assertEquals(21, App.rows(commented));
		assertEquals("第1条", App.text(App.row(commented, 20), R.id.textview_listview_post_title));
		// A comment's row opens the post it was written on.
		assertEquals("二十一条回复", tapDuringRefresh(commented, 20).getStringExtra("post_title"));
		assertEquals(20, App.rows(commented));
	}

	@Test
	public void aWrongPasswordSendsTheWriterToLogin() {
		App.signIn();
		AllPostsActivity posts = postsTab();
		// Overwrites the stored password so the send is refused; the writer then shows the toast
		// and opens login.
		SP.putString(posts, "password", "changed1");
		App.click(posts.findViewById(R.id.button_post_write_posts));
		WritePostActivity write = App.next(WritePostActivity.class);
		App.type(write, R.id.edittext_write_post_title, "标题");
		App.type(write, R.id.edittext_write_post_content, "内容");
		App.click(write.findViewById(R.id.button_write_post_send));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		App.next(LoginActivity.class);
	}
}
