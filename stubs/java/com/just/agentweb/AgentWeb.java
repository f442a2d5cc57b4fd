/*
 * Stand-in for com.just.agentweb.AgentWeb (not served here): puts a WebView (the one given, or a new one)
 * with a thin progress indicator into the given parent, applies the settings and clients given, loads URLs
 * or HTML, shows the given error layout when the main frame fails, and goes back in the page history.
 */
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * AgentBuilder gathers the options, and createAgentWeb does all the setup in this constructor. It
 * puts the WebView and an optional 2dp progress bar in a FrameLayout and, under STRICT_CHECK,
 * removes the old bridges. It applies the settings, and gives both clients a reference back to
 * this object so that progress and main-frame errors reach showProgress and showErrorView. Last it
 * adds the container to the parent, so setAgentWebParent must be called before createAgentWeb, or
 * b.parent is null.
 */
public class AgentWeb {

    public enum SecurityType {
        DEFAULT_CHECK,
        /** also removes the JavaScript bridges that old system WebViews add by themselves */
        STRICT_CHECK
    }

    private final Activity activity;
    private final FrameLayout container;
    private final WebView webView;
    private final ProgressBar indicator;
    private final IAgentWebSettings settings;
    private final int errorLayoutRes;
    private final int errorClickViewId;
    private final DefaultWebClient.OpenOtherPageWays openOtherPageWays;
    private final boolean interceptUnknownUrl;
    private final UrlLoader urlLoader = new UrlLoader();
    private View errorView;

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    private AgentWeb(AgentBuilder b) {
        activity = b.activity;
        errorLayoutRes = b.errorLayoutRes;
        errorClickViewId = b.errorClickViewId;
        openOtherPageWays = b.openOtherPageWays;
        interceptUnknownUrl = b.interceptUnknownUrl;

        container = new FrameLayout(activity);
        webView = b.webView != null ? b.webView : new WebView(activity);
        container.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        if (b.indicatorColor != null) {
            indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            indicator.setIndeterminate(false);
            indicator.setMax(100);
            indicator.setProgressDrawable(new ClipDrawable(new ColorDrawable(b.indicatorColor), Gravity.START, ClipDrawable.HORIZONTAL));
            indicator.setVisibility(View.GONE);
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, activity.getResources().getDisplayMetrics());
            container.addView(indicator, new FrameLayout.LayoutParams(-1, Math.max(height, 1), Gravity.TOP));
        } else {
            indicator = null;
        }

        if (b.securityType == SecurityType.STRICT_CHECK) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        settings = b.settings != null ? b.settings : new AbsAgentWebSettings() {
            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
            }
        };
        settings.toSetting(webView);
        if (settings instanceof AbsAgentWebSettings) {
            ((AbsAgentWebSettings) settings).bindAgentWebSupport(this);
        }

        WebChromeClient chromeClient = b.webChromeClient != null ? b.webChromeClient : new WebChromeClient();
        chromeClient.agentWeb = this;
        webView.setWebChromeClient(chromeClient);
        WebViewClient viewClient = b.webViewClient != null ? b.webViewClient : new WebViewClient();
        viewClient.agentWeb = this;
        webView.setWebViewClient(viewClient);

        if (b.parentLayoutParams != null) {
            b.parent.addView(container, b.parentLayoutParams);
        } else {
            b.parent.addView(container);
        }
    }

    public UrlLoader getUrlLoader() {
        return urlLoader;
    }

    public IAgentWebSettings getAgentWebSettings() {
        return settings;
    }

    /** Goes one page back in the WebView history; false when there is no earlier page. */
    public boolean back() {
        if (webView.canGoBack()) {
            hideErrorView();
            webView.goBack();
            return true;
        }
        return false;
    }

    void showProgress(int progress) {
        if (indicator != null) {
            indicator.setProgress(progress);
            indicator.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
        }
    }

    void showErrorView() {
        if (errorLayoutRes == 0) {
            return;
        }
        if (errorView == null) {
            errorView = LayoutInflater.from(activity).inflate(errorLayoutRes, container, false);
            errorView.setClickable(true);
            View reload = errorClickViewId == -1 ? errorView : errorView.findViewById(errorClickViewId);
            if (reload != null) {
                reload.setOnClickListener(v -> {
                    hideErrorView();
                    webView.reload();
                });
            }
            container.addView(errorView, new FrameLayout.LayoutParams(-1, -1));
        }
        errorView.setVisibility(View.VISIBLE);
        errorView.bringToFront();
    }

    private void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /** Links to other apps: true when the WebView must not load the url itself. */
    boolean handleOtherScheme(String url) {
        if (url == null) {
            return false;
        }
        final Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        switch (scheme) {
            case "":
            case "http":
            case "https":
            case "file":
            case "about":
            case "data":
            case "javascript":
            case "blob":
                return false;
            default:
                break;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            // 没有应用能打开：拦截则不交给WebView加载
            return interceptUnknownUrl;
        }
        switch (openOtherPageWays) {
            case DERECT:
                startOther(intent);
                break;
            case ASK:
                new AlertDialog.Builder(activity)
                        .setMessage("是否允许打开其他应用？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("打开", (dialog, which) -> startOther(intent))
                        .show();
                break;
            default:
                break;
        }
        return true;
    }

    private void startOther(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public class UrlLoader {

        public void loadUrl(String url) {
            hideErrorView();
            webView.loadUrl(url);
        }

        /** The data is plain text (not base64) in the given encoding. */
        public void loadData(String data, String mimeType, String encoding) {
            hideErrorView();
            webView.loadDataWithBaseURL(null, data, mimeType, encoding, null);
        }
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams parentLayoutParams;
        private Integer indicatorColor;
        private WebChromeClient webChromeClient;
        private WebViewClient webViewClient;
        private WebView webView;
        private IAgentWebSettings settings;
        private int errorLayoutRes;
        private int errorClickViewId = -1;
        private SecurityType securityType = SecurityType.DEFAULT_CHECK;
        private DefaultWebClient.OpenOtherPageWays openOtherPageWays = DefaultWebClient.OpenOtherPageWays.ASK;
        private boolean interceptUnknownUrl;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.parentLayoutParams = layoutParams;
            return this;
        }

        /** A progress line of this colour across the top while a page loads. */
        public AgentBuilder useDefaultIndicator(int color) {
            this.indicatorColor = color;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public AgentBuilder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        /** Layout shown over the page when it fails to load; a tap on clickViewId (-1: anywhere) reloads. */
        public AgentBuilder setMainFrameErrorView(int layoutRes, int clickViewId) {
            this.errorLayoutRes = layoutRes;
            this.errorClickViewId = clickViewId;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType securityType) {
            this.securityType = securityType;
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            this.openOtherPageWays = ways;
            return this;
        }

        /** Links to schemes no app can open are not handed to the WebView. */
        public AgentBuilder interceptUnkownUrl() {
            this.interceptUnknownUrl = true;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /**
         * The AgentWeb constructor has already done all the setup, so ready here only returns
         * this. In the AgentWeb library, ready is the call that applies the settings and clients.
         */
        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb get() {
            return agentWeb;
        }
    }
}
