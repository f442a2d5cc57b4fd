/*
 * Stand-in for com.just.agentweb.AbsAgentWebSettings (AgentWeb, not served here): keeps the WebView's
 * WebSettings and applies the defaults an H5 page needs (JavaScript, DOM storage, UTF-8); subclasses add
 * theirs after calling super.toSetting.
 */
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public abstract class AbsAgentWebSettings implements IAgentWebSettings {

    private WebSettings webSettings;

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        // AgentWeb itself also sets caching and zoom; only these five here.
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        return this;
    }

    @Override
    public WebSettings getWebSettings() {
        return webSettings;
    }

    /** Called once the AgentWeb is built, with it. */
    protected abstract void bindAgentWebSupport(AgentWeb agentWeb);
}
