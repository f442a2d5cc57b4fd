/*
 * Shows the details of one queue entry, passed in as a QueueListBean Parcelable. loadBundle runs
 * before the layout is set. If the entry is missing, the activity shows a toast, finishes, and
 * onCreate returns without inflating anything. Otherwise findViewByIds binds the views and fills
 * three sections in turn. The first is the patient's name, sex and age, taken from the JiuZhenCard
 * attached to the entry. The second holds department, doctor, title and fee, and the third the
 * queue number, the count of people ahead and the location.
 */
package com.britelin.zhujiang.mvp.ui.activity.queue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.QueueListBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.verify.IDCardCheckUtils;

/**
 * 【当前类】排队详情
 */
public class QueueDetailActivity extends BaseActivity {
    private static final String BUNDLE_KEY_DATA = "data";

    /**
     * The entry must carry a JiuZhenCard, as QueueActivity sets before calling this.
     * initJiuZhenPersonInfo reads that card without a null check.
     */
    public static void launch(Context context, QueueListBean queueListBean) {
        Intent intent = new Intent(context, QueueDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_DATA, queueListBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /** Toolbar 中间显示的标题文本 */
    private TextView tv_toolbar_title;
    /** Toolbar 最左边的返回图标 */
    private ImageView iv_toolbar_back;
    /** 就诊人姓名 */
    private TextView tv_jiuzhen_person_name;
    /** 就诊人性别 */
    private TextView tv_jiuzhen_person_sex;
    /** 就诊人年龄 */
    private TextView tv_jiuzhen_person_age;
    /** 科室 */
    private TextView tv_dept_name;
    /** 医生 */
    private TextView tv_doctor_name;
    /** 内容项 */
    private TextView tv_queue_project;
    /** 总费用 */
    private TextView tv_total_fee;
    /** 排队号 */
    private TextView tv_queue_no;
    /** 等待人数 */
    private TextView tv_wait_person_num;
    /** 排队地点 */
    private TextView tv_queue_location;

    /** 排队叫号 */
    private QueueListBean queueListBean;

    /**
     * Returns false after finishing the activity when no entry arrived; the caller has to stop on
     * false.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            queueListBean = bundle.getParcelable(BUNDLE_KEY_DATA);
        }
        if (queueListBean == null) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips inflation and every view lookup. Those steps would otherwise
        // dereference the null queueListBean.
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_queue_detail);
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

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);

        tv_jiuzhen_person_name = findViewById(R.id.tv_jiuzhen_person_name);
        tv_jiuzhen_person_sex = findViewById(R.id.tv_jiuzhen_person_sex);
        tv_jiuzhen_person_age = findViewById(R.id.tv_jiuzhen_person_age);
        tv_dept_name = findViewById(R.id.tv_dept_name);
        tv_doctor_name = findViewById(R.id.tv_doctor_name);
        tv_queue_project = findViewById(R.id.tv_queue_project);
        tv_total_fee = findViewById(R.id.tv_total_fee);
        tv_queue_no = findViewById(R.id.tv_queue_no);
        tv_wait_person_num = findViewById(R.id.tv_wait_person_num);
        tv_queue_location = findViewById(R.id.tv_queue_location);

        tv_toolbar_title.setText("排队详情");
        // The back arrow only closes this screen; no result is returned.
        iv_toolbar_back.setOnClickListener(v -> QueueDetailActivity.this.finish());

        initJiuZhenPersonInfo();
        initBaseInfo();
        initQueueInfo();
    }

    // 初始化就诊人信息
    private void initJiuZhenPersonInfo() {
        JiuZhenCard jiuZhenCard = queueListBean.getJiuZhenCard();
        tv_jiuzhen_person_name.setText(jiuZhenCard.getName());
        String sex = "男";
        // A sex value of "2" shows 女; any other value, including null, shows 男.
        if ("2".equals(jiuZhenCard.getSex())) {
            sex = "女";
        }
        tv_jiuzhen_person_sex.setText(sex);
        String idNo = jiuZhenCard.getIdNo();
        // Age is written only when the ID number passes IDCardCheckUtils validation; otherwise the
        // view keeps its layout text. Appending "" turns the age into a String, so setText
        // receives text.
        if (IDCardCheckUtils.isValidatedAllIdCard(idNo)) {
            tv_jiuzhen_person_age.setText(IDCardCheckUtils.getIDCardAge(idNo) + "");
        }
    }

    // 初始化基本信息：科室、医生、内容项、总费用
    private void initBaseInfo() {
        tv_dept_name.setText(queueListBean.getDeptName());
        tv_doctor_name.setText(queueListBean.getDoctorName());
        tv_queue_project.setText(queueListBean.getTitle());
        tv_total_fee.setText("¥100.00");
    }

    // 初始化排队信息
    private void initQueueInfo() {
        // 排队号为固定值
        tv_queue_no.setText("A40");
        // The count goes through StringUtil.toInt, so the label shows the parsed integer rather
        // than the raw string.
        tv_wait_person_num.setText("等待人数：" + StringUtil.toInt(queueListBean.getFrontNumber()));
        // String concatenation turns a null address into the text "null" after the label.
        tv_queue_location.setText("排队地点：" + queueListBean.getAddress());
    }
}
