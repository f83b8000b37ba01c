/*
 * Describes the three main tabs by tag, caption and icon drawable, and every field is public and
 * mutable.
 */
package com.zk.chicard.enums;

import android.widget.LinearLayout;

import com.zk.chicard.R;

public enum TabEnum {

	INDEX("1", "首页", R.drawable.main_tab_1),
	ACTIVITY("2", "活动", R.drawable.main_tab_2),
	SETTING("4", "设置", R.drawable.main_tab_4);
	
	/**
	 * The constructor does not set this field, so it stays null until code elsewhere assigns the
	 * tab's layout.
	 */
	public LinearLayout view;
	public String tag;
	public int icon;
	public String text;
	
	private TabEnum(String tag, String text, int icon) {
		this.tag = tag;
		this.icon = icon;
		this.text = text;
	}

}
