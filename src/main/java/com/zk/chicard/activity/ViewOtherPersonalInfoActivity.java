/*
 * Shows another user's card page in a WebView with JavaScript on, loading the "url" intent extra
 * with the login token added, and lets the user share that address or step back through the page
 * history. onCreate runs initViews, initData and initListeners in that order: initData writes to
 * the views that initViews looks up, and the listeners are attached last. The title back button,
 * the hardware back key and links inside the page all share the WebView's history, so back moves
 * through it first and closes the activity only when no history is left.
 */
package com.zk.chicard.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zk.chicard.R;
import com.zk.chicard.adapter.AndroidShareAdapter;
import com.zk.chicard.constant.ChicardApplication;

/**
 * 查看他人智名片简介
 */
@SuppressLint("SetJavaScriptEnabled")
public class ViewOtherPersonalInfoActivity extends Activity implements View.OnClickListener {

    private WebView webView;
    public ImageView back;
    public TextView title;
    public TextView share;
    private ChicardApplication chicardApplication;
    private String url;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_other_personal_info);

        initViews();
        // Must follow initViews, because it calls title.setText and configures webView, and both
        // fields are null until findViewById has filled them.
        initData();
        initListeners();
    }

    protected void initViews() {
        webView = (WebView) findViewById(R.id.other_personal_info_url);
        back = (ImageView) findViewById(R.id.iv_public_title_back);
        title = (TextView) findViewById(R.id.tv_public_title_center);
        share = (TextView) findViewById(R.id.tv_public_title_share);
    }

    protected void initData() {
        title.setText("查看智名片");
        chicardApplication = (ChicardApplication) getApplication();
        url = getIntent().getStringExtra("url");
        name = getIntent().getStringExtra("name");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same WebView keeps navigation inside the activity, so
                // it adds to the history that back later walks. Returning true marks the URL as
                // handled.
                view.loadUrl(url);
                return true;
            }
        });
        if (url != null) {
            // The token is joined with "&", so the extra is expected to already carry a query
            // string, e.g. "...?id=5" becomes "...?id=5&token=<token>". With no url extra, nothing
            // is loaded.
            webView.loadUrl(url + "&token="
                    + chicardApplication.getLoginResDto().getResult().getToken());
        }
    }

    protected void initListeners() {
        back.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
        
        if (v == share) {
            String content = null;
            if (name != null) {
                // Shares the field url, which never holds the appended token. If the extra was
                // missing, the text ends with "null".
                content = name + "的智名片分享:" + this.url;
            } else {
                content = "智名片分享" + this.url;
            }
            AndroidShareAdapter as = new AndroidShareAdapter(this, content, "");
            as.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only while there is page history to go back to. Otherwise the
        // default handling runs and closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
