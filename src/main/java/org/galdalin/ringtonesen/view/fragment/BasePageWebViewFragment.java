/*
 * Page fragment that shows a web page in a WebView with JavaScript enabled. The URL and title come
 * from its arguments, and the URL is loaded again on every resume.
 */
package org.galdalin.ringtonesen.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import org.galdalin.ringtonesen.R;

public class BasePageWebViewFragment extends BasePageFragment {

    ImageButton fullPlayerButton;

    TextView titleTextView;

    WebView webView;
    public View contentView;

    String webUrl;

    String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the web keys after super.onCreate, which also parses a Page if one was passed; a
        // missing key leaves the field null.
        Bundle bundle = getArguments();
        webUrl = bundle.getString(WebViewURLString);
        title = bundle.getString(WebViewTitleString);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so later onCreateView calls return the same WebView
        // with its state.
        if(contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_webview, container, false);
            webView = (WebView) contentView.findViewById(R.id.activity_webview_webview);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient());
            /**设置允许js代码**/
            webView.getSettings().setJavaScriptEnabled(true);
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWebView();
    }

    public void refreshWebView(){
        // A null URL leaves the WebView untouched. Because onResume calls this, a page already
        // shown is reloaded each time.
        if(webUrl != null){
            webView.loadUrl(webUrl);
        }
    }
}
