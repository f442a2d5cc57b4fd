/*
 * Holds app-wide constants: storage directory paths and string codes. The codes are grouped in
 * nested interfaces for payment types, consultation statuses and message types, upload kinds,
 * prescription and reservation statuses, pay channels and home service kinds.
 */
package com.britelin.zhujiang.app;

import android.os.Environment;

public class AppData {

    /**
     * Resolved once when the class loads. DIR_TEMP and DIR_DOWNLOAD append to it, giving <external
     * root>/com.britelin.zhujiang/temp and <external root>/com.britelin.zhujiang/download.
     */
    public static final String DIR = Environment.getExternalStorageDirectory() + "/com.britelin.zhujiang";

    public static final String DIR_TEMP = DIR + "/temp";

    public static final String DIR_DOWNLOAD = DIR + "/download";

    // 检验科 科室 ID
    public static final String DEPT_ID_OF_NUCLEIC_ACID_TESTING = "603001";

    /**
     * Each code equals its own constant name, so a value read back can be matched with equals
     * against these fields.
     */
    public interface PaymentType {
        // 挂号缴费
        String REG_PAY = "REG_PAY";
        // 门诊缴费
        String OUT_PAY = "OUT_PAY";
        // 院内充值
        String IN_RECHARGE= "IN_RECHARGE";
        // 院外充值
        String OUT_RECHARGE = "OUT_RECHARGE";
        // 在线缴费
        String ONLINE_PAY = "ONLINE_PAY";
        // 复印记录
        String COPY_RECORD = "COPY_RECORD";
        // 处方配送
        String PRESC_EXPRESS = "PRESC_EXPRESS";
    }

    /**
     * Codes are strings and their digits do not follow the flow order: accepted is "1", overdue
     * cancel is "2", and a finished consultation with a comment is "7". Compare with equals, not
     * by numeric order.
     */
    public interface ConsultOnlineStatus {
        // 等待医生接诊
        String WAIT_4_ACCEPT = "0";
        // 超时取消
        String OVERDUE_CANCELED = "2";
        // 已接诊
        String ALREADY_ACCEPTED = "1";
        // 诊毕,等待评价
        String FINISHED_BUT_NOT_GIVE_A_COMMENT = "3";
        // 诊毕,评价完成
        String FINISHED_WITH_A_COMMENT = "7";
        // 患者 请求撤销 或 拒绝 ，等待后台确认
        String WAIT_4_SUBMIT = "4";
        // 已确认
        String CLOSED = "5";
        // 后台审核通过
        String CANCELED_BY_PATIENT = "6";
    }

    /**
     * Tags that tell which kind a consultation message is. Plain text and images sit beside
     * control messages for ending, cancelling, or agreeing to or rejecting the doctor's end.
     */
    public interface ConsultOnlineMessageType {
        // 文本
        String TEXT_NORMAL = "TEXT";
        // 图片
        String IMAGE = "IMAGE";
        // 处方平卡
        String TEXT_PRESCRIPTION = "PRESCRIPTION";
        // 就诊卡
        String TEXT_MEDICAL_CARD = "MEDICAL_CARD";
        // 诊毕
        String TEXT_DOCTOR_END = "DOCTOR_END";
        // 取消会诊
        String TEXT_PATIENT_CANCEL = "PATIENT_CANCEL";
        // 结束会诊
        String TEXT_PATIENT_END = "PATIENT_END";
        // 患者端同意医生结束问诊
        String TEXT_PATIENT_AGREE_DOCTOR_END = "AGREE_DOCTOR_END";
        // 患者端拒绝医生结束问诊
        String TEXT_PATIENT_REJECT_DOCTOR_END = "REJECT_DOCTOR_END";
    }

    public interface UploadType {
        // 头像
        String AVATAR = "avatar";
        // 身份证
        String ID_CARD = "idCard";
        // 会诊咨询图片
        String CONSULT = "consult";
    }

    public interface CollectionType {
        // 预约挂号
        String REG = "REG";
        // 在线问诊
        String ONLINE = "ONLINE";
    }

    public interface PrescriptionCirculationStatus {
        // 待付款
        String WAIT_4_PAY = "0";
        // 已完成
        String FINISHED = "1";
        // 已过期
        String EXPIRED = "2";
    }

    /**
     * The same words map to different digits across interfaces: WAIT_4_PAY is "1" here but "0" in
     * PrescriptionCirculationStatus and "2" in ReservationStatus. A code must be checked against
     * the interface that matches its source.
     */
    public interface PrescriptionOrderStatus {
        String ALL = "";
        String WAIT_4_PAY = "1";
        String ALREADY_PAYED = "2";
        String WAIT_4_TAKE = "3";
        String WAIT_4_DELIVER = "4";
        String WAIT_4_RECEIPT = "5";
        String ALREADY_CLOSED = "6";
        String ALREADY_FINISHED = "7";
    }

    public interface HomeServiceType {
        String QUICK = "QUICK";
        String OFTEN = "OFTEN";
    }

    /**
     * Channel codes differ from the constant names, for example WECHAT_PAY is "WX_APP". Match on
     * the values, not the names.
     */
    public interface PayWay {
        String MEDICAL_INSURANCE = "MedicalInsurance";
        String WECHAT_PAY = "WX_APP";
        String API_PAY = "ALI_APP";
        String WX_INSURANCE_ = "WX_MMP";
    }

    public interface ReservationStatus {
        // 全部
        String ALL = "";
        // 已作废
        String CLOSED = "1";
        // 待支付
        String WAIT_4_PAY = "2";
        // 已取消
        String CANCELED = "3";
        // 已结束
        String FINISHED = "4";
    }
}
