/*
 * Robolectric tests that drive the app's hospital-info pages, news, medical guide and message
 * centre through the UI, then check the screen that opens, its toolbar title and loaded URL, and
 * the calls recorded by the shared HospitalServer. Each test starts from MainActivity through the
 * AppTest helpers and follows every tap with next(...) to get the screen it should open. The
 * private helpers at the end walk the view tree depth first. tapText finds a shown TextView with
 * exactly the given text and clicks its nearest clickable ancestor, webView finds the first
 * WebView, and assertPage checks a page's title and URL together.
 */
package com.britelin.zhujiang.jobs;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.britelin.zhujiang.AppTest;
import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.ui.activity.MainActivity;
import com.britelin.zhujiang.mvp.ui.activity.h5.H5Activity;
import com.britelin.zhujiang.mvp.bean.DepartmentBean;
import com.britelin.zhujiang.mvp.ui.activity.appointment.AppointmentByDateActivity;
import com.britelin.zhujiang.mvp.ui.activity.appointment.AppointmentDetailActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.bottom_nav.mine.ConsultOnlineMineFragment;
import com.britelin.zhujiang.mvp.ui.activity.h5.PDFViewerActivity;
import com.britelin.zhujiang.mvp.ui.activity.outpatient_payment.OutpatientPaymentActivity;
import com.britelin.zhujiang.mvp.ui.activity.test.LubanCompressTestActivity;
import com.britelin.zhujiang.mvp.ui.activity.test.MyCollectionTestActivity;
import com.google.gson.Gson;
import com.mivonia.ocr.idcard.IDTestActivity;
import com.britelin.zhujiang.mvp.ui.activity.hospital.HospitalArticleActivity;
import com.britelin.zhujiang.mvp.ui.activity.hospital.HospitalIntroductionActivity;
import com.britelin.zhujiang.mvp.ui.activity.login.LoginActivity;
import com.britelin.zhujiang.mvp.ui.activity.message.MessageActivity;
import com.britelin.zhujiang.mvp.ui.activity.message.MessageDetailActivity;
import com.britelin.zhujiang.mvp.ui.activity.setting.MedicalGuideActivity;
import com.britelin.zhujiang.server.HospitalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hospital's pages, news, the medical guide and the message centre. */
public class InfoAndMessagesTest extends AppTest {

    /**
     * Base of the in-app H5 pages; most expected URLs are PORTAL plus a page slug plus
     * "?ishead=1".
     */
    private static final String PORTAL = "http://patient.clinic-portal.example/";

    @Test
    public void readsTheHospitalIntroductionLeadersHistoryAndInpatientNotice() {
        MainActivity main = startApp();
        tapText(main, "医院介绍");
        HospitalIntroductionActivity intro = next(HospitalIntroductionActivity.class);
        // entries and pages are parallel arrays: for i = 1 the test clicks fl_hospital_leader and
        // expects title 医院领导 at PORTAL + "hospitalleader?ishead=1".
        int[] entries = {R.id.fl_hospital_introduction, R.id.fl_hospital_leader, R.id.fl_hospital_history};
        String[][] pages = {{"医院介绍", "hospitalintroduction"}, {"医院领导", "hospitalleader"}, {"医院历史", "hospitalhistory"}};
        for (int i = 0; i < entries.length; i++) {
            click(intro, entries[i]);
            assertPage(next(H5Activity.class), pages[i][0], PORTAL + pages[i][1] + "?ishead=1");
        }

        // The admission notice is opened from the main screen, not from the introduction screen.
        tapText(main, "住院须知");
        assertPage(next(H5Activity.class), "住院须知", PORTAL + "admission_guide?ishead=1");
    }

    @Test
    public void readsTheHospitalNews() {
        MainActivity main = startApp();
        tapText(main, "医院新闻");
        HospitalArticleActivity news = next(HospitalArticleActivity.class);
        waitFor(() -> screenText(news).contains("世界糖尿病日义诊活动圆满举行"));
        assertTrue(screenText(news).contains("冬季儿童呼吸道感染高发，专家教你科学应对"));
        HospitalServer.Call list = server.last("article/list");
        // Joining the three params lets one assertion check channel 8, page 1 and page size 20.
        assertEquals("8/1/20", list.param("idChannel") + "/" + list.param("pageNum") + "/" + list.param("pageSize"));

        tapText(news, "冬季儿童呼吸道感染高发，专家教你科学应对");
        H5Activity page = next(H5Activity.class);
        assertEquals("新闻详情", ((TextView) page.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // The article body reaches the WebView through loadDataWithBaseURL, not a URL, so its HTML
        // is read from the shadow's last data load.
        String html = shadowOf(webView(page)).getLastLoadDataWithBaseURL().data;   // decoded from the server's URL encoding
        // Only the start and end of the HTML are compared, which pins the wrapper tags and both
        // ends of the article text.
        assertTrue(html, html.startsWith("<html><body><p>儿科谢美华主任提醒：冬季") && html.endsWith("及时就医。</p></body></html>"));
    }

    @Test
    public void readsTheMedicalGuidePages() {
        MainActivity main = startApp();
        tapText(main, "就医指南");
        MedicalGuideActivity guide = next(MedicalGuideActivity.class);
        int[] entries = {R.id.fl_appointment_guide, R.id.fl_treatment_process, R.id.fl_traffic, R.id.fl_insure_policy, R.id.fl_medical_guide};
        // The last two entries point outside PORTAL and carry no ishead suffix.
        String[][] pages = {{"挂号指引", PORTAL + "registration_guide?ishead=1"}, {"就诊流程", PORTAL + "process?ishead=1"},
                {"来院交通", PORTAL + "traffic?ishead=1"}, {"医保政策", "http://www.hospital-site.example/Mobile/yibao/index.aspx"},
                {"示例医疗中心", "http://www.hospital-site.example/medical_guidelines/Default.aspx?id=8"}};
        for (int i = 0; i < entries.length; i++) {
            click(guide, entries[i]);
            assertPage(next(H5Activity.class), pages[i][0], pages[i][1]);
        }
    }

    /** Logged out, the message entry asks for a login; then personal messages by type, and system messages marked read. */
    @Test
    public void readsPersonalAndSystemMessagesAndTheUnreadPointFollows() {
        MainActivity main = startApp();
        View point = main.findViewById(R.id.v_unread_point);
        // The unread dot stays hidden while no user is logged in.
        assertEquals(View.GONE, point.getVisibility());
        // Logged out, the message entry shows a toast and opens LoginActivity instead of the
        // message centre.
        click(main, R.id.fl_message);
        assertEquals("您还未登录", toast());
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        drainStartedActivities();
        // PHONE's account has two unread system notices after login.
        waitFor(() -> point.getVisibility() == View.VISIBLE);   // N1001 and N1002 unread

        waitFor(() -> {   // the entry ignores taps closer than 500 ms
            main.findViewById(R.id.fl_message).performClick();
            // peekNextStartedActivity does not consume the start, so next(MessageActivity.class)
            // below still receives it.
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        MessageActivity messages = next(MessageActivity.class);
        // Fragment 0 holds the personal messages and fragment 1 (used further down) the system
        // messages.
        Fragment person = messages.getSupportFragmentManager().getFragments().get(0);
        // The 全部 tab is the child whose notice_type argument is "0".
        View all = child(person, "0").getView();
        waitFor(() -> screenText(all).contains("住院预交金余额不足"));
        // The tab labels come first in the screen text, in layout order; 住院 appears twice.
        assertTrue(screenText(person.getView()).startsWith("全部 | 挂号 | 缴费 | 报告 | 住院 | 住院 | "));
        // The 全部 tab loads with noticeType "0".
        assertEquals("0", server.last("notification/user/list").param("noticeType"));
        ((RecyclerView) all.findViewById(R.id.rlv_content)).scrollToPosition(3);
        // Scrolling to row 3 and idling makes the list bind the lower rows, so 缴费成功 joins the
        // screen text.
        idle();
        assertTrue(screenText(all), screenText(all).contains("缴费成功"));

        tapText(person.getView(), "缴费");   // the tab (before the list in the layout)
        // Waiting for the latest list call to carry noticeType "2" confirms the 缴费 tab made its
        // own request.
        waitFor(() -> "2".equals(server.last("notification/user/list").param("noticeType")));
        Fragment paid = child(person, "2");
        waitFor(() -> screenText(paid.getView()).contains("缴费成功"));
        // The 缴费 tab lists payment notices only, so the appointment notice is absent.
        assertFalse(screenText(paid.getView()).contains("预约成功"));
        tapText(paid.getView(), "缴费成功");   // only 挂号 messages open a screen
        tapText(person.getView(), "全部");   // each tab loads once
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Exactly two list calls (types 0 and 2) prove that returning to 全部 did not reload it.
        assertEquals(2, server.calls().stream().filter(c -> c.path.equals("notification/user/list")).count());

        tapText(all, "预约成功");
        // Tapping an appointment notice starts AppointmentDetailActivity with the appointment's
        // number as reserve_no.
        Intent detail = nextIntent();
        assertEquals(AppointmentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("GH2026121000001", detail.getStringExtra("reserve_no"));

        tapText(messages, "系统消息");
        Fragment system = messages.getSupportFragmentManager().getFragments().get(1);
        RecyclerView rows = (RecyclerView) system.getView();
        waitFor(() -> screenText(rows).contains("线上支付功能升级"));
        click(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_mark_read));   // 冬季流感疫苗接种通知
        waitFor(() -> server.last("notification/sys/isRead") != null);
        // Marking one row read sends only that notice's id.
        assertEquals("N1002", server.last("notification/sys/isRead").param("notificationIds"));
        waitFor(() -> screenText(rows).contains(" | 冬季流感疫苗接种通知"));   // read: the title loses its indent for the dot
        assertEquals(View.VISIBLE, point.getVisibility());   // N1001 is still unread

        // The row sits inside a horizontal scroll view, so the tap is sent as raw touch events.
        View row = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.horizontal_scroll_view);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, read as a tap with no horizontal drag.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        MessageDetailActivity read = next(MessageDetailActivity.class);
        String text = screenText(read);
        assertTrue(text, text.contains("元旦假期门诊安排") && text.contains("急诊、发热门诊照常24小时开放"));
        waitFor(() -> point.getVisibility() == View.GONE);   // REFRESH_HOME_UNREAD_POINT after the last one is read
        // Opening the detail marks N1001 read on the server, leaving no unread notice.
        assertEquals("N1001", server.last("notification/sys/isRead").param("notificationIds"));
    }

    /** The screens nothing in the code opens, each from its own launch method or intent. */
    @Test
    public void theScreensNothingOpensOpenAndMakeTheirFirstCalls() {
        // Starts logged in, since these screens call user-scoped APIs.
        MainActivity main = startAppLoggedIn();

        // Gson's fromJson(String) reads leniently, so the single-quoted, unquoted-name JSON parses
        // into a DepartmentBean.
        Intent byDate = new Intent(main, AppointmentByDateActivity.class)   // its launch() opens AppointmentByDate2Activity
                .putExtra("data", new Gson().fromJson("{deptId:'1001',deptName:'心血管内科'}", DepartmentBean.class));
        AppointmentByDateActivity appointment = Robolectric.buildActivity(AppointmentByDateActivity.class, byDate).setup().get();
        waitFor(() -> server.last("reg/getResTimeStat") != null);
        // The department id travels as DeptId, with a capital D.
        assertEquals("1001", server.last("reg/getResTimeStat").param("DeptId"));
        assertTrue(screenText(appointment).startsWith("心血管内科 | 按日期 | 按医生"));
        tapText(appointment, "按医生");
        // Both conditions are needed so an earlier getDoctorInfo call for another department
        // cannot satisfy the wait.
        waitFor(() -> server.last("reg/getDoctorInfo") != null && "心血管内科".equals(server.last("reg/getDoctorInfo").param("deptName")));
        waitFor(() -> screenText(appointment).contains("刘慧敏"));

        OutpatientPaymentActivity.launch(main, 1);
        OutpatientPaymentActivity bills = next(OutpatientPaymentActivity.class);
        // anyMatch is used because a later call for the other tab could become the latest
        // outpatient list call.
        waitFor(() -> server.calls().stream().anyMatch(c -> c.path.equals("outpatient/getOutpatientList") && "1".equals(c.param("payStatus"))));
        // The card number comes from the logged-in user's data.
        assertEquals("ZJ10000001", server.last("outpatient/getOutpatientList").param("cardNo"));
        assertTrue(screenText(bills).contains("待缴费 | 已缴费"));
        click(bills, R.id.iv_toolbar_back);
        assertTrue(bills.isFinishing());

        PDFViewerActivity.launch(main, Uri.parse("file:///sdcard/report.pdf"));
        // The viewer only has to stay open with a file URI; no server call is checked.
        assertFalse(next(PDFViewerActivity.class).isFinishing());

        // commitNow attaches the fragment and creates its views synchronously, so its text can be
        // read on the next line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConsultOnlineMineFragment()).commitNow();
        assertTrue(screenText(main), screenText(main).contains("我的 | 张伟"));

        LubanCompressTestActivity.launch(main);
        LubanCompressTestActivity luban = next(LubanCompressTestActivity.class);
        assertTrue(screenText(luban).contains("鲁班压缩"));
        click(luban, R.id.iv_toolbar_back);
        assertTrue(luban.isFinishing());

        MyCollectionTestActivity.launch(main);
        MyCollectionTestActivity collection = next(MyCollectionTestActivity.class);
        waitFor(() -> screenText(collection).contains("陈志明"));
        // The collection screen asks for follows from the registration source only.
        assertEquals("REG", server.last("follow/list").param("source"));
        assertFalse(screenText(collection).contains("黄伟强"));   // followed for online consultation only

        IDTestActivity ocrDemo = Robolectric.buildActivity(IDTestActivity.class, new Intent(main, IDTestActivity.class)).setup().get();
        // Creating the OCR demo requests permissions at once, including CAMERA.
        assertTrue(Arrays.asList(shadowOf(ocrDemo).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
    }

    /** H5Activity's rules: a PDF link goes to the system's viewer, other links stay in the page, the fixed title stays, back walks the page history first. */
    @Test
    public void webPagesHandPdfLinksOutKeepTheirTitleAndGoBackThroughTheirHistory() {
        // The introduction screen is built alone, without MainActivity or a login.
        click(Robolectric.buildActivity(HospitalIntroductionActivity.class).setup().get(), R.id.fl_hospital_history);
        H5Activity page = next(H5Activity.class);
        WebView web = webView(page);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The extension is matched regardless of case: ".PDF" is handed out, and true means the
        // WebView does not load it.
        assertTrue(client.shouldOverrideUrlLoading(web, request(PORTAL + "files/history.PDF")));
        Intent viewer = nextIntent();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(PORTAL + "files/history.PDF", viewer.getDataString());
        String ward = PORTAL + "history/1950?ishead=1";
        // Any other link returns false, so the WebView loads it in place.
        assertFalse(client.shouldOverrideUrlLoading(web, request(ward)));
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());   // the WebView follows the link
        shadowOf(web).pushEntryToHistory(ward);
        // A page title reported by the web content does not replace the fixed toolbar title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "1950年");
        assertEquals("医院历史", ((TextView) page.findViewById(R.id.tv_toolbar_title)).getText().toString());

        click(page, R.id.iv_toolbar_back);
        // With two history entries, the toolbar back button calls goBack once and keeps the page
        // open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // With the history back at its first entry, back finishes the activity.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    // ---------------------------------------------------------------------------------------------

    private static WebResourceRequest request(String url) {
        // A minimal main-frame GET request with a user gesture and no headers, built around the
        // given URL.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    /** The personal-message tab that lists this notice type. */
    private static Fragment child(Fragment person, String noticeType) {
        // Tabs are found by their notice_type argument rather than by position among the child
        // fragments.
        for (Fragment f : person.getChildFragmentManager().getFragments()) {
            if (noticeType.equals(f.getArguments().getString("notice_type"))) return f;
        }
        // Throwing AssertionError turns a missing tab into a test failure rather than a null.
        throw new AssertionError("no tab " + noticeType);
    }

    private static void assertPage(H5Activity page, String title, String url) {
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());
    }

    static WebView webView(Activity activity) {
        // A one-slot array lets the lambda record its result; the null check keeps the first
        // WebView in depth-first order.
        WebView[] found = new WebView[1];
        visit(activity.getWindow().getDecorView(), v -> {
            if (found[0] == null && v instanceof WebView) found[0] = (WebView) v;
        });
        assertNotNull("no WebView", found[0]);
        return found[0];
    }

    /** Taps the row or cell that shows this text, as a user does (the nearest clickable view holding it). */
    static void tapText(Activity activity, String text) {
        tapText(activity.getWindow().getDecorView(), text);
    }

    static void tapText(View root, String text) {
        View[] found = new View[1];
        // The search is retried until the text appears, because lists fill in after their server
        // calls return; found[0] persists across retries.
        waitFor(() -> {
            visit(root, v -> {
                // Only a shown view whose trimmed text matches exactly is taken, so "缴费" finds the
                // tab and not "缴费成功".
                if (found[0] == null && v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
                    found[0] = v;
                }
            });
            return found[0] != null;
        });
        View v = found[0];
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        // The click goes to the nearest clickable ancestor, or to the topmost view reached if none
        // is clickable.
        click(v);
    }

    private static void visit(View view, java.util.function.Consumer<View> action) {
        // The visit is pre-order: a parent is visited before its children, and every view is
        // visited, so callers must ignore later matches themselves.
        action.accept(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) visit(((ViewGroup) view).getChildAt(i), action);
        }
    }
}
