/*
 * Checks the main screen's home page and the screens reached from it against the stub server:
 * profile fields, evaluation rows, the photo placeholder, caching through CacheManager, hiding an
 * evaluation, and the QR code, card preview and share. home() waits until CacheManager holds a
 * profile, taken as the point at which the page has drawn getMyInfo's answer; freshHome() deletes
 * that cache first so that only the server's answer can fill it. Two tests start the activity
 * inside a block synchronized on ChicardServer.class so that the server's answer arrives only
 * after the first layout.
 */
package com.zk.chicard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zk.chicard.activity.EnterpriseDetailActivity;
import com.zk.chicard.activity.MainActivity;
import com.zk.chicard.activity.QrCodeShowActivity;
import com.zk.chicard.activity.ViewOtherPersonalInfoActivity;
import com.zk.chicard.constant.ChicardApplication;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.dto.index.EnterpriseEvaluation;
import com.zk.chicard.dto.index.PersonalUserInfoDto;
import com.zk.chicard.stub.ChicardServer;
import com.zk.chicard.utils.CacheManager;
import com.zk.chicard.widget.PublicSelectLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The home page (IndexFragment) and the screens it opens. Native graphics: the QR code is read from real pixels. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePageTest extends ChicardTestBase {

	/**
	 * The five evaluation rows in screen order; ep(main, i) takes an index from 0 to 4.
	 */
	private static final int[] EP = { R.id.ep_1, R.id.ep_2, R.id.ep_3, R.id.ep_4, R.id.ep_5 };

	/** Waits until the main screen's home page has drawn the getMyInfo answer. */
	static MainActivity home(MainActivity main) {
		// A non-null cached profile is the sign that getMyInfo has been answered and drawn.
		waitFor(() -> CacheManager.getPersonalUserInfoDto(main) != null);
		return main;
	}

	static MainActivity home() {
		return home(login());
	}

	/** A new home page with no cached profile: what its getMyInfo brings is what the server holds. */
	static MainActivity freshHome() {
		// With the cache deleted, home() can only succeed once a new fetch has stored the server's
		// profile.
		CacheManager.deletePersonalUserInfoDto(RuntimeEnvironment.getApplication());
		return home(start(MainActivity.class, null));
	}

	/** My profile as cached now. */
	static PersonalUserInfoDto cached() {
		// The first entry of the cached page result is the logged-in user's profile.
		return CacheManager.getPersonalUserInfoDto(RuntimeEnvironment.getApplication()).getResult().get(0);
	}

	private static PublicSelectLayout ep(MainActivity main, int i) {
		return (PublicSelectLayout) main.findViewById(EP[i]);
	}

	@Test
	public void homePageShowsMyInfoAndCachesIt() {
		MainActivity main = home();
		assertEquals("张明", text(main, R.id.name));
		assertEquals(PHONE, text(main, R.id.number_text));
		assertEquals(PHONE, text(main, R.id.phone_number));
		assertEquals("男", text(main, R.id.gender));
		assertEquals("30-39岁", text(main, R.id.age_group));
		assertEquals("已婚", text(main, R.id.marital_status));
		assertEquals("是", text(main, R.id.make_friends));
		assertEquals("否", text(main, R.id.job_wanted));
		assertEquals("欢迎交流", text(main, R.id.remarks));
		String[] names = { "星辰科技", "蓝海网络", "远航软件", "青禾咨询", "云帆数据" };
		for (int i = 0; i < 5; i++) {
			assertEquals(View.VISIBLE, ep(main, i).getVisibility());
			assertEquals(names[i], ep(main, i).title.getText().toString());
			// Every row is checked except index 3; the failure message names the row, ep_1 to
			// ep_5.
			assertEquals("ep_" + (i + 1), i != 3, ep(main, i).checkBox.isChecked());
		}
		assertEquals("张明", cached().getName());
		// All five evaluations went into the cache, not just onto the screen.
		assertEquals(5, cached().getEnterpriseEvaluationList().size());
	}

	@Test
	public void withoutAPhotoTheHomePageShowsThePlaceholderToTap() {
		submitLogin("13700137000", "112233"); // 王强, who has no photo
		Intent intent = waitForStarted();
		MainActivity main;
		synchronized (ChicardServer.class) { // holds the server: my profile arrives after the page's first layout
			main = start(MainActivity.class, intent);
		}
		home(main);
		// sameAs compares the pixels of both bitmaps, so the placeholder must be drawn unscaled
		// from the same resource.
		Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.personal_photo)).getDrawable()).getBitmap();
		Bitmap placeholder = ((BitmapDrawable) main.getDrawable(R.drawable.person_upload)).getBitmap();
		assertTrue(shown != null && shown.sameAs(placeholder));
	}

	@Test
	public void evaluationsTheServerNoLongerHasLeaveTheHomePage() {
		submitLogin("13900139000", "654321"); // 李娜, who has no enterprise evaluations
		Intent intent = waitForStarted();
		home(start(MainActivity.class, intent));
		// cached at an earlier visit, when the server still held two for her
		BasePageResDto<PersonalUserInfoDto> earlier = CacheManager.getPersonalUserInfoDto(RuntimeEnvironment.getApplication());
		// Two evaluations with ids 7 and 8 are written into the cache to stand for what an earlier
		// visit stored.
		earlier.getResult().get(0).setEnterpriseEvaluationList(JSON.parseArray(
				"[{\"id\":7,\"name\":\"星辰科技\"},{\"id\":8,\"name\":\"蓝海网络\"}]", EnterpriseEvaluation.class));
		CacheManager.setPersonalUserInfoDto(RuntimeEnvironment.getApplication(), earlier);
		MainActivity main;
		synchronized (ChicardServer.class) { // holds the server: the cached page shows first
			main = start(MainActivity.class, intent);
			// Inside the lock no server answer can arrive, so the row comes from the cache.
			assertEquals(View.VISIBLE, ep(main, 1).getVisibility());
		}
		// Once the server's empty list arrives, both cached rows are hidden with GONE.
		waitFor(() -> ep(main, 0).getVisibility() == View.GONE && ep(main, 1).getVisibility() == View.GONE);
	}

	@Test
	public void hideAnEvaluationAndOpenItsDetail() {
		MainActivity main = home();
		// Tapping the checkbox unchecks it, which asks the server to hide the evaluation; the
		// cache then records isHide as 1.
		assertTrue(ep(main, 1).checkBox.performClick());
		waitForToast("修改成功");
		assertFalse(ep(main, 1).checkBox.isChecked());
		assertEquals(Byte.valueOf((byte) 1), cached().getEnterpriseEvaluationList().get(1).getIsHide());

		// A fresh page filled only from the server shows row 1 still hidden and row 0 still shown.
		MainActivity again = freshHome();
		assertFalse(ep(again, 1).checkBox.isChecked());
		assertTrue(ep(again, 0).checkBox.isChecked());

		assertTrue(ep(again, 1).performClick());
		Intent intent = waitForStarted();
		// The detail screen is told the row's index, 1, rather than an evaluation id.
		assertEquals(1, intent.getIntExtra("index", -1));
		EnterpriseDetailActivity detail = start(EnterpriseDetailActivity.class, intent);
		assertEquals("企业评价", text(detail, R.id.tv_public_title_center));
		assertEquals("蓝海网络", text(detail, R.id.name_text));
		assertEquals("实习生", text(detail, R.id.position_text));
		assertEquals("电子商务平台", text(detail, R.id.introduce_text));
		assertEquals("学习能力强", text(detail, R.id.evaluation_text));
	}

	@Test
	public void myQrCodeDecodesToMyCardUrl() throws Exception {
		MainActivity main = home();
		click(main, R.id.qrcode);
		QrCodeShowActivity show = start(QrCodeShowActivity.class, waitForStarted());
		assertEquals("张明", text(show, R.id.tv_public_title_center));
		ImageView image = (ImageView) show.findViewById(R.id.qrcodeshow_imageView);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// getPixels fills one ARGB int per pixel, row by row, which is the layout
		// RGBLuminanceSource reads.
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		String decoded = new QRCodeReader()
				.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		// The code must encode exactly the cached profile's qrcodeContent.
		assertEquals(cached().getQrcodeContent(), decoded);
		assertTrue(decoded, decoded.endsWith("/card?id=1&type=1"));
	}

	@Test
	public void previewMyCardAndShareIt() {
		MainActivity main = home();
		String url = cached().getQrcodeContent();
		click(main, R.id.preview);
		Intent intent = waitForStarted();
		assertEquals(url, intent.getStringExtra("url"));
		ViewOtherPersonalInfoActivity card = start(ViewOtherPersonalInfoActivity.class, intent);
		String token = ((ChicardApplication) card.getApplication()).getToken();
		WebView web = (WebView) card.findViewById(R.id.other_personal_info_url);
		// The WebView loads the card URL with the application's token appended as "&token=", since
		// the URL already has a query string.
		assertEquals(url + "&token=" + token, shadowOf(web).getLastLoadedUrl());

		click(card, R.id.tv_public_title_share);
		Intent chooser = waitForStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("张明的智名片分享:" + url, send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
