/*
 * Shows the app's web content in one JavaScript-enabled WebView built in code. Until the view
 * exists, openUrl only remembers the latest URL. onCreateView then loads that URL instead of the
 * saved Host and clears it, so a push or ad link that arrives before the view is created replaces
 * the home page once.
 */
package com.tordarex.muyi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordarex.muyi.util.SharedPreferencesUtils;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 主页面：用WebView展示服务端返回的Host
 */
public class MainFragment extends SupportFragment {
    private WebView webView;
    // 页面创建前要打开的链接
    private String pendingUrl;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pendingUrl != null ? pendingUrl : SharedPreferencesUtils.getString("Host", ""));
        pendingUrl = null;
        return webView;
    }

    public void openUrl(String url) {
        if (webView == null) {
            pendingUrl = url;
        } else {
            webView.loadUrl(url);
        }
    }
}
