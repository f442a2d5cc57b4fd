/*
 * Shows one registration, found by the reservation number in the launch extras, and lets the user
 * pay for it or cancel it. initData fetches the payment lock length from a config endpoint and
 * then the detail. initLayout clears ll_content and rebuilds every row in code from detailBean
 * according to its status. Pay and cancel re-fetch the detail first and act only if the status is
 * unchanged; otherwise the page is rebuilt. A shared request token lets only the newest detail
 * request answer, and fl_loading is the in-page loading overlay. Successful cancels and the end of
 * the pay countdown reload the page and post a refresh event for the record list.
 */
package com.britelin.zhujiang.mvp.ui.activity.appointment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.AppointDetailBean;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.ConfigBean;
import com.britelin.zhujiang.mvp.bean.DictionaryBean;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.PayInfoBean;
import com.britelin.zhujiang.mvp.bean.RegCancelResultBean;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.CancelAppointmentDialog;
import com.britelin.zhujiang.mvp.function.dialog.product.ConfirmCancelDialog2;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.MainActivity;
import com.britelin.zhujiang.mvp.ui.adapter.CancelAppointmentAdapter;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.AppService;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.CalculateUtil;
import com.britelin.zhujiang.utils.MyLog;
import com.britelin.zhujiang.utils.RandomUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.SpannableStringUtil;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.keyboard.KeyboardUtil;
import com.britelin.zhujiang.utils.time.DateUtil;
import com.google.zxing.BarcodeFormat;
import com.king.zxing.util.CodeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//ALI_APP支付宝 WX_APP微信
//reserveStatus: 1-预约关闭 2-待支付 3-已取消 4-预约成功


public class AppointmentDetailActivity extends BaseActivity implements View.OnClickListener {
    public static final String JUST_FINISH = "JUST_FINISH";//只关闭自己即可
    public static final String FINISH_AND_JUMP_TO_RECORD = "FINISH_AND_JUMP_TO_RECORD";//打开主页并跳转到预约记录
    /**
     * Extras keys written by launch and read by loadBundle; the two must stay in step.
     */
    private static final String BUNDLE_KEY_RESERVE_NO = "reserve_no";
    private static final String BUNDLE_KEY_FINISH_WHICH = "finish_which";
    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;
    /**
     * Container that initLayout empties and refills. Every section, row and button below is
     * appended to it, so the call order in initLayout is the order on screen.
     */
    private LinearLayout ll_content;

    /**
     * The single pay countdown. initLayout and startCountDownTimer cancel the previous one before
     * building anew. onDestroy cancels it so that no tick or finish reload runs after the activity
     * is gone.
     */
    private CountDownTimer countDownTimer;

    /**
     * Token of the latest detail request. Each caller stores a fresh random id here before calling
     * getReservationDetail. Its callbacks compare against this field and stay silent once a newer
     * request has replaced it.
     */
    private String getReservationDetailRequestId;
    /**
     * Held in milliseconds, as filled in by getCountDownTime; for example, a configured 15 minutes
     * becomes 900000. initLayout subtracts the time already passed since the order was created.
     */
    private long countDownTime;//倒计时时间

    /**
     * Required. loadBundle closes the page when it is null or empty, and every detail request
     * sends it under the key reserveNo.
     */
    private String reserveNo;
    /**
     * Either JUST_FINISH or FINISH_AND_JUMP_TO_RECORD; onBackClick treats null or any other value
     * like JUST_FINISH.
     */
    private String finishWhich;

    /**
     * The detail the page was last built from. It is replaced only by initData, or when a pay or
     * cancel refresh finds that the status has changed.
     */
    private AppointDetailBean detailBean;
    /**
     * Overlay shown and hidden by showMineLoadingDialog and hideMineLoadingDialog; while it is
     * visible, the back key only hides it.
     */
    private FrameLayout fl_loading;


    /**
     * Both values travel as string extras. finishWhich decides what leaving the page does, and a
     * null or empty reserveNo makes the new page close itself at once.
     */
    public static void launch(Context context, String reserveNo, String finishWhich) {
        Intent intent = new Intent(context, AppointmentDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_RESERVE_NO, reserveNo);
        bundle.putString(BUNDLE_KEY_FINISH_WHICH, finishWhich);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Reads the extras into reserveNo and finishWhich. When no reservation number arrived, it
     * shows a toast, runs onBackClick and returns false, so onCreate can stop before inflating the
     * layout. A missing bundle counts the same as an empty number, because TextUtils.isEmpty
     * covers both null and "".
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            reserveNo = bundle.getString(BUNDLE_KEY_RESERVE_NO);
            finishWhich = bundle.getString(BUNDLE_KEY_FINISH_WHICH);
        }
        if (TextUtils.isEmpty(reserveNo)) {
            ToastUtil.showToast("参数为空");
            onBackClick();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops here when the extras are unusable, leaving setContentView, the view lookups, the
        // first load and the EventBus registration undone.
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_appointment_detail);
        // Removes the window background drawable, so only the inflated layout paints the screen.
        getWindow().setBackgroundDrawable(null);
        // ScreenUtil immersive status bar setup, applied to the window, to the toolbar as padding
        // and to the scroll view as a margin.
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));
        // Views must be looked up before initData, because the load shows fl_loading straight
        // away.
        findViewByIds();
        initData();
        // Registered last, so REFRESH_APPOINTMENT_DETAIL_ACTIVITY events reach onEventBus only
        // after the views and the first load are set up.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once in onCreate, so the dark status bar mode is set
        // again each time the page comes back to the front.
        ScreenUtil.setStatusBarDarkMode(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so that onFinish cannot call initData or post events after the page is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Pairs with the register call at the end of onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds the views and styles the shared toolbar for this page: transparent background, white
     * back arrow and a white title. Only the back arrow is wired to onClick.
     */
    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        ll_content = findViewById(R.id.ll_content);
        fl_loading = findViewById(R.id.fl_loading);
        // The overlay spinner is tinted the main green; setProgressBarColor does nothing below API
        // 21.
        ProgressBar progress_bar = fl_loading.findViewById(R.id.progress_bar);
        setProgressBarColor(progress_bar, getResources().getColor(R.color.color_main_green));

        findViewById(R.id.fl_toolbar).setBackgroundColor(Color.TRANSPARENT);
        iv_toolbar_back.setImageResource(R.mipmap.ic_arrow_white);
        tv_toolbar_title.setTextColor(0xFFFFFFFF);
        tv_toolbar_title.setText("挂号详情");
        iv_toolbar_back.setOnClickListener(this);
    }

    /**
     * Loads the page in two chained requests, first the countdown length and then the detail. This
     * order means countDownTime is set before initLayout can start a timer. The overlay appears
     * first and is hidden on each ending path; a failure in the first step skips the detail
     * request entirely. Also called after a cancel, when the countdown expires and on a refresh
     * event.
     */
    private void initData() {
        showMineLoadingDialog();
        getCountDownTime(new CountDownTimeCallback() {
            @Override
            public void onSucceed(long countDownTime) {
                AppointmentDetailActivity.this.countDownTime = countDownTime;
                // A new token here makes any older detail request still in flight, such as one
                // from a pay or cancel tap, drop its answer.
                getReservationDetailRequestId = RandomUtil.getRandomRequestId();
                getReservationDetail(getReservationDetailRequestId, new ReservationDetailCallback() {
                    @Override
                    public void onSucceed(AppointDetailBean detailBean) {
                        AppointmentDetailActivity.this.detailBean = detailBean;
                        initLayout();
                        hideMineLoadingDialog();
                    }

                    @Override
                    public void onError() {
                        hideMineLoadingDialog();
                    }
                });
            }

            @Override
            public void onError() {
                hideMineLoadingDialog();
            }
        });
    }

    //开始倒计时
    private void startCountDownTimer(TextView tv, long time) {
        // Counts the remaining pay time down in tv, once per second. A time of zero or less starts
        // nothing, so an order past its deadline keeps the placeholder hint showing 00分00秒 and
        // gets no finish reload.
        if (time <= 0) {
            return;
        }
        // Only one timer exists at a time; the earlier one is cancelled before the field is
        // replaced.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        MyLog.e("00000000000", "开始倒计时:" + time);
        countDownTimer = new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {
                // Splits the remaining milliseconds into whole minutes and seconds, each padded to
                // two digits. Example: 125000 ms gives minute 2 and second 5, so the text reads
                // 请在02分05秒内完成支付. A value of 100 minutes or more prints all its digits.
                int minute = (int) (millisUntilFinished / 60000);
                StringBuffer sb_m = new StringBuffer(minute + "分");
                if (minute < 10) {
                    sb_m.delete(0, sb_m.length());
                    sb_m.append("0").append(minute).append("分");
                }
                int second = (int) (millisUntilFinished % 60000 / 1000);
                StringBuffer sb_s = new StringBuffer(second + "秒");
                if (second < 10) {
                    sb_s.delete(0, sb_s.length());
                    sb_s.append("0").append(second).append("秒");
                }
                // runOnUiThread puts the setText on the main thread. The new text replaces the
                // whole hint, including its prefix and the clause about automatic cancellation.
                runOnUiThread(() -> tv.setText("请在" + sb_m.toString() + sb_s + "内完成支付"));
            }

            public void onFinish() {
                //这里面刷新数据,当倒计时结束后才会调用
                initData();
                // Also asks the record list page to refresh, using the same tag the cancel paths
                // post.
                EventBus.getDefault().post(new EventBusValue("REFRESH_APPOINTMENT_RECORD_ACTIVITY", null));
            }
        }.start();
    }

    /**
     * Fetches the configured pay lock length and passes it to callback in milliseconds. A missing
     * bean, or a value that StringUtil.toInt turns into zero or less, falls back to 5 minutes,
     * which is 300000 ms. A failed response or a network error shows a toast and calls onError.
     */
    public void getCountDownTime(final CountDownTimeCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("codes", "reg_lock_cut_down_time");
        RetrofitManager.getServices(AppService.class)
                .getConfigInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<ConfigBean>>() {
                    @Override
                    public void onNext(BaseResponse<ConfigBean> response) {

                        if (response.isSuccess()) {
                            int minutes = 0;
                            ConfigBean bean = response.getData();
                            if (bean != null) {
                                minutes = StringUtil.toInt(bean.getReg_lock_cut_down_time());
                            }
                            if (minutes <= 0) {
                                minutes = 5;
                            }
                            // Example: a config value of 15 gives 15 * 60 * 1000 = 900000.
                            callback.onSucceed(minutes * 60 * 1000);
                        } else {
                            ToastUtil.showToast(response.getMessage());
                            callback.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        callback.onError();
                    }
                });
    }

    /**
     * Loads the user's visit cards, with getDefault and type both set to 0. callback is called
     * only for a successful, non-empty list. An empty list or a failure shows only a toast,
     * because the callback has no error method.
     */
    private void getJiuzhenCardList(final JiuZhenCardCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("getDefault", "0");
        map.put("type", "0");
        // The overlay is shown on subscribe and hidden in doFinally, which runs whether the
        // request ends in success, error or disposal.
        RetrofitManager.getServices(HomeService.class)
                .getJiuZhenCardList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showMineLoadingDialog())
                .doFinally(AppointmentDetailActivity.this::hideMineLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<JiuZhenCard>>>() {
                    @Override
                    public void onNext(BaseResponse<List<JiuZhenCard>> response) {
                        if (response.isSuccess()) {
                            List<JiuZhenCard> list = response.getData();
                            if (list != null && !list.isEmpty()) {
                                if (callback != null) {
                                    callback.onSuccess(list);
                                }
                            } else {
                                ToastUtil.showToast("获取就诊卡集合失败,请重试");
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

    /**
     * Fetches the detail for reserveNo and reports it through callback. An answer whose requestId
     * no longer matches the field calls neither callback method. A caller whose request was
     * replaced therefore never hides its own overlay; the newer request's caller does that.
     */
    private void getReservationDetail(final String requestId, final ReservationDetailCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("reserveNo", reserveNo);
        RetrofitManager.getServices(HomeService.class)
                .getReservationDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<AppointDetailBean>>() {
                    @Override
                    public void onNext(BaseResponse<AppointDetailBean> response) {
                        // Stale answer: a newer request has replaced the token, so this one is
                        // ignored.
                        if (!requestId.equals(getReservationDetailRequestId)) {
                            return;
                        }

                        if (response.isSuccess()) {
                            AppointDetailBean bean = response.getData();
                            // A successful response without data counts as a failure.
                            if (bean == null) {
                                ToastUtil.showToast("获取详情失败");
                                callback.onError();
                            } else {
                                callback.onSucceed(bean);
                            }

                        } else {
                            ToastUtil.showToast(response.getMessage());
                            callback.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stale errors are dropped in the same way, so no toast appears for a
                        // replaced request.
                        if (!requestId.equals(getReservationDetailRequestId)) {
                            return;
                        }
                        ToastUtil.showToast(e.getMessage());
                        callback.onError();
                    }
                });
    }

    /**
     * Fetches the cancel reason dictionary under the parent code cancel_reg_reason. On success the
     * list goes to callback as received, possibly null or empty; showCancelReasonDialog checks for
     * that.
     */
    private void getCancelReservationReasons(final CancelReasonCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("parentCode", "cancel_reg_reason");
        RetrofitManager.getServices(HomeService.class)
                .getDictionaryList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<List<DictionaryBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<DictionaryBean>> response) {
                        if (response.isSuccess()) {
                            callback.onSucceed(response.getData());
                        } else {
                            ToastUtil.showToast(response.getMessage());
                            callback.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        callback.onError();
                    }
                });
    }


    //即挂号状态,注意,这个和订单状态不一样
    private void initLayout() {
        // Stops any running countdown before the old views are removed. This keeps a timer from
        // writing into a hint that is no longer on screen, and leaves no timer running for any
        // status other than 2.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        TextView tv_hint;

        // Every call rebuilds from scratch; sections are appended in the order of the calls below.
        ll_content.removeAllViews();
        String reserveStatus = detailBean.getReserveStatus();
        if (reserveStatus != null) {
            switch (reserveStatus) {
                case "2":
                    tv_hint = addAHintView("温馨提示：请在00分00秒内完成支付，超时将自动取消");
                    addReservationInfoLayout();
                    addOrderInfoForWait4Pay();
                    addCancelAndPayButton();
                    // Remaining time is the lock length minus the time since createTime. Example:
                    // with a 300000 ms lock and an order created 120000 ms ago, 180000 ms remain
                    // and the hint starts near 03分00秒. An order older than the lock gives zero or
                    // less and no timer.
                    startCountDownTimer(tv_hint, countDownTime - (System.currentTimeMillis() - DateUtil.parseTimeToTimestamp(detailBean.getCreateTime(), "yyyy-MM-dd HH:mm:ss")));
                    break;
                case "3":
                    addAHintView("温馨提示：取消挂号成功，如需继续就诊请申请重新挂号");
                    addReservationInfoLayout();
                    addOrderInfoLayoutForCanceled();
                    break;
                case "1":
                    addAHintView("温馨提示：由于您未在指定时间内支付，该预约已关闭");
                    addReservationInfoLayout();
                    addOrderInfoForClosed();
                    break;
                // Status 4 and any unrecognised status share one layout: the barcode, visit
                // information, paid order information and a single cancel button.
                case "4":
                    tv_hint = addAHintView("温馨提示：就诊当天请凭挂号条形码到相应就诊去自助 机签到排队，无需再取号，条形码仅当日有效");
                    addQRCodeLayout();
                    addJiuZhenInfoLayout();
                    addOrderInfoLayoutForSuccess();
                    addCancelButton();
                    break;
                default:
                    tv_hint = addAHintView("温馨提示：就诊当天请凭挂号条形码到相应就诊去自助 机签到排队，无需再取号，条形码仅当日有效");
                    addQRCodeLayout();
                    addJiuZhenInfoLayout();
                    addOrderInfoLayoutForSuccess();
                    addCancelButton();
                    break;
            }
        } else {
            // A null status leaves the content empty, since it was cleared above, and shows only a
            // toast.
            ToastUtil.showToast("挂号状态异常");
        }
    }


    /**
     * Only the toolbar back arrow uses this listener; the buttons built in code have their own
     * ClickIntervalListener instances.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                onBackClick();
                break;
        }
    }

    /**
     * Appends a red 12dp hint line with 15dp side margins and a 25dp top margin. It returns the
     * view so that the status 2 branch can pass it to startCountDownTimer for live updates.
     */
    private TextView addAHintView(String hint) {
        TextView tv = new TextView(this);
        tv.setIncludeFontPadding(false);
        tv.setTextColor(0xFFF72D23);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = AutoSizeUtils.dp2px(this, 15);
        lp.rightMargin = AutoSizeUtils.dp2px(this, 15);
        lp.topMargin = AutoSizeUtils.dp2px(this, 25);
        tv.setLayoutParams(lp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.dp2px(this, 12));
        tv.setText(hint);
        ll_content.addView(tv);
        return tv;
    }

    /**
     * Appends a section header made of a 3 x 14dp green bar at 15dp from the left and a bold 16sp
     * title at 31dp. Both are vertically centred in a FrameLayout placed 30dp below the previous
     * item.
     */
    private void addTitleLayout(String text) {
        FrameLayout flTitle = new FrameLayout(this);
        LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpTitle.topMargin = AutoSizeUtils.dp2px(this, 30);
        flTitle.setLayoutParams(lpTitle);

        View v = new View(this);
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(AutoSizeUtils.dp2px(this, 3), AutoSizeUtils.dp2px(this, 14));
        lp1.leftMargin = AutoSizeUtils.dp2px(this, 15);
        lp1.gravity = Gravity.CENTER_VERTICAL;
        v.setLayoutParams(lp1);
        v.setBackgroundColor(getResources().getColor(R.color.color_main_green));

        TextView tv = new TextView(this);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp2.leftMargin = AutoSizeUtils.dp2px(this, 31);
        lp2.gravity = Gravity.CENTER_VERTICAL;
        tv.setLayoutParams(lp2);
        tv.setIncludeFontPadding(false);
        tv.setTextColor(0xFF131A2A);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 16));
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setText(text);

        flTitle.addView(v);
        flTitle.addView(tv);
        ll_content.addView(flTitle);
    }

    /**
     * Appends the visit section for a successful registration as seven label and value rows. Each
     * row is a FrameLayout holding a grey label at 15dp and a darker value at 88dp, so a label
     * wider than about 73dp would run under its value.
     */
    private void addJiuZhenInfoLayout() {
        addTitleLayout("就诊信息");

        for (int i = 0; i < 7; i++) {

            FrameLayout flJiuZhen = new FrameLayout(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = AutoSizeUtils.dp2px(this, 17);
            flJiuZhen.setLayoutParams(lp);
            TextView tvHint = new TextView(this);
            FrameLayout.LayoutParams lpHint = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lpHint.leftMargin = AutoSizeUtils.dp2px(this, 15);
            tvHint.setLayoutParams(lpHint);
            tvHint.setIncludeFontPadding(false);
            tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 14));
            tvHint.setTextColor(0xFF949FB4);
            TextView tvName = new TextView(this);
            FrameLayout.LayoutParams lpName = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lpName.leftMargin = AutoSizeUtils.dp2px(this, 88);
            lpName.rightMargin = AutoSizeUtils.dp2px(this, 15);
            tvName.setLayoutParams(lpName);
            tvName.setIncludeFontPadding(false);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 14));
            tvName.setTextColor(0xFF3F4551);
            // The row index picks the label and the detailBean field; adding a row means raising
            // the loop bound and adding a case.
            switch (i) {
                case 0:
                    tvHint.setText("就诊时间：");
                    tvName.setText(detailBean.getReserveTime() + " " + detailBean.getReserveTimePeriod());
                    break;
                case 1:
                    tvHint.setText("就诊科室：");
                    tvName.setText(detailBean.getReserveDept());
                    break;
                case 2:
                    tvHint.setText("医生姓名：");
                    tvName.setText(detailBean.getReserveDoctor());
                    break;
                case 3:
                    tvHint.setText("就 诊 人：");
                    tvName.setText(detailBean.getPatientName());
                    break;
                case 4:
                    tvHint.setText("就诊ID号：");
                    tvName.setText(detailBean.getPatientCardNo());
                    break;
                case 5:
                    tvHint.setText("就诊地点：");
                    tvName.setText(detailBean.getAddress());
                    break;
                // The last row shows fixed red text rather than a value from the bean.
                case 6:
                    tvHint.setText("排队号码：");
                    tvName.setTextColor(0xFFF72D23);
                    tvName.setText("请凭挂号条码到相应的就诊区自助机 签到排队");
                    break;
            }
            flJiuZhen.addView(tvHint);
            flJiuZhen.addView(tvName);
            ll_content.addView(flJiuZhen);
        }
    }

    /**
     * Appends order information for a paid registration. A fee of 0.00 or less counts as free and
     * drops row 2, the payment serial number, so a free order shows six rows and a charged one
     * shows seven.
     */
    private void addOrderInfoLayoutForSuccess() {
        addTitleLayout("订单信息");
        boolean isFree;
        if (new BigDecimal("0.00").compareTo(new BigDecimal(StringUtil.toDouble(detailBean.getFee()))) >= 0) {
            isFree = true;
        } else {
            isFree = false;
        }
        int length = 7;
        for (int i = 0; i < length; i++) {
            if (isFree && i == 2) {
                continue;
            }
            FrameLayout flOrder = new FrameLayout(this);
            LinearLayout.LayoutParams lpOrder = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpOrder.topMargin = AutoSizeUtils.dp2px(this, 17);
            flOrder.setLayoutParams(lpOrder);
            TextView tvHint = new TextView(this);
            FrameLayout.LayoutParams lpHint = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lpHint.leftMargin = AutoSizeUtils.dp2px(this, 15);
            tvHint.setLayoutParams(lpHint);
            tvHint.setIncludeFontPadding(false);
            tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 14));
            tvHint.setTextColor(0xFF949FB4);
            TextView tvName = new TextView(this);
            FrameLayout.LayoutParams lpName = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lpName.leftMargin = AutoSizeUtils.dp2px(this, 88);
            lpName.rightMargin = AutoSizeUtils.dp2px(this, 15);
            tvName.setLayoutParams(lpName);
            tvName.setIncludeFontPadding(false);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 14));
            tvName.setTextColor(0xFF3F4551);
            switch (i) {
                case 0:
                    tvHint.setText("医院单号：");
                    tvName.setText(detailBean.getReserveNo());
                    break;
                case 1:
                    tvHint.setText("平台单号：");
                    tvName.setText(detailBean.getId());
                    break;
                case 2:
                    tvHint.setText("支付流水：");
                    tvName.setText(detailBean.getOrderId());
                    break;
                case 3:
                    tvHint.setText("支付金额：");
                    tvName.setText("¥" + CalculateUtil.obtainFormatAmount(StringUtil.toDouble(detailBean.getFee())));
                    break;
                case 4:
                    tvHint.setText("支付渠道：");
                    // Maps the channel code: ALI_APP gives the Alipay label, WX_APP gives the
                    // WeChat label, and anything else, null included, gives the generic label.
                    String channelId = detailBean.getChannelId();
                    if ("ALI_APP".equals(channelId)) {
                        tvName.setText("支付宝");
                    } else if ("WX_APP".equals(channelId)) {
                        tvName.setText("微信");
                    } else {
                        tvName.setText("其他支付渠道");
                    }
                    break;
                case 5:
                    tvHint.setText("支付状态：");
                    tvName.setText("已支付");
                    break;
                case 6:
                    tvHint.setText("支付时间：");
                    tvName.setText(detailBean.getPayTime());
                    break;
            }
            flOrder.addView(tvHint);
            flOrder.addView(tvName);
            ll_content.addView(flOrder);
        }

    }

    /**
     * Appends order information for a cancelled registration, with up to eight rows ending in the
     * cancel time and reason. Whether the order was paid or refunded is read from orderStatus,
     * which is a separate code from reserveStatus.
     */
    private void addOrderInfoLayoutForCanceled() {
        addTitleLayout("订单信息");
        String orderStatus = detailBean.getOrderStatus();
        boolean isPayed, isRefund;
        // Order codes 2, 5, 6 and 7 count as paid; 5, 6 and 7 also count as refunded, so every
        // refunded order also counts as paid.
        if ("2".equals(orderStatus) || "5".equals(orderStatus)||"6".equals(orderStatus)||"7".equals(orderStatus)) {
            isPayed = true;
        } else {
            isPayed = false;
        }
        if ("5".equals(orderStatus)||"6".equals(orderStatus)||"7".equals(orderStatus)) {
            isRefund = true;
        } else {
            isRefund = false;
        }
        boolean isFree;
        if (new BigDecimal("0.00").compareTo(new BigDecimal(StringUtil.toDouble(detailBean.getFee()))) >= 0) {
            isFree = true;
        } else {
            isFree = false;
        }
        int length = 8;
        for (int i = 0; i < length; i++) {
            // The payment serial row appears only for a paid order that is not free. Example:
            // orderStatus 6 with fee 20 shows all eight rows and a red refund note on the amount.
            // orderStatus 3 hides row 2 and shows 未支付 as the channel.
            if ((!isPayed || isFree) && i == 2) {
                continue;
            }
            FrameLayout flOrder = new FrameLayout(this);
            LinearLayout.LayoutParams lpOrder = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpOrder.topMargin = AutoSizeUtils.dp2px(this, 17);
            flOrder.setLayoutParams(lpOrder);
            TextView tvHint = new TextView(this);
            FrameLayout.LayoutParams lpHint = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lpHint.leftMargin = AutoSizeUtils.dp2px(this, 15);
            tvHint.setLayoutParams(lpHint);
            tvHint.setIncludeFontPadding(false);
            tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 14));
            tvHint.setTextColor(0xFF949FB4);
            TextView tvName = new TextView(this);
            FrameLayout.LayoutParams lpName = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lpName.leftMargin = AutoSizeUtils.dp2px(this, 88);
            lpName.rightMargin = AutoSizeUtils.dp2px(this, 15);
            tvName.setLayoutParams(lpName);
            tvName.setIncludeFontPadding(false);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 14));
            tvName.setTextColor(0xFF3F4551);
            switch (i) {
                case 0:
                    tvHint.setText("医院单号：");
                    tvName.setText(detailBean.getReserveNo());
                    break;
                case 1:
                    tvHint.setText("平台单号：");
                    tvName.setText(detailBean.getId());
                    break;
                case 2:
                    tvHint.setText("支付流水：");
                    tvName.setText(detailBean.getOrderId());
                    break;
                case 3:
                    tvHint.setText("支付金额：");
                    if (isRefund) {
                        String s1 = "¥" + CalculateUtil.obtainFormatAmount(StringUtil.toDouble(detailBean.getFee()));
                        String s2 = "(退回原支付渠道)";
                        // SpannableStringUtil colours only the s2 part red; the amount keeps the
                        // value colour.
                        tvName.setText(SpannableStringUtil.getInstance(s1 + s2).
                                color(0xFFF72D23, s2).get());
                    } else {
                        tvName.setText("¥" + CalculateUtil.obtainFormatAmount(StringUtil.toDouble(detailBean.getFee())));
                    }
                    break;
                case 4:
                    tvHint.setText("支付渠道：");
                    if (isPayed) {
                        String channelId = detailBean.getChannelId();
                        if ("ALI_APP".equals(channelId)) {
                            tvName.setText("支付宝");
                        } else if ("WX_APP".equals(channelId)) {
                            tvName.setText("微信");
                        } else {
                            tvName.setText("其他支付渠道");
                        }
                    } else {
                        tvName.setText("未支付");
                    }
                    break;
                case 5:
                    tvHint.setText("支付状态：");
                    tvName.setText("已取消");
                    break;
                case 6:
                    tvHint.setText("取消时间：");
                    tvName.setText(detailBean.getModifyTime());
                    break;
                case 7:
                    tvHint.setText("取消原因：");
                    String reason = detailBean.getReason();
                    // An empty or null reason is shown as 主动取消.
                    if (TextUtils.isEmpty(reason)) {
                        reason = "主动取消";
                    }
                    tvName.setText(reason);
                    break;
            }
            flOrder.addView(tvHint);
            flOrder.addView(tvName);
            ll_content.addView(flOrder);
        }

    }

    /**
     * Appends order information for a registration closed for non-payment, in five rows: both
     * numbers, the amount, the fixed status 已关闭 and modifyTime as the closing time.
     */
    private void addOrderInfoForClosed() {
        addTitleLayout("订单信息");

        for (int i = 0; i < 5; i++) {

            FrameLayout flOrder = new FrameLayout(this);
            LinearLayout.LayoutParams lpOrder = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpOrder.topMargin = AutoSizeUtils.dp2px(this, 17);
            flOrder.setLayoutParams(lpOrder);
            TextView tvHint = new TextView(this);
            FrameLayout.LayoutParams lpHint = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The left margin is set on lpHint after it was attached. The view keeps that same
            // params object and is not laid out until later, so the 15dp margin still applies.
            tvHint.setLayoutParams(lpHint);
            lpHint.leftMargin = AutoSizeUtils.dp2px(this, 15);
            tvHint.setIncludeFontPadding(false);
            tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 14));
            tvHint.setTextColor(0xFF949FB4);
            TextView tvName = new TextView(this);
            FrameLayout.LayoutParams lpName = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lpName.leftMargin = AutoSizeUtils.dp2px(this, 88);
            lpName.rightMargin = AutoSizeUtils.dp2px(this, 15);
            tvName.setLayoutParams(lpName);
            tvName.setIncludeFontPadding(false);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 14));
            tvName.setTextColor(0xFF3F4551);
            switch (i) {
                case 0:
                    tvHint.setText("医院单号：");
                    tvName.setText(detailBean.getReserveNo());
                    break;
                case 1:
                    tvHint.setText("平台单号：");
                    tvName.setText(detailBean.getId());
                    break;
                case 2:
                    tvHint.setText("支付金额：");
                    tvName.setText("¥" + CalculateUtil.obtainFormatAmount(StringUtil.toDouble(detailBean.getFee())));
                    break;
                case 3:
                    tvHint.setText("支付状态：");
                    tvName.setText("已关闭");
                    break;
                case 4:
                    tvHint.setText("关闭时间：");
                    tvName.setText(detailBean.getModifyTime());
                    break;

            }
            flOrder.addView(tvHint);
            flOrder.addView(tvName);
            ll_content.addView(flOrder);
        }
    }

    /**
     * Appends order information for a pending payment. Row 4 shows createTime, the same timestamp
     * initLayout uses to work out the remaining pay time.
     */
    private void addOrderInfoForWait4Pay() {
        addTitleLayout("订单信息");

        for (int i = 0; i < 5; i++) {

            FrameLayout flOrder = new FrameLayout(this);
            LinearLayout.LayoutParams lpOrder = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpOrder.topMargin = AutoSizeUtils.dp2px(this, 17);
            flOrder.setLayoutParams(lpOrder);
            TextView tvHint = new TextView(this);
            FrameLayout.LayoutParams lpHint = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            tvHint.setLayoutParams(lpHint);
            lpHint.leftMargin = AutoSizeUtils.dp2px(this, 15);
            tvHint.setIncludeFontPadding(false);
            tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 14));
            tvHint.setTextColor(0xFF949FB4);
            TextView tvName = new TextView(this);
            FrameLayout.LayoutParams lpName = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lpName.leftMargin = AutoSizeUtils.dp2px(this, 88);
            lpName.rightMargin = AutoSizeUtils.dp2px(this, 15);
            tvName.setLayoutParams(lpName);
            tvName.setIncludeFontPadding(false);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 14));
            tvName.setTextColor(0xFF3F4551);
            switch (i) {
                case 0:
                    tvHint.setText("医院单号：");
                    tvName.setText(detailBean.getReserveNo());
                    break;
                case 1:
                    tvHint.setText("平台单号：");
                    tvName.setText(detailBean.getId());
                    break;
                case 2:
                    tvHint.setText("支付金额：");
                    tvName.setText("¥" + CalculateUtil.obtainFormatAmount(StringUtil.toDouble(detailBean.getFee())));
                    break;
                case 3:
                    tvHint.setText("支付状态：");
                    tvName.setText("待支付");
                    break;
                case 4:
                    tvHint.setText("下单时间：");
                    tvName.setText(detailBean.getCreateTime());
                    break;

            }
            flOrder.addView(tvHint);
            flOrder.addView(tvName);
            ll_content.addView(flOrder);
        }
    }

    /**
     * Appends a CODE_39 barcode of hisPatientId, not of the reservation number, followed by a
     * caption that repeats the ID. The bitmap is drawn at exactly the 276 x 71dp view size and
     * stretched with FIT_XY.
     */
    private void addQRCodeLayout() {
        ImageView ivQRCode = new ImageView(this);
        int w = AutoSizeUtils.dp2px(this, 276);
        int h = AutoSizeUtils.dp2px(this, 71);
        LinearLayout.LayoutParams lpQRCode = new LinearLayout.LayoutParams(w, h);
        lpQRCode.topMargin = AutoSizeUtils.dp2px(this, 21);
        ivQRCode.setLayoutParams(lpQRCode);
        ivQRCode.setScaleType(ImageView.ScaleType.FIT_XY);
        ivQRCode.setImageBitmap(CodeUtils.createBarCode(detailBean.getHisPatientId(), BarcodeFormat.CODE_39, w, h, null));
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams lpTv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpTv.topMargin = AutoSizeUtils.dp2px(this, 10);
        tv.setLayoutParams(lpTv);
        tv.setIncludeFontPadding(false);
        tv.setTextColor(0xFF3F4551);
        tv.setText("条码（ID号：" + detailBean.getHisPatientId() + "）");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 13));
        ll_content.addView(ivQRCode);
        ll_content.addView(tv);
    }


    /**
     * Appends the reservation section used for statuses 1, 2 and 3: five rows giving time,
     * department, doctor, patient and card number.
     */
    private void addReservationInfoLayout() {
        addTitleLayout("预约信息");

        for (int i = 0; i < 5; i++) {

            FrameLayout flReservation = new FrameLayout(this);
            LinearLayout.LayoutParams lpReservation = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpReservation.topMargin = AutoSizeUtils.dp2px(this, 17);
            flReservation.setLayoutParams(lpReservation);
            TextView tvHint = new TextView(this);
            FrameLayout.LayoutParams lpHint = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lpHint.leftMargin = AutoSizeUtils.dp2px(this, 15);
            tvHint.setLayoutParams(lpHint);
            tvHint.setIncludeFontPadding(false);
            tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 14));
            tvHint.setTextColor(0xFF949FB4);
            TextView tvName = new TextView(this);
            FrameLayout.LayoutParams lpName = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lpName.leftMargin = AutoSizeUtils.dp2px(this, 88);
            lpName.rightMargin = AutoSizeUtils.dp2px(this, 15);
            tvName.setLayoutParams(lpName);
            tvName.setIncludeFontPadding(false);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 14));
            tvName.setTextColor(0xFF3F4551);
            switch (i) {
                case 0:
                    tvHint.setText("预约时间：");
                    tvName.setText(detailBean.getReserveTime() + " " + detailBean.getReserveTimePeriod());
                    break;
                case 1:
                    tvHint.setText("预约科室：");
                    tvName.setText(detailBean.getReserveDept());
                    break;
                case 2:
                    tvHint.setText("医生姓名：");
                    tvName.setText(detailBean.getReserveDoctor());
                    break;
                case 3:
                    // U+2000 en quad spaces widen the three-character label towards the width of
                    // the four-character labels around it.
                    tvHint.setText("就\u2000诊\u2000人：");
                    tvName.setText(detailBean.getPatientName());
                    break;
                case 4:
                    tvHint.setText("就诊ID号：");
                    tvName.setText(detailBean.getPatientCardNo());
                    break;
            }
            flReservation.addView(tvHint);
            flReservation.addView(tvName);
            ll_content.addView(flReservation);
        }
    }

    /**
     * Appends the pending-payment action row, 87dp below the order rows. Its cancel and pay
     * buttons each have weight 1 and share the width equally. Both act through
     * ClickIntervalListener and start with a detail refresh.
     */
    private void addCancelAndPayButton() {
        LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = AutoSizeUtils.dp2px(this, 87);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(lp);

        TextView tvCancel = new TextView(this);
        LinearLayout.LayoutParams lpCancel = new LinearLayout.LayoutParams(0, AutoSizeUtils.dp2px(this, 42));
        lpCancel.leftMargin = AutoSizeUtils.dp2px(this, 15);
        lpCancel.rightMargin = AutoSizeUtils.dp2px(this, 15);
        lpCancel.weight = 1f;
        tvCancel.setLayoutParams(lpCancel);
        tvCancel.setGravity(Gravity.CENTER);
        tvCancel.setIncludeFontPadding(false);
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 17));
        tvCancel.setText("取消挂号");
        tvCancel.setTextColor(getResources().getColor(R.color.color_main_green));
        tvCancel.setBackgroundResource(R.drawable.bg_ffffff_2dp_stroke_1ba953_05dp);
        tvCancel.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                onCancelClick();
            }
        });

        TextView tvPay = new TextView(this);
        LinearLayout.LayoutParams lpPay = new LinearLayout.LayoutParams(0, AutoSizeUtils.dp2px(this, 42));
        lpPay.rightMargin = AutoSizeUtils.dp2px(this, 15);
        lpPay.weight = 1f;
        tvPay.setLayoutParams(lpPay);
        tvPay.setIncludeFontPadding(false);
        tvPay.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 17));
        tvPay.setText("去支付");
        tvPay.setGravity(Gravity.CENTER);
        tvPay.setTextColor(0xFFFFFFFF);
        tvPay.setBackgroundResource(R.drawable.bg_1ba953_2dp);
        tvPay.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                onPayClick();
            }
        });

        ll.addView(tvCancel);
        ll.addView(tvPay);
        ll_content.addView(ll);
    }

    /**
     * Appends a single full-width cancel button 40dp below the order rows, used for status 4 and
     * unknown statuses.
     */
    private void addCancelButton() {
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AutoSizeUtils.dp2px(this, 42));
        lp.leftMargin = AutoSizeUtils.dp2px(this, 15);
        lp.rightMargin = AutoSizeUtils.dp2px(this, 15);
        lp.topMargin = AutoSizeUtils.dp2px(this, 40);
        tv.setLayoutParams(lp);
        tv.setIncludeFontPadding(false);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 17));
        tv.setText("取消挂号");
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(getResources().getColor(R.color.color_main_green));
        tv.setBackgroundResource(R.drawable.bg_ffffff_2dp_stroke_1ba953_05dp);
        tv.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                onCancelClick();
            }
        });
        ll_content.addView(tv);
    }

    /**
     * Handles a cancel tap by first re-fetching the detail. If the server now reports a different
     * status, the page is rebuilt instead of cancelling. Otherwise the visit date decides: a visit
     * dated on or before today gets only a toast pointing to the counter. For a later visit, a
     * pending order (status 2) goes straight to the confirm dialog with an empty reason, and other
     * statuses ask for a reason first.
     */
    private void onCancelClick() {
        // status is non-null here, because initLayout adds cancel buttons only in its non-null
        // branch.
        final String status = detailBean.getReserveStatus();
        getReservationDetailRequestId = RandomUtil.getRandomRequestId();
        showMineLoadingDialog();
        // Inside this callback, detailBean is the fresh parameter and not the field; the field
        // stays as it was unless the status changed.
        getReservationDetail(getReservationDetailRequestId, new ReservationDetailCallback() {
            @Override
            public void onSucceed(AppointDetailBean detailBean) {
                hideMineLoadingDialog();
                if (status.equals(detailBean.getReserveStatus())) {
                    //还是那个状态,去查询具体信息，判断能否取消
                    Calendar calendar = Calendar.getInstance();
                    // reserveTime is parsed as a yyyy-MM-dd date, and days is counted from today
                    // to that date. A visit dated today therefore gives days <= 0 and blocks
                    // cancelling online.
                    calendar.setTimeInMillis(DateUtil.parseTimeToTimestamp(detailBean.getReserveTime(), "yyyy-MM-dd"));
                    int days = DateUtil.differentDays(new Date(), calendar.getTime());//今天与就诊日期相隔天数
                    if (days <= 0) {
                        ToastUtil.showToast("当天挂号的请您到窗口进行退号操作");
                    } else {
                        if ("2".equals(detailBean.getReserveStatus())) {
                            showCancelDialog("");
                        } else {
                            showCancelReasonDialog();
                        }
                    }
                } else {
                    AppointmentDetailActivity.this.detailBean = detailBean;
                    initLayout();
                }
            }

            @Override
            public void onError() {
                hideMineLoadingDialog();
            }
        });

    }

    /**
     * Loads the cancel reasons and shows them in CancelAppointmentDialog. Confirming requires a
     * selection. If the selected row has an et_input field, its text must be non-empty and becomes
     * the reason; a row without one uses its dictionary name.
     */
    private void showCancelReasonDialog() {
        showMineLoadingDialog();
        getCancelReservationReasons(new CancelReasonCallback() {
            @Override
            public void onSucceed(List<DictionaryBean> list) {
                hideMineLoadingDialog();
                // A null or empty dictionary gives a toast and no dialog.
                if (list == null || list.isEmpty()) {
                    ToastUtil.showToast("获取取消原因失败,请重试");
                } else {
                    CancelAppointmentAdapter.transfer(list);
                    final CancelAppointmentDialog cancelAppointmentDialog = (CancelAppointmentDialog) DialogFactory.createDialog(context, DialogFactory.DialogType.CANCEL_APPOINTMENT);
                    cancelAppointmentDialog.setDataList(list);
                    cancelAppointmentDialog.getConfirmTextView().setOnClickListener(view -> {
                        int position = cancelAppointmentDialog.getSelected();
                        if (position == -1) {//没有选择
                            ToastUtil.showToast("请选择取消原因");
                        } else {
                            RecyclerView rlv_content = cancelAppointmentDialog.getRlv_content();
                            // Only the item view on screen is looked up. If the selected row has
                            // scrolled away, findViewByPosition returns null and the tap does
                            // nothing.
                            View itemView = rlv_content.getLayoutManager().findViewByPosition(position);
                            if (itemView != null) {
                                EditText et_input = itemView.findViewById(R.id.et_input);
                                if (et_input != null) {
                                    if (TextUtils.isEmpty(et_input.getText().toString())) {
                                        ToastUtil.showToast("请输入" + list.get(position).getName());
                                    } else {
                                        cancelAppointmentDialog.dismiss();
                                        showCancelDialog(et_input.getText().toString());
                                    }
                                } else {
                                    cancelAppointmentDialog.dismiss();
                                    showCancelDialog(list.get(position).getName());
                                }
                            }
                        }
                    });
                    // A click on the already selected row returns early. Otherwise every visible
                    // row has its bean focus flag cleared, its input unfocused and the keyboard
                    // hidden before the selection moves.
                    cancelAppointmentDialog.setOnContentItemClickListener(position -> {
                        //切换选中项,清除各项输入框的焦点
                        int currentPosition = cancelAppointmentDialog.getSelected();
                        if (currentPosition == position) {
                            return;
                        }
                        RecyclerView rlv_content = cancelAppointmentDialog.getRlv_content();
                        EditText et_input;
                        int l = list.size();
                        for (int i = 0; i < l; i++) {
                            View itemView = rlv_content.getLayoutManager().findViewByPosition(i);
                            if (itemView != null) {
                                et_input = itemView.findViewById(R.id.et_input);
                                if (et_input != null) {
                                    list.get(i).setFocus(false);
                                    //都取消焦点
                                    et_input.clearFocus();
                                    KeyboardUtil.hideKeyboard(et_input);
                                }
                            }
                        }
                        cancelAppointmentDialog.setSelected(position);
                    });
                    //失去焦点/获取焦点
                    cancelAppointmentDialog.setOnFocusChangeListener((position, focus) -> {
                        if (focus) {//获取焦点
                            int currentPosition = cancelAppointmentDialog.getSelected();
                            if (currentPosition != position) {
                                // When an input on a different row gains focus, the bean's focus
                                // flag and the selection follow after a 200ms delay on a Handler
                                // created on the main thread. Focus in the already selected row
                                // changes nothing.
                                new Handler().postDelayed(() -> {
                                    ((DictionaryBean) cancelAppointmentDialog.getDataList().get(position)).setFocus(true);
                                    cancelAppointmentDialog.setSelected(position);
                                }, 200);
                            }
                        }
                    });
                    cancelAppointmentDialog.show();
                }
            }

            @Override
            public void onError() {
                hideMineLoadingDialog();
            }
        });
    }

    /**
     * Handles a pay tap by re-fetching the detail. If the status is unchanged, it loads the visit
     * cards and picks the one matching the registration's patient card number. It then opens
     * AppointmentPayActivity with a PayInfoBean built from the fresh detail. A changed status
     * rebuilds the page instead, and a missing card gives a toast.
     */
    private void onPayClick() {
        showMineLoadingDialog();
        final String status = detailBean.getReserveStatus();
        getReservationDetailRequestId = RandomUtil.getRandomRequestId();
        getReservationDetail(getReservationDetailRequestId, new ReservationDetailCallback() {
            @Override
            public void onSucceed(AppointDetailBean detailBean) {
                if (status.equals(detailBean.getReserveStatus())) {
                    //还是那个状态,去支付
                    getJiuzhenCardList(new JiuZhenCardCallback() {
                        @Override
                        public void onSuccess(List<JiuZhenCard> list) {
                            JiuZhenCard jiuZhenCard = obtainJiuzhenCardByCardNo(list, detailBean.getPatientCardNo());
                            if (jiuZhenCard == null) {
                                ToastUtil.showToast("获取就诊卡详情失败,请重试");
                            } else {
                                PayInfoBean payInfoBean = new PayInfoBean();
                                payInfoBean.setFee(detailBean.getFee());
                                payInfoBean.setCardNo(detailBean.getPatientCardNo());
                                payInfoBean.setCardType(detailBean.getPatientCardType());
                                payInfoBean.setDeptId(detailBean.getReserveDeptId());
                                payInfoBean.setDoctorId(detailBean.getReserveDoctorId());
                                payInfoBean.setPatientId(detailBean.getHisPatientId());
                                // RegId and ReserveNo both carry the reservation number.
                                payInfoBean.setRegId(detailBean.getReserveNo());
                                payInfoBean.setSchedulingId(detailBean.getShiftDetailId());
                                payInfoBean.setReserveNo(detailBean.getReserveNo());
                                // The pay page is opened with JUST_FINISH; this page does not
                                // finish here.
                                AppointmentPayActivity.launch(context, jiuZhenCard, payInfoBean, JUST_FINISH);
                            }
                        }


                    });
                } else {
                    AppointmentDetailActivity.this.detailBean = detailBean;
                    initLayout();
                }
                // Runs as soon as the card list request has been started, not after it answers; in
                // the other branch it runs after the rebuild.
                hideMineLoadingDialog();
            }

            @Override
            public void onError() {
                hideMineLoadingDialog();
            }
        });
    }

    /**
     * Asks for confirmation with a dialog that neither outside taps nor the back key can dismiss.
     * Only the confirm button goes on to cancelReservation with the given reason, which is empty
     * for a pending order.
     */
    private void showCancelDialog(final String reason) {
        ConfirmCancelDialog2 confirmCancelDialog = (ConfirmCancelDialog2) DialogFactory.createDialog(context, DialogFactory.DialogType.CONFIRM_CANCEL_2);
        confirmCancelDialog.getContentTextView().setText("确定要取消挂号吗？");
        confirmCancelDialog.getCancelTextView().setText("取消");
        confirmCancelDialog.getConfirmTextView().setText("确定");
        confirmCancelDialog.setCanceledOnTouchOutside(false);
        confirmCancelDialog.setCancelable(false);
        confirmCancelDialog.getCancelTextView().setOnClickListener(view -> confirmCancelDialog.dismiss());
        confirmCancelDialog.getConfirmTextView().setOnClickListener(view -> {
            confirmCancelDialog.dismiss();
            cancelReservation(reason);
        });
        confirmCancelDialog.show();

    }

    /**
     * Sends the cancel request that matches the current bean's status. A pending order (status 2)
     * goes to cancelRegLock with the capitalised keys Reason, RegId and ReqNo, where ReqNo is the
     * bean id. Every other status uses regCancel with reserveNo and reason. Both show the overlay
     * during the call. On success they reload the page and post the record list refresh; failures
     * only show a toast.
     */
    private void cancelReservation(final String reason) {
        HashMap<String, String> map = new HashMap<>();
        if ("2".equals(detailBean.getReserveStatus())) {//待支付时取消锁号
            map.put("Reason", reason);
            map.put("RegId", detailBean.getReserveNo());
            map.put("ReqNo", detailBean.getId());
            RetrofitManager.getServices(HomeService.class)
                    .cancelRegLock(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> showMineLoadingDialog())
                    .doFinally(AppointmentDetailActivity.this::hideMineLoadingDialog)
                    .subscribe(new CustomObserver<BaseResponse<String>>() {
                        @Override
                        public void onNext(BaseResponse<String> response) {
                            if (response.isSuccess()) {
                                ToastUtil.showToast("取消成功");
                                initData();
                                EventBus.getDefault().post(new EventBusValue("REFRESH_APPOINTMENT_RECORD_ACTIVITY", null));
                            } else {
                                ToastUtil.showToast(response.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showToast(e.getMessage());
                        }
                    });
        } else {
            map.put("reserveNo", detailBean.getReserveNo());
            map.put("reason", reason);
            RetrofitManager.getServices(HomeService.class)
                    .regCancel(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> showMineLoadingDialog())
                    .doFinally(AppointmentDetailActivity.this::hideMineLoadingDialog)
                    .subscribe(new CustomObserver<BaseResponse<RegCancelResultBean>>() {
                        @Override
                        public void onNext(BaseResponse<RegCancelResultBean> response) {
                            if (response.isSuccess()) {
                                ToastUtil.showToast("取消成功");
                                initData();
                                EventBus.getDefault().post(new EventBusValue("REFRESH_APPOINTMENT_RECORD_ACTIVITY", null));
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


    }

    /**
     * Runs on the main thread. Only the REFRESH_APPOINTMENT_DETAIL_ACTIVITY tag reloads the page;
     * other tags are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventBusValue eventBusValue) {
        if ("REFRESH_APPOINTMENT_DETAIL_ACTIVITY".equals(eventBusValue.getTag())) {
            initData();
        }
    }

    /**
     * Returns the first card whose number equals cardNo. It returns null for a null or empty list,
     * an empty cardNo, or no match.
     */
    private JiuZhenCard obtainJiuzhenCardByCardNo(List<JiuZhenCard> list, String cardNo) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        if (TextUtils.isEmpty(cardNo)) {
            return null;
        }
        for (JiuZhenCard jiuZhenCard : list) {
            if (cardNo.equals(jiuZhenCard.getCardNo())) {
                return jiuZhenCard;
            }
        }
        return null;
    }


    /**
     * An in-page overlay rather than a dialog. Calls are not counted, so a single hide ends any
     * number of shows.
     */
    private void showMineLoadingDialog() {
        fl_loading.setVisibility(View.VISIBLE);
    }

    private void hideMineLoadingDialog() {
        fl_loading.setVisibility(View.GONE);
    }

    /**
     * Tints the indeterminate spinner. The tint methods only exist from API 21, so older devices
     * keep the default colour.
     */
    private void setProgressBarColor(ProgressBar progress_bar, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            progress_bar.setIndeterminateTintList(ColorStateList.valueOf(color));
            progress_bar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * While the overlay is visible, back only hides it; the request behind it carries on and its
     * callbacks still fire.
     */
    @Override
    public void onBackPressed() {
        if (fl_loading != null && fl_loading.getVisibility() == View.VISIBLE) {
            fl_loading.setVisibility(View.GONE);
        } else {
            onBackClick();
        }
    }

    /**
     * Leaves the page according to finishWhich. FINISH_AND_JUMP_TO_RECORD starts MainActivity and
     * then AppointmentRecordActivity with 0, without calling finish here. JUST_FINISH, null and
     * unknown values just finish.
     */
    private void onBackClick() {
        if (JUST_FINISH.equals(finishWhich)) {
            finish();
        } else if (FINISH_AND_JUMP_TO_RECORD.equals(finishWhich)) {
            MainActivity.launch(context);
            AppointmentRecordActivity.launch(context, 0);
        } else {
            finish();
        }
    }

    /**
     * Callbacks that chain the requests. Each onSucceed carries the parsed result, and onError
     * follows a toast that the request has already shown.
     */
    private interface CountDownTimeCallback {
        void onSucceed(long countDownTime);

        void onError();
    }

    /**
     * Has no error method; getJiuzhenCardList reports failures only by toast.
     */
    private interface JiuZhenCardCallback {
        void onSuccess(List<JiuZhenCard> list);
    }

    private interface ReservationDetailCallback {
        void onSucceed(AppointDetailBean detailBean);

        void onError();
    }

    private interface CancelReasonCallback {
        void onSucceed(List<DictionaryBean> list);

        void onError();
    }

}
