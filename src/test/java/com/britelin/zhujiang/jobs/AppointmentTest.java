package com.britelin.zhujiang.jobs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.britelin.zhujiang.AppTest;
import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.ui.activity.MainActivity;
import com.britelin.zhujiang.mvp.ui.activity.appointment.AppointmentActivity;
import com.britelin.zhujiang.mvp.ui.activity.appointment.AppointmentByDate2Activity;
import com.britelin.zhujiang.mvp.ui.activity.appointment.AppointmentDetailActivity;
import com.britelin.zhujiang.mvp.ui.activity.appointment.AppointmentPayActivity;
import com.britelin.zhujiang.mvp.ui.activity.appointment.AppointmentTimeActivity;
import com.britelin.zhujiang.mvp.ui.activity.appointment.ConfirmAppointmentActivity;
import com.britelin.zhujiang.mvp.bean.ConfirmAppointResultBean;
import com.britelin.zhujiang.mvp.ui.activity.appointment.AppointmentRecordActivity;
import com.britelin.zhujiang.mvp.ui.activity.appointment.DoctorIntroductionActivity;
import com.britelin.zhujiang.mvp.ui.activity.appointment.SearchDepartmentAndDoctorActivity;
import com.britelin.zhujiang.mvp.ui.activity.hospital.DepartmentIntroductionActivity;
import com.britelin.zhujiang.mvp.ui.activity.hospital.DoctorIntroductionAllActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.MyCollectionActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.server.HospitalServer;
import com.britelin.zhujiang.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs of issue 11: booking an appointment, its records, favourite doctors and the department pages. */
@Config(qualifiers = "w360dp-h1400dp")
public class AppointmentTest extends AppTest {

    /** 预约挂号 → 内科/心血管内科 → by date → 陈志明 → a slot → confirm (notice, tips) → lock → Alipay (paid) → detail. */
    @Test
    public void bookByDateAndPayWithAlipay() {
        MainActivity main = home();
        tap(main, "预约挂号");
        AppointmentActivity departments = next(AppointmentActivity.class);
        waitFor(() -> dialogView(R.id.tv_content) != null);
        assertTrue(((TextView) dialogView(R.id.tv_content)).getText().toString().startsWith("1.请携带身份证及就诊卡"));
        click(dialogView(R.id.tv_confirm));
        tap(departments, "外科");
        waitFor(() -> find(departments, "骨科") != null);
        assertEquals("2000", server.last("reg/getDeptInfo").param("PDeptId"));
        tap(departments, "内科");
        waitFor(() -> find(departments, "心血管内科") != null);
        tap(departments, "心血管内科");
        AppointmentByDate2Activity byDate = next(AppointmentByDate2Activity.class);
        waitFor(() -> find(byDate, "陈志明") != null);
        System.out.println("SCREEN2: " + screenText(byDate));
        tap(byDate, "陈志明");
        AppointmentTimeActivity time = next(AppointmentTimeActivity.class);
        waitFor(() -> find(time, "余号") != null);
        System.out.println("SCREEN3: " + screenText(time));
        String slot = find(time, "余号").getText().toString().substring(0, 11);
        tap(time, slot);
        ConfirmAppointmentActivity confirm = next(ConfirmAppointmentActivity.class);
        waitFor(() -> dialogView(R.id.tv_content) != null);
        System.out.println("SCREEN4: " + screenText(confirm) + " DIALOG " + ((TextView) dialogView(R.id.tv_content)).getText());
        click(dialogView(R.id.tv_confirm));
        click(confirm, R.id.tv_confirm);
        AppointmentPayActivity pay = next(AppointmentPayActivity.class);
        HospitalServer.Call lock = server.last("reg/regLock");
        System.out.println("LOCK: " + lock);
        waitFor(() -> find(pay, "支付宝") != null);
        System.out.println("SCREEN5: " + screenText(pay));
        tap(pay, "支付宝");
        click(pay, R.id.tv_pay);
        waitFor(() -> "支付失败".equals(toast()));
        assertEquals("ALI_APP", server.last("payment/appointment").param("payWay"));
        assertTrue(!pay.isFinishing());
        PayTask.setPaidForTest(true);
        click(pay, R.id.tv_pay);
        waitFor(pay::isFinishing);
        System.out.println("PAY: " + server.last("payment/appointment") + " toast " + toast());
        server.markPaid(server.lastOrderNo());
        AppointmentDetailActivity detail = next(AppointmentDetailActivity.class);
        waitFor(() -> find(detail, "已支付") != null);
        System.out.println("SCREEN6: " + screenText(detail));
        assertTrue(confirm.isFinishing());
    }

    /** 便民门诊 → 按医生 → 林小燕 (free) → a slot → confirm → locked and booked at once: the detail, no pay screen. */
    @Test
    public void bookFreeDoctorByDoctorGoesStraightToDetail() {
        MainActivity main = home();
        tap(main, "预约挂号");
        AppointmentActivity departments = next(AppointmentActivity.class);
        waitFor(() -> dialogView(R.id.tv_confirm) != null);
        click(dialogView(R.id.tv_confirm));
        tap(departments, "便民门诊");
        AppointmentByDate2Activity byDate = next(AppointmentByDate2Activity.class);
        click(byDate, R.id.tv_by_doctor);
        waitFor(() -> find(byDate, "林小燕") != null);
        System.out.println("SCREEN-B1: " + screenText(byDate));
        tap(byDate, "林小燕");
        AppointmentTimeActivity time = next(AppointmentTimeActivity.class);
        waitFor(() -> find(time, "余号") != null);
        tap(time, find(time, "余号").getText().toString().substring(0, 11));
        ConfirmAppointmentActivity confirm = next(ConfirmAppointmentActivity.class);
        waitFor(() -> dialogView(R.id.tv_content) != null);
        click(dialogView(R.id.tv_confirm));
        System.out.println("SCREEN-B2: " + screenText(confirm));
        click(confirm, R.id.tv_confirm);
        AppointmentDetailActivity detail = next(AppointmentDetailActivity.class);
        waitFor(() -> find(detail, "已支付") != null);
        System.out.println("SCREEN-B3: " + screenText(detail));
        assertEquals("D1006", server.last("reg/regLock").param("DoctorId"));
        assertEquals(null, server.last("payment/appointment"));
    }

    /** 挂号记录 → 待支付 → the locked booking: countdown, 去支付 with WeChat (not installed), back, 取消挂号 (lock released). */
    @Test
    public void payPendingBookingFromRecordsThenCancelIt() {
        MainActivity main = home();
        String regId = lockASlot("D3003");
        tap(main, "挂号记录");
        AppointmentRecordActivity records = next(AppointmentRecordActivity.class);
        waitFor(() -> find(records, "邓子轩") != null);
        System.out.println("SCREEN-C1: " + screenText(records));
        tap(records, "待支付");
        waitFor(() -> "2".equals(server.last("reg/getReservelist").param("reserveStatus")));
        idle();
        System.out.println("SCREEN-C2: " + screenText(records));
        tap(records, "邓子轩");
        AppointmentDetailActivity detail = next(AppointmentDetailActivity.class);
        waitFor(() -> find(detail, "去支付") != null);
        System.out.println("SCREEN-C3: " + screenText(detail));
        assertNotNull(find(detail, "温馨提示：请在14分"));
        tap(detail, "去支付");
        AppointmentPayActivity pay = next(AppointmentPayActivity.class);
        waitFor(() -> find(pay, "微信支付") != null);
        tap(pay, "微信支付");
        click(pay, R.id.tv_pay);
        next(WXPayEntryActivity.class);
        waitFor(() -> "微信没有安装或者版本太低".equals(toast()));
        assertEquals("WX_APP", server.last("payment/appointment").param("payWay"));
        assertEquals(regId, server.last("payment/appointment").param("regId"));
        click(pay, R.id.iv_toolbar_back);
        assertTrue(pay.isFinishing());
        tap(detail, "取消挂号");
        waitFor(() -> dialogView(R.id.tv_confirm) != null);
        System.out.println("DIALOG-C: " + screenText(dialogView(R.id.tv_confirm).getRootView()));
        click(dialogView(R.id.tv_confirm));
        waitFor(() -> find(detail, "温馨提示：取消挂号成功") != null);
        assertEquals(regId, server.last("reg/cancelRegLock").param("RegId"));
        assertEquals("取消成功", toast());
    }

    /** 挂号记录 → a paid booking: barcode; 取消挂号 asks a reason (none chosen: its message), then cancels. */
    @Test
    public void cancelPaidBookingWithReason() {
        MainActivity main = home();
        tap(main, "挂号记录");
        AppointmentRecordActivity records = next(AppointmentRecordActivity.class);
        waitFor(() -> find(records, "陈志明") != null);
        tap(records, "陈志明");
        AppointmentDetailActivity detail = next(AppointmentDetailActivity.class);
        waitFor(() -> find(detail, "条码（ID号：P100001）") != null);
        System.out.println("SCREEN-D1: " + screenText(detail));
        tap(detail, "取消挂号");
        waitFor(() -> dialogView(R.id.tv_confirm) != null);
        View reasons = dialogView(R.id.tv_confirm).getRootView();
        System.out.println("DIALOG-D: " + screenText(reasons));
        click(dialogView(R.id.tv_confirm));
        assertEquals("请选择取消原因", toast());
        tap(reasons, "病情好转，无需就诊");
        click(dialogView(R.id.tv_confirm));
        waitFor(() -> find(dialogView(R.id.tv_confirm).getRootView(), "确定要取消挂号吗？") != null);
        click(dialogView(R.id.tv_confirm));
        waitFor(() -> find(detail, "温馨提示：取消挂号成功") != null);
        assertEquals("GH2026121000001", server.last("reg/regCancel").param("reserveNo"));
        assertEquals("病情好转，无需就诊", server.last("reg/regCancel").param("reason"));
        System.out.println("SCREEN-D2: " + screenText(detail));
    }

    /** Search: an empty search is refused; hits for 儿科; the history is kept and searches again; a doctor hit books. */
    @Test
    public void searchDepartmentsAndDoctorsKeepsHistory() {
        MainActivity main = home();
        tap(main, "预约挂号");
        AppointmentActivity departments = next(AppointmentActivity.class);
        waitFor(() -> dialogView(R.id.tv_confirm) != null);
        click(dialogView(R.id.tv_confirm));
        click(departments, R.id.fl_search);
        SearchDepartmentAndDoctorActivity search = next(SearchDepartmentAndDoctorActivity.class);
        search(search, "  ");
        assertEquals("请输入搜索内容", toast());
        search(search, "儿科");
        waitFor(() -> find(search, "谢美华") != null);
        System.out.println("SCREEN-E1: " + screenText(search));
        search(search, "陈志明");
        waitFor(() -> find(search, "谢美华") == null);
        search.finish();
        click(departments, R.id.fl_search);
        SearchDepartmentAndDoctorActivity again = next(SearchDepartmentAndDoctorActivity.class);
        System.out.println("SCREEN-E2: " + screenText(again));
        tap(again, "儿科");
        waitFor(() -> find(again, "谢美华") != null);
        assertEquals("儿科", server.last("reg/getReservationListByKeyWord").param("KeyWord"));
        tap(again, "谢美华");
        AppointmentTimeActivity time = next(AppointmentTimeActivity.class);
        waitFor(() -> server.last("reg/getReservationList") != null);
        assertEquals("D3004", server.last("reg/getReservationList").param("DoctorId"));
    }

    /** 我的收藏 → 谢美华's profile → unfollow (the list drops her) → 预约挂号 → follow again on the time screen. */
    @Test
    public void favouriteDoctorsFollowUnfollowAndBook() {
        MainActivity main = startAppLoggedIn();
        click(main, R.id.fl_my_collection);
        MyCollectionActivity collection = next(MyCollectionActivity.class);
        waitFor(() -> find(collection, "谢美华") != null);
        System.out.println("SCREEN-F1: " + screenText(collection));
        tap(collection, "谢美华");
        DoctorIntroductionActivity doctor = next(DoctorIntroductionActivity.class);
        waitFor(() -> server.last("follow/status") != null);
        idle();
        System.out.println("SCREEN-F2: " + screenText(doctor));
        click(doctor, R.id.iv_collection);
        waitFor(() -> "取消收藏成功".equals(toast()));
        assertEquals("1", server.last("follow/follow").param("status"));
        waitFor(() -> find(collection, "谢美华") == null);
        System.out.println("SCREEN-F3: " + screenText(collection));
        click(doctor, R.id.tv_appointment);
        AppointmentTimeActivity time = next(AppointmentTimeActivity.class);
        waitFor(() -> find(time, "余号") != null);
        click(time, R.id.iv_collection);
        waitFor(() -> "收藏成功".equals(toast()));
        assertEquals("0", server.last("follow/follow").param("status"));
        assertEquals("D3004", server.last("follow/follow").param("doctorId"));
        waitFor(() -> find(collection, "谢美华") != null);
    }

    /** 科室介绍 → 五官科 → 眼科 → booking by date; 医生介绍 → all doctors → a profile. */
    @Test
    public void browseDepartmentsAndDoctorsFromHospitalInformation() {
        MainActivity main = home();
        tap(main, "科室介绍");
        DepartmentIntroductionActivity info = next(DepartmentIntroductionActivity.class);
        waitFor(() -> find(info, "五官科") != null);
        tap(info, "五官科");
        waitFor(() -> find(info, "眼科") != null);
        System.out.println("SCREEN-G1: " + screenText(info));
        tap(info, "眼科");
        AppointmentByDate2Activity byDate = next(AppointmentByDate2Activity.class);
        waitFor(() -> find(byDate, "孙明远") != null);
        info.finish();
        tap(main, "医生介绍");
        DoctorIntroductionAllActivity all = next(DoctorIntroductionAllActivity.class);
        waitFor(() -> find(all, "杨雪") != null);
        System.out.println("SCREEN-G2: " + screenText(all));
        tap(all, "杨雪");
        DoctorIntroductionActivity doctor = next(DoctorIntroductionActivity.class);
        assertNotNull(find(doctor, "牙体牙髓病"));
    }

    /** Locks a free slot of this doctor for the default card through the app's own service, as ConfirmAppointmentActivity does. */
    private static String lockASlot(String doctorId) {
        for (int day = 1; day <= 7; day++) {
            for (String slot : new String[]{"08:00-08:30", "08:30-09:00", "09:00-09:30", "09:30-10:00"}) {
                HashMap<String, String> map = new HashMap<>();
                map.put("CardNo", "ZJ10000001");
                map.put("CardType", "1");
                map.put("SchedulingId", doctorId + "-" + LocalDate.now().plusDays(day).format(DateTimeFormatter.BASIC_ISO_DATE) + "-A");
                map.put("BeginTime", slot.substring(0, 5));
                map.put("EndTime", slot.substring(6));
                BaseResponse<ConfirmAppointResultBean> response = RetrofitManager.getServices(HomeService.class).regLock(map).blockingFirst();
                if (response.isSuccess()) {
                    return response.getData().getRegId();
                }
            }
        }
        throw new AssertionError("no slot to lock");
    }

    private static void search(Activity activity, String keyword) {
        EditText input = activity.findViewById(R.id.et_search);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    // ---- helpers

    /** The app started and logged in, on its home tab. */
    private MainActivity home() {
        MainActivity main = startAppLoggedIn();
        click(main, R.id.fl_home);
        waitFor(() -> find(main, "预约挂号") != null);
        return main;
    }

    private static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Taps the shown view whose text is {@code text} (or its nearest clickable parent). */
    private static void tap(Activity activity, String text) {
        View view = find(activity, text);
        assertNotNull("not on screen: " + text + " in " + screenText(activity), view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /** The first shown TextView whose text starts with {@code text} (or has it after a time slot), or null. */
    private static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && (((TextView) view).getText().toString().startsWith(text) || ((TextView) view).getText().toString().contains("  " + text))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
