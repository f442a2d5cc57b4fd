package com.britelin.zhujiang;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.britelin.zhujiang.mvp.bean.DictionaryBean;
import com.britelin.zhujiang.mvp.ui.activity.MainActivity;
import com.britelin.zhujiang.mvp.ui.activity.card.AddJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.activity.card.AddJiuZhenPerson_AdultCardFragment;
import com.britelin.zhujiang.mvp.ui.activity.login.LoginActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.MyJiuZhenPersonActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomOkHttpClient;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.server.HospitalServer;
import com.britelin.zhujiang.utils.MyAppUtil;
import com.britelin.zhujiang.utils.time.DateUtil;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on: request signature, ID-card and phone checks, booking dates, the response converter. */
public class RulesTest extends AppTest {

    /** Every API call carries sign = md5(its string body values, sorted and joined + key + its timestamp header). */
    @Test
    public void everyRequestIsSignedOverItsSortedStringValues() throws Exception {
        // Logging in produces the recorded calls checked below, including user/login.
        startAppLoggedIn();
        // The key is a private static field, so it is read by reflection.
        Field keyField = CustomOkHttpClient.class.getDeclaredField("SIGN_KEY");
        keyField.setAccessible(true);
        String key = (String) keyField.get(null);
        List<HospitalServer.Call> calls = server.calls();
        assertTrue(calls.stream().anyMatch(c -> c.path.equals("user/login")));
        for (HospitalServer.Call call : calls) {
            List<String> values = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : call.body.entrySet()) {
                // Only string values are signed; numbers, booleans, nulls and nested objects are
                // left out.
                if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) {
                    values.add(e.getValue().getAsString());
                }
            }
            // The values themselves are sorted, not the keys; for example {"x":"b","y":"a"} signs
            // "ab" + key + timestamp.
            Collections.sort(values);
            String text = String.join("", values) + key + call.headers.get("timestamp");
            // %032x restores leading zeros that BigInteger drops, so the hex string is always 32
            // characters.
            String md5 = String.format("%032x", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
            assertEquals(call.toString(), md5, call.headers.get("sign"));
        }
    }

    /** The adult card form accepts a valid ID (and sends its birth date and sex) and refuses the others. */
    @Test
    public void cardFormChecksIdNumberAndPhone() {
        MainActivity main = startAppLoggedIn();
        AddJiuZhenPersonActivity.launch(main, 0);
        AddJiuZhenPersonActivity add = next(AddJiuZhenPersonActivity.class);
        View form = null;
        for (Fragment f : add.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddJiuZhenPerson_AdultCardFragment) form = f.getView();
        }
        // The lambda below needs an effectively final variable, and form is reassigned inside the
        // loop.
        View page = form;
        // This waits until the card-type field has been set to the ID card, because the form
        // depends on that choice.
        waitFor(() -> "身份证".equals(page.findViewById(R.id.tv_card_type).getTag(R.id.position)));
        click(page.findViewById(R.id.tv_input));
        ((EditText) page.findViewById(R.id.et_name)).setText("王建华");
        String[][] cases = {
                {"440106197811021517", "13700137000", "请输入正确的身份证号"},   // bad check digit
                {"440106197802301516", "13700137000", "请输入正确的身份证号"},   // 30 February
                {"44010619781102151", "13700137000", "请输入正确的身份证号"},    // 17 digits
                {"440106197811021516", "1370013700", "请输入正确的就诊人手机号"},  // 10 digits
                {"440106197811021516", "12700137000", "请输入正确的就诊人手机号"}, // no such prefix
        };
        for (String[] c : cases) {
            ((EditText) page.findViewById(R.id.et_card_no)).setText(c[0]);
            ((EditText) page.findViewById(R.id.et_phone)).setText(c[1]);
            // Resetting first means a case that shows no toast yields null instead of the previous
            // case's identical text.
            ShadowToast.reset();
            click(page.findViewById(R.id.tv_query));
            assertEquals(c[0] + " " + c[1], c[2], toast());
            // Rejected input must never reach the server.
            assertNull(server.last("family/getPatientInfo"));
        }
        ((EditText) page.findViewById(R.id.et_card_no)).setText("440106197811021516");
        ((EditText) page.findViewById(R.id.et_phone)).setText("13700137000");
        click(page.findViewById(R.id.tv_query));
        // The query is sent in the background, so the test waits until it has been recorded.
        waitFor(() -> server.last("family/getPatientInfo") != null);
        HospitalServer.Call query = server.last("family/getPatientInfo");
        // The birth date comes from characters 6–13, reformatted as yyyy-MM-dd.
        assertEquals("1978-11-02", query.param("BirthDate"));
        // The 17th digit, '1', is odd, so the patient is sent as male, "1".
        assertEquals("1", query.param("Sex"));
    }

    /** The booking screens' dates: weekday 1..7 = Mon..Sun, day of month, the slot line, days until a visit. */
    @Test
    public void bookingDates() {
        // 2024-01-01 was a Monday, so it maps to 1; Sunday the 7th maps to 7.
        assertEquals(1, DateUtil.getWeekInt("2024-01-01", null));
        assertEquals(7, DateUtil.getWeekInt("2024-01-07", null));
        // An impossible date yields -1 rather than throwing.
        assertEquals(-1, DateUtil.getWeekInt("2024-02-30", null));
        assertEquals(29, DateUtil.getDay_int("2024-02-29", null));
        assertEquals("2024-01-03 周三 08:00-08:30", DateUtil.getAppointmentFullTime("2024-01-03 08:00", "08:30"));
        // the cancel rule: a visit tomorrow is 1 day away even late tonight, today's is 0
        long visit = DateUtil.parseTimeToTimestamp("2024-03-11 00:00:00", "yyyy-MM-dd");
        assertEquals(DateUtil.parseTimeToTimestamp("2024-03-11 00:00:00", null), visit);
        java.util.Date lateTonight = new java.util.Date(DateUtil.parseTimeToTimestamp("2024-03-10 23:59:00", "yyyy-MM-dd HH:mm"));
        // Only 1 minute separates the two, yet the result is 1, so days are counted by calendar
        // date rather than by 24-hour period.
        assertEquals(1, DateUtil.differentDays(lateTonight, new java.util.Date(visit)));
        assertEquals(0, DateUtil.differentDays(new java.util.Date(visit + 3600_000), new java.util.Date(visit)));
        // The input is in milliseconds: 3 723 s is 1 h 2 min 3 s.
        assertEquals("01:02:03", DateUtil.parseSecondsToHMS(3723_000));
    }

    /** An expired login: the next screen's call answers 401, the user is logged out and sent to log in. */
    @Test
    public void code401LogsOutALoggedInUser() {
        MainActivity main = startAppLoggedIn();
        // After this, the server answers calls that carry the earlier token with 401.
        server.expireTokens();
        click(main, R.id.fl_my_patient);
        next(MyJiuZhenPersonActivity.class);
        waitFor(() -> !MyAppUtil.isLogin(main, false, false));
        List<String> started = new ArrayList<>();
        // The two screens may be started in either order, so both are collected before the check.
        for (int i = 0; i < 2; i++) started.add(nextIntent().getComponent().getClassName());
        assertTrue(started.toString(), started.contains(MainActivity.class.getName()) && started.contains(LoginActivity.class.getName()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_not_login).getVisibility());   // the Mine tab was refreshed
    }

    /** Parsed into BaseResponse with typed data; a 401 without a login changes nothing. */
    @Test
    public void responsesParseAnd401WithoutLoginDoesNothing() {
        startApp();
        // Draining here means the null check at the end sees only activities started by the 401.
        drainStartedActivities();
        HashMap<String, String> args = new HashMap<>();
        args.put("parentCode", "idType");
        // blockingFirst waits for the response, so no idling is needed before the asserts.
        BaseResponse<List<DictionaryBean>> types = RetrofitManager.getServices(HomeService.class)
                .getDictionaryList(args).blockingFirst();
        assertTrue(types.isSuccess());
        assertEquals("身份证", types.getData().get(0).getName());
        assertEquals("1", types.getData().get(0).getNum());

        // No one is logged in, so the card list answers 401.
        BaseResponse<?> cards = RetrofitManager.getServices(HomeService.class)
                .getJiuZhenCardList(new HashMap<>()).blockingFirst();
        assertEquals(401, cards.getCode());
        assertFalse(cards.isSuccess());
        idle();
        // No activity was started, so an anonymous 401 sends no one to log in.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
