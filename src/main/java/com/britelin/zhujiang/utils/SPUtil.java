/*
 * Persists app state as JSON strings in SharedPreferences, one preferences file per key, where the
 * key string names both the file and the single entry stored in it. Typed save and get pairs pass
 * a Gson TypeToken to the generic put and get, so generic values such as List<String> round-trip
 * with their element type. clear wipes the whole file for a key. Two separate search histories
 * keep at most ten unique entries, newest first, and a separate move call promotes an existing
 * entry to the front. All reads and writes use the context captured when the class loads.
 */
package com.britelin.zhujiang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.britelin.zhujiang.app.App;
import com.britelin.zhujiang.mvp.bean.ConfigBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.UserInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences store
 */

public class SPUtil {

    /**
     * Each constant below is both a SharedPreferences file name and the key inside it, so renaming
     * one leaves data already saved under the old name unreachable.
     */
    private static final String CONSULT_ONLINE_SEARCH_HISTORY = "consult_online_search_history";
    private static final String APPOINTMENT_SEARCH_HISTORY = "appointment_search_history";
    private static final String DEFAULT_JIU_ZHEN_CARD = "jiu_zhen_card";
    private static final String USER_INFO_PHONE = "user_info_phone";
    private static final String TOKEN = "token";
    private static final String API_ENVIRONMENT = "api_environment";
    private static final String CONFIG_INFO = "config_info";
    private static final String USER_INFO = "user_info";
    private static final String PRIVACY_POLICY_AGREED ="privacy_policy_agreed";
    private static Context context;

    private static Gson gson;

    static {
        // Read once at class load, so App.getContext() must already return a context before any
        // SPUtil method is first called.
        context = App.getContext();

        gson = new GsonBuilder()
                .create();
    }

    /**
     * 设置隐私政策是否同意
     *
     */
    public static boolean setPrivacyPolicyAgreed(boolean isAgreed) {
        return put(PRIVACY_POLICY_AGREED, isAgreed, new TypeToken<Boolean>() {
        }.getType());
    }
    /**
     * Returns null, not false, until setPrivacyPolicyAgreed has stored a value, so callers that
     * unbox it need a null check.
     */
    public static Boolean getPrivacyPolicyAgreed() {
        return get(PRIVACY_POLICY_AGREED, new TypeToken<Boolean>() {
        }.getType());
    }

    /**
     * 存储服务环境
     *
     */
    public static boolean saveApiEnvironment(String urlType) {
        return put(API_ENVIRONMENT, urlType, new TypeToken<String>() {
        }.getType());
    }

    /**
     * 获取服务环境
     *
     */
    public static String getApiEnvironment() {
        return get(API_ENVIRONMENT, new TypeToken<String>() {
        }.getType());
    }
    /**
     * 清除token
     */
    public static boolean clearToken() {
        // Clears the whole token file; getToken then finds no string and returns null.
        return clear(TOKEN);
    }

    /**
     * 保存token
     *
     */
    public static boolean saveToken(String  token) {
        return put(TOKEN, token, new TypeToken< String>() {
        }.getType());
    }

    /**
     * 获取userToken
     *
     */
    public static String getToken() {
        return get(TOKEN, new TypeToken<String>() {
        }.getType());
    }


    /**
     * 保存登录成功的用户手机号信息
     *
     */
    public static boolean saveUserInfoPhone(String  phone) {
        return put(USER_INFO_PHONE, phone, new TypeToken< String>() {
        }.getType());
    }

    /**
     * 获取登录成功的用户手机号信息
     *
     */
    public static String getUserInfoPhone() {
        return get(USER_INFO_PHONE, new TypeToken<String>() {
        }.getType());
    }




    /**
     * 清除userInfo
     */
    public static boolean clearUserInfo() {
        return clear(USER_INFO);
    }

    /**
     * 保存用户信息
     *
     */
    public static boolean saveUserInfo(UserInfo userInfo) {
        return put(USER_INFO, userInfo, new TypeToken<UserInfo>() {
        }.getType());
    }

    /**
     * 获取用户信息
     *
     */
    public static UserInfo getUserInfo() {
        return get(USER_INFO, new TypeToken<UserInfo>() {
        }.getType());
    }


    /**
     * 清除预约挂号搜索历史
     */
    public static boolean clearSearchHistory() {
        return clear(APPOINTMENT_SEARCH_HISTORY);
    }

    /**
     * 保存搜索历史
     *
     */
    public static boolean saveSearchHistory(String history) {
        if (TextUtils.isEmpty(history)) {
            return false;
        }
        // Null means nothing was saved yet or the history file was cleared; the new entry then
        // becomes the only one.
        List<String> searchHistoryList = getSearchHistory();
        if (searchHistoryList == null) {
            searchHistoryList = new ArrayList<>();
            searchHistoryList.add(history);
        } else {
            for (int i = 0, l = searchHistoryList.size(); i < l; i++) {
                // An exact duplicate returns false and leaves the order unchanged;
                // moveSearchHistoryToFirst is the call that promotes an existing entry.
                if (history.equals(searchHistoryList.get(i))) {
                    return false;
                }
            }
            searchHistoryList.add(0, history);
            // Cap at ten: with ten entries saved, inserting the new one at index 0 makes eleven,
            // and subList(0, 10) drops the oldest one at index 10.
            if (searchHistoryList.size() > 10) {
                searchHistoryList = searchHistoryList.subList(0, 10);
            }
        }
        return put(APPOINTMENT_SEARCH_HISTORY, searchHistoryList, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * 获取搜索历史
     *
     */
    public static List<String> getSearchHistory() {
        // Returns null when nothing has been saved; otherwise each call deserializes a new list,
        // so changing it has no effect until it is passed to put.
        return get(APPOINTMENT_SEARCH_HISTORY, new TypeToken<List<String>>() {
        }.getType());
    }

    public static void moveSearchHistoryToFirst(String item) {
        List<String> historyList = getSearchHistory();
        if (historyList != null && !historyList.isEmpty()) {
            int index = historyList.indexOf(item);
            // An absent item or one already first causes no write; for example [a, b, c] moving c
            // becomes [c, a, b].
            if (index != -1 && index != 0) {
                historyList.remove(index);
                historyList.add(0, item);
                put(APPOINTMENT_SEARCH_HISTORY, historyList, new TypeToken<List<String>>() {
                }.getType());
            }
        }
    }


    /**
     * 清除在线咨询搜索历史
     */
    public static boolean clearSearchHistoryForConsultOnline() {
        return clear(CONSULT_ONLINE_SEARCH_HISTORY);
    }

    /**
     * 保存搜索历史
     *
     */
    public static boolean saveSearchHistoryForConsultOnline(String history) {
        // Same rules as saveSearchHistory, but kept in its own file so online-consult and
        // appointment searches never mix.
        if (TextUtils.isEmpty(history)) {
            return false;
        }
        List<String> searchHistoryList = getSearchHistoryForConsultOnline();
        if (searchHistoryList == null) {
            searchHistoryList = new ArrayList<>();
            searchHistoryList.add(history);
        } else {
            for (int i = 0, l = searchHistoryList.size(); i < l; i++) {
                if (history.equals(searchHistoryList.get(i))) {
                    return false;
                }
            }
            searchHistoryList.add(0, history);
            if (searchHistoryList.size() > 10) {
                // Also capped at ten, newest first, so the oldest entry is dropped when an
                // eleventh arrives.
                searchHistoryList = searchHistoryList.subList(0, 10);
            }
        }
        return put(CONSULT_ONLINE_SEARCH_HISTORY, searchHistoryList, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * 获取在线咨询搜索历史
     *
     */
    public static List<String> getSearchHistoryForConsultOnline() {
        return get(CONSULT_ONLINE_SEARCH_HISTORY, new TypeToken<List<String>>() {
        }.getType());
    }

    public static void moveSearchHistoryToFirstForConsultOnline(String item) {
        List<String> historyList = getSearchHistoryForConsultOnline();
        if (historyList != null && !historyList.isEmpty()) {
            int index = historyList.indexOf(item);
            // As in moveSearchHistoryToFirst, nothing is written when the item is missing or
            // already at index 0.
            if (index != -1 && index != 0) {
                historyList.remove(index);
                historyList.add(0, item);
                put(CONSULT_ONLINE_SEARCH_HISTORY, historyList, new TypeToken<List<String>>() {
                }.getType());
            }
        }
    }


    /**
     * 清除绑定的就诊卡
     */
    public static boolean clearDefaultJiuZhenCard() {
        return clear(DEFAULT_JIU_ZHEN_CARD);
    }

    /**
     * 保存绑定的就诊卡
     *
     */
    public static boolean saveDefaultJiuZhenCard(JiuZhenCard jiuZhenCard) {
        return put(DEFAULT_JIU_ZHEN_CARD, jiuZhenCard, new TypeToken<JiuZhenCard>() {
        }.getType());
    }

    /**
     * 获取绑定的就诊卡
     *
     */
    public static JiuZhenCard getDefaultJiuZhenCard() {
        // A null result means no card is saved, which MyAppUtil.isBindCard treats as not bound.
        return get(DEFAULT_JIU_ZHEN_CARD, new TypeToken<JiuZhenCard>() {
        }.getType());
    }


    /**
     * 保存config info
     *
     */
    public static boolean saveConfigInfo(ConfigBean configBean) {
        return put(CONFIG_INFO, configBean, new TypeToken<ConfigBean>() {
        }.getType());
    }

    /**
     * 获取config info
     *
     */
    public static ConfigBean getConfigInfo() {
        return get(CONFIG_INFO, new TypeToken<ConfigBean>() {
        }.getType());
    }


    /**
     * 传入对应的文件名，type类型，以及存入的值，以json形式存储
     */
    public static boolean put(String fileName, Object value, Type type) {

        // The explicit Type lets Gson serialize generic lists with their element type; a null
        // value is written as the JSON text null.
        String json = gson.toJson(value, type);

        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // commit writes synchronously and returns whether the write reached storage; the entry key
        // repeats the file name.
        return editor.putString(fileName, json).commit();

    }

    /**
     * 获取Object
     *
     */

    public static <T> T get(String fileName, Type type) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName,

                Context.MODE_PRIVATE);

        // A missing entry yields null, and Gson's fromJson returns null for null input, so absent
        // values read back as null instead of throwing.
        String json = sharedPreferences.getString(fileName, null);
        return gson.fromJson(json, type);

    }


    /**
     * 清除文件
     *
     */

    public static boolean clear(String fileName) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName,

                Context.MODE_PRIVATE);

        // Removes every entry in that file; since each file holds one key, this deletes just that
        // one value.
        return sharedPreferences.edit().clear().commit();

    }


}
