/*
 * Keeps one process-wide camera session: init and get supply a singleton tied to a Context,
 * openDriver opens the camera and records its preview size, and startPreview and stopPreview
 * switch the preview on and off. Callers ask for one frame or one focus pass at a time. The camera
 * then calls the internal callbacks, which forward a message to the handler saved by that request
 * and then drop it. The framing square is computed lazily from the screen size and mapped into
 * preview coordinates, and it is used to crop each frame into a luminance source for decoding.
 * closeDriver clears the cached rects, so they are worked out again on the next open.
 */
package com.zk.Zxing.Demo.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 相机管理: 打开/关闭相机, 预览, 取帧, 对焦, 扫描框
 *
 */
public final class CameraManager {

	/**
	 * Set by init; get returns null until init has been called.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	/**
	 * Non-null only between openDriver and closeDriver; most methods do nothing while it is null.
	 */
	private Camera camera;
	/**
	 * Read once when the camera is opened, then used both as arg1/arg2 of frame messages and to
	 * place the crop.
	 */
	private int previewWidth;
	private int previewHeight;
	private Rect framingRect;
	private Rect framingRectInPreview;
	/**
	 * Prevents a double start or stop, and blocks frame and focus requests while the preview is
	 * off.
	 */
	private boolean previewing;

	/**
	 * Target of the next single frame; null means no frame is wanted.
	 */
	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	/**
	 * Sends one frame (data, preview width and height as arg1/arg2) to the handler of the last
	 * request, then forgets it, so each request gets one frame.
	 */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (previewHandler != null) {
				previewHandler.obtainMessage(previewMessage, previewWidth,
						previewHeight, data).sendToTarget();
				previewHandler = null;
			}
		}
	};

	/**
	 * Forwards the focus result once as the message object, a boxed Boolean, to the last
	 * requester, then forgets the handler.
	 */
	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			if (autoFocusHandler != null) {
				autoFocusHandler.obtainMessage(autoFocusMessage, success)
						.sendToTarget();
				autoFocusHandler = null;
			}
		}
	};

	/**
	 * A new context (a new application, as in each test) gets a new manager.
	 */
	public static void init(Context context) {
		if (cameraManager == null || cameraManager.context != context) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * 打开相机并设置预览界面; 已打开时沿用同一个相机
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("无法打开相机");
			}
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
		}
		// Runs on every call, so a new surface is attached to a camera that is already open.
		camera.setPreviewDisplay(holder);
	}

	public void closeDriver() {
		if (camera != null) {
			// Stops the preview first, so pending frame and focus targets are dropped before the
			// camera is released.
			stopPreview();
			camera.release();
			camera = null;
			// Cleared so both rects are worked out again from the next camera's preview size.
			framingRect = null;
			framingRectInPreview = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			// Clearing the targets means a callback that arrives after the stop sends nothing.
			previewHandler = null;
			autoFocusHandler = null;
			previewing = false;
		}
	}

	/**
	 * 请求一帧预览数据, 作为 message 发给 handler
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			// One-shot: the camera calls back once, so every decode attempt must request a new
			// frame.
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * 请求对焦, 对焦完成后把 message 发给 handler
	 */
	public void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusHandler = handler;
			autoFocusMessage = message;
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				// 部分设备不支持对焦
			}
		}
	}

	/**
	 * 扫描框: 屏幕居中的正方形, 边长为屏幕短边的 5/8; 相机未打开时为 null
	 */
	public Rect getFramingRect() {
		if (framingRect == null && camera != null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;
			// Example: a 1080x1920 screen gives side 1080*5/8 = 675, left (1080-675)/2 = 202 and
			// top (1920-675)/2 = 622.
			int side = Math.min(width, height) * 5 / 8;
			int left = (width - side) / 2;
			int top = (height - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * The framing square in preview-frame coordinates: scaled by the ratio of the smaller sides
	 * (preview to screen) and centred in the frame, as the camera image may be turned against
	 * the screen.
	 */
	public Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect rect = getFramingRect();
			if (rect == null) {
				return null;
			}
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Multiplies before dividing to keep precision. With a 1920x1080 preview and the
			// 1080x1920 screen above: side = 675*1080/1080 = 675, left = (1920-675)/2 = 622, top =
			// 202.
			int side = rect.width() * Math.min(previewWidth, previewHeight)
					/ Math.min(metrics.widthPixels, metrics.heightPixels);
			int left = (previewWidth - side) / 2;
			int top = (previewHeight - side) / 2;
			framingRectInPreview = new Rect(left, top, left + side, top + side);
		}
		return framingRectInPreview;
	}

	/**
	 * 取预览帧中扫描框内的亮度数据
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data,
			int width, int height) {
		// width and height are the frame's dimensions as carried in the frame message.
		Rect rect = getFramingRectInPreview();
		return new PlanarYUVLuminanceSource(data, width, height, rect.left,
				rect.top, rect.width(), rect.height(), false);
	}
}
