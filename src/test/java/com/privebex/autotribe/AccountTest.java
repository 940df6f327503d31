/*
 * Drives sign-up and sign-in through the screens under Robolectric and checks the toast each
 * outcome shows. Tests reach the login screen as a signed-out user does, from the posts tab's
 * write button. They use fresh names from App.newName so accounts from other tests do not clash,
 * and HttpClient.register creates an account directly when one must already exist. Results are
 * checked through the screen's finishing state, the Parameter.IsLogin flag and the values SP
 * stored.
 */
package com.privebex.autotribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privebex.autotribe.activity.LoginActivity;
import com.privebex.autotribe.activity.RegisterActivity;
import com.privebex.autotribe.tools.Parameter;
import com.privebex.autotribe.tools.SP;
import com.privebex.autotribe.utils.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/** A user who is not signed in taps "write a post" on the posts tab and lands on the login screen. */
	private static LoginActivity loginFromPostsTab() {
		// Cleared so the write button routes to the login screen instead of the writer.
		Parameter.IsLogin = false;
		App.click(App.openTab(R.id.textview_home_control_post).findViewById(R.id.button_post_write_posts));
		return App.next(LoginActivity.class);
	}

	private static void register(RegisterActivity register, String name, String password) {
		App.type(register, R.id.edittext_register_name, name);
		App.type(register, R.id.edittext_register_password, password);
		// The confirmation always matches, so only the length rule or the server can refuse.
		App.type(register, R.id.edittext_register_password_confirm, password);
		App.click(register.findViewById(R.id.button_register_register));
	}

	private static void login(LoginActivity login, String name, String password) {
		App.type(login, R.id.edittext_login_name, name);
		App.type(login, R.id.edittext_login_password, password);
		App.click(login.findViewById(R.id.button_login_login));
	}

	@Test
	public void registerNeedsSixCharactersThenSavesTheAccount() {
		App.click(loginFromPostsTab().findViewById(R.id.button_login_register));
		RegisterActivity register = App.next(RegisterActivity.class);
		String name = App.newName();
		// Five characters break the six-character minimum; the screen stays open for the retry
		// below.
		register(register, name, "12345");
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
		register(register, name, "123456");
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(register.isFinishing());
		assertEquals(name, SP.getString(register, "user_name", ""));
	}

	@Test
	public void loginRefusesAWrongPasswordThenSignsIn() {
		String name = App.newName();
		HttpClient.register(name, "secret&1", "");
		LoginActivity login = loginFromPostsTab();
		// A wrong password keeps login open; the right one below finishes it, sets the flag and
		// stores a user_id.
		login(login, name, "secret&2");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		login(login, name, "secret&1");
		assertTrue(login.isFinishing());
		assertTrue(Parameter.IsLogin);
		assertFalse(SP.getString(login, "user_id", "").isEmpty());
	}

	@Test
	public void serverRefusalsShowTheirMessages() {
		String name = App.newName();
		HttpClient.register(name, "secret1", "");
		App.click(loginFromPostsTab().findViewById(R.id.button_login_register));
		RegisterActivity register = App.next(RegisterActivity.class);
		register(register, name, "secret1");
		assertEquals("账号已存在", ShadowToast.getTextOfLatestToast());
		// A 17-character name and, next, a 21-character password each get their own refusal, while
		// the register screen stays open.
		register(register, "n234567890123456x", "secret1");
		assertEquals("用户名太长", ShadowToast.getTextOfLatestToast());
		register(register, App.newName(), "p23456789012345678901");
		assertEquals("密码太长", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());

		// Retargets the register screen's intent to LoginActivity to open login directly.
		LoginActivity login = App.open(register.getIntent().setClass(register, LoginActivity.class));
		login(login, App.newName(), "secret1");
		assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());
		login(login, "n234567890123456x", "secret1");
		assertEquals("用户名太长", ShadowToast.getTextOfLatestToast());
		login(login, name, "p23456789012345678901");
		assertEquals("密码太长", ShadowToast.getTextOfLatestToast());
	}
}
