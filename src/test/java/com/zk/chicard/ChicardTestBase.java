/*
 * Shared harness for the app's Robolectric tests. A static block starts the stub server, and a
 * @Before method restores its data and clears CacheManager's static fields. Static helpers then
 * drive screens by typing, clicking and waiting. Server answers are delivered on the main looper,
 * so waitFor repeatedly idles that looper until a condition holds, and waitForStarted,
 * waitForToast and login are built on it. login chains submitLogin, waitForStarted and start, so a
 * test begins on the main screen already signed in with the fixed phone and password.
 */
package com.zk.chicard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zk.chicard.activity.LoginActivity;
import com.zk.chicard.activity.MainActivity;
import com.zk.chicard.enums.TabEnum;
import com.zk.chicard.stub.ChicardServer;
import com.zk.chicard.utils.CacheManager;
import com.zk.chicard.widget.PublicItemLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/**
 * Starts the server replacement before any app class reads URLEnum.SERVER_PATH, resets its data
 * before each test, and drives the screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChicardTestBase {

	static {
		ChicardServer.start();
	}

	/**
	 * login() asserts that the main screen opens after submitting these, so the stub server must
	 * accept this pair.
	 */
	public static final String PHONE = "13800138000";
	public static final String PASSWORD = "123456";

	/** The server's data as first loaded; no cached answers kept from an earlier test. */
	@Before
	public void reset() throws Exception {
		ChicardServer.reset();
		// Every non-final field is set to null so that objects cached by one test cannot answer in
		// the next; final fields are skipped because Field.set rejects them.
		for (Field field : CacheManager.class.getDeclaredFields()) {
			if (!Modifier.isFinal(field.getModifiers())) {
				field.setAccessible(true);
				field.set(null, null);
			}
		}
	}

	/** Idles the main looper, where Volley delivers its answers, until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		// Each pass idles first and then checks, so a condition met by already queued main-thread
		// work returns without any sleep.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails after about 10 s, at most one 20 ms sleep late; the sleep gives background
			// threads such as Volley's dispatchers time to produce the next answer.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Turning the interruption into an AssertionError fails the test without every
				// caller having to declare InterruptedException.
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next activity the app starts and returns its intent. */
	public static Intent waitForStarted() {
		// A one-element array lets the lambda store its result. getNextStartedActivity removes the
		// intent from the shadow's queue, so successive calls return intents in the order the app
		// started them.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// setup() runs create, start, postCreate, resume and visible, so the returned activity has
		// its views laid out and its first requests sent.
		return controller.setup().get();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The text of a TextView, or of a PublicItemLayout row's content, in an activity or a view. */
	public static String text(Object parent, int id) {
		// parent must be an Activity or a View; any other type fails the cast.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		// For a PublicItemLayout the text comes from its content field; any other view must be a
		// TextView or the cast fails.
		return (view instanceof PublicItemLayout ? ((PublicItemLayout) view).content : (TextView) view).getText()
				.toString();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick returns true only when a click listener is attached, so this also fails for
		// a view that ignores taps.
		assertTrue(view.performClick());
	}

	/** Fills in and submits a fresh login form. */
	public static LoginActivity submitLogin(String phone, String password) {
		// A null intent starts the login screen as the launcher would, with no extras.
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.et_account_input, phone);
		type(login, R.id.et_password_input, password);
		click(login, R.id.login_submit_btn);
		return login;
	}

	/** Logs in through the login screen, as the user does, and returns the main screen it opens on its home page. */
	public static MainActivity login() {
		submitLogin(PHONE, PASSWORD);
		// waitForStarted consumes this intent, so later waits see only activities started after
		// login.
		Intent main = waitForStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return start(MainActivity.class, main);
	}

	/** Shows a tab of the main screen by tapping its text in the tab bar. */
	public static MainActivity tab(MainActivity main, TabEnum tab) {
		TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
		// tab.ordinal() is used as the tab index, so TabEnum's order must match the tab bar's
		// order. The tap goes to the text view inside the tab.
		assertTrue(tabs.getChildTabViewAt(tab.ordinal()).findViewById(R.id.main_tab_text).performClick());
		// Idling runs the tab switch posted by the click, so the tab's views exist when the caller
		// looks them up.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
