/*
 * Drives the appointment flows through their screens against the test server: booking by date or
 * by doctor, paying with Alipay or the WX pay path, pending and paid bookings with their
 * cancellation, search with history, favourite doctors, and the hospital information pages. The
 * second group checks the login and card preconditions, the server's refusals, the self-paid exam
 * branch, and the date and search-history rules in DateUtil and SPUtil. Screens are read and
 * tapped by text prefix through findPrefix and tapPrefix, which only see shown views. The tall
 * screen qualifier gives lists more room to lay out rows as views. lockASlot locks slots directly
 * through the app's Retrofit service, so some tests start with a pending booking.
 */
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
import com.britelin.zhujiang.mvp.ui.activity.card.AddJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.activity.login.LoginActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationWait4PayActivity;
import com.britelin.zhujiang.server.HospitalServer;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.time.DateUtil;
import com.britelin.zhujiang.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking an appointment, its records, favourite doctors and the department pages. */
@Config(qualifiers = "w360dp-h1400dp")
public class AppointmentTest extends AppTest {

    /** 预约挂号 (notice) → 外科/内科 → 心血管内科 → by date → a doctor → a slot → confirm (tips) → lock → Alipay unpaid, then paid → detail. */
    @Test
    public void bookByDateAndPayWithAlipay() {
        // The booking notice opens on entering the departments screen, and its text must start
        // with the first rule.
        MainActivity main = home();
        tapPrefix(main, "预约挂号");
        AppointmentActivity departments = next(AppointmentActivity.class);
        waitFor(() -> dialogView(R.id.tv_content) != null);
        assertTrue(((TextView) dialogView(R.id.tv_content)).getText().toString().startsWith("1.请携带身份证及就诊卡"));
        click(dialogView(R.id.tv_confirm));
        tapPrefix(departments, "外科");
        waitFor(() -> findPrefix(departments, "骨科") != null);
        // Tapping the parent department loads its sub-departments with that parent's id.
        assertEquals("2000", server.last("reg/getDeptInfo").param("PDeptId"));
        tapPrefix(departments, "内科");
        waitFor(() -> findPrefix(departments, "心血管内科") != null);
        tapPrefix(departments, "心血管内科");
        AppointmentByDate2Activity byDate = next(AppointmentByDate2Activity.class);
        waitFor(() -> findPrefix(byDate, "陈志明") != null || findPrefix(byDate, "刘慧敏") != null);
        // Both branches below check the scheduling id prefix and the price of whichever doctor was
        // tapped.
        boolean chen = findPrefix(byDate, "陈志明") != null;   // the first day with places left may be one 陈志明 doesn't work
        tapPrefix(byDate, chen ? "陈志明" : "刘慧敏");
        AppointmentTimeActivity time = next(AppointmentTimeActivity.class);
        // freeSlot returns the slot's time text, which is also a prefix of the slot's label, so
        // tapPrefix can find it.
        tapPrefix(time, freeSlot(time));
        ConfirmAppointmentActivity confirm = next(ConfirmAppointmentActivity.class);
        waitFor(() -> dialogView(R.id.tv_content) != null);
        click(dialogView(R.id.tv_confirm));
        click(confirm, R.id.tv_confirm);
        AppointmentPayActivity pay = next(AppointmentPayActivity.class);
        HospitalServer.Call lock = server.last("reg/regLock");
        assertEquals("ZJ10000001", lock.param("CardNo"));
        // A scheduling id starts with the doctor id and a dash, the same form lockASlot builds.
        assertTrue(lock.param("SchedulingId").startsWith(chen ? "D1001-" : "D1002-"));
        waitFor(() -> findPrefix(pay, "支付宝") != null);
        // Each doctor has a different registration fee.
        assertNotNull(findPrefix(pay, chen ? "¥50.00" : "¥30.00"));
        tapPrefix(pay, "支付宝");
        click(pay, R.id.tv_pay);
        // With PayTask still reporting unpaid, the app shows the failure toast and stays on the
        // pay screen.
        waitFor(() -> "支付失败".equals(toast()));
        assertEquals("ALI_APP", server.last("payment/appointment").param("payWay"));
        assertTrue(!pay.isFinishing());
        // From now on PayTask reports the payment as made.
        PayTask.setPaidForTest(true);
        long tapped = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - tapped > 600);   // the pay button ignores a second tap within 500 ms
        click(pay, R.id.tv_pay);
        waitFor(pay::isFinishing);
        // The server is told the last order is paid, so the detail screen reads it as paid.
        server.markPaid(server.lastOrderNo());
        AppointmentDetailActivity detail = next(AppointmentDetailActivity.class);
        waitFor(() -> findPrefix(detail, "已支付") != null);
        assertNotNull(findPrefix(detail, "支付宝"));
        // A successful payment also closes the confirm screen left beneath.
        assertTrue(confirm.isFinishing());
    }

    /** 便民门诊 → 按医生 → 林小燕 (free) → a slot → confirm → booked at once: the detail, no pay screen; back → the records; then a home quick entry. */
    @Test
    public void bookFreeDoctorByDoctorGoesStraightToDetail() {
        MainActivity main = home();
        tapPrefix(main, "预约挂号");
        AppointmentActivity departments = next(AppointmentActivity.class);
        waitFor(() -> dialogView(R.id.tv_confirm) != null);
        click(dialogView(R.id.tv_confirm));
        tapPrefix(departments, "便民门诊");
        AppointmentByDate2Activity byDate = next(AppointmentByDate2Activity.class);
        click(byDate, R.id.tv_by_doctor);
        // Fragment 1 of the by-date screen is the by-doctor page that the button just showed.
        View byDoctor = byDate.getSupportFragmentManager().getFragments().get(1).getView();
        waitFor(() -> findPrefix(byDoctor, "林小燕") != null);
        tapPrefix(byDoctor, "林小燕");
        AppointmentTimeActivity time = next(AppointmentTimeActivity.class);
        tapPrefix(time, freeSlot(time));
        ConfirmAppointmentActivity confirm = next(ConfirmAppointmentActivity.class);
        waitFor(() -> dialogView(R.id.tv_content) != null);
        click(dialogView(R.id.tv_confirm));
        click(confirm, R.id.tv_confirm);
        AppointmentDetailActivity detail = next(AppointmentDetailActivity.class);
        waitFor(() -> findPrefix(detail, "已支付") != null);
        // A free doctor is only locked: no payment request is ever sent.
        assertEquals("D1006", server.last("reg/regLock").param("DoctorId"));
        assertNull(server.last("payment/appointment"));
        click(detail, R.id.iv_toolbar_back);
        AppointmentRecordActivity records = next(AppointmentRecordActivity.class);   // the newest start, over MainActivity
        // nextIntent() then gives the start beneath the records screen, which must be
        // MainActivity.
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
        await(records, "林小燕");

        tapPrefix(main, "妇儿中心");   // a quick entry (MZGH_<deptId>) opens booking at the department it names
        AppointmentActivity quick = next(AppointmentActivity.class);
        await(quick, "儿科");
        // The quick entry asks for the sub-departments of its own parent id.
        assertEquals("3000", server.last("reg/getDeptInfo").param("PDeptId"));
    }

    /** 挂号记录 → 待支付 → the locked booking: countdown, 去支付 with WeChat (not installed), back, 取消挂号 (lock released). */
    @Test
    public void payPendingBookingFromRecordsThenCancelIt() {
        MainActivity main = home();
        // The slot is locked before the records screen opens, so the screen lists a booking
        // waiting for payment.
        String regId = lockASlot("D3003");
        tapPrefix(main, "挂号记录");
        AppointmentRecordActivity records = next(AppointmentRecordActivity.class);
        waitFor(() -> findPrefix(records, "邓子轩") != null);
        tapPrefix(records, "待支付");
        // The pending tab requests status "2"; idle() lets its list render before the tap.
        waitFor(() -> "2".equals(server.last("reg/getReservelist").param("reserveStatus")));
        idle();
        tapPrefix(records, "邓子轩");
        AppointmentDetailActivity detail = next(AppointmentDetailActivity.class);
        waitFor(() -> findPrefix(detail, "去支付") != null);
        // The text must read 1x minutes and two-digit seconds, where x is 0 to 4.
        assertTrue(findPrefix(detail, "请在1").getText().toString().matches("请在1[0-4]分\\d\\d秒内完成支付"));   // of the 15 minutes the lock holds
        tapPrefix(detail, "去支付");
        AppointmentPayActivity pay = next(AppointmentPayActivity.class);
        waitFor(() -> findPrefix(pay, "微信支付") != null);
        tapPrefix(pay, "微信支付");
        click(pay, R.id.tv_pay);
        // The WX pay path opens WXPayEntryActivity, which reports that the app is missing.
        next(WXPayEntryActivity.class);
        waitFor(() -> "微信没有安装或者版本太低".equals(toast()));
        assertEquals("WX_APP", server.last("payment/appointment").param("payWay"));
        // The payment request names the regId that lockASlot got back.
        assertEquals(regId, server.last("payment/appointment").param("regId"));
        click(pay, R.id.iv_toolbar_back);
        assertTrue(pay.isFinishing());
        tapPrefix(detail, "取消挂号");
        waitFor(() -> dialogView(R.id.tv_confirm) != null);
        click(dialogView(R.id.tv_confirm));
        waitFor(() -> findPrefix(detail, "温馨提示：取消挂号成功") != null);
        // An unpaid lock is released through cancelRegLock with its RegId; a paid booking uses
        // regCancel instead, as in the next test.
        assertEquals(regId, server.last("reg/cancelRegLock").param("RegId"));
        assertEquals("取消成功", toast());
        tapPrefix(records, "已取消");
        // Checks every recorded call, not only the last one, for a list request with status "3".
        waitFor(() -> server.calls().stream().anyMatch(c -> c.path.equals("reg/getReservelist") && "3".equals(c.param("reserveStatus"))));
    }

    /** 挂号记录 → a paid booking: barcode; 取消挂号 asks a reason (none chosen: its message), then cancels. */
    @Test
    public void cancelPaidBookingWithReason() {
        MainActivity main = home();
        tapPrefix(main, "挂号记录");
        AppointmentRecordActivity records = next(AppointmentRecordActivity.class);
        waitFor(() -> findPrefix(records, "陈志明") != null);
        tapPrefix(records, "陈志明");
        AppointmentDetailActivity detail = next(AppointmentDetailActivity.class);
        waitFor(() -> findPrefix(detail, "条码（ID号：P100001）") != null);
        tapPrefix(detail, "取消挂号");
        waitFor(() -> dialogView(R.id.tv_confirm) != null);
        // The reason dialog's root is kept now, because after the next dialog opens dialogView
        // would point at that one.
        View reasons = dialogView(R.id.tv_confirm).getRootView();
        click(dialogView(R.id.tv_confirm));
        // Confirming without a reason only shows the toast and keeps the reason dialog open.
        assertEquals("请选择取消原因", toast());
        tapPrefix(reasons, "病情好转，无需就诊");
        click(dialogView(R.id.tv_confirm));
        // A second dialog asks for confirmation before anything is sent.
        waitFor(() -> findPrefix(dialogView(R.id.tv_confirm).getRootView(), "确定要取消挂号吗？") != null);
        click(dialogView(R.id.tv_confirm));
        waitFor(() -> findPrefix(detail, "温馨提示：取消挂号成功") != null);
        // The paid cancellation sends the reserve number together with the chosen reason text.
        assertEquals("GH2026121000001", server.last("reg/regCancel").param("reserveNo"));
        assertEquals("病情好转，无需就诊", server.last("reg/regCancel").param("reason"));
    }

    /** Search: hits for 儿科; the history is kept (after leaving the screen) and searches again; a doctor hit books. */
    @Test
    public void searchDepartmentsAndDoctorsKeepsHistory() {
        MainActivity main = home();
        tapPrefix(main, "预约挂号");
        AppointmentActivity departments = next(AppointmentActivity.class);
        waitFor(() -> dialogView(R.id.tv_confirm) != null);
        click(dialogView(R.id.tv_confirm));
        click(departments, R.id.fl_search);
        SearchDepartmentAndDoctorActivity search = next(SearchDepartmentAndDoctorActivity.class);
        search(search, "儿科");
        waitFor(() -> findPrefix(search, "谢美华") != null);
        search(search, "陈志明");
        // The second search replaces the first one's hits.
        waitFor(() -> findPrefix(search, "谢美华") == null);
        // The screen is closed and reopened, so the history must survive leaving it.
        search.finish();
        click(departments, R.id.fl_search);
        SearchDepartmentAndDoctorActivity again = next(SearchDepartmentAndDoctorActivity.class);
        // The history lists the newest keyword first.
        assertTrue(screenText(again).contains("历史记录 | 陈志明 | 儿科"));
        tapPrefix(again, "儿科");
        waitFor(() -> findPrefix(again, "谢美华") != null);
        // Tapping a history entry searches for it again.
        assertEquals("儿科", server.last("reg/getReservationListByKeyWord").param("KeyWord"));
        tapPrefix(again, "谢美华");
        AppointmentTimeActivity time = next(AppointmentTimeActivity.class);
        await(time, "谢美华");
        waitFor(() -> server.last("reg/getReservationList") != null);
        // The doctor hit opens the time screen, which asks for that doctor's slots by id.
        assertEquals("D3004", server.last("reg/getReservationList").param("DoctorId"));
    }

    /** 我的收藏 → 谢美华's profile → unfollow (the list drops her) → 预约挂号 → follow again on the time screen. */
    @Test
    public void favouriteDoctorsFollowUnfollowAndBook() {
        MainActivity main = startAppLoggedIn();
        click(main, R.id.fl_my_collection);
        MyCollectionActivity collection = next(MyCollectionActivity.class);
        waitFor(() -> findPrefix(collection, "谢美华") != null);
        tapPrefix(collection, "谢美华");
        DoctorIntroductionActivity doctor = next(DoctorIntroductionActivity.class);
        // Waits for the follow status and lets it apply, so the click below acts on the followed
        // state.
        waitFor(() -> server.last("follow/status") != null);
        idle();
        click(doctor, R.id.iv_collection);
        waitFor(() -> "取消收藏成功".equals(toast()));
        // Unfollowing sends status "1", and following below sends "0".
        assertEquals("1", server.last("follow/follow").param("status"));
        // The favourites list, still open beneath, drops the doctor.
        waitFor(() -> findPrefix(collection, "谢美华") == null);
        click(doctor, R.id.tv_appointment);
        AppointmentTimeActivity time = next(AppointmentTimeActivity.class);
        // Used only to wait until the time screen has loaded before its icon is tapped.
        freeSlot(time);
        click(time, R.id.iv_collection);
        waitFor(() -> "收藏成功".equals(toast()));
        assertEquals("0", server.last("follow/follow").param("status"));
        assertEquals("D3004", server.last("follow/follow").param("doctorId"));
        waitFor(() -> findPrefix(collection, "谢美华") != null);
    }

    /** 科室介绍 → 五官科 → 眼科 → booking by date; 医生介绍 → all doctors → a doctor's profile. */
    @Test
    public void browseDepartmentsAndDoctorsFromHospitalInformation() {
        MainActivity main = home();
        tapPrefix(main, "科室介绍");
        DepartmentIntroductionActivity info = next(DepartmentIntroductionActivity.class);
        waitFor(() -> findPrefix(info, "五官科") != null);
        tapPrefix(info, "五官科");
        waitFor(() -> findPrefix(info, "眼科") != null);
        tapPrefix(info, "眼科");
        AppointmentByDate2Activity byDate = next(AppointmentByDate2Activity.class);
        await(byDate, "孙明远");
        info.finish();
        tapPrefix(main, "医生介绍");
        DoctorIntroductionAllActivity all = next(DoctorIntroductionAllActivity.class);
        await(all, "黄伟强");
        tapPrefix(all, "黄伟强");
        DoctorIntroductionActivity doctor = next(DoctorIntroductionActivity.class);
        // The profile shows the doctor's specialty text.
        assertNotNull(findPrefix(doctor, "胃肠镜诊疗"));
    }

    // ---- rules and branches the booking jobs rest on

    /** 预约挂号 needs a login (logged out: message and LoginActivity) and a bound card (none: the bind dialog). */
    @Test
    public void bookingNeedsLoginAndABoundCard() {
        MainActivity main = startApp();
        waitFor(() -> findPrefix(main, "预约挂号") != null);
        tapPrefix(main, "预约挂号");
        // Logged out, the entry shows the toast and opens LoginActivity.
        assertEquals("您还未登录", toast());
        LoginActivity login = next(LoginActivity.class);
        // This account is logged in but has no bound card.
        type(login, R.id.et_phone, "13700137000");
        type(login, R.id.et_password, "123456");
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        // Clears the starts queued during login before the entry is tapped again.
        drainStartedActivities();
        tapPrefix(main, "预约挂号");
        // With no card, the entry asks to bind one, and confirming opens AddJiuZhenPersonActivity.
        assertEquals("您还未绑定就诊卡，是否去绑定？", ((TextView) dialogView(R.id.tv_content)).getText().toString());
        click(dialogView(R.id.tv_confirm));
        next(AddJiuZhenPersonActivity.class);
    }

    /** The server refuses a second booking of one doctor on one day: the confirm screen shows why and opens no payment. */
    @Test
    public void secondBookingOfADoctorOnOneDayIsRefused() {
        MainActivity main = startAppLoggedIn();
        // A slot of this doctor is locked first, so the booking made through the screens below
        // meets the server's one-booking-per-day rule.
        lockASlot("D1001");
        click(main, R.id.fl_my_collection);
        MyCollectionActivity collection = next(MyCollectionActivity.class);
        tapPrefix(await(collection, "陈志明"), "陈志明");
        DoctorIntroductionActivity doctor = next(DoctorIntroductionActivity.class);
        click(doctor, R.id.tv_appointment);
        AppointmentTimeActivity time = next(AppointmentTimeActivity.class);
        tapPrefix(time, freeSlot(time));
        ConfirmAppointmentActivity confirm = next(ConfirmAppointmentActivity.class);
        waitFor(() -> dialogView(R.id.tv_content) != null);
        click(dialogView(R.id.tv_confirm));
        click(confirm, R.id.tv_confirm);
        waitFor(() -> "您已预约该医生当日号源，请勿重复预约".equals(toast()));
        // The refusal keeps the confirm screen open and starts no other activity.
        assertTrue(!confirm.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Department 603001 (self-paid exam): after the lock the booking is paid as an outpatient bill, not on the pay screen. */
    @Test
    public void selfPaidExamIsPaidAsAnOutpatientBill() {
        MainActivity main = home();
        tapPrefix(main, "预约挂号");
        AppointmentActivity departments = next(AppointmentActivity.class);
        waitFor(() -> dialogView(R.id.tv_confirm) != null);
        click(dialogView(R.id.tv_confirm));
        tapPrefix(await(departments, "健康管理中心"), "健康管理中心");
        tapPrefix(await(departments, "自费体检"), "自费体检");
        AppointmentByDate2Activity byDate = next(AppointmentByDate2Activity.class);
        tapPrefix(await(byDate, "健康体检"), "健康体检");
        AppointmentTimeActivity time = next(AppointmentTimeActivity.class);
        tapPrefix(time, freeSlot(time));
        ConfirmAppointmentActivity confirm = next(ConfirmAppointmentActivity.class);
        waitFor(() -> dialogView(R.id.tv_content) != null);
        click(dialogView(R.id.tv_confirm));
        click(confirm, R.id.tv_confirm);
        // After the lock, the self-paid exam shows its own notice instead of the pay screen.
        waitFor(() -> dialogView(R.id.tv_content) != null
                && "本项目为自费体检项目，完成缴费后，预约方可生效。".contentEquals(((TextView) dialogView(R.id.tv_content)).getText()));
        click(dialogView(R.id.tv_confirm));
        // Confirming opens the outpatient bill and closes the confirm screen.
        PrescriptionCirculationWait4PayActivity bill = next(PrescriptionCirculationWait4PayActivity.class);
        assertTrue(confirm.isFinishing());
        await(bill, "健康体检套餐");
    }

    /** A booking whose day has come or passed is not cancelled online: the detail sends the user to the window. */
    @Test
    public void bookingOfAPastDayIsNotCancelledOnline() {
        MainActivity main = home();
        tapPrefix(main, "挂号记录");
        AppointmentRecordActivity records = next(AppointmentRecordActivity.class);
        // The two fixed dates are seven days apart, so day is always seven days before today plus
        // the slot time, matching a record that moves with today.
        String day = LocalDate.parse("2026-12-05").plusDays(ChronoUnit.DAYS.between(LocalDate.parse("2026-12-12"), LocalDate.now())) + " 09:00-09:30";
        tapPrefix(await(records, day), day);
        AppointmentDetailActivity detail = next(AppointmentDetailActivity.class);
        tapPrefix(await(detail, "取消挂号"), "取消挂号");
        waitFor(() -> "当天挂号的请您到窗口进行退号操作".equals(toast()));
        // The refusal is only a toast: no confirm dialog opens and no cancel request is sent.
        assertNull(dialogView(R.id.tv_confirm));
        assertNull(server.last("reg/regCancel"));
    }

    /** The date rules of the booking screens: weekday 1-7 (Monday first), day of month, the visit time line, days between. */
    @Test
    public void dateRulesOfTheBookingScreens() {
        // Weekdays run 1 to 7 from Monday, so a Sunday gives 7 and the next day gives 1. A
        // day-first string does not parse and gives -1.
        assertEquals(7, DateUtil.getWeekInt("2026-12-13", null));
        assertEquals(1, DateUtil.getWeekInt("2026-12-14", null));
        assertEquals(-1, DateUtil.getWeekInt("14/12/2026", null));
        // getDay_int returns the day of the month, here 5.
        assertEquals(5, DateUtil.getDay_int("2027-01-05", null));
        // The line joins the date, the weekday label and the start and end times.
        assertEquals("2026-12-14 周一 08:00-08:30", DateUtil.getAppointmentFullTime("2026-12-14 08:00", "08:30"));
        // The two instants are two minutes apart across midnight and a year end, yet they count as
        // one calendar day apart. Equal dates give 0, and reversed ones give -1.
        Calendar lateToday = Calendar.getInstance();
        lateToday.set(2026, Calendar.DECEMBER, 31, 23, 59);
        Calendar earlyTomorrow = Calendar.getInstance();
        earlyTomorrow.set(2027, Calendar.JANUARY, 1, 0, 1);
        assertEquals(1, DateUtil.differentDays(lateToday.getTime(), earlyTomorrow.getTime()));
        assertEquals(0, DateUtil.differentDays(earlyTomorrow.getTime(), earlyTomorrow.getTime()));
        assertEquals(-1, DateUtil.differentDays(earlyTomorrow.getTime(), lateToday.getTime()));
    }

    /** The kept search history: newest first, no repeats, ten at most; a reused entry moves to the front. */
    @Test
    public void searchHistoryRules() {
        // Saves k1 to k11 and then saves k5 once more.
        for (int i = 1; i <= 11; i++) {
            SPUtil.saveSearchHistory("k" + i);
        }
        SPUtil.saveSearchHistory("k5");
        // Only ten are kept, so k1 is dropped; saving k5 again leaves it in its place without
        // adding a repeat.
        assertEquals(Arrays.asList("k11", "k10", "k9", "k8", "k7", "k6", "k5", "k4", "k3", "k2"), SPUtil.getSearchHistory());
        SPUtil.moveSearchHistoryToFirst("k4");
        // Moving k4 to the front shifts the newer keywords down by one.
        assertEquals(Arrays.asList("k4", "k11", "k10"), SPUtil.getSearchHistory().subList(0, 3));
    }

    /** Locks a free slot of this doctor for the default card through the app's own service, as ConfirmAppointmentActivity does. */
    private static String lockASlot(String doctorId) {
        // Tries six morning slots on each of the next seven days and returns the regId of the
        // first lock the server accepts. The scheduling id is built as doctorId-yyyyMMdd-A, and
        // "08:00-08:30" splits into BeginTime "08:00" and EndTime "08:30".
        for (int day = 1; day <= 7; day++) {
            for (String slot : new String[]{"08:00-08:30", "08:30-09:00", "09:00-09:30", "09:30-10:00", "10:00-10:30", "10:30-11:00"}) {
                HashMap<String, String> map = new HashMap<>();
                map.put("CardNo", "ZJ10000001");
                map.put("CardType", "1");
                map.put("SchedulingId", doctorId + "-" + LocalDate.now().plusDays(day).format(DateTimeFormatter.BASIC_ISO_DATE) + "-A");
                map.put("BeginTime", slot.substring(0, 5));
                map.put("EndTime", slot.substring(6));
                // blockingFirst() makes the call synchronous, so the lock exists before the test
                // goes on.
                BaseResponse<ConfirmAppointResultBean> response = RetrofitManager.getServices(HomeService.class).regLock(map).blockingFirst();
                // A refused lock, for example on a taken slot, moves on to the next slot.
                if (response.isSuccess()) {
                    return response.getData().getRegId();
                }
            }
        }
        // Reached only if all 42 attempts are refused.
        throw new AssertionError("no slot to lock");
    }

    /** Waits for the time slots and returns the first one with places left ("08:00-08:30"). */
    private static String freeSlot(Activity time) {
        // The one-element array lets the lambda hand back the slot it found while waitFor polls.
        String[] slot = new String[1];
        waitFor(() -> (slot[0] = freeSlot(time.getWindow().getDecorView())) != null);
        return slot[0];
    }

    private static String freeSlot(View view) {
        // Matches labels such as "08:00-08:30  余号5", with two spaces before the count.
        // substring(0, 11) keeps "08:00-08:30", and labels of any other form are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d  余号\\d+")) {
            return ((TextView) view).getText().toString().substring(0, 11);
        }
        // The loop condition includes the instanceof check, so a view that is not a group loops
        // zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String slot = freeSlot(((ViewGroup) view).getChildAt(i));
            if (slot != null) {
                return slot;
            }
        }
        return null;
    }

    private static void search(Activity activity, String keyword) {
        EditText input = activity.findViewById(R.id.et_search);
        input.setText(keyword);
        // Fires the keyboard's search action on the field; idle() then runs the work it posted.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    // ---- helpers

    /** The app started and logged in, on its home tab. */
    private MainActivity home() {
        MainActivity main = startAppLoggedIn();
        click(main, R.id.fl_home);
        waitFor(() -> findPrefix(main, "预约挂号") != null);
        return main;
    }

    /** Waits for the text to show, and returns its view. */
    private static TextView await(Activity activity, String text) {
        // On timeout, the error is rethrown with the screen's text, so the failure shows what was
        // shown instead.
        try {
            waitFor(() -> findPrefix(activity, text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("not shown: " + text + " in " + screenText(activity));
        }
        // Searches again after the wait and returns the view found.
        return findPrefix(activity, text);
    }

    private static TextView findPrefix(Activity activity, String text) {
        return findPrefix(activity.getWindow().getDecorView(), text);
    }

    /** Taps the shown view whose text starts with {@code text} (or its nearest clickable parent). */
    private static void tapPrefix(Activity activity, String text) {
        tapPrefix(activity.getWindow().getDecorView(), text);
    }

    private static void tapPrefix(View root, String text) {
        View view = findPrefix(root, text);
        assertNotNull("not on screen: " + text + " in " + screenText(root), view);
        // Climbs to the nearest clickable ancestor; if none is clickable, it stops at the top view
        // and clicks that.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /** The first shown TextView whose text starts with {@code text}, or null. */
    private static TextView findPrefix(View view, String text) {
        // A hidden view returns null at once, so its subtree is never searched.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findPrefix(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
