/*
 * Walks the sign-in flows through their activities under Robolectric. It covers the splash screen
 * with and without a stored user, the guide, login validation and errors, registering from the
 * login dialog and from the register screen, resetting and changing passwords, and recovery after
 * the server forgets the session. Static helpers type into fields of an activity or a dialog, wait
 * for the next started activity or a toast, and read picture and SMS codes straight from the test
 * server, so flows that need codes run unattended. Network-failure cases fill the form first, then
 * take the network down and expect the progress dialog to close with a toast.
 */
package com.mm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.AppTest;
import com.mm.constant.Constants;
import com.mm.meimei.MeiMeiApplication;
import com.mm.meimei.R;
import com.mm.net.HttpMeiMeiClient;
import com.mm.tools.MD5;
import com.mm.view.MyProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Splash, guide, login, register, reset and change password, session expiry. */
public class SignInTest extends AppTest {

	/**
	 * A number the registration tests expect to be absent from the seed, so login with it opens
	 * the register dialog.
	 */
	static final String NEW_PHONE = "13900139000";

	static SharedPreferences guidePrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.guide_first, 0);
	}

	static void type(Object screen, int id, String text) {
		// screen must be an Activity or a Dialog; anything else fails the cast to Dialog.
		EditText et = (EditText) (screen instanceof Activity ? ((Activity) screen).findViewById(id)
				: ((Dialog) screen).findViewById(id));
		et.setText(text);
	}

	static String next(Activity a) throws InterruptedException {
		// The one-element array lets the lambda keep the intent it polled. Each poll removes the
		// intent, so an earlier, unrelated start would be returned instead.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0].getComponent().getClassName();
	}

	static void toast(String text) throws InterruptedException {
		// Waits rather than asserts at once, because these toasts follow a background request.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for a picture code handed to the screen (reset() clears the last one) and types it. */
	static void typePicCode(Object screen) throws InterruptedException {
		// The server hands out only its latest picture code, which matches this screen only if no
		// other screen asked for one in the meantime.
		waitFor(() -> server.picCode() != null);
		type(screen, R.id.et_picCode, server.picCode());
	}

	@Test
	public void startWithoutUserLandsOnLoginWithStoredUserOnMain() throws Exception {
		// With isFirstIn false the guide is skipped, so with no stored user the splash screen goes
		// straight to login.
		guidePrefs().edit().putBoolean("isFirstIn", false).commit();
		assertEquals(LoginActivity.class.getName(), next(startApp()));

		loginAsMember();
		assertEquals(MainActivity.class.getName(), next(startApp()));
		assertEquals(1, WelcomeActivity.number);
	}

	@Test
	public void firstRunShowsGuideWhoseStartClearsTheFlag() throws Exception {
		Activity guide = follow(startApp());
		assertTrue(guide instanceof GuidePageActivity);
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3);
		waitFor(() -> guide.findViewById(R.id.tv_start_member) != null);
		guide.findViewById(R.id.tv_start_member).performClick();
		assertEquals(LoginActivity.class.getName(), next(guide));
		// The default of true means this passes only if the start button really wrote false.
		assertFalse(guidePrefs().getBoolean("isFirstIn", true));
	}

	@Test
	public void loginChecksInput() throws Exception {
		// These checks run before any request, so each toast is asserted right after its click, in
		// order: empty phone, empty password, then a bad number ("1234567" has 7 digits).
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_phoneNo, PHONE);
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_phoneNo, "1234567");
		type(a, R.id.et_userPwd, PWD);
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginWrongPasswordThenMd5LoginGoesToMain() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_phoneNo, PHONE);
		type(a, R.id.et_userPwd, "654321");
		a.findViewById(R.id.btn_login).performClick();
		toast("密码错误，请重新输入");
		// lastRequest holds the path and query only, so the bare path shows the credentials did
		// not travel in the URL.
		assertEquals("/meimei_member/login.do", server.lastRequest()); // phone and password go in the body
		type(a, R.id.et_userPwd, PWD);
		a.findViewById(R.id.btn_login).performClick();
		assertEquals(MainActivity.class.getName(), next(a));
		assertEquals(PHONE, MeiMeiApplication.getInstance().user.getPhoneNo());
	}

	/** Logs in with a number not yet registered and fills in the register dialog that opens. */
	static Dialog filledRegisterDialog(Activity a) throws InterruptedException {
		type(a, R.id.et_phoneNo, NEW_PHONE);
		type(a, R.id.et_userPwd, "abc123");
		a.findViewById(R.id.btn_login).performClick();
		// Waits until the latest dialog has the set-password field, meaning the register dialog
		// has replaced any progress dialog.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_setPwd) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.et_setPwd, "abc123");
		type(d, R.id.et_repeatSetPwd, "abc123");
		typePicCode(d);
		return d;
	}

	@Test
	public void unregisteredNumberRegistersInTheDialog() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Dialog d = filledRegisterDialog(a);
		assertTrue(d.isShowing());
		d.findViewById(R.id.btn_dialog_yes).performClick();
		toast("注册成功");
		assertEquals(MainActivity.class.getName(), next(a));
		// A msgCode of 0 for the MD5 of the new password shows the account now exists with that
		// password.
		assertEquals(0, HttpMeiMeiClient.getInstance().login(NEW_PHONE, MD5.get32MD5("abc123")));
	}

	/** Clicks, then waits until the progress dialog the click shows goes away with the network toast. */
	static void failsWithToast(View button, String text) throws InterruptedException {
		// Clearing toasts first keeps an older toast with the same text from satisfying the final
		// check.
		ShadowToast.reset();
		button.performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The dialog shown right after the click must be the progress dialog, and it must still be
		// open.
		assertTrue(progress instanceof MyProgressDialog && progress.isShowing());
		waitFor(() -> !progress.isShowing());
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginAndRegisterInTheDialogTellOfNetworkFailure() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Dialog d = filledRegisterDialog(a);
		// The network goes down only after the dialog is filled, so its picture code was fetched
		// while online.
		networkDown();
		failsWithToast(d.findViewById(R.id.btn_dialog_yes), "网络异常，请稍后再试");
		failsWithToast(a.findViewById(R.id.btn_login), "网络异常，请稍后再试");
	}

	@Test
	public void serviceDialogAndDoubleBackToLeave() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.tv_service).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("呼叫：0755-55501234", ((TextView) d.findViewById(R.id.btn02)).getText().toString());
		d.findViewById(R.id.btn03).performClick();
		assertFalse(d.isShowing());
		// The first back press only warns with a toast; the second finishes the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void registerWithPictureAndSmsCode() throws Exception {
		Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.et_phoneNo, NEW_PHONE);
		// "abcd" is a wrong picture code, so the SMS request is refused before the real code is
		// typed.
		type(a, R.id.et_picCode, "abcd");
		a.findViewById(R.id.tv_getPhoneCode).performClick();
		toast("图片验证码错误");
		typePicCode(a);
		a.findViewById(R.id.tv_getPhoneCode).performClick();
		waitFor(() -> server.phoneCode(NEW_PHONE) != null);
		type(a, R.id.et_phoneCode, server.phoneCode(NEW_PHONE));
		type(a, R.id.et_userPwd, "abc123");
		// A mismatched repeat password is caught on the screen without a request, so the toast is
		// asserted at once.
		type(a, R.id.et_repeatUserPwd, "abc124");
		a.findViewById(R.id.btn_register).performClick();
		assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_repeatUserPwd, "abc123");
		a.findViewById(R.id.btn_register).performClick();
		toast("恭喜您,注册成功");
		assertEquals(MainActivity.class.getName(), next(a));
	}

	@Test
	public void registerTellsOfNetworkFailure() throws Exception {
		Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.et_phoneNo, NEW_PHONE);
		type(a, R.id.et_picCode, "1234");
		type(a, R.id.et_phoneCode, "123456");
		type(a, R.id.et_userPwd, "abc123");
		type(a, R.id.et_repeatUserPwd, "abc123");
		networkDown();
		// This screen's network toast differs from the login one by its trailing exclamation mark.
		failsWithToast(a.findViewById(R.id.btn_register), "网络异常，请稍后再试！");
	}

	@Test
	public void resetPasswordWithSmsCode() throws Exception {
		Activity a = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		type(a, R.id.et_phoneNum, PHONE);
		typePicCode(a);
		a.findViewById(R.id.tv_getPhoneCode).performClick();
		waitFor(() -> server.phoneCode(PHONE) != null);
		type(a, R.id.et_phoneCode, server.phoneCode(PHONE));
		type(a, R.id.et_newPwd, "abc123");
		a.findViewById(R.id.btn_reset).performClick();
		toast("密码重置成功");
		waitFor(a::isFinishing);
		assertEquals(0, HttpMeiMeiClient.getInstance().login(PHONE, MD5.get32MD5("abc123")));
	}

	/**
	 * Fills the old password and the new "abc123" twice, then submits.
	 */
	static void alter(Activity a, String oldPwd) {
		type(a, R.id.et_userPwd, oldPwd);
		type(a, R.id.et_newPwd, "abc123");
		type(a, R.id.et_repeatNewPwd, "abc123");
		a.findViewById(R.id.btn_alter).performClick();
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		loginAsMember();
		Activity a = Robolectric.buildActivity(AlterPwdActivity.class).setup().get();
		typePicCode(a);
		alter(a, "654321");
		toast("旧密码错误");
		// The retry reuses the picture code typed before the failed attempt.
		alter(a, PWD);
		toast("修改成功");
		waitFor(a::isFinishing);
		assertEquals(0, HttpMeiMeiClient.getInstance().login(PHONE, MD5.get32MD5("abc123")));
	}

	@Test
	public void expiredSessionLogsInAgainAndTheScreenWorksAfter() throws Exception {
		loginAsMember();
		Activity a = Robolectric.buildActivity(AlterPwdActivity.class).setup().get();
		typePicCode(a);
		server.reset(); // the server forgets the session
		alter(a, PWD);
		// First waits for the progress dialog of the rejected request, then for it to close with
		// sessionCode back at 0 after the app logs in again.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyProgressDialog);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && MeiMeiApplication.sessionCode == 0);
		// The new session has no picture code, so the refresh image fetches a fresh one before the
		// retry.
		a.findViewById(R.id.iv_getPicCode).performClick();
		typePicCode(a);
		alter(a, PWD);
		toast("修改成功");
	}
}
