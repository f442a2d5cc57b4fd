/*
 * Stand-in for com.just.agentweb.WebViewClient (AgentWeb, not served here): an android.webkit
 * WebViewClient that shows the AgentWeb error page when the main frame fails to load, and hands links to
 * other apps (non-web schemes) to an Intent as the AgentWeb's OpenOtherPageWays says.
 */
package com.just.agentweb;

import android.annotation.TargetApi;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {

    AgentWeb agentWeb;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return agentWeb != null && agentWeb.handleOtherScheme(url);
    }

    @TargetApi(24)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    /**
     * Main-frame errors only: from API 23 the framework's onReceivedError(view, request, error) calls
     * this one for the main frame alone.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (agentWeb != null) {
            agentWeb.showErrorView();
        }
    }
}
