/*
 * Logs in, opens the settings tab and taps its list rows by position: row 1 checks for an update
 * and row 2 opens About. For the update, the server's offered versionCode is set first. The test
 * then follows the dialog, the DownloadService start and the install intent, and compares the
 * downloaded file with the APK resource.
 */
package com.zk.chicard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.zk.chicard.activity.AboutActivity;
import com.zk.chicard.activity.MainActivity;
import com.zk.chicard.constant.Constant;
import com.zk.chicard.enums.TabEnum;
import com.zk.chicard.stub.ChicardServer;
import com.zk.chicard.utils.DownloadService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The settings tab: check for an update, about. */
public class SettingsTest extends ChicardTestBase {

	/** Logs in and opens the settings tab. */
	private static MainActivity settings() {
		return tab(login(), TabEnum.SETTING);
	}

	private static void tapRow(MainActivity main, int row) {
		ListView list = (ListView) main.findViewById(R.id.maintab04_ListView);
		assertNotNull(list.getChildAt(row));
		// performItemClick is given the row as both position and id, as a real tap on that row
		// would report it.
		assertTrue(list.performItemClick(list.getChildAt(row), row, row));
	}

	@Test
	public void checkForUpdateDownloadsAndInstallsTheNewVersion() throws Exception {
		File apk = new File(Constant.DOWNLOADPATH + "Chicard1.1.0.apk");
		// A file left by an earlier run is deleted, so the final byte comparison can only pass on
		// a fresh download.
		apk.delete();
		// Code 1 is expected to be no newer than the installed app, giving 已经是最新版本; code 2 then
		// counts as new.
		ChicardServer.setLatestVersionCode(1);
		MainActivity main = settings();
		tapRow(main, 1);
		waitForToast("已经是最新版本");

		ChicardServer.setLatestVersionCode(2);
		tapRow(main, 1);
		// The dialog comes after the server's answer, so the test waits until the latest dialog
		// has the expected title.
		waitFor(() -> "检测到新版本(1.1.0)".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		waitFor(() -> !dialog.isShowing());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		// The download URL ends with the server's APK name, Chicard-1.1.0.apk, while the saved
		// file is named Chicard1.1.0.apk.
		assertTrue(service.getStringExtra("download_url").endsWith("/download/Chicard-1.1.0.apk"));
		assertEquals("智名片(1.1.0)", service.getStringExtra("title"));
		assertEquals("1.1.0", service.getStringExtra("version"));

		// The install is expected to start once the download ends, opening the saved file with the
		// package-archive type.
		Intent install = waitForStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		try (InputStream in = getClass().getResourceAsStream("/files/Chicard-1.1.0.apk")) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void aboutShowsTheAppNameAndVersion() {
		tapRow(settings(), 2);
		AboutActivity about = start(AboutActivity.class, waitForStarted());
		assertEquals("关于", text(about, R.id.tv_public_title_center));
		assertEquals("智名片 V1.0", text(about, R.id.name));
	}
}
