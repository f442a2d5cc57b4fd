/*
 * Checks the rules under the bill and deposit flows: amount formatting by CalculateUtil, bills
 * that must offer no payment, and the inpatient deposit's amount checks. The screen tests start
 * from a home service, wait for text that loads asynchronously, and judge the result by on-screen
 * texts, toasts and the requests the in-process server recorded. A null from server.last means the
 * request was never sent.
 */
package com.britelin.zhujiang.jobs;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.ui.activity.hospitalization.HospitalizationAdvancePaymentActivity;
import com.britelin.zhujiang.mvp.ui.activity.hospitalization.HospitalizationAdvancePaymentRechargeActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.ChangeJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationWait4PayActivity;
import com.britelin.zhujiang.utils.CalculateUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules and branches the bill and deposit jobs rest on. */
public class PayRulesTest extends PayJobBase {

    /** Line prices are summed as doubles and shown to the cent (ACViewHandler's "待支付"). */
    @Test
    public void feeSumsAreShownToTheCent() {
        // The double sum of 93.60 + 44.60 + 30.00 need not be exactly 168.2, and 0.1 + 0.2 is
        // 0.30000000000000004; formatting to two places gives "168.20" and "0.30".
        assertEquals("168.20", CalculateUtil.obtainFormatAmount(93.60 + 44.60 + 30.00));
        assertEquals("0.30", CalculateUtil.obtainFormatAmount(0.1 + 0.2));
        // Whole numbers, zero included, still get two decimals.
        assertEquals("5.00", CalculateUtil.obtainFormatAmount(5));
        assertEquals("0.00", CalculateUtil.obtainFormatAmount(0));
    }

    /** A finished bill shows its order and no pay button; an expired one neither. */
    @Test
    public void finishedAndExpiredBillsCannotBePaid() {
        openHomeService("门诊缴费");
        PrescriptionCirculationActivity visits = next(PrescriptionCirculationActivity.class);
        waitFor(() -> screenText(visits).contains("科室："));
        RecyclerView list = visits.findViewById(R.id.rlv_content);
        // Scrolling lays out the lower rows so the visits tapped below can be found; idle lets
        // that layout run.
        list.scrollToPosition(3);
        idle();

        tap(visits, "科室：心血管内科");
        PrescriptionCirculationWait4PayActivity paid = next(PrescriptionCirculationWait4PayActivity.class);
        waitFor(() -> screenText(paid).contains("收\u2000据\u2000号：") && screenText(paid).contains("厄贝沙坦片"));
        String screen = screenText(paid);
        assertTrue(screen, screen.contains("已完成") && screen.contains("支付流水： | PAY2026120509400001") && screen.contains("支付金额： | ¥286.50")
                && screen.contains("支付渠道： | 微信") && screen.contains("厄贝沙坦片"));
        // A paid bill shows its payment flow, amount and channel but no pay button, so find
        // returns null.
        assertNull(find(paid.getWindow().getDecorView(), "支付"));
        // The payment record is looked up by the visit's id.
        assertEquals("V202612050001", server.last("payment/record").param("objectId"));
        paid.finish();

        // The list drops taps on it within 500 ms, so a second tap right after the first would be
        // lost.
        pause();
        tap(visits, "科室：骨科");
        PrescriptionCirculationWait4PayActivity expired = next(PrescriptionCirculationWait4PayActivity.class);
        // The wait includes the detail request for this visit, because server.last could otherwise
        // still be the earlier visit's call.
        waitFor(() -> screenText(expired).contains("已过期") && server.last("outpat/presc/prescItemDetail").param("visitId").equals("V202611200004"));
        // idle lets any remaining posted work run, so the absence of the pay button is checked on
        // the finished screen.
        idle();
        assertNull(find(expired.getWindow().getDecorView(), "支付"));
        // An expired bill never reaches confirmation, so that request is never recorded.
        assertNull(server.last("outpatient/preRecipelConfirm"));
    }

    /** The inpatient deposit takes only whole hundreds above zero; the typed amount is shown to the cent. */
    @Test
    public void inpatientDepositTakesWholeHundredsOnly() {
        openHomeService("住院预缴金");
        HospitalizationAdvancePaymentActivity deposit = next(HospitalizationAdvancePaymentActivity.class);
        waitFor(() -> screenText(deposit).contains("住院状态："));
        click(deposit, R.id.ll_jiuzhen_card_switch);
        ChangeJiuZhenPersonActivity change = next(ChangeJiuZhenPersonActivity.class);
        waitFor(() -> find(change.getWindow().getDecorView(), "张小雨") != null);
        tap(change, "张小雨");
        returnResult(deposit, change);
        waitFor(() -> screenText(deposit).contains("住院中"));
        click(deposit, R.id.tv_next_step);
        HospitalizationAdvancePaymentRechargeActivity recharge = next(HospitalizationAdvancePaymentRechargeActivity.class);
        waitFor(() -> find(recharge.getWindow().getDecorView(), "支付宝") != null);

        // ".5" is completed to "0.5" in the field and shown to the cent as "0.50".
        type(recharge, R.id.et_recharge_num, ".5");
        assertEquals("0.5", ((TextView) recharge.findViewById(R.id.et_recharge_num)).getText().toString());
        assertEquals("0.50", ((TextView) recharge.findViewById(R.id.tv_pay_num)).getText().toString());
        // 0 is refused as not above zero; 99.99 and 100.01, on either side of 100, are both
        // refused as not whole hundreds.
        String[][] cases = {{"0", "充值金额不能小于0.00元"}, {"99.99", "充值金额请输入整百数值"}, {"100.01", "充值金额请输入整百数值"}};
        for (String[] c : cases) {
            type(recharge, R.id.et_recharge_num, c[0]);
            // Each case clicks the same pay button, so the pause keeps the click filter from
            // dropping it.
            pause();
            click(recharge, R.id.tv_pay);
            // The input is the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], toast());
        }
        // None of the refused amounts may produce a pay request.
        assertNull(server.last("payment/pay"));
    }
}
