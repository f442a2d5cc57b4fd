package com.britelin.zhujiang.mvp.bean;

/**
 * Signed-in user of user/userInfo, also kept in SharedPreferences by SPUtil (Gson).
 */
public class UserInfo {

    /**
     * Only getters: Gson fills these fields by reflection from the JSON.
     */
    private String id;
    private String phone;
    private String sex;

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getSex() {
        return sex;
    }
}
