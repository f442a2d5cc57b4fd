package com.britelin.zhujiang.app;

/**
 * Every time value here is in milliseconds.
 */
public class AppConfig {

    // 启动图倒计时时间
    public static final long SPLASH_COUNT_DOWN_TIME = 1000;

    // 手机验证码倒计时时间
    public static final long VERIFY_CODE_COUNT_DOWN_TIME = 60 * 1000L;

    // 会诊申请 24小时内有效
    public static final long CONSULT_ONLINE_CONSULT_TIME = 60 * 60 * 24 * 1000L;

    // 会诊申请 等待接诊有效时间 24小时
    public static final long CONSULT_ONLINE_WAIT_4_ACCEPT_TIME = 60 * 60 * 24 * 1000L;

    // 预约倒计时
    public static final long RESERVATION_COUNT_DOWN_TIME = 5 * 60 * 1000L;

    // 首页 Banner 轮播间隔时间
    public static final int BANNER_PERIOD = 5000;

}
