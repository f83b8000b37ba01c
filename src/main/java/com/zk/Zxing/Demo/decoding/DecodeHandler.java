/*
 * Runs on the decode thread's looper. Each decode message carries one preview frame, which is
 * cropped to the framing rect through CameraManager, binarized, and passed to a reused
 * MultiFormatReader. Exactly one reply is posted to the result handler per frame: decode_succeeded
 * with the Result, or decode_failed. That reply lets the main thread ask for the next frame.
 */
package com.zk.Zxing.Demo.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zk.Zxing.Demo.camera.CameraManager;
import com.zk.chicard.R;

import java.util.Map;

/**
 * 在解码线程里解码预览帧, 结果发回扫描界面的 Handler
 *
 */
final class DecodeHandler extends Handler {

	private final Handler resultHandler;
	/**
	 * Reused across frames; the hints are set once in the constructor, and decodeWithState keeps
	 * them.
	 */
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();

	DecodeHandler(Handler resultHandler, Map<DecodeHintType, Object> hints) {
		this.resultHandler = resultHandler;
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.decode:
			// arg1 and arg2 are the preview width and height set by CameraManager's frame
			// callback.
			decode((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case R.id.quit:
			// Ends Looper.loop in DecodeThread.run, so the thread finishes.
			Looper.myLooper().quit();
			break;
		}
	}

	/**
	 * 解码扫描框内的图像
	 */
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
				CameraManager.get().buildLuminanceSource(data, width, height)));
		try {
			result = multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException e) {
			// 没有识别出来
		} finally {
			// Reset in finally, so state from this frame never carries into the next one, whether
			// or not decoding threw.
			multiFormatReader.reset();
		}
		if (result != null) {
			Message.obtain(resultHandler, R.id.decode_succeeded, result)
					.sendToTarget();
		} else {
			Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
		}
	}
}
