/*
 * Lets the user choose how copied medical records are received: collection in person (way 1) or
 * express delivery (way 2). The choice is held in currentSelectWay and shown by two radio-style
 * icons. The host fills in the displayed addresses by calling setTakeByYourOwnWayAddress and
 * setTakeByExpressReceiptAddress. On the next-step click, way 1 first fetches the collection
 * address through the host activity if none is shown yet, and way 2 requires the receipt address
 * block to be visible. Each path writes the choice into the parent fragment's upload bean, then
 * calls uploadConfirmFragmentData followed by uploadImage.
 */
package com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.CopyOfMedicalRecordsUploadBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationAddressBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationMyReceiptAddressActivity;
import com.britelin.zhujiang.utils.ToastUtil;

/**
 * 由本人领取
 * 复印病历 添加地址 Fragment
 *
 */

public class CopyOfMedicalRecordsStepTwo_DeliverWay_BySelf_Fragment extends BaseFragment implements View.OnClickListener {

    /**
     * Starts at 1, so the in-person option is marked when the view is first built. The next-step
     * handler treats any value other than 1 as express delivery.
     */
    private int currentSelectWay = 1;//1由本人领取   2申请快递
    private ImageView iv_select_0;
    private TextView tv_take_your_own_address;
    private ImageView iv_select_1;
    private RelativeLayout rl_take_by_express_address;
    private TextView tv_take_by_express_name;
    private TextView tv_take_by_express_phone;
    private TextView tv_take_by_express_address;
    private RelativeLayout rl_no_address;
    private TextView tv_take_by_express_deliver_fee;
    private TextView tv_next_step;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_copy_of_medical_records_step_two_deliver_way_by_self, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iv_select_0 = view.findViewById(R.id.iv_select_0);
        tv_take_your_own_address = view.findViewById(R.id.tv_take_your_own_address);
        iv_select_1 = view.findViewById(R.id.iv_select_1);
        rl_take_by_express_address = view.findViewById(R.id.rl_take_by_express_address);
        tv_take_by_express_name = view.findViewById(R.id.tv_take_by_express_name);
        tv_take_by_express_phone = view.findViewById(R.id.tv_take_by_express_phone);
        tv_take_by_express_address = view.findViewById(R.id.tv_take_by_express_address);
        rl_no_address = view.findViewById(R.id.rl_no_address);
        tv_take_by_express_deliver_fee = view.findViewById(R.id.tv_take_by_express_deliver_fee);
        tv_next_step = view.findViewById(R.id.tv_next_step);

        // Has to run after the findViewById calls above, because setCurrentSelectWay writes to
        // both icon views and those fields are null until then.
        setCurrentSelectWay(currentSelectWay);

        iv_select_0.setOnClickListener(this);//本人领取
        iv_select_1.setOnClickListener(this);//申请快递
        rl_take_by_express_address.setOnClickListener(this);//地址显示区域
        rl_no_address.setOnClickListener(this);//无地址
        tv_take_by_express_deliver_fee.setOnClickListener(this);//运费
        tv_next_step.setOnClickListener(this);//下一步
    }

    /**
     * 设置当前选中的配送方式
     *
     * @param way 1由本人领取  2申请快递
     */
    public void setCurrentSelectWay(int way) {
        // Both icons are cleared first, so exactly one is marked for 1 or 2. Any other value, say
        // 3, is still stored but leaves both icons unmarked, and a next-step click then takes the
        // express branch.
        currentSelectWay = way;
        iv_select_0.setImageResource(R.mipmap.ic_unselect);
        iv_select_1.setImageResource(R.mipmap.ic_unselect);
        switch (currentSelectWay) {
            case 1:
                iv_select_0.setImageResource(R.mipmap.ic_select);
                break;
            case 2:
                iv_select_1.setImageResource(R.mipmap.ic_select);
                break;
        }
    }

    /**
     * 设置地址信息
     */
    public void setTakeByYourOwnWayAddress(String address) {
        // Only the text is set. The next-step handler reads an empty string here as no collection
        // address yet and fetches one before uploading.
        tv_take_your_own_address.setText(address);

    }

    /**
     * 设置地址信息
     */
    public void setTakeByExpressReceiptAddress(PrescriptionCirculationAddressBean receiptAddress) {
        // Hiding the placeholder and showing the address block does more than change the look: the
        // next-step handler uses this block's visibility as its sign that a receipt address was
        // chosen.
        rl_no_address.setVisibility(View.GONE);
        rl_take_by_express_address.setVisibility(View.VISIBLE);
        tv_take_by_express_name.setText(receiptAddress.getFullName());
        tv_take_by_express_phone.setText(receiptAddress.getPhone());
        tv_take_by_express_address.setText(receiptAddress.getAddress());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select_0://由本人领取
                setCurrentSelectWay(1);
                break;
            case R.id.iv_select_1://申请快递
                setCurrentSelectWay(2);
                break;
            case R.id.rl_no_address://去添加地址
            case R.id.rl_take_by_express_address://去快递地址
                // The placeholder and the filled address block both launch the same
                // PrescriptionCirculationMyReceiptAddressActivity, so the user can add or change
                // an address from either state.
                PrescriptionCirculationMyReceiptAddressActivity.launch(activity);
                break;
            case R.id.tv_take_by_express_deliver_fee://运费
                ToastUtil.showToast("运费");
                break;
            case R.id.tv_next_step://确定
                if (currentSelectWay == 1) {
                    // In this case the upload runs inside the getTakeBySelfAddress callback, so it
                    // waits until that call reports back instead of starting at once. The casts of
                    // activity and getParentFragment require this fragment to live in
                    // CopyOfMedicalRecordsStepTwoActivity as a child of
                    // CopyOfMedicalRecordsStepTwoFragment; otherwise they fail at run time.
                    if (TextUtils.isEmpty(tv_take_your_own_address.getText().toString())) {//之前没有填写此项，需要获取地址
                        ((CopyOfMedicalRecordsStepTwoActivity) activity).getTakeBySelfAddress(true, address -> {
                            //缓存
                            CopyOfMedicalRecordsStepTwoFragment parentFragment = (CopyOfMedicalRecordsStepTwoFragment) getParentFragment();
                            CopyOfMedicalRecordsUploadBean uploadBean = parentFragment.obtainUploadBean();
                            // The choice is stored in the bean as a string, so way 1 becomes "1".
                            uploadBean.setObtainType(currentSelectWay + "");
                            parentFragment.uploadConfirmFragmentData();//将确认信息提交到后台
                            parentFragment.uploadImage();//将图片提交到后台
                        });
                    } else {//之前填写此项
                        //缓存信息
                        CopyOfMedicalRecordsStepTwoFragment parentFragment = (CopyOfMedicalRecordsStepTwoFragment) getParentFragment();
                        CopyOfMedicalRecordsUploadBean uploadBean = parentFragment.obtainUploadBean();
                        uploadBean.setObtainType(currentSelectWay + "");
                        parentFragment.uploadConfirmFragmentData();//将确认信息提交到后台
                        parentFragment.uploadImage();//将图片提交到后台
                    }
                } else {
                    //做下一步的工作 -提交接口
                    if (rl_take_by_express_address.getVisibility() != View.VISIBLE) {
                        // In this class only setTakeByExpressReceiptAddress makes the address
                        // block visible. Without it, the click stops here and nothing is uploaded.
                        ToastUtil.showToast("请选择收货地址");
                        return;
                    }
                    CopyOfMedicalRecordsStepTwoFragment parentFragment = (CopyOfMedicalRecordsStepTwoFragment) getParentFragment();
                    // Express mode submits the receipt address shown once one has been set.
                    CopyOfMedicalRecordsUploadBean uploadBean = parentFragment.obtainUploadBean();
                    uploadBean.setObtainType(currentSelectWay + "");
                    // Name, phone and address are read back from the TextViews, so the bean
                    // receives exactly what setTakeByExpressReceiptAddress last displayed.
                    uploadBean.setExpressName(tv_take_by_express_name.getText().toString());
                    uploadBean.setExpressPhone(tv_take_by_express_phone.getText().toString());
                    uploadBean.setExpressAddress(tv_take_by_express_address.getText().toString());
                    // This follows the same order as way 1: the bean is filled first, then the
                    // confirmation data is submitted, then the images.
                    parentFragment.uploadConfirmFragmentData();//将确认信息提交到后台
                    parentFragment.uploadImage();//将图片提交到后台
                }
                break;
        }
    }
}
