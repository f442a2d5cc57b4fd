/*
 * Shows every doctor in a vertical RecyclerView and opens the doctor's page on tap. The activity
 * and the adapter share one doctorBeanList object. It starts with a single no-data placeholder,
 * and a successful response refills it in place before the adapter is notified. A click looks up
 * the tapped position in that same list.
 */
package com.britelin.zhujiang.mvp.ui.activity.hospital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.DoctorBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.appointment.DoctorIntroductionActivity;
import com.britelin.zhujiang.mvp.ui.adapter.DoctorIntroductionAdapter;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.DoctorService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 医生介绍：全院医生列表，点击进入医生主页（医生主页需要登录）
 */
public class DoctorIntroductionAllActivity extends BaseActivity {

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private RecyclerView rlv_content;

    /**
     * Handed to the adapter at construction. It is only cleared and refilled, never reassigned, so
     * the adapter and the click lookup always see the same object.
     */
    private List<DoctorBean> doctorBeanList;
    private DoctorIntroductionAdapter doctorIntroductionAdapter;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, DoctorIntroductionAllActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_introduction_all);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.rlv_content));
        findViewByIds();
        getAllDoctorList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        rlv_content = findViewById(R.id.rlv_content);

        tv_toolbar_title.setText("医生介绍");
        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });

        // 初始为无数据项，请求成功后替换
        doctorBeanList = new ArrayList<>();
        // The list starts with one placeholder item, so the adapter never starts empty.
        doctorBeanList.add(DoctorIntroductionAdapter.createNoDataBean());
        rlv_content.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        doctorIntroductionAdapter = new DoctorIntroductionAdapter(this, doctorBeanList);
        doctorIntroductionAdapter.setOnItemClickListener(position ->
                DoctorIntroductionActivity.launch(context, doctorBeanList.get(position)));
        rlv_content.setAdapter(doctorIntroductionAdapter);
    }

    /**
     * 获取全部医生
     */
    private void getAllDoctorList() {
        HashMap<String, String> map = new HashMap<>();
        // 不按科室和医生过滤
        map.put("DeptId", "");
        map.put("DoctorId", "");
        RetrofitManager.getServices(DoctorService.class)
                .getAllDoctorList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<DoctorBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<DoctorBean>> response) {
                        if (response.isSuccess()) {
                            List<DoctorBean> list = response.getData();
                            // Clears and refills in one step: a null or empty result puts the
                            // placeholder back, so the list always has at least one item after a
                            // success.
                            doctorBeanList.clear();
                            if (list == null || list.isEmpty()) {
                                doctorBeanList.add(DoctorIntroductionAdapter.createNoDataBean());
                            } else {
                                doctorBeanList.addAll(list);
                            }
                            doctorIntroductionAdapter.notifyDataSetChanged();
                        } else {
                            // On failure the list is left untouched, so the placeholder or the
                            // earlier results stay on screen.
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
