/*
 * Shows the application name followed by the package version on one line. onCreate runs the
 * BaseActivity hooks in a fixed order: views are found before initData writes to them, and
 * initBase sets the title last.
 */
package com.zk.chicard.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zk.chicard.R;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseActivity {

	private TextView nameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
		initData();
		initListeners();
		super.initBase(this, "关于");
	}

	@Override
	protected void initViews() {
		nameText = (TextView) findViewById(R.id.name);
	}

	@Override
	protected void initData() {
		// Stays empty when the package lookup fails, so the text ends in " V" with nothing after
		// it.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// 取不到版本号时只显示名称
		}
		nameText.setText(getString(R.string.app_name) + " V" + versionName);
	}

	@Override
	protected void initListeners() {
	}
}
