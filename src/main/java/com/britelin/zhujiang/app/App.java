/*
 * Application subclass that stores the base Context in a static field during attachBaseContext.
 * onCreate then sets up toasts and starts city loading. A background thread clears stored login
 * data when the API environment has changed since the last run, and then initializes IM and OCR.
 */
package com.britelin.zhujiang.app;

import android.app.Application;
import android.content.Context;

import com.britelin.zhujiang.BuildConfig;
import com.britelin.zhujiang.network.ApiUtils;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.mivonia.ocr.idcard.LibraryInitOCR;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import java.io.File;

public class App extends Application {

    /**
     * Assigned in attachBaseContext, which runs before onCreate, so getContext returns null only
     * if called before the application is attached.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        context = base;
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ToastUtil.init(this);

        CityInitializer.init(this);

        // These run off the main thread in this order, so stale credentials are cleared before IM
        // initialization starts.
        new Thread(() -> {
            resetApiEnvironment();

            TencentIMUtil.initIM(this);

            LibraryInitOCR.initOCR(this);
        }).start();
    }

    /**
     * Example: if the stored environment is "a" and ApiUtils.urlType is "b", the token, user info
     * and default card are cleared, then "b" is saved. On first launch the stored value is null,
     * so nothing is cleared and only the current type is saved.
     */
    private void resetApiEnvironment() {
        String urlType = SPUtil.getApiEnvironment();
        if (urlType != null && !urlType.equals(ApiUtils.urlType)) {
            SPUtil.clearToken();
            SPUtil.clearUserInfo();
            SPUtil.clearDefaultJiuZhenCard();
        }
        SPUtil.saveApiEnvironment(ApiUtils.urlType);
    }

    private void initTencentBugly() {
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", BuildConfig.DEBUG);

        Beta.autoCheckUpgrade = false;
        Beta.autoCheckAppUpgrade = false;
        Beta.storageDir = new File(AppData.DIR_DOWNLOAD);
    }
}
