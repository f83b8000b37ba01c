/*
 * Draws the scan overlay over the camera preview using the framing rect from CameraManager: a
 * translucent mask over everything outside the rect and a solid border along the inside of its
 * edges. Nothing is drawn while the rect is null, and drawViewfinder only requests a redraw.
 */
package com.zk.Zxing.Demo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zk.Zxing.Demo.camera.CameraManager;

/**
 * 扫描框: 框外半透明遮罩, 框的边线
 *
 */
public final class ViewfinderView extends View {

	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xFF00FF00;
	private static final int FRAME_WIDTH = 2;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = CameraManager.get().getFramingRect();
		if (frame == null) {
			return;
		}
		// Uses the canvas size so the mask reaches the view's edges.
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// 框外遮罩
		paint.setColor(MASK_COLOR);
		// Four bands that do not overlap: top and bottom span the full width, while left and right
		// fill only the rows between frame.top and frame.bottom, so no area is darkened twice.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// 框的边线
		paint.setColor(FRAME_COLOR);
		// Each border strip is FRAME_WIDTH pixels thick and lies inside the frame, so it never
		// covers the mask.
		canvas.drawRect(frame.left, frame.top, frame.right, frame.top + FRAME_WIDTH, paint);
		canvas.drawRect(frame.left, frame.bottom - FRAME_WIDTH, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + FRAME_WIDTH, frame.bottom, paint);
		canvas.drawRect(frame.right - FRAME_WIDTH, frame.top, frame.right, frame.bottom, paint);
	}

	public void drawViewfinder() {
		// invalidate only schedules onDraw, which reads the framing rect again.
		invalidate();
	}
}
