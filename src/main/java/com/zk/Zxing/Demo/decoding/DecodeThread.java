/*
 * Creates a looper thread for decoding and builds the decode hints: the given formats, or QR_CODE
 * alone when none are given, plus an optional character set. The DecodeHandler is created on this
 * thread inside run. A latch makes getHandler block until that handler exists, so callers on other
 * threads wait for it.
 */
package com.zk.Zxing.Demo.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程, 有自己的 Looper 和 DecodeHandler
 *
 */
final class DecodeThread extends Thread {

	private final Handler resultHandler;
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(
			DecodeHintType.class);
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(Handler resultHandler, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		this.resultHandler = resultHandler;
		// Null or empty formats fall back to a new list holding only QR_CODE; a non-empty caller
		// list is used as it is.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
	}

	/**
	 * 等到解码线程的 Handler 建好再返回
	 */
	Handler getHandler() {
		try {
			// Blocks until run has counted down; if the wait is interrupted, it returns the field
			// as it stands.
			handlerInitLatch.await();
		} catch (InterruptedException e) {
			// 继续
		}
		return handler;
	}

	@Override
	public void run() {
		// Looper.prepare must run before the handler is created, so the handler binds to this
		// thread.
		Looper.prepare();
		handler = new DecodeHandler(resultHandler, hints);
		// Counts down only after the handler is assigned, so a released getHandler sees it.
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
