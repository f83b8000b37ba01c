/*
 * Shares plain text through the system chooser: only content is kept, and show fires an
 * ACTION_SEND intent carrying it as EXTRA_TEXT.
 */
package com.zk.chicard.adapter;

import android.content.Context;
import android.content.Intent;

/**
 * 分享文字到其他应用
 */
public class AndroidShareAdapter {

	private Context context;
	private String content;

	/**
	 * @param imgUrl 图片地址，目前只分享文字，不使用
	 */
	public AndroidShareAdapter(Context context, String content, String imgUrl) {
		this.context = context;
		this.content = content;
	}

	public void show() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// The chooser makes the user pick a target app each time.
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
