/*
 * Drives the scan loop on the main thread: it starts a decode thread, starts the preview, and asks
 * for a frame and a focus pass. Frames go straight from the camera to the decode thread, which
 * sends a success or failure message back here. A failure requests another frame; a success hands
 * the Result to the activity and halts the loop until restart_preview arrives. The state field
 * gates these steps so that restarts and repeated focus happen only in the right phase, and
 * quitSynchronously ends everything.
 */
package com.zk.Zxing.Demo.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zk.Zxing.Demo.camera.CameraManager;
import com.zk.chicard.R;
import com.zk.chicard.activity.QrCodeScanActivity;

import java.util.Vector;

/**
 * 扫描界面的消息处理: 预览, 取帧解码, 对焦, 结果
 *
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * PREVIEW: a frame is being decoded. SUCCESS: idle after a result, and a restart is allowed.
	 * DONE: shutting down, and nothing new is requested.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final QrCodeScanActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	public CaptureActivityHandler(QrCodeScanActivity activity,
			Vector<BarcodeFormat> decodeFormats, String characterSet) {
		// Bound to the main looper, so handleMessage and the activity calls run on the UI thread.
		super(Looper.getMainLooper());
		this.activity = activity;
		decodeThread = new DecodeThread(this, decodeFormats, characterSet);
		decodeThread.start();
		// Starting in SUCCESS lets the restartPreviewAndDecode call below pass its check.
		state = State.SUCCESS;
		// 开始预览并解码
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.auto_focus:
			// 一次对焦结束后接着对焦
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
			break;
		case R.id.restart_preview:
			restartPreviewAndDecode();
			break;
		case R.id.decode_succeeded:
			// Leaving PREVIEW stops the focus repeats until the next restart.
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj, null);
			break;
		case R.id.decode_failed:
			// 没有识别出来, 再取一帧
			state = State.PREVIEW;
			// The frame goes to the decode thread's handler, not to this one.
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(),
					R.id.decode);
			break;
		}
	}

	/**
	 * 结束解码线程并停止预览, 返回时解码线程已退出
	 */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		// The decode thread's looper stops on quit, which lets the join below return.
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// 继续退出
		}
		// Drops results the decode thread posted before it quit, so none of them reach the
		// activity afterwards.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	/**
	 * 不在预览解码中时: 请求一帧和对焦, 并重绘扫描框
	 */
	public void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(),
					R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			activity.drawViewfinder();
		}
	}
}
