/*
 * Shows a web page in a WebView. The url travels in the fragment's arguments, which the framework
 * keeps across re-creation, and is loaded each time the view is created.
 */
package com.valterel.homepage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valterel.R;

/**
 * The FAQ web page at the url it was created with.
 */
public class FAQFragment extends Fragment {

    private static final String EXTRA_URL = "extra_url";

    /**
     * Use this instead of the constructor: onCreateView reads the url from getArguments, which is
     * null without it.
     */
    public static FAQFragment newInstance(String url) {
        FAQFragment fragment = new FAQFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        WebView webView = (WebView) view.findViewById(R.id.fragmentFaq_webView);
        // Links open inside the page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(EXTRA_URL));
        return view;
    }
}
