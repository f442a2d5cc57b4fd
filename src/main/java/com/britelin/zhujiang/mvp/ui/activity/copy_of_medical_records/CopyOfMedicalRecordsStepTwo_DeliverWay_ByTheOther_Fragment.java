/*
 * Offers the same two-way delivery choice for records collected by someone else: way 1 is
 * collection, way 2 is express. The choice is kept in currentSelectWay and shown by two icons. The
 * host fills the collection address and the express name, phone and address through two setters
 * that only write text. On next step, way 1 fetches the collection address through the host
 * activity when that field is empty, then writes the choice into the parent fragment's upload bean
 * and calls uploadConfirmFragmentData and then uploadImage. Way 2 copies the displayed express
 * fields into the bean before making the same two calls.
 */
package com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.CopyOfMedicalRecordsUploadBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationAddressBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.utils.ToastUtil;

/**
 * 由他人领取
 *
 */

public class CopyOfMedicalRecordsStepTwo_DeliverWay_ByTheOther_Fragment extends BaseFragment implements View.OnClickListener {

    /**
     * Starts at 1, so collection is marked when the view is built. Any value other than 1 sends
     * the next-step click down the express branch.
     */
    private int currentSelectWay = 1;//1由本人领取   2申请快递
    private ImageView iv_select_0;
    private TextView tv_take_your_own_address;
    private ImageView iv_select_1;
    private TextView tv_take_by_express_name;
    private TextView tv_take_by_express_phone;
    private TextView tv_take_by_express_address;
    private TextView tv_take_by_express_deliver_fee;
    private TextView tv_next_step;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_copy_of_medical_records_step_two_deliver_way_by_the_other, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iv_select_0 = view.findViewById(R.id.iv_select_0);
        tv_take_your_own_address = view.findViewById(R.id.tv_take_your_own_address);
        iv_select_1 = view.findViewById(R.id.iv_select_1);
        tv_take_by_express_name = view.findViewById(R.id.tv_take_by_express_name);
        tv_take_by_express_phone = view.findViewById(R.id.tv_take_by_express_phone);
        tv_take_by_express_address = view.findViewById(R.id.tv_take_by_express_address);
        tv_take_by_express_deliver_fee = view.findViewById(R.id.tv_take_by_express_deliver_fee);
        tv_next_step = view.findViewById(R.id.tv_next_step);

        // Runs after every view above has been found, because setCurrentSelectWay writes to both
        // icons.
        setCurrentSelectWay(currentSelectWay);
        iv_select_0.setOnClickListener(this);//本人领取
        iv_select_1.setOnClickListener(this);//申请快递
        tv_take_by_express_address.setOnClickListener(this);//点击快递地址
        tv_take_by_express_deliver_fee.setOnClickListener(this);//运费
        tv_next_step.setOnClickListener(this);//下一步
    }

    /**
     * 设置当前选中的配送方式
     *
     * @param way 1由本人领取  2申请快递
     */
    public void setCurrentSelectWay(int way) {
        // Clearing both icons first leaves exactly one marked for 1 or 2. Any other value, such as
        // 3, is stored with neither icon marked.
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
        // An empty string here makes the next-step click fetch the collection address before
        // uploading.
        tv_take_your_own_address.setText(address);
    }

    /**
     * 设置地址信息
     */
    public void setTakeByExpressReceiptAddress(PrescriptionCirculationAddressBean receiptAddress) {
        // Only the three texts change. Unlike the in-person variant, there is no placeholder to
        // hide and no visibility switch.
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
            case R.id.tv_take_by_express_address:
                // Tapping the express address only shows a toast here; it opens no address screen.
                ToastUtil.showToast("快递上门的地址");
                break;
            case R.id.tv_take_by_express_deliver_fee://运费
                ToastUtil.showToast("运费");
                break;
            case R.id.tv_next_step://确定
                if (currentSelectWay == 1) {
                    // When the field is empty, the upload waits inside the getTakeBySelfAddress
                    // callback. The casts of activity and getParentFragment require
                    // CopyOfMedicalRecordsStepTwoActivity as host and
                    // CopyOfMedicalRecordsStepTwoFragment as parent.
                    if (TextUtils.isEmpty(tv_take_your_own_address.getText().toString())) {//之前没有填写此项，需要获取地址
                        ((CopyOfMedicalRecordsStepTwoActivity) activity).getTakeBySelfAddress(true, address -> {
                            //缓存
                            CopyOfMedicalRecordsStepTwoFragment parentFragment = (CopyOfMedicalRecordsStepTwoFragment) getParentFragment();
                            CopyOfMedicalRecordsUploadBean uploadBean = parentFragment.obtainUploadBean();
                            // The choice is written as a string, so way 1 is stored as "1".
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
                    CopyOfMedicalRecordsStepTwoFragment parentFragment = (CopyOfMedicalRecordsStepTwoFragment) getParentFragment();
                    // In mode 2 the upload runs at once with the receipt address shown, without checking for one.
                    CopyOfMedicalRecordsUploadBean uploadBean = parentFragment.obtainUploadBean();
                    uploadBean.setObtainType(currentSelectWay + "");
                    // Values are read from the TextViews, so the bean gets whatever they display
                    // at the moment of the click.
                    uploadBean.setExpressName(tv_take_by_express_name.getText().toString());
                    uploadBean.setExpressPhone(tv_take_by_express_phone.getText().toString());
                    uploadBean.setExpressAddress(tv_take_by_express_address.getText().toString());
                    // Confirmation data goes first and images second, both after the bean has been
                    // updated.
                    parentFragment.uploadConfirmFragmentData();//将确认信息提交到后台
                    parentFragment.uploadImage();//将图片提交到后台
                }
                break;
        }
    }
}
