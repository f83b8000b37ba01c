/*
 * Popup menu with two rows, scan and enter-number; the caller sets click listeners on the public
 * layouts and opens it with showPopupWindow. It is focusable with a transparent background, so a
 * touch outside dismisses it.
 */
package com.zk.chicard.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zk.chicard.R;

/**
 * 活动页右上角的弹出菜单：扫一扫、输入活动号
 */
public class AddPopWindow extends PopupWindow {

	public LinearLayout scanLayout;
	public LinearLayout inputNumberLayout;

	public AddPopWindow(Activity context) {
		super(LayoutInflater.from(context).inflate(R.layout.pupup_join_act, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		scanLayout = (LinearLayout) getContentView().findViewById(R.id.scan_layout);
		inputNumberLayout = (LinearLayout) getContentView().findViewById(R.id.input_number_layout);
		// 有背景时点击外部才会关闭
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	/**
	 * 在 anchor 下方弹出，已显示时关闭
	 */
	public void showPopupWindow(View anchor) {
		// Calling it again while the menu is open closes it, so one button can toggle the menu.
		if (isShowing()) {
			dismiss();
		} else {
			showAsDropDown(anchor);
		}
	}
}
