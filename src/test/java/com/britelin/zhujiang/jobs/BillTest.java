package com.britelin.zhujiang.jobs;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PayByMedicalInsuranceSuccessActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationListActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationWait4PayActivity;
import com.britelin.zhujiang.server.HospitalServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Outpatient bills (门诊缴费): visit list → fee detail → pay ways → pay, medical insurance, the prescriptions of a visit. */
public class BillTest extends PayJobBase {

    /** 门诊缴费 → the visit list, waiting for its rows. */
    private PrescriptionCirculationActivity openVisits() {
        openHomeService("门诊缴费");
        PrescriptionCirculationActivity visits = next(PrescriptionCirculationActivity.class);
        waitFor(() -> screenText(visits).contains("科室："));
        return visits;
    }

    /** Taps a visit and waits for its fee detail with the pay ways; closes the settlement tips. */
    private PrescriptionCirculationWait4PayActivity openBill(Activity visits, String dept) {
        tap(visits, "科室：" + dept);
        PrescriptionCirculationWait4PayActivity bill = next(PrescriptionCirculationWait4PayActivity.class);
        waitFor(() -> find(bill.getWindow().getDecorView(), "支付") != null && dialogView(R.id.tv_confirm) != null);
        click(dialogView(R.id.tv_confirm));
        return bill;
    }

    @Test
    public void payABillByAlipay() {
        PrescriptionCirculationActivity visits = openVisits();
        assertTrue(screenText(visits), screenText(visits).contains("科室：消化内科 | 待缴费"));
        assertEquals("ZJ10000001", server.last("outpat/presc/visitRecord").param("cardNo"));

        PrescriptionCirculationWait4PayActivity bill = openBill(visits, "呼吸与危重症医学科");
        String screen = screenText(bill);
        assertTrue(screen, screen.contains("胸部CT平扫") && screen.contains("当日小计： | ¥395.00") && screen.contains("待支付：¥395.00"));
        assertEquals("395.00", server.last("outpatient/preRecipelConfirm").param("fee"));

        tap(bill, "支付宝");
        PayTask.setPaidForTest(true);
        tap(bill, "支付");
        waitFor(bill::isFinishing);
        assertEquals("支付成功", toast());
        HospitalServer.Call pay = server.last("payment/pay");
        assertEquals("OUT_PAY", pay.param("objectType"));
        assertEquals("ALI_APP", pay.param("payWay"));
        assertEquals("V202612110003", pay.body.getAsJsonObject("recipelReq").get("visitId").getAsString());
        assertEquals("HISV202612110003", pay.body.getAsJsonObject("recipelReq").get("hisOrderNo").getAsString());
    }

    @Test
    public void payPartByInsuranceThenRefundItOrPayTheRest() {
        PrescriptionCirculationActivity visits = openVisits();
        PrescriptionCirculationWait4PayActivity bill = openBill(visits, "消化内科");
        assertTrue(screenText(bill), screenText(bill).contains("医保统筹支付"));
        tap(bill, "支付");   // 医保统筹 is the first way, selected
        click(dialogView(R.id.tv_confirm));   // 继续支付
        PayByMedicalInsuranceSuccessActivity rest = next(PayByMedicalInsuranceSuccessActivity.class);
        assertEquals("V202612100002", server.last("payment/medicalInsurance").param("visitId"));
        waitFor(() -> find(rest.getWindow().getDecorView(), "支付宝") != null);
        assertTrue(screenText(rest), screenText(rest).contains("待支付：67.28"));

        // back → 返回选择: the insurance part is refunded
        rest.onBackPressed();
        click(dialogView(R.id.tv_refund));
        waitFor(rest::isFinishing);
        assertEquals("取消成功", toast());
        assertEquals("V202612100002", server.last("payment/medicalInsuranceCancel").param("visitId"));

        // paid by insurance again, then the visit list offers to pay the rest; Alipay leaves it unpaid
        bill = openBill(visits, "消化内科");
        tap(bill, "支付");
        click(dialogView(R.id.tv_confirm));
        drainStartedActivities();
        bill.finish();
        visits.finish();
        visits = openVisits();
        waitFor(() -> dialogView(R.id.tv_refund) != null);
        click(dialogView(R.id.tv_confirm));   // 继续支付
        PayByMedicalInsuranceSuccessActivity rest2 = next(PayByMedicalInsuranceSuccessActivity.class);
        waitFor(() -> find(rest2.getWindow().getDecorView(), "支付宝") != null);
        assertEquals("67.28", server.last("outpatient/preRecipelConfirm").param("fee"));
        tap(rest2, "支付宝");
        click(rest2, R.id.tv_pay);
        waitFor(() -> "支付失败".equals(toast()));
        assertEquals("ALI_APP", server.last("payment/pay").param("payWay"));
        assertTrue(!rest2.isFinishing());
    }

    @Test
    public void viewThePrescriptionsOfAVisit() {
        PrescriptionCirculationActivity visits = openVisits();
        tap(visits, "查看处方");
        PrescriptionCirculationListActivity list = next(PrescriptionCirculationListActivity.class);
        waitFor(() -> screenText(list).contains("复方甘草口服溶液") || screenText(list).contains("急性支气管炎"));
        assertEquals("V202612110003", server.last("outpat/presc/prescList").param("visitId"));
        assertEquals("1", server.last("outpat/presc/prescList").param("visitType"));
    }
}
