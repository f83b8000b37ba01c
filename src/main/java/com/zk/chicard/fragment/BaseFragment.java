/*
 * Base for the tab fragments: subclasses supply the three init steps and call initBase to set the
 * text of the title bar in their layout.
 */
package com.zk.chicard.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.zk.chicard.R;

public abstract class BaseFragment extends Fragment {
	
	public TextView title;

	/**
	 * 初始化view
	 */
	protected abstract void initViews(View view);

	/**
	 * 初始化变量
	 */
	protected abstract void initData();

	/**
	 * 初始化监听事件
	 */
	protected abstract void initListeners();
	
	public void initBase(View view, String titleString) {
		title = (TextView) view.findViewById(R.id.tv_public_title_center);
		title.setText(titleString);
	}

}
