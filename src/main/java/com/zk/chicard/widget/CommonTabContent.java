/*
 * Returns a new empty View for each tab tag, so the TabHost contributes only its tab bar.
 */
package com.zk.chicard.widget;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * 主界面标签页的内容：空视图，页面由 Fragment 放进 realtabcontent
 */
public class CommonTabContent implements TabHost.TabContentFactory {

	private Context context;

	public CommonTabContent(Context context) {
		this.context = context;
	}

	@Override
	public View createTabContent(String tag) {
		return new View(context);
	}
}
