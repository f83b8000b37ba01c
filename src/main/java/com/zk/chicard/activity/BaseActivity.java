/*
 * Base for screens with the shared title bar: subclasses supply view, data and listener setup, and
 * initBase binds the back view to finish and sets the title.
 */
package com.zk.chicard.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zk.chicard.R;

public abstract class BaseActivity extends Activity {

	/**
	 * 初始化组件
	 */
	protected abstract void initViews();
	protected abstract void initData();
	protected abstract void initListeners();
	
	public ImageView back;
	public TextView title;  //标题
	
	/**
	 * Must run after setContentView, since it looks up the title-bar views in the given activity's
	 * layout.
	 */
	public void initBase(Activity activity, String titleText) {
		back = (ImageView) activity.findViewById(R.id.iv_public_title_back);
		title = (TextView) activity.findViewById(R.id.tv_public_title_center);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		title.setText(titleText);
		
	}

}
