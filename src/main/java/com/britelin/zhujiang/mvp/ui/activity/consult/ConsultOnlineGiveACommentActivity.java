/*
 * Lets the user rate a doctor for one consult record with 1 to 5 stars and a required text
 * comment. The doctor and record id come in through launch and are checked before any layout is
 * set. The stars write the shared score field, which giveAComment reads when it builds the
 * request. Only a successful response posts the refresh event and closes the screen.
 */
package com.britelin.zhujiang.mvp.ui.activity.consult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineDoctorBean;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.GlideUtil;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.ConsultOnlineService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.keyboard.KeyboardUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 评价医生（问诊记录 / 聊天室进入）：1~5 星评分加文字评价。
 * 提交成功后发出 REFRESH_CONSULT_ONLINE_RECORD_GIVE_A_COMMENT_SUCCESS，value 为问诊记录 id，
 * 记录列表据此只刷新这一条。
 */
public class ConsultOnlineGiveACommentActivity extends BaseActivity {

    /**
     * Keys shared by launch and loadBundle. Both must use the same strings or loadBundle finds
     * nothing.
     */
    private static final String BUNDLE_KEY_DOCTOR = "doctor";
    private static final String BUNDLE_KEY_RECORD_ID = "record_id";
    /** 默认评分 */
    private static final int DEFAULT_SCORE = 5;

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private ImageView iv_doctor_pic;
    private TextView tv_doctor_name;
    private TextView tv_doctor_job;
    private TextView tv_doctor_dept;
    private ImageView[] ivStars;
    private EditText et_content;
    private TextView tv_submit;

    private ConsultOnlineDoctorBean doctorBean;
    private String recordId;
    /**
     * Always between 1 and 5. It starts at the default and changes only through setScore, which
     * the star taps call.
     */
    private int score = DEFAULT_SCORE;

    public static void launch(Context context, ConsultOnlineDoctorBean doctorBean, String recordId) {
        Intent intent = new Intent(context, ConsultOnlineGiveACommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_DOCTOR, doctorBean);
        bundle.putString(BUNDLE_KEY_RECORD_ID, recordId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns false after a toast and finish() when the doctor is missing or the record id is null
     * or empty. The caller must then stop, because the views read doctorBean.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            doctorBean = bundle.getParcelable(BUNDLE_KEY_DOCTOR);
            recordId = bundle.getString(BUNDLE_KEY_RECORD_ID);
        }
        if (doctorBean == null || TextUtils.isEmpty(recordId)) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The early return skips setContentView and findViewByIds, so no view field is bound for a
        // rejected launch.
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_consult_online_give_a_comment);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen loses the foreground.
        KeyboardUtil.hideKeyboard(et_content);
    }

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_doctor_pic = findViewById(R.id.iv_doctor_pic);
        tv_doctor_name = findViewById(R.id.tv_doctor_name);
        tv_doctor_job = findViewById(R.id.tv_doctor_job);
        tv_doctor_dept = findViewById(R.id.tv_doctor_dept);
        // Array order matters: index i holds star i+1, and both the click loop and setScore depend
        // on it.
        ivStars = new ImageView[]{
                findViewById(R.id.iv_star_1),
                findViewById(R.id.iv_star_2),
                findViewById(R.id.iv_star_3),
                findViewById(R.id.iv_star_4),
                findViewById(R.id.iv_star_5)};
        et_content = findViewById(R.id.et_content);
        tv_submit = findViewById(R.id.tv_submit);

        tv_toolbar_title.setText("评价");
        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });

        // 医生信息
        GlideUtil.loadImageWithDefaultResource(context, doctorBean.getImgUrl(), iv_doctor_pic, R.mipmap.yisheng_moren);
        tv_doctor_name.setText(doctorBean.getDoctorName());
        tv_doctor_job.setText(doctorBean.getJobTitle());
        tv_doctor_dept.setText(doctorBean.getDeptName());

        // 第 i 颗星对应 i+1 分
        for (int i = 0; i < ivStars.length; i++) {
            // Gives the lambda its own copy of the score for each star. Tapping iv_star_3 (i = 2)
            // calls setScore(3).
            final int starScore = i + 1;
            ivStars[i].setOnClickListener(v -> setScore(starScore));
        }
        // Paints the stars for the default score before any tap.
        setScore(DEFAULT_SCORE);

        tv_submit.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Trimming means a comment of only spaces counts as empty and is refused. The
                // score needs no check, since it is always 1 to 5.
                String content = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast("请输入评价内容");
                    return;
                }
                giveAComment(content);
            }
        });
    }

    /**
     * 星星与评价列表一致：已选用 ic_collection，未选用 ic_uncollection
     */
    private void setScore(int score) {
        // Stores the score, then fills every star whose index is below it. Example: score 3 gives
        // indices 0, 1 and 2 ic_collection, and indices 3 and 4 ic_uncollection.
        this.score = score;
        for (int i = 0; i < ivStars.length; i++) {
            ivStars[i].setBackgroundResource(i < score ? R.mipmap.ic_collection : R.mipmap.ic_uncollection);
        }
    }

    /**
     * 添加评价
     */
    private void giveAComment(String content) {
        // Sends the comment, the doctor id, the record id as objectId and the score as a decimal
        // string (for example "4").
        HashMap<String, String> map = new HashMap<>();
        map.put("content", content);
        map.put("doctorId", doctorBean.getDoctorId());
        map.put("objectId", recordId);
        // 与评价列表的 objectType 一致：1 = 网络问诊
        map.put("objectType", "1");
        map.put("score", score + "");
        RetrofitManager.getServices(ConsultOnlineService.class)
                .giveAComment(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<String>>() {
                    @Override
                    public void onNext(BaseResponse<String> response) {
                        if (response.isSuccess()) {
                            ToastUtil.showToast("评价成功");
                            // The event is posted before finish(). After a failure or error the
                            // screen stays open with the text and stars kept, so the user can
                            // submit again.
                            EventBus.getDefault().post(new EventBusValue("REFRESH_CONSULT_ONLINE_RECORD_GIVE_A_COMMENT_SUCCESS", recordId));
                            finish();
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
