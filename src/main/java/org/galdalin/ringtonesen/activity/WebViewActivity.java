/*
 * Shows a web page in an in-app WebView below a navigation bar, taking both the title and the page
 * address from the launching intent's extras ActivityTitle and WebViewUrl.
 */
package org.galdalin.ringtonesen.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import org.galdalin.ringtonesen.R;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    TextView       titleTextView;
    ImageButton    fullPlayerButton;
    WebView        webView;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        titleTextView = (TextView)findViewById(R.id.nav_title);
        titleTextView.setText(getIntent().getStringExtra("ActivityTitle"));

        fullPlayerButton = (ImageButton) findViewById(R.id.nav_fullplayer);
        fullPlayerButton.setOnClickListener(this);
        findViewById(R.id.nav_back).setOnClickListener(this);

        // 初始化 webView
        webView = (WebView)findViewById(R.id.activity_webview_webview);
        // The default clients keep page navigation inside this WebView, and JavaScript is enabled
        // for the pages it loads.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page loads in onResume, so it is loaded again each time the screen returns to the
        // foreground, not only once.
        webView.loadUrl(getIntent().getStringExtra("WebViewUrl"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page and its engine end with the screen.
        webView.destroy();
    }

    // 实现 nav 点击事件
    @Override
    public void onClick( View view ) {
        int id = view.getId();

        // Back finishes the screen and the full player button opens the player screen, both
        // through inherited helpers; other ids do nothing.
        switch( id ) {
            case R.id.nav_back:
                finishActivity();
                break;
            case R.id.nav_fullplayer :
                toFullPlayActivity();
                break;

            default:
                break;
        }
    }
}
