/*
 * Drives the two deposit top-ups through the app's own screens against the in-process
 * HospitalServer, which records each request so every step can check what was sent. Each test
 * opens a home service by its label, moves from screen to screen with next, and waits with waitFor
 * because the screens fill in asynchronously. The card-deposit test stops where the WeChat SDK
 * reports it is absent, then reads the record list. The inpatient test switches patient and is
 * refused one amount. It then completes an Alipay payment by marking the order paid on the server
 * before it builds the success screen.
 */
package com.britelin.zhujiang.jobs;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.ui.activity.hospitalization.HospitalizationAdvancePaymentActivity;
import com.britelin.zhujiang.mvp.ui.activity.hospitalization.HospitalizationAdvancePaymentRechargeActivity;
import com.britelin.zhujiang.mvp.ui.activity.medical_card_advance_payment.MedicalCardAdvancePaymentActivity;
import com.britelin.zhujiang.mvp.ui.activity.medical_card_advance_payment.MedicalCardAdvancePaymentRechargeActivity;
import com.britelin.zhujiang.mvp.ui.activity.medical_card_advance_payment.MedicalCardAdvancePaymentRechargeRecordActivity;
import com.britelin.zhujiang.mvp.ui.activity.medical_card_advance_payment.MedicalCardAdvancePaymentRechargeSuccessActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.ChangeJiuZhenPersonActivity;
import com.britelin.zhujiang.server.HospitalServer;
import com.britelin.zhujiang.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Deposits (预交金): the outpatient card deposit and the inpatient deposit. */
public class DepositTest extends PayJobBase {

    @Test
    public void topUpTheCardDepositByWeChatWhichIsNotInstalledAndSeeTheRecords() {
        openHomeService("就诊卡预缴金");
        MedicalCardAdvancePaymentActivity deposit = next(MedicalCardAdvancePaymentActivity.class);
        click(deposit, R.id.tv_recharge);
        MedicalCardAdvancePaymentRechargeActivity recharge = next(MedicalCardAdvancePaymentRechargeActivity.class);
        // The pay channel and the preset amount must both be drawn before the two assertions
        // below, which read the newest recorded call of each config endpoint.
        waitFor(() -> find(recharge.getWindow().getDecorView(), "微信支付") != null && find(recharge.getWindow().getDecorView(), "200") != null);
        assertEquals("outpatient_recharge", server.last("sys/config/valuesMap").param("codes"));
        assertEquals("OUT_RECHARGE", server.last("payment/getPayChannel").param("type"));

        // Tapping the preset fills the amount to the cent; the same "200.00" string is later sent
        // as payMoney in the pay request body.
        tap(recharge, "200");
        assertEquals("200.00", ((android.widget.TextView) recharge.findViewById(R.id.tv_pay_num)).getText().toString());
        click(recharge, R.id.tv_pay);   // 微信支付 is selected first
        // The WeChat entry screen still opens, so its intent shows that the server's prepay
        // credential was handed on even though the SDK then fails with the toast.
        WXPayEntryActivity weChat = next(WXPayEntryActivity.class);
        assertEquals("微信没有安装或者版本太低", toast());
        assertTrue(weChat.getIntent().getStringExtra("prepay_id").startsWith("wxPAY"));   // the credential reached the SDK
        // server.last gives the newest call to the endpoint, which here is the pay request just
        // made.
        HospitalServer.Call pay = server.last("payment/pay");
        assertEquals("OUT_RECHARGE", pay.param("objectType"));
        assertEquals("WX_APP", pay.param("payWay"));
        assertEquals("200.00", pay.body.getAsJsonObject("rechargeRequest").get("payMoney").getAsString());
        weChat.finish();

        // Finishing the recharge screen leaves the deposit screen on top, where the record entry
        // is clicked.
        recharge.finish();
        click(deposit, R.id.ll_recharge_record);
        MedicalCardAdvancePaymentRechargeRecordActivity records = next(MedicalCardAdvancePaymentRechargeRecordActivity.class);
        // The row waited for is an earlier 500.00 top-up by Alipay from the server's records, not
        // the 200.00 attempt above, which was never paid.
        waitFor(() -> screenText(records).contains("500.00"));
        assertEquals("OUT_RECHARGE", server.last("payment/record").param("objectType"));
        assertTrue(screenText(records), screenText(records).contains("门诊预交金充值 | +¥500.00 | 支付宝"));
    }

    @Test
    public void topUpTheInpatientDepositInHundredsByAlipay() {
        openHomeService("住院预缴金");
        HospitalizationAdvancePaymentActivity deposit = next(HospitalizationAdvancePaymentActivity.class);
        // The default card's patient is not in hospital, so the second card must be chosen before
        // a deposit can be made.
        waitFor(() -> screenText(deposit).contains("当前患者未住院"));   // 张伟 has left hospital
        click(deposit, R.id.ll_jiuzhen_card_switch);
        ChangeJiuZhenPersonActivity change = next(ChangeJiuZhenPersonActivity.class);
        waitFor(() -> find(change.getWindow().getDecorView(), "张小雨") != null);
        tap(change, "张小雨");
        // returnResult hands the picker's choice back, and the deposit screen reloads patient info
        // for that card, as the card number asserted below shows.
        returnResult(deposit, change);
        waitFor(() -> screenText(deposit).contains("住院中"));
        assertEquals("ZJ10000003", server.last("inpatient/getInptPatientInfo").param("CardNo"));

        click(deposit, R.id.tv_next_step);
        HospitalizationAdvancePaymentRechargeActivity recharge = next(HospitalizationAdvancePaymentRechargeActivity.class);
        waitFor(() -> find(recharge.getWindow().getDecorView(), "支付宝") != null);
        // A lone point is completed to "0.", so the field never holds a bare leading point.
        type(recharge, R.id.et_recharge_num, ".");
        assertEquals("0.", ((android.widget.EditText) recharge.findViewById(R.id.et_recharge_num)).getText().toString());
        // 250 is not a whole hundred, so the click is refused with a toast and no pay request is
        // recorded, which makes server.last return null.
        type(recharge, R.id.et_recharge_num, "250");
        click(recharge, R.id.tv_pay);
        assertEquals("充值金额请输入整百数值", toast());
        assertEquals(null, server.last("payment/pay"));

        type(recharge, R.id.et_recharge_num, "300");
        tap(recharge, "支付宝");
        // setPaidForTest makes the Alipay task report success. The pause outlasts the 500 ms click
        // filter so this second tap on the pay button is not dropped.
        PayTask.setPaidForTest(true);
        pause();
        click(recharge, R.id.tv_pay);
        // nextIntent takes the success screen's intent without launching it, so the order can be
        // marked paid before that screen queries it.
        Intent success = nextIntent();
        HospitalServer.Call pay = server.last("payment/pay");
        assertEquals("IN_RECHARGE", pay.param("objectType"));
        assertEquals("300.00", pay.body.getAsJsonObject("rechargeRequest").get("payMoney").getAsString());
        // Once the server sees the order paid, the success screen built from this intent can show
        // the 300.00 amount, the in-hospital status and the channel.
        server.markPaid(success.getStringExtra("order_id"));   // the pay platform's notification
        MedicalCardAdvancePaymentRechargeSuccessActivity done =
                Robolectric.buildActivity(MedicalCardAdvancePaymentRechargeSuccessActivity.class, success).setup().get();
        waitFor(() -> screenText(done).contains("¥300.00"));
        String screen = screenText(done);
        assertTrue(screen, screen.contains("住院预交金充值") && screen.contains("住院中") && screen.contains("支付宝"));
    }
}
