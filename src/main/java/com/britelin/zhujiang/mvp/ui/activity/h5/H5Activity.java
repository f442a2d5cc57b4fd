/*
 * Shows web content in an AgentWeb-hosted web view under a custom toolbar, driven by an H5Bean
 * passed through the launching Intent. launch packs the bean into the extras. onCreate reads it
 * back through loadBundle, which fills in defaults, before it inflates views, so the web clients
 * below can rely on h5Bean and tv_toolbar_title. initAgentWeb then builds the web view from the
 * chrome client, web view client and settings fields, and onCreate loads either a URL or an inline
 * HTML string depending on the bean's type. The back key and the toolbar arrow both step back
 * through page history and close the screen once none is left.
 */
package com.britelin.zhujiang.mvp.ui.activity.h5;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.H5Bean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.widget.OnScrollWebView;
import com.britelin.zhujiang.utils.MyLog;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class H5Activity extends BaseActivity {

    /**
     * Extras key shared by launch and loadBundle; both sides must use the same string.
     */
    private static final String BUNDLE_KEY_DATA = "data";

    /**
     * Set by loadBundle before any view or web client reads it; it stays null only when the screen
     * is already finishing.
     */
    private H5Bean h5Bean;

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private FrameLayout fl_root;

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        // When the bean asks to follow the page, each title the page reports replaces the toolbar
        // text; otherwise the custom title set in onCreate stays.
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (h5Bean.isTitleFollowWebPage()) {
                tv_toolbar_title.setText(title);
            }
        }
    };
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load rather than proceeding with it.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= 21) {
                String url = request.getUrl().toString();
                //调用系统打开pdf格式文件
                if (url.endsWith("PDF") || url.endsWith("pdf")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(request.getUrl());
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            MyLog.i("Info", "BaseWebActivity onPageStarted");
        }
    };
    private AgentWeb mAgentWeb;
    /**
     * Settings applied when AgentWeb is built: network images load, file URLs can be opened,
     * scripts in file URLs reach neither other files nor other origins, HTTP content on HTTPS
     * pages follows compatibility mode, and DOM storage is on.
     */
    public AbsAgentWebSettings customSettings = new AbsAgentWebSettings() {
        @Override
        public IAgentWebSettings toSetting(WebView webView) {
            // The base call applies AgentWeb's defaults first, so the lines after it override
            // those defaults.
            super.toSetting(webView);
            getWebSettings().setBlockNetworkImage(false);//是否阻塞加载网络图片   协议http or https
            getWebSettings().setAllowFileAccess(true);
            getWebSettings().setAllowFileAccessFromFileURLs(false);
            getWebSettings().setAllowUniversalAccessFromFileURLs(false);
            getWebSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            getWebSettings().setDomStorageEnabled(true);//适应h5的Storage
            return this;
        }

        @Override
        protected void bindAgentWebSupport(AgentWeb agentWeb) {

        }
    };

    /**
     * Stores the bean as a Parcelable extra; a null bean makes the screen show a toast and close
     * as soon as it starts.
     */
    public static void launch(Context context, H5Bean h5Bean) {
        Intent intent = new Intent(context, H5Activity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_DATA, h5Bean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Normalizes the bean before use: a missing bean toasts, finishes and returns false so
     * onCreate stops early; a null type is treated as URL; an HTML bean with an empty mime type
     * gets UTF-8 text/html.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            h5Bean = bundle.getParcelable(BUNDLE_KEY_DATA);
        }
        if (h5Bean == null) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        if (h5Bean.getType() == null) {
            h5Bean.setType(H5Bean.Type.URL);
        }
        if (h5Bean.getType() == H5Bean.Type.HTML && TextUtils.isEmpty(h5Bean.getHtmlMimeType())) {
            h5Bean.setHtmlMimeType("text/html; charset=UTF-8");
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips all view and web setup, because the activity is already finishing.
        if (!loadBundle()) {
            return;
        }

        setContentView(R.layout.activity_h5);
        getWindow().setBackgroundDrawable(null);

        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));//工具栏view
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        fl_root = findViewById(R.id.fl_root);

        // A fixed title is set only when the page title is not followed; otherwise
        // mWebChromeClient fills it in later.
        if (!h5Bean.isTitleFollowWebPage()) {
            tv_toolbar_title.setText(h5Bean.getCustomTitle());
        }

        // Must run after fl_root is bound, since the web view is attached inside it, and before
        // either load call below uses mAgentWeb.
        initAgentWeb();
        switch (h5Bean.getType()) {
            case URL:
                MyLog.e("77777777777", "url:" + h5Bean.getUrl());
                mAgentWeb.getUrlLoader().loadUrl(h5Bean.getUrl());
                break;
            case HTML:
                MyLog.e("77777777777", "html:" + h5Bean.getHtml());
                // The HTML string is loaded directly as UTF-8 text/html.
                mAgentWeb.getUrlLoader().loadData(h5Bean.getHtml(), "text/html", "utf-8");
                break;
            default:
                break;
        }

        iv_toolbar_back.setOnClickListener(v -> {
            // back() returns false when there is no page history to return to, and only then does
            // the screen close.
            if (!mAgentWeb.back()) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    @Override
    public void onBackPressed() {
        // Same rule as the toolbar arrow: step back through page history first, and close only
        // when there is none.
        if (!mAgentWeb.back()) {
            finish();
        }
    }

    private void initAgentWeb() {
        OnScrollWebView onScrollWebView = new OnScrollWebView(this);
        onScrollWebView.setOnScrollListener(distanceY -> {

        });

        // -1 is MATCH_PARENT for both sides. The top margin keeps the web view below the 41dp
        // toolbar plus the status bar; for example, 41dp at 3px per dp is 123px, and with a 72px
        // status bar the margin is 195px.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        lp.topMargin = AutoSizeUtils.dp2px(context, 41) + ScreenUtil.getImmersiveStatusBarHeight(context);

        // Builds AgentWeb inside fl_root with a green progress indicator, the clients and settings
        // above, the scroll-aware web view, an error layout for main-frame failures, strict
        // security checks, ASK mode for links that open other pages, and interception of unknown
        // URL schemes; get() returns the ready instance.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(fl_root, lp)
                .useDefaultIndicator(getResources().getColor(R.color.color_main_green))
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .setWebView(onScrollWebView)
                .setAgentWebWebSettings(customSettings)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .get();
        // On API 21 and above, where this setting exists, mixed content mode is set again on the
        // built settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAgentWeb.getAgentWebSettings().getWebSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }
}
