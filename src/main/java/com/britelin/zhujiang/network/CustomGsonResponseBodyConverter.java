/*
 * Parses a response body with Gson. When the result is a BaseResponse with code 401 and the user
 * counts as logged in, it clears the stored token, the user info and the default JiuZhenCard. It
 * then posts refresh events for two fragments and launches the main and login screens.
 */
package com.britelin.zhujiang.network;

import com.britelin.zhujiang.app.App;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.ui.activity.MainActivity;
import com.britelin.zhujiang.mvp.ui.activity.login.LoginActivity;
import com.britelin.zhujiang.utils.MyAppUtil;
import com.britelin.zhujiang.utils.SPUtil;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Converter;

public class CustomGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    CustomGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override public T convert(ResponseBody value) throws IOException {
        // A length of zero returns null without parsing, while an unknown length (-1) still goes
        // on to read the stream.
        if (value.contentLength() == 0) {
            return null;
        }
        
        JsonReader jsonReader = gson.newJsonReader(value.charStream());
        try {
            T result = adapter.read(jsonReader);
            // Types that are not BaseResponse skip the 401 check and are returned exactly as
            // parsed.
            if (result instanceof BaseResponse) {
                if (((BaseResponse)result).getCode() == 401) {
                    //token过期或者伪造的token登录

                    //如果用户是登录状态
                    if (MyAppUtil.isLogin(App.getContext(), false, false)) {
                        // Stored session data is cleared before the refresh events are posted and
                        // the screens are launched.
                        SPUtil.clearToken();
                        SPUtil.clearUserInfo();
                        SPUtil.clearDefaultJiuZhenCard();
                        //刷新健康档案
                        EventBus.getDefault().post(new EventBusValue("REFRESH_HEALTHY_RECORDS_FRAGMENT", null));
                        //刷新我的
                        EventBus.getDefault().post(new EventBusValue("REFRESH_MINE_FRAGMENT", null));
                        //刷新首页
                        MainActivity.launch(App.getContext());
                        //跳去登录界面
                        LoginActivity.launch(App.getContext(), true);
                    }
                }
            }
            // The parsed result is returned even for a 401, so callers still receive it through
            // their normal path.
            return result;
        } finally {
            // Closing in finally releases the body whether parsing succeeds or throws.
            value.close();
        }
    }

}
