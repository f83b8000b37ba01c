/*
 * Builds the main screen as a TabHost with one tab for each TabEnum value, each tab showing an
 * inflated icon-and-text layout. Selecting a tab, through the host or by clicking its icon or
 * text, runs onTabChanged. That recolours the tab views and replaces the content of realtabcontent
 * with a new fragment for that tab. Tab views are stored on the enum constants, where setFocus
 * reads them and onDestroy clears them.
 */
package com.zk.chicard.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zk.chicard.R;
import com.zk.chicard.enums.TabEnum;
import com.zk.chicard.fragment.ActivityFragment;
import com.zk.chicard.fragment.IndexFragment;
import com.zk.chicard.fragment.SettingsFragment;
import com.zk.chicard.widget.CommonTabContent;

/**
 * 主界面Activity
 */
@SuppressLint("InflateParams")
public class MainActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
    private TabHost mTabHost;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        initView();
    }

    @Override
    public void onTabChanged(String tabId) {
        // A new fragment instance is created on every switch, so fragment state is not kept
        // between tabs.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        setFocus(tabId);
        // A tag that matches no known tab commits an empty transaction and leaves the current
        // fragment in place.
        if (tabId.equals(TabEnum.INDEX.tag)) {
            ft.replace(R.id.realtabcontent, new IndexFragment());
        } else if (tabId.equals(TabEnum.ACTIVITY.tag)) {
            ft.replace(R.id.realtabcontent, new ActivityFragment());
        } else if (tabId.equals(TabEnum.SETTING.tag)) {
            ft.replace(R.id.realtabcontent, new SettingsFragment());
        }
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The enum outlives this screen: it lets go of the tab views this screen made.
        for (TabEnum val : TabEnum.values()) {
            if (val.view != null && val.view.getContext() == this) {
                val.view = null;
            }
        }
    }

    /**
     * 当切换Tab页面时设置相应的Tab颜色
     */
    private void setFocus(String tabId) {
        // Unselected tabs are shown in dark grey and the selected one in blue.
        int color = Color.rgb(71, 71, 71);
        int colorCur = Color.rgb(1, 114, 180);
        for (TabEnum val : TabEnum.values()) {
            // Skips constants whose view has been cleared or not yet set.
            if (val.view == null)
                continue;
            val.view.setBackgroundColor(val.tag.equals(tabId) ? colorCur : color);
        }
    }

    private void initView() {
        // 初始化 Tab
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup must run before tabs are added when the TabHost is looked up by id.
        mTabHost.setup();
        // The listener is set before any tab is added, so the initial tab selection can already
        // load a fragment.
        mTabHost.setOnTabChangedListener(this);
        for (final TabEnum val : TabEnum.values()) {
            TabHost.TabSpec tmpTabSpec = mTabHost.newTabSpec(val.tag);// 创建标签
            LinearLayout mainTab = (LinearLayout) getLayoutInflater().inflate(R.layout.main_tab, null);
            ImageButton icon = (ImageButton) mainTab.findViewById(R.id.main_tab_icon);// 图片
            // Clicks on the icon and on the text are forwarded to the host, because these child
            // views take the touch themselves.
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTabHost.setCurrentTabByTag(val.tag);
                }
            });
            TextView text = (TextView) mainTab.findViewById(R.id.main_tab_text);// 文字
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTabHost.setCurrentTabByTag(val.tag);
                }
            });
            icon.setBackgroundResource(val.icon);
            text.setText(val.text);
            tmpTabSpec.setIndicator(mainTab);
            tmpTabSpec.setContent(new CommonTabContent(this));
            // Stored on the enum constant so that setFocus can recolour it and onDestroy can
            // release it.
            val.view = mainTab;
            mTabHost.addTab(tmpTabSpec);
        }
        // Marks the INDEX tab after all tab views exist; setFocus calls made while tabs were being
        // added saw only the tabs added so far.
        setFocus(TabEnum.INDEX.tag);
    }
}
