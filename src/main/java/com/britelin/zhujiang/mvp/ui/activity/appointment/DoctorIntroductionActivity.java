/*
 * Shows a doctor's profile and lets a logged-in user collect or uncollect that doctor. launch
 * checks login and passes a DoctorBean through the intent extras; onCreate reads it back, builds
 * the views, then asks the server whether the doctor is already collected. The isCollection field
 * mirrors the server state and drives both the star icon and the status sent when toggling. A
 * successful toggle posts EventBus tags, one of which this activity itself subscribes to, so the
 * status is queried again after each change.
 */
package com.britelin.zhujiang.mvp.ui.activity.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.DoctorBean;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.IsCollectionBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.GlideUtil;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.MyAppUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DoctorIntroductionActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_toolbar_back, iv_collection;
    private ImageView iv_doctor_pic;
    private TextView tv_doctor_name, tv_doctor_job, tv_doctor_department, tv_appointment;
    private FrameLayout fl_good_at;
    private LinearLayout ll_content;
    private TextView tv_doctor_good_at;
    private FrameLayout fl_head;
    private FrameLayout fl_description;
    private TextView tv_description;
    private DoctorBean doctorBean;
    private boolean isCollection;

    /**
     * 先判断是否登录，已登录才进入医生介绍页
     *
     * @param context    context
     * @param doctorBean 医生
     */
    public static void launch(Context context, DoctorBean doctorBean) {
        // Returns without starting anything when isLogin reports the user is not logged in, so the
        // activity is only reached after that check.
        if (!MyAppUtil.isLogin(context, true, true)) {
            return;
        }
        Intent intent = new Intent(context, DoctorIntroductionActivity.class);
        Bundle bundle = new Bundle();
        // The key "doctor" must match the one loadBundle reads back.
        bundle.putParcelable("doctor", doctorBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            doctorBean = bundle.getParcelable("doctor");
        }
        // A missing bundle and a missing parcel both end here: a toast is shown, the activity
        // finishes and false tells onCreate to stop.
        if (doctorBean == null) {
            ToastUtil.showToast("医生为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!loadBundle()) {
            // Returning before setContentView means no view lookups or doctor fields are touched
            // when there is no doctor.
            return;
        }
        setContentView(R.layout.activity_doctor_introduction);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));
        findViewByIds();
        // Registration comes after the views are bound, because a refresh event calls
        // getIsCollection, which updates iv_collection; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarDarkMode(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        iv_collection = findViewById(R.id.iv_collection);
        iv_doctor_pic = findViewById(R.id.iv_doctor_pic);
        tv_doctor_name = findViewById(R.id.tv_doctor_name);
        tv_doctor_job = findViewById(R.id.tv_doctor_job);
        tv_doctor_department = findViewById(R.id.tv_doctor_department);
        fl_good_at = findViewById(R.id.fl_good_at);
        tv_appointment = findViewById(R.id.tv_appointment);
        ll_content = findViewById(R.id.ll_content);
        tv_doctor_good_at = findViewById(R.id.tv_doctor_good_at);
        fl_head = findViewById(R.id.fl_head);
        fl_description = findViewById(R.id.fl_description);
        tv_description = findViewById(R.id.tv_description);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_content.getLayoutParams();
        // Pulls the content area up by the status bar height, which the immersive mode set in
        // onCreate adds as padding; for example, 129dp at 387px minus a 72px status bar gives a
        // 315px top margin.
        layoutParams.topMargin = AutoSizeUtils.dp2px(context, 129) - ScreenUtil.getImmersiveStatusBarHeight(context);
        // fl_good_at is given the same LayoutParams object as ll_content, so it carries the same
        // top margin.
        fl_good_at.setLayoutParams(ll_content.getLayoutParams());

        // 内容区测量完成后，把头部上移到内容区之上
        ll_content.post(() -> {
            LinearLayout.LayoutParams headLayoutParams = (LinearLayout.LayoutParams) fl_head.getLayoutParams();
            // The header is placed above the content by a negative margin of content height plus
            // 94dp; for example, a 600px content plus 282px gives -882px.
            headLayoutParams.topMargin = -(ll_content.getHeight() + AutoSizeUtils.dp2px(context, 94));
            fl_head.setLayoutParams(fl_head.getLayoutParams());
        });

        GlideUtil.loadImageWithDefaultResource(context, doctorBean.getImgUrl(), iv_doctor_pic, R.mipmap.yisheng_moren);
        tv_doctor_name.setText(doctorBean.getDoctorName());

        String title = doctorBean.getTitle();
        String jobTitle = doctorBean.getJobTitle();
        // title wins over jobTitle; when both are empty, the text view keeps whatever the layout
        // set.
        if (!TextUtils.isEmpty(title)) {
            tv_doctor_job.setText(title);
        } else if (!TextUtils.isEmpty(jobTitle)) {
            tv_doctor_job.setText(jobTitle);
        }

        tv_doctor_department.setText(doctorBean.getDeptName());
        tv_doctor_good_at.setText(doctorBean.getGoodAt());
        tv_description.setText(doctorBean.getDescription());

        iv_toolbar_back.setOnClickListener(this);
        iv_collection.setOnClickListener(this);
        tv_appointment.setOnClickListener(this);

        // Runs last, so that iv_collection is already bound when the response sets its image.
        getIsCollection();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_appointment:
                AppointmentTimeActivity.launch(context, doctorBean, null, false);
                break;
            case R.id.iv_collection:
                // Passes the current state; the request and its success message are chosen from
                // the state before the toggle.
                collectionOrUncollection(isCollection);
                break;
            case R.id.iv_toolbar_back:
                finish();
                break;
        }
    }

    private void getIsCollection() {
        // The same department, doctor, source and name keys are sent by collectionOrUncollection,
        // so both requests address the same collection entry.
        HashMap<String, String> map = new HashMap<>();
        map.put("deptId", doctorBean.getDeptId());
        map.put("doctorId", doctorBean.getDoctorId());
        map.put("source", "REG");
        map.put("deptName", doctorBean.getDeptName());
        RetrofitManager.getServices(HomeService.class).isCollection(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<IsCollectionBean>>() {
                    @Override
                    public void onNext(BaseResponse<IsCollectionBean> response) {
                        if (response.isSuccess()) {
                            IsCollectionBean bean = response.getData();
                            // A count above zero means collected; for example, "2" gives true.
                            // Null data or a count of 0 gives false.
                            if (bean != null && StringUtil.toInt(bean.getCount()) > 0) {
                                initCollection(true);
                                isCollection = true;
                            } else {
                                initCollection(false);
                                isCollection = false;
                            }
                        } else {
                            // On a failed response the icon and the field are left as they were.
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
     * Only changes the icon; callers set the isCollection field themselves.
     */
    private void initCollection(boolean isCollection) {
        iv_collection.setImageResource(isCollection ? R.mipmap.ic_collection : R.mipmap.ic_uncollection);
    }

    /**
     * The parameter shadows the field; the callback below reads the parameter, so it sees the
     * value captured at click time.
     */
    private void collectionOrUncollection(boolean isCollection) {
        HashMap<String, String> map = new HashMap<>();
        map.put("deptId", doctorBean.getDeptId());
        map.put("doctorId", doctorBean.getDoctorId());
        map.put("source", "REG");
        // The status is "1" when the field says the doctor is currently collected and "0"
        // otherwise.
        map.put("status", this.isCollection ? "1" : "0");
        map.put("deptName", doctorBean.getDeptName());
        RetrofitManager.getServices(HomeService.class).collectionOrUncollection(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<String>>() {
                    @Override
                    public void onNext(BaseResponse<String> response) {
                        if (response.isSuccess()) {
                            // Branches on the pre-request state: true means the request removed
                            // the collection, so the field becomes false.
                            if (isCollection) {
                                ToastUtil.showToast("取消收藏成功");
                                DoctorIntroductionActivity.this.isCollection = false;
                                initCollection(false);
                            } else {
                                ToastUtil.showToast("收藏成功");
                                DoctorIntroductionActivity.this.isCollection = true;
                                initCollection(true);
                            }
                            // Each of these posts reaches onEventBus here, and each one re-queries
                            // the server status.
                            EventBus.getDefault().post(new EventBusValue("REFRESH_DOCTOR_INTRODUCTION_ACTIVITY", null));
                            EventBus.getDefault().post(new EventBusValue("REFRESH_DOCTOR_INTRODUCTION_ACTIVITY", null));
                            // Uses a separate tag, which this activity ignores.
                            EventBus.getDefault().post(new EventBusValue("REFRESH_COLLECTION_OF_APPOINTMENT_TIME_ACTIVITY", null));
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
     * MAIN delivery makes getIsCollection start, and its icon update run, on the UI thread
     * regardless of the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventBusValue eventBusValue) {
        String tag = eventBusValue.getTag();
        // Other tags are ignored, including the one meant for the appointment time screen.
        if ("REFRESH_DOCTOR_INTRODUCTION_ACTIVITY".equals(tag)) {
            getIsCollection();
        }
    }
}
