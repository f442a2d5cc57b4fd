/*
 * Drives the outpatient-payment screens end to end as UI tests. Each test opens the visit list
 * from the home service, moves from activity to activity with next(...), waits for text to appear
 * and taps views. It then checks both what the screen shows and the parameters of the last
 * matching call the HospitalServer recorded. openVisits and openBill are the shared entry steps.
 * openMine and otherBuildsShowThePaySuccessScreen switch ApiUtils.urlType to ONLINE, and the
 * @After method sets it back to ONLINE_ZHU_JIANG so that choice doesn't carry into later tests.
 * The main field keeps the home activity from the latest openVisits so a test can reopen the list
 * from it.
 */
package com.britelin.zhujiang.jobs;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.ui.activity.MainActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PayByMedicalInsuranceSuccessActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationListActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationWait4PayActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationAddReceiptAddressActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationDrugOrderActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationDrugOrderDetailActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationExpressOrderActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationLogisticsTrackingActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationMineActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationMyReceiptAddressActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationPaySuccessActivity;
import com.britelin.zhujiang.network.Api;
import com.britelin.zhujiang.network.ApiUtils;
import com.britelin.zhujiang.server.HospitalServer;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Outpatient bills (门诊缴费): visit list → fee detail → pay ways → pay, medical insurance, the prescriptions of a visit. */
public class BillTest extends PayJobBase {

    /** 门诊缴费 → the visit list, waiting for its rows. */
    private MainActivity main;

    /**
     * Sets main as a side effect, and returns only once at least one "科室：" row is on screen, so
     * callers can tap a row right away.
     */
    private PrescriptionCirculationActivity openVisits() {
        main = openHomeService("门诊缴费");
        PrescriptionCirculationActivity visits = next(PrescriptionCirculationActivity.class);
        waitFor(() -> screenText(visits).contains("科室："));
        return visits;
    }

    /** Taps a visit and waits for its fee detail with the pay ways; closes the settlement tips. */
    private PrescriptionCirculationWait4PayActivity openBill(Activity visits, String dept) {
        // The tap target is the row prefix plus the department, for example "科室：消化内科".
        tap(visits, "科室：" + dept);
        PrescriptionCirculationWait4PayActivity bill = next(PrescriptionCirculationWait4PayActivity.class);
        // Waits for both the "支付" button and the "温馨提示" dialog, because the next line dereferences
        // dialogWith's result, which is null until that dialog shows.
        waitFor(() -> find(bill.getWindow().getDecorView(), "支付") != null && dialogWith("温馨提示") != null);
        click(dialogWith("温馨提示").findViewById(R.id.tv_confirm));
        return bill;
    }

    @Test
    public void payABillByAlipay() {
        PrescriptionCirculationActivity visits = openVisits();
        // The assertion message is the whole screen text, so a failure shows what was actually
        // rendered.
        assertTrue(screenText(visits), screenText(visits).contains("科室：消化内科 | 待缴费"));
        assertEquals("ZJ10000001", server.last("outpat/presc/visitRecord").param("cardNo"));

        // 呼吸与危重症医学科 is the visit checked below with visitId V202612110003.
        PrescriptionCirculationWait4PayActivity bill = openBill(visits, "呼吸与危重症医学科");
        String screen = screenText(bill);
        assertTrue(screen, screen.contains("胸部CT平扫") && screen.contains("当日小计： | ¥395.00") && screen.contains("待支付：¥395.00"));
        // The ¥395.00 shown on screen goes to the confirm call as the plain string "395.00".
        assertEquals("395.00", server.last("outpatient/preRecipelConfirm").param("fee"));

        tap(bill, "支付宝");
        // Set before the pay tap so the Alipay step counts as paid and the flow takes the success
        // path asserted below.
        PayTask.setPaidForTest(true);
        tap(bill, "支付");
        // In the ZhuJiang build a successful payment finishes the bill screen, with only a toast,
        // rather than opening a success screen.
        waitFor(bill::isFinishing);
        assertEquals("支付成功", toast());
        HospitalServer.Call pay = server.last("payment/pay");
        // The pay call names the object type and way as form params, while the visit and HIS order
        // ids sit inside the JSON body's recipelReq object.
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
        click(dialogWith("医保统筹进行支付").findViewById(R.id.tv_confirm));   // 继续支付
        PayByMedicalInsuranceSuccessActivity rest = next(PayByMedicalInsuranceSuccessActivity.class);
        // The insurance call carries the 消化内科 visit's id, distinct from the 呼吸与危重症医学科 visit's
        // V202612110003.
        assertEquals("V202612100002", server.last("payment/medicalInsurance").param("visitId"));
        waitFor(() -> find(rest.getWindow().getDecorView(), "支付宝") != null);
        // After the insurance share, 67.28 is left to pay and the insurance option is no longer
        // offered.
        assertTrue(screenText(rest), screenText(rest).contains("待支付：67.28") && !screenText(rest).contains("医保统筹支付"));

        // back → 返回选择: the insurance part is refunded
        rest.onBackPressed();
        click(dialogWith("点击返回选择").findViewById(R.id.tv_refund));
        waitFor(rest::isFinishing);
        assertEquals("取消成功", toast());
        // The cancel call uses the same visitId as the insurance payment it undoes.
        assertEquals("V202612100002", server.last("payment/medicalInsuranceCancel").param("visitId"));

        // paid by insurance again, then the visit list offers to pay the rest; Alipay leaves it unpaid
        pause();
        bill = openBill(visits, "消化内科");
        tap(bill, "支付");
        click(dialogWith("医保统筹进行支付").findViewById(R.id.tv_confirm));
        // Checks only which activity the intent targets, without opening it. The test then
        // finishes bill and visits so the list is built again from main.
        assertEquals(PayByMedicalInsuranceSuccessActivity.class.getName(), nextIntent().getComponent().getClassName());
        bill.finish();
        visits.finish();
        pause();
        // Reopening 门诊缴费 with an insurance share already paid brings up the "点击重新选择" prompt on the
        // list.
        tap(main, "门诊缴费");
        next(PrescriptionCirculationActivity.class);
        waitFor(() -> dialogWith("点击重新选择") != null);
        click(dialogWith("点击重新选择").findViewById(R.id.tv_confirm));   // 继续支付
        PayByMedicalInsuranceSuccessActivity rest2 = next(PayByMedicalInsuranceSuccessActivity.class);
        waitFor(() -> find(rest2.getWindow().getDecorView(), "支付宝") != null);
        // The fee sent is now the remaining 67.28, not the whole bill.
        assertEquals("67.28", server.last("outpatient/preRecipelConfirm").param("fee"));
        tap(rest2, "支付宝");
        // The rest screen pays through its own tv_pay view rather than a "支付" text tap.
        click(rest2, R.id.tv_pay);
        waitFor(() -> "支付失败".equals(toast()));
        assertEquals("ALI_APP", server.last("payment/pay").param("payWay"));
        // A failed Alipay attempt leaves the rest screen open, so the remainder can be paid again.
        assertTrue(!rest2.isFinishing());
    }

    @Test
    public void viewThePrescriptionsOfAVisit() {
        PrescriptionCirculationActivity visits = openVisits();
        tap(visits, "查看处方");
        PrescriptionCirculationListActivity list = next(PrescriptionCirculationListActivity.class);
        // Either the drug name or the diagnosis counts as the list having loaded.
        waitFor(() -> screenText(list).contains("复方甘草口服溶液") || screenText(list).contains("急性支气管炎"));
        assertEquals("V202612110003", server.last("outpat/presc/prescList").param("visitId"));
        // The prescriptions are requested by visitId with visitType "1".
        assertEquals("1", server.last("outpat/presc/prescList").param("visitType"));
    }

    /** The other builds (ApiUtils.isZhuJiang() false): the visit list's "我的" leads to the drug orders, express orders and addresses. */
    private PrescriptionCirculationMineActivity openMine() {
        // This runs before openVisits, so the visit list opens in the ONLINE build.
        ApiUtils.urlType = Api.UrlType.ONLINE;
        PrescriptionCirculationActivity visits = openVisits();
        assertEquals("2", server.last("outpat/presc/orderList").param("prescStatus"));   // no order waits for a delivery choice
        // tv_toolbar_right is the visit list's "我的" entry and leads to the mine screen.
        click(visits, R.id.tv_toolbar_right);
        return next(PrescriptionCirculationMineActivity.class);
    }

    @After
    public void restoreTheBuild() {
        // Runs after every test, including those that never changed urlType, so each test starts
        // from the ZhuJiang build.
        ApiUtils.urlType = Api.UrlType.ONLINE_ZHU_JIANG;
    }

    @Test
    public void otherBuildsShowThePaySuccessScreen() {
        ApiUtils.urlType = Api.UrlType.ONLINE;
        PrescriptionCirculationWait4PayActivity bill = openBill(openVisits(), "呼吸与危重症医学科");
        tap(bill, "支付宝");
        PayTask.setPaidForTest(true);
        tap(bill, "支付");
        // In the ONLINE build the same Alipay success opens a pay-success activity instead of
        // finishing the bill screen.
        PrescriptionCirculationPaySuccessActivity done = next(PrescriptionCirculationPaySuccessActivity.class);
        assertTrue(screenText(done), screenText(done).contains("支付完成"));
    }

    @Test
    public void myDrugOrdersTrackAndConfirmReceipt() {
        PrescriptionCirculationMineActivity mine = openMine();
        click(mine, R.id.fl_express_order);   // the card's express orders, all of them, then the tab 已关闭
        PrescriptionCirculationExpressOrderActivity express = next(PrescriptionCirculationExpressOrderActivity.class);
        for (int tab : new int[]{0, 2}) {
            // page(express, tab) yields that tab's RecyclerView. Each pass of the loop checks its
            // own list, and tab 1 is not checked.
            RecyclerView list = (RecyclerView) page(express, tab);
            waitFor(() -> screenText(list).contains("无更多快递订单"));
            // The - 1 leaves out the trailing "无更多快递订单" row that the wait above relies on.
            assertEquals(tab == 0 ? 2 : 1, list.getAdapter().getItemCount() - 1);   // EX1001 and EX1002; EX1001 (status 3)
            assertEquals("ZJ10000001", server.last("outpat/presc/expressList").param("cardNo"));
        }
        // Finishing the express screen brings mine back on top for the next click.
        express.finish();

        click(mine, R.id.tv_order_view_all);
        PrescriptionCirculationDrugOrderActivity orders = next(PrescriptionCirculationDrugOrderActivity.class);
        // The "确认收货" button shows up only once the order rows have loaded.
        waitFor(() -> find(orders.getWindow().getDecorView(), "确认收货") != null);
        String screen = screenText(orders);
        assertTrue(screen, screen.contains("待收货") && screen.contains("已完成"));
        assertEquals("ZJ10000001", server.last("outpat/presc/orderList").param("cardNo"));

        tap(orders, "查看物流");
        PrescriptionCirculationLogisticsTrackingActivity track = next(PrescriptionCirculationLogisticsTrackingActivity.class);
        waitFor(() -> screenText(track).contains("派送中") || screenText(track).contains("正在派送"));
        assertTrue(screenText(track), screenText(track).contains("顺丰速运") && screenText(track).contains("SF1402881736520"));
        // Tracking is polled with the same express number that is shown on screen.
        assertEquals("SF1402881736520", server.last("express/poll").param("expressNo"));
        click(track, R.id.iv_toolbar_back);
        // The toolbar back icon finishes the tracking screen and returns to the orders.
        assertTrue(track.isFinishing());

        tap(orders, "确认收货");
        click(dialogWith("您确定已收货吗").findViewById(R.id.tv_confirm));
        waitFor(() -> "确认收货成功".equals(toast()));
        // Confirming receipt sends both the order id and its express number, and afterwards the
        // button is gone from the list.
        assertEquals("CF2026120500011", server.last("express/confirm").param("orderId"));
        assertEquals("SF1402881736520", server.last("express/confirm").param("expressNo"));
        assertTrue(find(orders.getWindow().getDecorView(), "确认收货") == null);

        pause();
        // Tapping an order by its diagnosis text opens that order's detail.
        tap(orders, "原发性高血压2级");
        PrescriptionCirculationDrugOrderDetailActivity detail = next(PrescriptionCirculationDrugOrderDetailActivity.class);
        waitFor(() -> screenText(detail).contains("苯磺酸氨氯地平片"));
        assertEquals("CF2026120500011", server.last("outpat/presc/orderDetail").param("orderId"));
    }

    @Test
    public void myReceiptAddressesAddEditSetDefaultRemove() {
        PrescriptionCirculationMineActivity mine = openMine();
        click(mine, R.id.fl_receipt_address);
        PrescriptionCirculationMyReceiptAddressActivity addresses = next(PrescriptionCirculationMyReceiptAddressActivity.class);
        waitFor(() -> screenText(addresses).contains("工业大道中253号"));

        click(addresses, R.id.tv_add);
        PrescriptionCirculationAddReceiptAddressActivity add = next(PrescriptionCirculationAddReceiptAddressActivity.class);
        type(add, R.id.et_receipt_name, "李娜");
        click(add, R.id.tv_save);
        // Saving with a name but no phone is refused with this toast, and the test goes on to fill
        // in the remaining fields.
        assertEquals("请输入手机号码", toast());
        type(add, R.id.et_receipt_phone, "13912345678");
        type(add, R.id.et_receipt_address, "滨江东路88号");
        click(add, R.id.iv_set_default);   // not the default
        pause();
        click(add, R.id.tv_save);
        waitFor(add::isFinishing);
        // Because of the set-default toggle above, the add call carries isDefault "0".
        assertEquals("0", server.last("user/address/add").param("isDefault"));
        waitFor(() -> screenText(addresses).contains("滨江东路88号"));

        tap(addresses, "滨江东路88号");
        // Tapping a row opens the same add activity in edit mode, titled 编辑收货地址.
        PrescriptionCirculationAddReceiptAddressActivity edit = next(PrescriptionCirculationAddReceiptAddressActivity.class);
        assertTrue(screenText(edit), screenText(edit).contains("编辑收货地址"));
        type(edit, R.id.et_receipt_address, "滨江东路99号");
        click(edit, R.id.tv_save);
        waitFor(edit::isFinishing);
        waitFor(() -> screenText(addresses).contains("滨江东路99号"));

        // tapInRow taps "设为默认" inside the row that holds the given address text.
        tapInRow(addresses, "滨江东路99号", "设为默认");
        waitFor(() -> "设置成功".equals(toast()));
        String id = server.last("user/address/defaultAddress").param("id");
        // The default call and the update call carry the same address id.
        assertEquals(id, server.last("user/address/update").param("id"));
        pause();
        waitFor(() -> screenText(addresses).startsWith("李娜"));   // the default comes first
        tapInRow(addresses, "工业大道中253号", "删除");
        click(dialogWith("确定要删除该收货地址吗").findViewById(R.id.tv_confirm));
        waitFor(() -> "删除成功".equals(toast()));
        // A1001 is the address that was there before the test began, the one on 工业大道中253号.
        assertEquals("A1001", server.last("user/address/delete").param("id"));
        waitFor(() -> !screenText(addresses).contains("工业大道中253号"));
    }
}
