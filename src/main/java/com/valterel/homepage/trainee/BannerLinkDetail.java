/*
 * Shows a web page whose address comes from the BUNDLE_STRING_LINK intent extra. It hides the
 * loading include once the WebView reports that a page has finished.
 */
package com.valterel.homepage.trainee;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valterel.R;
import com.valterel.bases.BaseActivity;

public class BannerLinkDetail extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_banner_link_detail);
        setupBackButton();
        initWebViewDetail();
    }

    private void initWebViewDetail() {
        WebView webView = (WebView) findViewById(R.id.activityBannerLinkDetail_detailWebView);
        webView.loadUrl(getIntent().getStringExtra("BUNDLE_STRING_LINK"));
        webView.setWebViewClient(new WebViewClient() {@Override public void onPageFinished(WebView view, String url) {
            // This may run more than once, for example on redirects, but hiding a view that is
            // already hidden changes nothing.
            findViewById(R.id.activityBannerLinkDetail_loadInclude).setVisibility(View.GONE);
        }});
    }
}
