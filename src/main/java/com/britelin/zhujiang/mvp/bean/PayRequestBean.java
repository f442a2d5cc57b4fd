/*
 * Builds the request body for a payment. The caller sets the shared payer and card fields, picks
 * the object type and pay way, and fills only the nested request that matches that type before the
 * whole object is serialised. The four nested classes model the per-kind payloads and, like the
 * outer class, offer setters only, so the app writes this object but never reads it back. The
 * class does not enforce that objectType and the nested request agree, so the caller has to keep
 * that pairing.
 */
package com.britelin.zhujiang.mvp.bean;

/**
 * Body of payment/pay (Gson-serialised, so the field names are the wire names). objectType says
 * what is paid (ONLINE_PAY, OUT_PAY, ...) and the nested request(s) of that kind are set; the
 * others stay null.
 */
public class PayRequestBean {

    private String objectId;
    private String objectType;
    /**
     * payWay and payWayCode are sent as two separate plain-text fields, and neither is checked
     * here.
     */
    private String payWay;
    private String payWayCode;
    private String channelUserId;
    private String createIp;
    /**
     * These payer and card fields are sent at top level for every kind of payment; the insurance
     * request has its own patientId, cardNo and cardType, which are set independently of these.
     */
    private String patientId;
    private String patientName;
    private String idNo;
    private String cardNo;
    private String cardType;
    /**
     * Of these four, only the one matching objectType is meant to be non-null; with Gson's default
     * settings a null field is omitted from the JSON rather than written as null.
     */
    private ConsultOnlineRequest onlinePayReq;
    private PrescriptionRequest recipelReq;
    private RechargeRequest rechargeRequest;
    private WXInsuranceReq medicalInsuranceReq;

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public void setPayWayCode(String payWayCode) {
        this.payWayCode = payWayCode;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public void setCreateIp(String createIp) {
        this.createIp = createIp;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setOnlinePayReq(ConsultOnlineRequest onlinePayReq) {
        this.onlinePayReq = onlinePayReq;
    }

    public void setRecipelReq(PrescriptionRequest recipelReq) {
        this.recipelReq = recipelReq;
    }

    public void setRechargeRequest(RechargeRequest rechargeRequest) {
        this.rechargeRequest = rechargeRequest;
    }

    public void setMedicalInsuranceReq(WXInsuranceReq medicalInsuranceReq) {
        this.medicalInsuranceReq = medicalInsuranceReq;
    }

    /**
     * Online consultation order (objectType ONLINE_PAY).
     */
    public static class ConsultOnlineRequest {

        private String deptId;
        private String doctorId;

        public void setDeptId(String deptId) {
            this.deptId = deptId;
        }

        public void setDoctorId(String doctorId) {
            this.doctorId = doctorId;
        }
    }

    /**
     * Outpatient prescription payment.
     */
    public static class PrescriptionRequest {

        /**
         * All four values are plain strings passed through unchanged; none is required by this
         * class.
         */
        private String visitId;
        private String visitType;
        private String hisOrderNo;
        private String regReciptId;

        public void setVisitId(String visitId) {
            this.visitId = visitId;
        }

        public void setVisitType(String visitType) {
            this.visitType = visitType;
        }

        public void setHisOrderNo(String hisOrderNo) {
            this.hisOrderNo = hisOrderNo;
        }

        public void setRegReciptId(String regReciptId) {
            this.regReciptId = regReciptId;
        }
    }

    /**
     * Advance payment recharge; payMoney is the amount as text.
     */
    public static class RechargeRequest {

        /**
         * The amount is sent as text, e.g. "100.00", with no parsing or range check before
         * serialisation.
         */
        private String payMoney;

        public void setPayMoney(String payMoney) {
            this.payMoney = payMoney;
        }
    }

    /**
     * WeChat medical insurance payment.
     */
    public static class WXInsuranceReq {

        /**
         * These fields are written only through this object's own setters, so filling the outer
         * request does not fill them.
         */
        private String openId;
        private String patientId;
        private String cardNo;
        private String cardType;
        private String visitId;
        private String hisOrderNo;

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public void setPatientId(String patientId) {
            this.patientId = patientId;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public void setVisitId(String visitId) {
            this.visitId = visitId;
        }

        public void setHisOrderNo(String hisOrderNo) {
            this.hisOrderNo = hisOrderNo;
        }
    }
}
