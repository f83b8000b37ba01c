/*
 * Independent static helpers: a device identifier, QR code Bitmaps with an optional centered logo,
 * an emoji check on text, and the app's versionCode. qrEncode picks level H error correction, so a
 * code passed through addLogo, which covers its center, stays readable.
 */
package com.zk.chicard.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 公用工具
 */
public class PublicTools {

	/**
	 * 设备号：能取到时用 IMEI，否则用 ANDROID_ID
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// There may be no TelephonyManager, or the call may need a permission; either failure
			// lands in the catch and leaves deviceId null for the fallback below.
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
			// 无权限或无电话功能
		}
		if (deviceId == null || deviceId.length() == 0) {
			try {
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				// 取不到时为 null
			}
		}
		return deviceId;
	}

	/**
	 * 生成二维码图片（黑码白底，最高纠错级别，中间盖上 logo 仍可识别），失败返回 null
	 */
	public static Bitmap qrEncode(String content, int width, int height) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		BitMatrix matrix;
		try {
			// QRCodeWriter can return a matrix larger than asked when the code needs more room, so
			// the loop below uses the matrix's own width and height.
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			return null;
		}
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Row-major fill: pixel (x, y) sits at y * w + x, the layout setPixels reads with
				// stride w.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 在二维码中间画上 logo（宽约为二维码的五分之一）
	 */
	public static Bitmap addLogo(Bitmap qr, Bitmap logo) {
		if (qr == null || logo == null) {
			return qr;
		}
		int w = qr.getWidth();
		int h = qr.getHeight();
		int logoW = w / 5;
		// Keeps the logo's aspect ratio. Example: a 500×500 code gives logoW 100; a 200×100 logo
		// gets logoH 50 and is drawn at left 200, top 225.
		int logoH = logoW * logo.getHeight() / logo.getWidth();
		// Drawing goes onto a mutable copy, so the qr Bitmap passed in is left unchanged.
		Bitmap bitmap = qr.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);
		int left = (w - logoW) / 2;
		int top = (h - logoH) / 2;
		canvas.drawBitmap(logo, null, new Rect(left, top, left + logoW, top + logoH), null);
		return bitmap;
	}

	/**
	 * 是否含表情符号（BMP 以外的字符，或 U+2300–U+23FF、U+2600–U+27BF、U+2B00–U+2BFF 的符号）
	 */
	public static boolean containsEmoji(String text) {
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			if (cp > 0xFFFF || (cp >= 0x2300 && cp <= 0x23FF) || (cp >= 0x2600 && cp <= 0x27BF)
					|| (cp >= 0x2B00 && cp <= 0x2BFF)) {
				return true;
			}
			// Steps over both chars of a surrogate pair, so the low half is never read as a code
			// point of its own; e.g. U+1F600 is read once and exceeds 0xFFFF.
			i += Character.charCount(cp);
		}
		return false;
	}

	/**
	 * 当前应用的 versionCode，取不到时返回 -1
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
