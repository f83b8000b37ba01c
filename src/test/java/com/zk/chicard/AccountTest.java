/*
 * Drives the login, register, change-password and settings screens under Robolectric against the
 * ChicardServer stub. Each step is checked through toasts, started intents, ChicardApplication
 * state and the user's SharedPreferences. Server behavior is varied with ChicardServer.answerNext
 * for one canned reply, lastCaptcha for the SMS code and reset to forget tokens. codeFor asks the
 * stub directly, so a test can see whether a token still works on the server side, not just in the
 * app.
 */
package com.zk.chicard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zk.chicard.activity.ChangePasswordActivity;
import com.zk.chicard.activity.LoginActivity;
import com.zk.chicard.activity.MainActivity;
import com.zk.chicard.activity.RegisterActivity;
import com.zk.chicard.activity.RegisterVerifyActivity;
import com.zk.chicard.constant.ChicardApplication;
import com.zk.chicard.constant.Constant;
import com.zk.chicard.enums.TabEnum;
import com.zk.chicard.enums.URLEnum;
import com.zk.chicard.fragment.IndexFragment;
import com.zk.chicard.stub.ChicardServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Log in, auto login, register, change password, log out, and the logout a refused token forces. */
public class AccountTest extends ChicardTestBase {

	@Test
	public void logInKeepsTheTokenTheServerAccepts() {
		MainActivity main = login();
		// The main screen opens on its home page, with the three tabs in its tab bar.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof IndexFragment);
		assertEquals(3, ((TabWidget) main.findViewById(android.R.id.tabs)).getTabCount());
		assertTrue(app().isLogin());
		assertFalse(app().getToken().isEmpty());
		// The name comes from the home page's request, so seeing it shows the stored token was
		// accepted.
		waitForName(main, "张明");
	}

	@Test
	public void loginChecksTheFormAndShowsTheServersRefusal() {
		// Eleven letters have the right length but no digits, so only the phone format is at
		// fault.
		LoginActivity login = submitLogin("abcdefghijk", PASSWORD);
		assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_account_input, PHONE);
		// Five characters, so only the password length can fail.
		type(login, R.id.et_password_input, "12345");
		click(login, R.id.login_submit_btn);
		assertEquals("密码长度不符！", ShadowToast.getTextOfLatestToast());
		// No request was sent: its progress dialog never showed.
		assertNull(ShadowDialog.getLatestDialog());

		// A well-formed but wrong password reaches the stub, whose refusal must leave the login
		// screen open and the app logged out.
		login = submitLogin(PHONE, "654321");
		waitForToast("手机号或密码错误");
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertFalse(app().isLogin());
	}

	@Test
	public void autoLoginSkipsTheFormAndRememberPasswordRefillsIt() {
		// 记住密码 alone: the next start shows the form, filled in.
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.et_account_input, PHONE);
		type(login, R.id.et_password_input, PASSWORD);
		click(login, R.id.cb_login_rem_password);
		click(login, R.id.login_submit_btn);
		waitForStarted();
		// Remember-password alone must not save the login result, which is what takes a later
		// start straight to the main screen.
		assertFalse(userPrefs().contains(Constant.LOGIN_RESULT));
		restartApp();
		login = start(LoginActivity.class, null);
		// No started intent means the form stayed, filled from the saved account and password.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(PHONE, text(login, R.id.et_account_input));
		assertEquals(PASSWORD, text(login, R.id.et_password_input));
		assertFalse(((CheckBox) login.findViewById(R.id.cb_login_auto)).isChecked());

		// 自动登录 checks 记住密码 too; the saved login result takes the next start to the main screen.
		click(login, R.id.cb_login_rem_password);
		click(login, R.id.cb_login_auto);
		assertTrue(((CheckBox) login.findViewById(R.id.cb_login_rem_password)).isChecked());
		click(login, R.id.login_submit_btn);
		waitForStarted();
		assertTrue(userPrefs().contains(Constant.LOGIN_RESULT));
		restartApp();
		login = start(LoginActivity.class, null);
		Intent main = shadowOf(app()).getNextStartedActivity();
		// With the login result saved, starting LoginActivity forwards to MainActivity and
		// finishes itself.
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(login.isFinishing());
		waitForName(start(MainActivity.class, main), "张明");
	}

	@Test
	public void registerChecksTheFormAndVerifiesTheSmsCode() throws Exception {
		RegisterActivity register = start(RegisterActivity.class, null);
		type(register, R.id.register_account_EditText, "abcdefghijk");
		// The passwords are entered first, so the faults are the phone number and then the
		// mismatch in the repeated field.
		type(register, R.id.register_password_EditText, "abcdef");
		type(register, R.id.register_againPassword_EditText, "abcdef");
		click(register, R.id.register_submit_Button);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_account_EditText, "13600136000");
		type(register, R.id.register_againPassword_EditText, "abcdeg");
		click(register, R.id.register_submit_Button);
		assertEquals("两次输入的密码不同,请检查", ShadowToast.getTextOfLatestToast());
		// Both refusals came before any request, since no progress dialog was ever shown.
		assertNull(ShadowDialog.getLatestDialog());

		type(register, R.id.register_againPassword_EditText, "abcdef");
		click(register, R.id.register_submit_Button);
		Intent intent = waitForStarted();
		assertEquals(RegisterVerifyActivity.class.getName(), intent.getComponent().getClassName());
		assertNotNull(intent.getStringExtra("ticket"));
		assertTrue(register.isFinishing());

		RegisterVerifyActivity verify = start(RegisterVerifyActivity.class, intent);
		Button again = (Button) verify.findViewById(R.id.register_Verify_again_Button);
		waitFor(() -> !again.isEnabled() && again.getText().toString().endsWith("秒后可重发"));
		String code = ChicardServer.lastCaptcha();
		// an empty answer is told and keeps the screen
		ChicardServer.answerNext("/api/v/register/verifyCaptcha", 200, "");
		type(verify, R.id.register_Verify_verifyCode_EditText, code);
		click(verify, R.id.register_Verify_submit_Button);
		waitForToast("接口返回有误！");
		assertFalse(verify.isFinishing());
		// Picks a code certain to be wrong: if the real code is 0000 it types 1111, otherwise
		// 0000.
		type(verify, R.id.register_Verify_verifyCode_EditText, code.equals("0000") ? "1111" : "0000");
		click(verify, R.id.register_Verify_submit_Button);
		waitForToast("验证码错误");
		assertFalse(verify.isFinishing());

		// The resend button stays disabled until the countdown ends; countDown delivers all its
		// ticks at once instead of waiting a minute.
		countDown(verify);
		assertTrue(again.isEnabled());
		assertEquals("重新获取", again.getText().toString());
		click(verify, R.id.register_Verify_again_Button);
		waitForToast("已重新发送,请注意接收.");
		waitFor(() -> !again.isEnabled());
		// Read again after the resend, so the test types whichever code the stub issued last.
		type(verify, R.id.register_Verify_verifyCode_EditText, ChicardServer.lastCaptcha());
		click(verify, R.id.register_Verify_submit_Button);
		waitForToast("注册成功!");
		assertTrue(verify.isFinishing());
		countDown(verify); // ends the restarted countdown thread

		// The new account must work for login, which shows the registration reached the stub.
		submitLogin("13600136000", "abcdef");
		assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
	}

	@Test
	public void changePasswordNeedsTheOldOneAndTakesEffect() {
		MainActivity main = login();
		ListView list = tab(main, TabEnum.SETTING).findViewById(R.id.maintab04_ListView);
		// Row 0 of the settings list opens change-password, as the started intent checks.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent intent = waitForStarted();
		assertEquals(ChangePasswordActivity.class.getName(), intent.getComponent().getClassName());
		ChangePasswordActivity change = start(ChangePasswordActivity.class, intent);
		type(change, R.id.changepass_oldpass_EditText, "000000");
		type(change, R.id.changepass_newpass_EditText, "abcdef");
		type(change, R.id.changepass_againpass_EditText, "abcdef");
		// an error page is told and closes the dialog
		ChicardServer.answerNext("/api/u/updatePassword", 200, "<html>出错了</html>");
		click(change, R.id.tv_public_title_save);
		waitForToast("接口返回有误！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(change, R.id.tv_public_title_save);
		waitForToast("原密码错误");
		assertFalse(change.isFinishing());
		type(change, R.id.changepass_oldpass_EditText, PASSWORD);
		click(change, R.id.tv_public_title_save);
		waitForToast("修改成功");
		assertTrue(change.isFinishing());

		// Clears the stored login so the old and new passwords can each be tried on a fresh login
		// form.
		app().deleteLoginInfo(app());
		submitLogin(PHONE, PASSWORD);
		waitForToast("手机号或密码错误");
		assertNull(shadowOf(app()).getNextStartedActivity());
		submitLogin(PHONE, "abcdef");
		assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
	}

	@Test
	public void logoutEndsTheTokenAtTheServerAndClearsTheLogin() {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.et_account_input, PHONE);
		type(login, R.id.et_password_input, PASSWORD);
		click(login, R.id.cb_login_auto);
		click(login, R.id.login_submit_btn);
		MainActivity main = start(MainActivity.class, waitForStarted());
		String token = app().getToken();
		// Records the stub's code for this token while it is live, to compare with the code after
		// logout.
		assertEquals(800200, codeFor(token));
		assertTrue(userPrefs().contains(Constant.LOGIN_RESULT));

		click(tab(main, TabEnum.SETTING), R.id.maintab04_exit_Button);
		assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertFalse(app().isLogin());
		assertFalse(userPrefs().contains(Constant.LOGIN_RESULT));
		// Polls because the logout reaches the stub later; the old token must then get a different
		// code.
		waitFor(() -> codeFor(token) == 800501);
	}

	@Test
	public void aRefusedTokenLogsOutOnce() {
		MainActivity main = login();
		waitForName(main, "张明");
		ChicardServer.reset(); // forgets every token
		// Switching to the settings tab and back to the home tab makes the home page request
		// again, now with the forgotten token.
		tab(tab(main, TabEnum.SETTING), TabEnum.INDEX);
		waitForToast("登录已失效，请重新登录");
		assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertFalse(app().isLogin());
		// Several requests may be refused; waiting lets any later refusal arrive, and the next
		// assertion shows it started no second LoginActivity.
		long end = System.currentTimeMillis() + 500; // time for a second answer to arrive
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	private static ChicardApplication app() {
		return (ChicardApplication) RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences userPrefs() {
		return app().getSharedPreferences(Constant.USER_SHAREDPREFERENCES, Context.MODE_PRIVATE);
	}

	/** What a new start of the process does: a new ChicardApplication reads the saved login result. */
	private static void restartApp() {
		// Clearing the in-memory login result first makes onCreate rely on what is saved in
		// SharedPreferences alone.
		app().setLoginResDto(null);
		app().onCreate();
	}

	/** The home page's getMyInfo answer shows the user's name. */
	private static void waitForName(MainActivity main, String name) {
		waitFor(() -> name.equals(((TextView) main.findViewById(R.id.name)).getText().toString()));
	}

	/**
	 * The countdown thread posts one tick a second to the screen's handler; this delivers the 61
	 * ticks of a whole countdown at once, after which the button is enabled and the thread ends.
	 */
	private static void countDown(RegisterVerifyActivity verify) throws Exception {
		Field field = RegisterVerifyActivity.class.getDeclaredField("handler");
		// handler is a private field of the activity, hence reflection.
		field.setAccessible(true);
		Handler handler = (Handler) field.get(verify);
		for (int i = 0; i <= 60; i++) {
			handler.sendEmptyMessage(1);
		}
		// The posted messages run only when the main looper is idled, so assertions after
		// countDown see the finished countdown.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The code the server answers a getMyInfo call carrying this token with. */
	private static int codeFor(String token) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(URLEnum.GET_PERSONAL_USER_INFO.getUrl())
					.openConnection();
			// setDoOutput turns the request into a POST whose body is the token form field.
			connection.setDoOutput(true);
			connection.getOutputStream().write(("token=" + token).getBytes(StandardCharsets.UTF_8));
			// Only the JSON code field is read; an I/O failure is rethrown unchecked so codeFor
			// can be called inside waitFor lambdas.
			return JSON.parseObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
					.getIntValue("code");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
