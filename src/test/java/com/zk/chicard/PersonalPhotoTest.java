/*
 * Drives the photo screen under Robolectric, playing the camera, gallery and crop apps by handing
 * results back with receiveResult, then checks what is shown, uploaded and served. photoScreen
 * opens the screen from the home page. choose taps an item of the context menu and next takes the
 * request that item started. output reads the EXTRA_OUTPUT Uri so the test can write a JPEG where
 * the app looks for the camera or crop result, and shownPhoto returns the bitmap now on screen.
 * Each receiveResult answers the request just taken off the shadow's queue, so the steps must
 * follow the app's own order.
 */
package com.zk.chicard;

import static com.zk.chicard.HomePageTest.cached;
import static com.zk.chicard.HomePageTest.freshHome;
import static com.zk.chicard.HomePageTest.home;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.zk.chicard.activity.MainActivity;
import com.zk.chicard.activity.PersonalPhotoActivity;
import com.zk.chicard.constant.ChicardApplication;
import com.zk.chicard.constant.Constant;
import com.zk.chicard.stub.ChicardServer;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * Changing my photo (PersonalPhotoActivity), answering as the camera, gallery and crop apps would.
 * Native graphics: the pictures are real JPEGs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalPhotoTest extends ChicardTestBase {

	/** Opens my photo screen from the home page's photo. */
	private static PersonalPhotoActivity photoScreen() {
		MainActivity main = home();
		click(main, R.id.personal_photo);
		// The screen is built from the intent that waitForStarted returns after the tap, so
		// whatever extras the home page put in it reach the activity.
		return start(PersonalPhotoActivity.class, waitForStarted());
	}

	/** Picks an item of the "choose" button's context menu (0 拍照, 1 选择图片) and returns the request it starts. */
	private static IntentForResult choose(PersonalPhotoActivity screen, int item, String action, int requestCode) {
		click(screen, R.id.choose);
		// The menu is found as the latest AlertDialog, and its title is checked so that some other
		// dialog is not clicked by mistake.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修改头像", shadowOf(menu).getTitle().toString());
		shadowOf(menu).clickOnItem(item);
		return next(screen, action, requestCode);
	}

	private static IntentForResult next(PersonalPhotoActivity screen, String action, int requestCode) {
		// Posted main-thread work is run first, so that the request started by the menu click or
		// by a delivered result is already queued when the shadow is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Taking the request also removes it from the queue, so two reads for one start would give
		// null and fail on request.intent.
		IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(action, request.intent.getAction());
		assertEquals(requestCode, request.requestCode);
		return request;
	}

	/** Where the camera or crop app was asked to put its picture. */
	private static File output(Intent request) {
		// The Uri is expected to be a file: Uri; getPath then gives a real file path that the test
		// writes to, as the camera or crop app would.
		return new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	/** Writes a real JPEG picture of size x size pixels. */
	private static File writeJpeg(File file, int size) throws Exception {
		// The whole bitmap is filled with one colour, so only the size tells pictures apart: 900
		// for the gallery, 800 for the camera, 500 for a crop.
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(30, 120, 200));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// compress returns false when it fails, which would leave a file the app could not
			// decode, so the result is asserted.
			assertTrue(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out));
		}
		return file;
	}

	private static Bitmap shownPhoto(PersonalPhotoActivity screen) {
		// Once a picture is chosen, the placeholder must be GONE and personal_photo_iv VISIBLE;
		// the cast expects the app to set a BitmapDrawable.
		assertEquals(View.GONE, screen.findViewById(R.id.personal_photo).getVisibility());
		ImageView shown = (ImageView) screen.findViewById(R.id.personal_photo_iv);
		assertEquals(View.VISIBLE, shown.getVisibility());
		return ((BitmapDrawable) shown.getDrawable()).getBitmap();
	}

	/**
	 * Gallery path: item 1 sends GET_CONTENT with code 11, its answer leads to a crop with code
	 * 111, and saving uploads the crop.
	 */
	@Test
	public void chosenPictureIsCroppedUploadedAndBecomesMyPhoto() throws Exception {
		PersonalPhotoActivity screen = photoScreen();
		IntentForResult pick = choose(screen, 1, Intent.ACTION_GET_CONTENT, 11);
		Uri picture = Uri.fromFile(writeJpeg(new File(Environment.getExternalStorageDirectory(), "gallery.jpg"), 900));
		// The gallery answers with the picture's Uri as the result data, as a gallery app does.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		IntentForResult crop = next(screen, "com.android.camera.action.CROP", 111);
		// The crop request must carry the picked Uri, so the 900 px gallery picture is what gets
		// cropped.
		assertEquals(picture, crop.intent.getData());
		// The crop result intent is empty, so a width of 500 on screen proves the screen read the
		// file at the crop's output and not the 900 px pick.
		File cropped = writeJpeg(output(crop.intent), 500);
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertEquals(500, shownPhoto(screen).getWidth());

		click(screen, R.id.tv_public_title_save);
		waitForToast("修改成功");
		assertTrue(screen.isFinishing());
		// freshHome reloads the home page, so the cached profile holds the photo URL the server
		// now gives.
		freshHome();
		String url = cached().getPersonalPhotoUrl();
		// The bytes sent are expected to be the file in TEMP_PHOTO_PATH that has the cropped
		// file's name.
		byte[] uploaded = Files.readAllBytes(new File(Constant.TEMP_PHOTO_PATH, cropped.getName()).toPath());
		// The photo URL already holds a query, so the token is added with & and not ?.
		try (InputStream in = new URL(url + "&token=" + ((ChicardApplication) screen.getApplication()).getToken())
				.openStream()) {
			assertArrayEquals(uploaded, in.readAllBytes());
		}
		// Decoding the upload shows it is the 500 px crop, not the 900 px original.
		Bitmap served = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
		assertEquals(500, served.getWidth());
	}

	/** Taps save while no picture is chosen: refused. */
	private static void refused(PersonalPhotoActivity screen) {
		// Toasts shown so far are cleared, so that only a refusal raised by this tap can satisfy
		// the wait.
		ShadowToast.reset();
		click(screen, R.id.tv_public_title_save);
		waitForToast("没有选择个人照片！");
	}

	@Test
	public void saveWithoutPictureIsRefusedAndCameraPhotoIsCroppedInPlace() throws Exception {
		PersonalPhotoActivity screen = photoScreen();
		refused(screen);
		// A cancelled crop of a picked picture, or a cancelled camera, leaves nothing to upload.
		IntentForResult pick = choose(screen, 1, Intent.ACTION_GET_CONTENT, 11);
		Uri picture = Uri.fromFile(writeJpeg(new File(Environment.getExternalStorageDirectory(), "gallery.jpg"), 900));
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		IntentForResult crop = next(screen, "com.android.camera.action.CROP", 111);
		// A cancelled crop returns null data; the screen must keep nothing to upload, which the
		// next refused call checks.
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		refused(screen);
		// Camera path: item 0 sends IMAGE_CAPTURE with code 10.
		IntentForResult camera = choose(screen, 0, MediaStore.ACTION_IMAGE_CAPTURE, 10);
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		refused(screen);

		// The camera writes to the file it was given and answers with an intent without data.
		camera = choose(screen, 0, MediaStore.ACTION_IMAGE_CAPTURE, 10);
		// The camera's answer carries no data, so the 800 px file written at the requested output
		// is the only trace of the photo.
		File taken = writeJpeg(output(camera.intent), 800);
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		// After the camera the crop uses code 12, not the 111 used after the gallery.
		crop = next(screen, "com.android.camera.action.CROP", 12);
		assertEquals(Uri.fromFile(taken), crop.intent.getData());
		// Input and output of this crop are the same file, so the crop overwrites the camera photo
		// in place.
		assertEquals(taken, output(crop.intent));
		// Writing 500 px over the taken file plays the crop app's result; the 500 width checked
		// next proves the screen re-read that file.
		writeJpeg(taken, 500);
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertEquals(500, shownPhoto(screen).getWidth());

		// Back on the uploading dialog stops the upload: the screen stays and my photo is not replaced.
		click(screen, R.id.tv_public_title_save);
		// Pressing back on the latest dialog, the uploading one, is expected to stop the upload.
		ShadowDialog.getLatestDialog().onBackPressed();
		long end = System.currentTimeMillis() + 1000; // time for the answers to arrive
		// No event marks an upload that never finishes, so the test waits out the fixed second
		// before checking that nothing changed.
		waitFor(() -> System.currentTimeMillis() > end);
		assertNotEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertNull(cached().getPersonalPhotoUrl());

		// An answer that is no JSON, then an expired login: each is told and closes the uploading dialog.
		ChicardServer.answerNext("/file/upload", 200, "<html>请先登录Wi-Fi</html>");
		// Status 200 with an HTML body: the toast is expected to show the raw body after 接口返回错误！.
		click(screen, R.id.tv_public_title_save);
		waitForToast("接口返回错误！<html>请先登录Wi-Fi</html>");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// reset empties the server's token map, so the next save meets the expired-login answer.
		ChicardServer.reset();
		click(screen, R.id.tv_public_title_save);
		waitForToast("登录已失效，请重新登录");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// An expired login is expected to close the photo screen as well.
		assertTrue(screen.isFinishing());
	}
}
