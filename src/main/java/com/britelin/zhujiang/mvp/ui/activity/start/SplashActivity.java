/*
 * Shows the splash layout, starts a one-second delay and, alongside it, fetches three backend
 * configuration values. The delay and the pause state meet through two flags: when the delay ends,
 * MainActivity opens at once if the splash is in the foreground, otherwise onResume opens it on
 * return. Navigation does not wait for the config request, whose result is only saved or shown as
 * a toast.
 */
package com.britelin.zhujiang.mvp.ui.activity.start;

import android.app.Activity;
import android.os.Bundle;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ConfigBean;
import com.britelin.zhujiang.mvp.ui.activity.MainActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.AppService;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    /**
     * Set once the one-second delay has passed; onResume reads it to navigate if the delay ended
     * while the activity was paused.
     */
    private boolean isCountDownTimerEnd;

    /**
     * True between onPause and onResume, so the delayed task does not open MainActivity while the
     * splash is in the background.
     */
    private boolean isPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_splash);
        // After 1000 ms the flag is set before the pause check, so if the activity is paused at
        // that moment the later onResume still finds it and navigates.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                isCountDownTimerEnd = true;
                if (!isPaused) {
                    toMainActivity();
                }
            }
        }, 1000);
        getConfigInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        if (isCountDownTimerEnd) {
            toMainActivity();
        }
        ScreenUtil.setStatusBarLightMode(this);
    }

    /**
     * 获取后台配置信息
     */
    private void getConfigInfo() {
        HashMap<String, String> paramsMap = new HashMap<>();
        // Asks for three config codes in one request, separated by a pipe.
        paramsMap.put("codes", "ocridcard|face_api_key|face_api_secret");
        RetrofitManager.getServices(AppService.class)
                .getConfigInfo(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<ConfigBean>>() {
                    @Override
                    public void onNext(BaseResponse<ConfigBean> response) {
                        if (response.isSuccess()) {
                            ConfigBean configBean = response.getData();
                            // A successful response with no data leaves any previously saved
                            // config as it was.
                            if (configBean != null) {
                                SPUtil.saveConfigInfo(configBean);
                            }
                        } else {
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    private void toMainActivity() {
        MainActivity.launch(this);
        // Finishing the splash means Back from MainActivity does not return to it.
        finish();
    }

}
