/*
 * Runs QrCodeScanActivity with Robolectric's shadow camera, feeding it made-up preview frames that
 * hold generated QR codes, and checks which codes each entrance accepts. scanner builds the
 * activity, calls surfaceCreated by hand so the camera opens, and reads that camera out of
 * CameraManager by reflection. show then pushes one frame through the preview callback, and
 * rejected waits out the pause after a refusal. close ends the activity after each test.
 */
package com.zk.chicard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zk.Zxing.Demo.camera.CameraManager;
import com.zk.chicard.activity.ActDetailActivity;
import com.zk.chicard.activity.MainActivity;
import com.zk.chicard.activity.QrCodeScanActivity;
import com.zk.chicard.activity.ViewOtherPersonalInfoActivity;
import com.zk.chicard.enums.ScanEntranceEnum;
import com.zk.chicard.stub.ChicardServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

public class ScanTest extends ChicardTestBase {

	/**
	 * Read once when the class loads, so it is null unless the property was already set by then.
	 */
	private static final String SERVER = System.getProperty("chicard.server");

	private ActivityController<QrCodeScanActivity> controller;
	private Camera camera;

	@After
	public void close() {
		if (controller != null) {
			// Takes the activity through the rest of its lifecycle, so it is not left running into
			// the next test.
			controller.pause().stop().destroy();
		}
	}

	/** Starts the scan screen with the intent the app sent, brings up its surface and gets the opened camera. */
	private void scanner(Intent intent) throws Exception {
		assertEquals(QrCodeScanActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(QrCodeScanActivity.class, intent).setup();
		SurfaceView view = (SurfaceView) controller.get().findViewById(R.id.qrcodescan_preview_view);
		FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// The fake holder only keeps the callbacks it is given, so surfaceCreated is called on
		// each of them by hand to let the screen open its camera.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		openedCamera();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The preview must be 640x480, because show builds frames of exactly that size.
		assertEquals("640x480", size.width + "x" + size.height);
		// Toasts from start-up are cleared, so rejected sees only those raised by a scan.
		ShadowToast.reset();
	}

	private void openedCamera() throws Exception {
		// The camera is private in the CameraManager singleton and is read by reflection; it is
		// read again after a resume, which may open a new camera.
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		camera = (Camera) field.get(CameraManager.get());
	}

	/** Opens the scanner from the events tab, after login. */
	private void eventScanner() throws Exception {
		MainActivity main = login();
		EventsTest.eventsTab(main);
		click(main, R.id.ib_public_title_add);
		// The add button shows a popup window, and the scan row in it starts the scanner.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.scan_layout).performClick());
		Intent intent = waitForStarted();
		// The entrance extra decides which codes the scanner takes: ACTIVITY here, INDEX from the
		// home page.
		assertEquals(ScanEntranceEnum.ACTIVITY.getValue(), intent.getIntExtra("scanEntrance", -1));
		scanner(intent);
	}

	/** Shows the camera a 640x480 preview frame (luminance: 255 white, 0 black) with a QR code of text. */
	private void show(String text) throws Exception {
		// Frames are one luminance byte per pixel; the 200x200 code sits in the centre, from x 220
		// = (640 - 200) / 2 and y 140 = (480 - 200) / 2.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		byte[] frame = new byte[640 * 480];
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				boolean black = x >= 220 && x < 420 && y >= 140 && y < 340 && code.get(x - 220, y - 140);
				frame[y * 640 + x] = (byte) (black ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/** The toast shown for a rejected code; decoding starts again 1200 ms later. */
	private void rejected(String toast) {
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// The delayed restart of decoding runs only when the main looper's clock moves, so it is
		// advanced by the 1200 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
	}

	@Test
	public void scanFromHomeOpensCardOnly() throws Exception {
		MainActivity main = login();
		click(main, R.id.ib_public_title_add);
		Intent intent = waitForStarted();
		assertEquals(ScanEntranceEnum.INDEX.getValue(), intent.getIntExtra("scanEntrance", -1));
		scanner(intent);

		// The home entrance refuses an event link.
		show(SERVER + "/activity?number=CK0008&type=2");
		rejected("非智名片链接！");
		String card = SERVER + "/card?id=2&type=1";
		show(card);
		Intent opened = waitForStarted();
		assertEquals(ViewOtherPersonalInfoActivity.class.getName(), opened.getComponent().getClassName());
		// The card screen gets the whole scanned text as its url extra.
		assertEquals(card, opened.getStringExtra("url"));
	}

	@Test
	public void scanFromEventsOpensEventOnly() throws Exception {
		eventScanner();
		show(SERVER + "/card?id=2&type=1");
		rejected("非智名片活动二维码！");
		// A number of another shape, CK001, is refused as not an event code before any lookup.
		show(SERVER + "/activity?number=CK001&type=2");
		rejected("非智名片活动二维码！");
		// CK0099 has the right shape, but the server has no such event.
		show(SERVER + "/activity?number=CK0099&type=2");
		rejected("活动不存在！");
		show(SERVER + "/activity?number=CK0008&type=2");
		Intent opened = waitForStarted();
		assertEquals(ActDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("CK0008", opened.getStringExtra("number"));
		ActDetailActivity detail = start(ActDetailActivity.class, opened);
		assertEquals("设计周", text(detail, R.id.name));
		assertEquals("3 已报名 退出", EventsTest.joinState(detail));
	}

	@Test
	public void eventScanGoesOnAfterAFailedLookupAndAPause() throws Exception {
		eventScanner();
		// The first lookup gets a 502 HTML page, which is expected to end in 网络错误！ and not stop
		// scanning.
		ChicardServer.answerNext("/api/u/apiActivity/findActivityDetail", 502, "<html>Bad Gateway</html>");
		show(SERVER + "/activity?number=CK0008&type=2");
		rejected("网络错误！");

		// The screen is left while a lookup is under way; its answer comes while paused.
		Field lookingUp = QrCodeScanActivity.class.getDeclaredField("requestingDetail");
		lookingUp.setAccessible(true);
		// handle on the server locks this same class, so while the test holds it the lookup stays
		// unanswered; the test waits for requestingDetail and pauses inside the lock, and the
		// answer only arrives after the lock is released.
		synchronized (ChicardServer.class) {
			show(SERVER + "/activity?number=CK0099&type=2");
			waitFor(() -> {
				try {
					return lookingUp.getBoolean(controller.get());
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			});
			controller.pause();
		}
		waitForToast("活动不存在！");
		controller.resume();
		// The camera is read again after resume, so the next frame goes to the camera now in use.
		openedCamera();
		show(SERVER + "/activity?number=CK0008&type=2");
		assertEquals(ActDetailActivity.class.getName(), waitForStarted().getComponent().getClassName());
	}
}
