package com.britelin.zhujiang.jobs;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.AppTest;
import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.ui.activity.MainActivity;
import com.britelin.zhujiang.mvp.ui.activity.card.AddJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.activity.card.ConfirmBindJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.activity.login.LoginActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.MyJiuZhenPersonActivity;
import com.britelin.zhujiang.server.HospitalServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: patient cards (就诊卡) — bind, scan, create online, manage, QR code, switch, the card gate. */
public class CardTest extends AppTest {

    /** Starts the app and logs in through the Mine tab with another account than AppTest's. */
    private MainActivity startAppLoggedInAs(String phone, String password) {
        MainActivity main = startApp();
        click(main, R.id.fl_mine);
        click(main, R.id.ll_not_login);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        drainStartedActivities();
        return main;
    }

    /** The page of a tab screen's ViewPager, as the user sees it after choosing that tab. */
    private static View page(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(position);
        idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static void click(View root, int id) {
        click(root.findViewById(id));
    }

    private static String sms(String phone) {
        return HospitalServer.get().smsCode(phone);
    }

    @Test
    public void aScreenThatNeedsACardSendsAUserWithoutOneToAddOne() {
        MainActivity main = startAppLoggedInAs("13700137000", "123456");
        click(main, R.id.fl_register_records);
        assertEquals("您还未绑定就诊卡，是否去绑定？", ((TextView) dialogView(R.id.tv_content)).getText().toString());
        click(dialogView(R.id.tv_confirm));
        AddJiuZhenPersonActivity add = next(AddJiuZhenPersonActivity.class);
        assertTrue(screenText(add).contains("添加就诊人"));
    }

    @Test
    public void bindAnAdultsHospitalCard() {
        MainActivity main = startAppLoggedInAs("13700137000", "123456");
        click(main, R.id.ll_not_bind);
        AddJiuZhenPersonActivity add = next(AddJiuZhenPersonActivity.class);
        View adult = page(add, 0);
        click(adult, R.id.tv_input);
        type(adult, R.id.et_name, "王建华");
        type(adult, R.id.et_card_no, "440106197811021516");
        type(adult, R.id.et_phone, "13700137000");
        click(adult, R.id.tv_query);
        HospitalServer.Call query = server.last("family/getPatientInfo");
        assertEquals("1978-11-02", query.param("BirthDate"));
        assertEquals("1", query.param("Sex"));
        assertEquals("1", query.param("IdType"));

        ConfirmBindJiuZhenPersonActivity confirm = next(ConfirmBindJiuZhenPersonActivity.class);
        waitFor(() -> screenText(confirm).contains("身份证"));
        assertTrue(screenText(confirm).contains("ZJ10000004"));
        click(confirm, R.id.tv_get_verify_code);
        type(confirm, R.id.et_verify_code, "000000".equals(sms("13700137000")) ? "111111" : "000000");
        click(confirm, R.id.tv_confirm);
        waitFor(() -> "验证码错误或已失效".equals(toast()));
        type(confirm, R.id.et_verify_code, sms("13700137000"));
        click(confirm, R.id.tv_confirm);

        MyJiuZhenPersonActivity mine = next(MyJiuZhenPersonActivity.class);
        waitFor(() -> screenText(mine).contains("王建华"));
        HospitalServer.Call bind = server.last("family/add");
        assertEquals("1", bind.param("addType"));
        assertEquals("P100004", bind.param("patientId"));
        assertTrue(confirm.isFinishing());
    }

    /** Turns the wheels of the picker that is showing (index per wheel, as a finger would), then taps 确定. */
    private static void pick(int... indexes) throws Exception {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup wheels = (ViewGroup) root.getChildAt(1);
        java.lang.reflect.Method turn = android.widget.NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        int w = 0;
        for (int i = 0; i < wheels.getChildCount() && w < indexes.length; i++) {
            if (wheels.getChildAt(i) instanceof android.widget.NumberPicker) {
                turn.invoke(wheels.getChildAt(i), indexes[w++], true);
            }
        }
        ViewGroup titleBar = (ViewGroup) root.getChildAt(0);
        click(titleBar.getChildAt(2));
    }

    /** Taps the link part of a text (a ClickableSpan), as LinkMovementMethod does. */
    private static void clickLink(View root, int id) {
        TextView text = root.findViewById(id);
        android.text.Spanned spanned = (android.text.Spanned) text.getText();
        spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class)[0].onClick(text);
        idle();
    }

    @Test
    public void bindAChildsHospitalCard() throws Exception {
        MainActivity main = startAppLoggedInAs("13900139000", "abc12345");
        click(main, R.id.fl_my_patient);
        MyJiuZhenPersonActivity list = next(MyJiuZhenPersonActivity.class);
        click(list, R.id.tv_add);
        AddJiuZhenPersonActivity add = next(AddJiuZhenPersonActivity.class);
        View child = page(add, 1);
        type(child, R.id.et_child_name, "张小雨");
        click(child, R.id.tv_child_sex);
        pick(1);
        click(child, R.id.tv_child_birthday);
        pick(2018 - 1900, 8, 19);
        assertEquals("2018-09-20", ((TextView) child.findViewById(R.id.tv_child_birthday)).getText().toString());
        type(child, R.id.et_guardian_name, "张伟");
        type(child, R.id.et_guardian_card_no, "440105198506150037");
        type(child, R.id.et_guardian_phone, "13900139000");
        click(child, R.id.tv_query);
        HospitalServer.Call query = server.last("family/getPatientInfo");
        assertEquals("2", query.param("PatientType"));
        assertEquals("2", query.param("Sex"));

        ConfirmBindJiuZhenPersonActivity confirm = next(ConfirmBindJiuZhenPersonActivity.class);
        assertTrue(screenText(confirm).contains("ZJ10000003"));
        click(confirm, R.id.tv_get_verify_code);
        type(confirm, R.id.et_verify_code, sms("13800138000"));
        click(confirm, R.id.tv_confirm);
        MyJiuZhenPersonActivity after = next(MyJiuZhenPersonActivity.class);
        waitFor(() -> screenText(after).contains("张小雨"));
        assertTrue(screenText(after).contains("李秀英"));
        HospitalServer.Call bind = server.last("family/add");
        assertEquals("2", bind.param("patientType"));
        assertEquals("张伟", bind.param("guardName"));
        assertEquals("440105198506150037", bind.param("guardIdNo"));
        assertEquals("1", bind.param("guardIdType"));
    }

    @Test
    public void noCardFoundThenCreateOneOnlineForAnAdult() throws Exception {
        MainActivity main = startAppLoggedInAs("13700137000", "123456");
        click(main, R.id.ll_not_bind);
        AddJiuZhenPersonActivity add = next(AddJiuZhenPersonActivity.class);
        View adult = page(add, 0);
        click(adult, R.id.tv_input);
        type(adult, R.id.et_name, "赵敏");
        type(adult, R.id.et_card_no, "440103199205184323");
        type(adult, R.id.et_phone, "13700137000");
        click(adult, R.id.tv_query);
        com.britelin.zhujiang.mvp.ui.activity.card.QueryNoResultActivity none = next(com.britelin.zhujiang.mvp.ui.activity.card.QueryNoResultActivity.class);
        click(none, R.id.tv_create_online);

        com.britelin.zhujiang.mvp.ui.activity.card.CreateJiuZhenCardOnlineStepOneActivity one = next(com.britelin.zhujiang.mvp.ui.activity.card.CreateJiuZhenCardOnlineStepOneActivity.class);
        View form = page(one, 0);
        waitFor(() -> screenText(form).contains("身份证"));
        assertTrue(screenText(form).contains("赵敏"));
        assertTrue(screenText(form).contains("440103199205184323"));
        click(form, R.id.tv_get_verify_code);
        type(form, R.id.et_verify_code, sms("13700137000"));
        click(form, R.id.tv_next_step);

        com.britelin.zhujiang.mvp.ui.activity.card.CreateJiuZhenCardOnlineStepTwoActivity two = next(com.britelin.zhujiang.mvp.ui.activity.card.CreateJiuZhenCardOnlineStepTwoActivity.class);
        click(two, R.id.tv_city);
        pick(0, 0, 2);
        type(two, R.id.et_address, "江南大道中100号");
        click(two, R.id.tv_confirm);
        MyJiuZhenPersonActivity list = next(MyJiuZhenPersonActivity.class);
        waitFor(() -> screenText(list).contains("赵敏"));
        HospitalServer.Call create = server.last("family/add");
        assertEquals("2", create.param("addType"));
        assertEquals("广东省广州市海珠区江南大道中100号", create.param("address"));
        assertEquals("1992-05-18", create.param("birthDay"));
        assertEquals("2", create.param("sex"));
    }

    @Test
    public void createAChildsCardOnline() throws Exception {
        MainActivity main = startAppLoggedIn();
        click(main, R.id.fl_my_patient);
        click(next(MyJiuZhenPersonActivity.class), R.id.tv_add);
        AddJiuZhenPersonActivity add = next(AddJiuZhenPersonActivity.class);
        clickLink(page(add, 1), R.id.tv_register_hint);

        com.britelin.zhujiang.mvp.ui.activity.card.CreateJiuZhenCardOnlineStepOneActivity one = next(com.britelin.zhujiang.mvp.ui.activity.card.CreateJiuZhenCardOnlineStepOneActivity.class);
        idle();
        assertEquals(1, ((ViewPager) one.findViewById(R.id.view_pager)).getCurrentItem());
        View form = page(one, 1);
        type(form, R.id.et_child_name, "张小明");
        click(form, R.id.tv_child_sex);
        pick(0);
        click(form, R.id.tv_child_birthday);
        pick(2020 - 1900, 2, 4);
        type(form, R.id.et_guardian_name, "张伟");
        type(form, R.id.et_guardian_card_no, "440105198506150037");
        type(form, R.id.et_guardian_phone, PHONE);
        click(form, R.id.tv_get_verify_code);
        type(form, R.id.et_verify_code, sms(PHONE));
        click(form, R.id.tv_next_step);

        com.britelin.zhujiang.mvp.ui.activity.card.CreateJiuZhenCardOnlineStepTwoActivity two = next(com.britelin.zhujiang.mvp.ui.activity.card.CreateJiuZhenCardOnlineStepTwoActivity.class);
        click(two, R.id.tv_city);
        pick(0, 0, 0);
        type(two, R.id.et_address, "龙津西路1号");
        click(two, R.id.tv_confirm);
        MyJiuZhenPersonActivity list = next(MyJiuZhenPersonActivity.class);
        System.out.println("DBG " + toast() + " " + server.calls());
        waitFor(() -> screenText(list).contains("张小明"));
        HospitalServer.Call create = server.last("family/add");
        assertEquals("2", create.param("patientType"));
        assertEquals("1", create.param("sex"));
        assertEquals("2020-03-05", create.param("birthDay"));
        assertEquals("张伟", create.param("guardName"));
        assertEquals("广东省广州市荔湾区龙津西路1号", create.param("address"));
    }
}
