/*
 * Drives the events screens end to end against the stub server: the events tab list with refresh
 * and paging, the detail screen, joining and quitting, the participants list, attachment download
 * and opening, lookup by number, and an expired login. Each test logs in through the harness,
 * opens screens from the intents the app fires, and waits on the main looper for server answers.
 * Helpers turn views into space-joined strings so one assertion compares a whole row or state, and
 * drag builds touch gestures for pull-down refresh and pull-up load-more.
 */
package com.zk.chicard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.volley.NetworkDispatcher;
import com.zk.chicard.activity.ActAttachmentActivity;
import com.zk.chicard.activity.ActDetailActivity;
import com.zk.chicard.activity.ActParticipantActivity;
import com.zk.chicard.activity.InputActNumberActivity;
import com.zk.chicard.activity.LoginActivity;
import com.zk.chicard.activity.MainActivity;
import com.zk.chicard.activity.ViewOtherPersonalInfoActivity;
import com.zk.chicard.constant.Constant;
import com.zk.chicard.enums.TabEnum;
import com.zk.chicard.stub.ChicardServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class EventsTest extends ChicardTestBase {

	/** Switches to the events tab and returns its list once the first page is shown. */
	static ListView eventsTab(MainActivity main) {
		tab(main, TabEnum.ACTIVITY);
		ListView list = (ListView) main.findViewById(R.id.listView);
		// A drawn child means the adapter has rows, so the first page has arrived.
		waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	/** Row i as the list draws it: name, status, enterprise. */
	static String row(ListView list, int i) {
		// With a null convertView the adapter inflates a fresh row, so rows outside the visible
		// area can be read too, such as row 11 after paging.
		View row = list.getAdapter().getView(i, null, list);
		return text(row, R.id.name) + " " + text(row, R.id.status) + " " + text(row, R.id.enterprise_name_text);
	}

	/** A finger pulled vertically over the view from y0 to y1, as the touch screen reports it. */
	static void drag(View view, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		// The finger moves along the horizontal centre so the touch lands inside the view whatever
		// its width.
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 10 ms apart step y linearly; for y0 = 300 and y1 = 100, move 5 is at 200.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
		}
		// lifted a second later: no fling
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y1, 0));
	}

	/** The detail screen as the list opens it (after login), once the detail has arrived. */
	static ActDetailActivity detail(String number) {
		ActDetailActivity detail = start(ActDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ActDetailActivity.class).putExtra("number", number));
		// The name text is empty until the detail answer has been bound.
		waitFor(() -> text(detail, R.id.name).length() > 0);
		return detail;
	}

	/** Joined state as shown: participants, 已报名/未报名, the button's text. */
	static String joinState(Activity detail) {
		return text(detail, R.id.participant_number) + " " + text(detail, R.id.attend_status_tv) + " "
				+ text(detail, R.id.attend_status_bt);
	}

	@Test
	public void listShowsFirstPageRefreshesAndLoadsMore() {
		ListView list = eventsTab(login());
		// The first page holds 10 rows.
		assertEquals(10, list.getCount());
		assertEquals("新年跑步活动 未开始 远航软件", row(list, 0));
		assertEquals("设计周 进行中 远航软件", row(list, 4));
		assertEquals("读书分享会 已结束 蓝海网络", row(list, 5));
		assertEquals("创业者交流会 已取消 远航软件", row(list, 9));

		// scroll to the end, then pull up: the footer shows while page 2 is appended, then its rows
		View swipe = (View) list.getParent();
		View loading = swipe.findViewById(R.id.pull_to_refresh_loadmore_text);
		// Each upward drag scrolls 200 px until the list cannot scroll further; the extra drag
		// after the loop is the pull-up at the bottom that asks for the next page.
		while (list.canScrollVertically(1)) {
			drag(swipe, 300, 100);
		}
		drag(swipe, 300, 100);
		// Checked straight after the drag, before the looper delivers the answer, while the footer
		// is still loading.
		assertTrue(loading.isShown());
		// 12 is the first page's 10 rows plus the second page's 2.
		waitFor(() -> list.getCount() == 12);
		assertFalse(loading.isShown());
		// Idling lets the list lay out its new rows, so position 11, the last of 12, becomes the
		// last visible one.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(11, list.getLastVisiblePosition());
		assertEquals("产品经理沙龙 已结束 蓝海网络", row(list, 10));
		assertEquals("春季招聘会 已结束 星辰科技", row(list, 11));

		// back to the top, then pull down: page 1 again
		while (list.canScrollVertically(-1)) {
			drag(swipe, 100, 300);
		}
		drag(swipe, 100, 300);
		// The count drops back to 10 because a refresh replaces the rows instead of appending
		// them.
		waitFor(() -> list.getCount() == 10);
		assertEquals("新年跑步活动 未开始 远航软件", row(list, 0));
	}

	@Test
	public void rowOpensEventDetail() {
		ListView list = eventsTab(login());
		// The fifth row, at position 4, carries the number CK0008, as the extra below shows.
		list.performItemClick(list.getChildAt(4), 4, 4);
		Intent intent = waitForStarted();
		assertEquals(ActDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("CK0008", intent.getStringExtra("number"));
		// Dispatcher threads counted before the detail screen creates its request queue, so the
		// final wait compares against this baseline.
		long dispatchers = dispatchers();
		// Built through a controller so the test can later drive the same instance through pause,
		// stop and destroy.
		ActivityController<ActDetailActivity> screen = Robolectric.buildActivity(ActDetailActivity.class, intent).setup();
		ActDetailActivity detail = screen.get();
		waitFor(() -> text(detail, R.id.name).length() > 0);
		assertEquals("设计周", text(detail, R.id.name));
		assertEquals("CK0008", text(detail, R.id.act_number));
		assertEquals("远航软件", text(detail, R.id.enterprise_name));
		// The begin time ends in " - " because the end time is shown in its own view after it.
		assertEquals("2024/11/04 09:00 - ", text(detail, R.id.begin_time));
		assertEquals("2027/11/10 17:00", text(detail, R.id.end_time));
		assertEquals("远航软件大厦一楼展厅", text(detail, R.id.address));
		assertEquals("2", text(detail, R.id.attachment_number));
		assertEquals("进行中", text(detail, R.id.act_status));
		assertEquals("3 已报名 退出", joinState(detail));
		// Closed, the screen leaves no request threads behind.
		screen.pause().stop().destroy();
		// The count returns to the baseline only once every dispatcher the screen started has
		// ended.
		waitFor(() -> dispatchers() == dispatchers);
	}

	/** Request threads running, of every Volley queue. */
	private static long dispatchers() {
		// Counts live threads of any Volley queue in the JVM, not just this screen's.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	@Test
	public void joinAndQuitFollowTheEventState() {
		login();
		ActDetailActivity detail = detail("CK0010");
		// Opened before any change, this screen keeps showing the not-joined state while the first
		// one joins.
		ActDetailActivity stale = detail("CK0010");
		// Participant count, status text and button label, all for an event nobody has joined.
		assertEquals("0 未报名 报名", joinState(detail));
		click(detail, R.id.attend_status_bt);
		waitForToast("报名成功");
		assertEquals("1 已报名 退出", joinState(detail));
		// A newly opened detail screen reads the server's state, so the join is confirmed as
		// stored and not just drawn.
		assertEquals("1 已报名 退出", joinState(detail("CK0010")));
		// a second screen opened before: the server refuses, nothing changes
		click(stale, R.id.attend_status_bt);
		waitForToast("您已报名该活动");
		// After the refusal the stale screen still shows its old state.
		assertEquals("0 未报名 报名", joinState(stale));
		click(detail, R.id.attend_status_bt);
		waitForToast("退出成功");
		assertEquals("0 未报名 报名", joinState(detail));
		assertEquals("0 未报名 报名", joinState(detail("CK0010")));

		// ended or cancelled and not joined: no button
		assertEquals(View.INVISIBLE, detail("CK0001").findViewById(R.id.attend_status_bt).getVisibility());
		assertEquals(View.INVISIBLE, detail("CK0006").findViewById(R.id.attend_status_bt).getVisibility());
		assertEquals(View.VISIBLE, detail("CK0009").findViewById(R.id.attend_status_bt).getVisibility());
	}

	/** The drawable resource a row's photo shows, or -1 for a picture the server sent. */
	private static int photo(View row) {
		Drawable shown = ((ImageView) row.findViewById(R.id.personal_photo)).getDrawable();
		// A null drawable gives 0, which matches neither -1 nor a real resource id.
		return shown == null ? 0 : shadowOf(shown).getCreatedFromResId();
	}

	@Test
	public void participantsListQuitAndCard() {
		submitLogin("13900139000", "654321"); // 李娜, who has a photo
		// The started main screen's intent is only consumed here; the test works from the detail
		// screen.
		waitForStarted();
		ActDetailActivity detail = detail("CK0008");
		click(detail, R.id.participant_bt);
		// The participants screen is started for a result, so its intent sits in the for-result
		// queue rather than in getNextStartedActivity's.
		IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(ActParticipantActivity.class.getName(), started.intent.getComponent().getClassName());
		ActParticipantActivity participants = start(ActParticipantActivity.class, started.intent);
		ListView list = (ListView) participants.findViewById(R.id.listView);
		waitFor(() -> list.getChildCount() == 3);
		String[] names = { "李娜", "王强", "张明" };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], text(list.getChildAt(i), R.id.name));
			// Only row 0, the logged-in user's own row, shows the quit button.
			assertEquals(i == 0, list.getChildAt(i).findViewById(R.id.quit).getVisibility() == View.VISIBLE);
		}
		// ImageLoader hands its answers on in a batch 100 ms later
		waitFor(() -> {
			// Each pass moves the clock on by 100 ms so that the batch is delivered; until then
			// the row has no server picture.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return photo(list.getChildAt(0)) == -1;
		});
		// A participant without a photo shows the launcher icon resource.
		assertEquals(R.drawable.ic_launcher, photo(list.getChildAt(1)));

		// a participant's card
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent card = waitForStarted();
		assertEquals(ViewOtherPersonalInfoActivity.class.getName(), card.getComponent().getClassName());
		// The card URL is the server address from the chicard.server system property followed by
		// the participant's id and type.
		assertEquals(System.getProperty("chicard.server") + "/card?id=2&type=1", card.getStringExtra("url"));

		// quit from one's own row, then back: the detail counts one less; 王强's row, now first, has no photo
		assertTrue(list.getChildAt(0).findViewById(R.id.quit).performClick());
		// Quitting removes the own row, leaving 2 of the 3.
		waitFor(() -> list.getCount() == 2);
		assertEquals("王强", text(list.getChildAt(0), R.id.name));
		assertEquals(R.drawable.ic_launcher, photo(list.getChildAt(0)));
		// The back key finishes the screen with a result instead of the test calling finish
		// itself.
		participants.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(participants.isFinishing());
		// Result code 101 with flag -1 reports that one participant left. receiveResult hands that
		// result back to the detail screen, whose count goes from 3 to 2.
		assertEquals(101, shadowOf(participants).getResultCode());
		Intent result = shadowOf(participants).getResultIntent();
		assertEquals(-1, result.getIntExtra("flag", 0));
		shadowOf(detail).receiveResult(started.intent, 101, result);
		assertEquals("2 未报名 报名", joinState(detail));
		// A fresh detail screen shows the same count and status from the server.
		assertEquals("2 未报名 报名", joinState(detail("CK0008")));
	}

	@Test
	public void attachmentDownloadsOnceThenOpens() {
		File agenda = new File(Constant.DOWNLOADPATH + "1_议程.txt");
		// Deleted first so that the first successful tap must download the file instead of opening
		// an old copy.
		agenda.delete();
		login();
		ActDetailActivity detail = detail("CK0008");
		click(detail, R.id.attachment_bt);
		Intent intent = waitForStarted();
		assertEquals("CK0008", intent.getStringExtra("number"));
		ActAttachmentActivity attachments = start(ActAttachmentActivity.class, intent);
		ListView list = (ListView) attachments.findViewById(R.id.listView);
		waitFor(() -> list.getChildCount() == 2);
		// Each row shows the attachment's name and its size in bytes.
		assertEquals("议程.txt 67B", text(list.getChildAt(0), R.id.name) + " " + text(list.getChildAt(0), R.id.size));
		assertEquals("场地图.png 75B", text(list.getChildAt(1), R.id.name) + " " + text(list.getChildAt(1), R.id.size));

		// A failed download is told and closes its dialog.
		ChicardServer.answerNext("/attachment", 404, "not found");
		assertTrue(list.getChildAt(0).performClick());
		waitForToast("下载失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// After the failure the size shows no downloaded mark.
		assertEquals("67B", text(list.getChildAt(0), R.id.size));

		assertTrue(list.getChildAt(0).performClick());
		waitForToast("下载完成");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The saved file holds 67 bytes, the size the list showed.
		assertEquals(67, agenda.length());
		// The downloaded mark is drawn after the toast, so the test waits for it.
		waitFor(() -> text(list.getChildAt(0), R.id.size).equals("67B  已下载"));
		// The other attachment is untouched.
		assertEquals("75B", text(list.getChildAt(1), R.id.size));

		int toasts = ShadowToast.shownToastCount();
		int dialogs = ShadowDialog.getShownDialogs().size();
		// The file now exists, so this tap opens it with ACTION_VIEW. Toast and dialog counts
		// equal to those taken before the tap show that no new download ran.
		assertTrue(list.getChildAt(0).performClick());
		Intent view = waitForStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(agenda), view.getData());
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void findEventByNumber() {
		MainActivity main = login();
		eventsTab(main);
		click(main, R.id.ib_public_title_add);
		// The popup opened by the title bar's add button.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertTrue(popup.getContentView().findViewById(R.id.input_number_layout).performClick());
		assertFalse(popup.isShowing());
		Intent intent = waitForStarted();
		assertEquals(InputActNumberActivity.class.getName(), intent.getComponent().getClassName());
		InputActNumberActivity input = start(InputActNumberActivity.class, intent);

		// Dialog count before searching, to show the short number never reaches the server.
		int dialogs = ShadowDialog.getShownDialogs().size();
		type(input, R.id.search_et, "CK001");
		click(input, R.id.search_bt);
		// Five characters are rejected locally: the toast is read at once without waiting, and no
		// dialog appears.
		assertEquals("请输入6位的活动编号！", ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		type(input, R.id.search_et, "CK0099");
		click(input, R.id.search_bt);
		// Six characters pass the local check, but the server has no such event.
		waitForToast("活动不存在！");

		type(input, R.id.search_et, "CK0009");
		click(input, R.id.search_bt);
		Intent found = waitForStarted();
		assertEquals(ActDetailActivity.class.getName(), found.getComponent().getClassName());
		assertEquals("CK0009", found.getStringExtra("number"));
		// shown at once from actDetailDtoJson, without a second fetch (which would show its dialog)
		dialogs = ShadowDialog.getShownDialogs().size();
		ActDetailActivity detail = start(ActDetailActivity.class, found);
		assertEquals("校友年会", text(detail, R.id.name));
		assertEquals("1 未报名 报名", joinState(detail));
		// No dialog was added, so the detail came from the intent and was not fetched again.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void expiredLoginGoesBackToLogin() {
		MainActivity main = login();
		ListView list = eventsTab(main);
		ActDetailActivity detail = detail("CK0010");
		// reset() restores the server's first-loaded data; the test expects the earlier login's
		// session to be refused after it.
		ChicardServer.reset();
		click(detail, R.id.attend_status_bt);
		waitForToast("登录已失效，请重新登录");
		// On the expired session the detail screen closes itself and starts the login screen.
		assertTrue(detail.isFinishing());
		assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());

		// Cleared so the wait below needs a new toast; the earlier one already has the same text.
		ShadowToast.reset();
		// A pull-down refresh of the events list, still open on the main screen.
		drag((View) list.getParent(), 100, 300);
		waitForToast("登录已失效，请重新登录");
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
	}
}
