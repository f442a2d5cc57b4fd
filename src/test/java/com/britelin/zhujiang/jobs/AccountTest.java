/*
 * Runs the account flows end to end against the test server: logging in, registering, resetting a
 * password, the profile on both tabs, the settings screen with feedback, phone change and log out,
 * and the expired-login path. The second group of tests checks the form rules and server refusals
 * these flows depend on, looking at both the toasts and which requests were, or were not, sent.
 * Both bottom tabs hold their own ll_not_login, so clickShown and find pick only the visible one.
 * loginAfterA401 takes over the LoginActivity that the 401 handling starts, after checking that a
 * MainActivity was started alongside it.
 */
package com.britelin.zhujiang.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.britelin.zhujiang.AppTest;
import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.ui.activity.MainActivity;
import com.britelin.zhujiang.mvp.ui.activity.login.ForgetPasswordStepOneActivity;
import com.britelin.zhujiang.mvp.ui.activity.login.ForgetPasswordStepTwoActivity;
import com.britelin.zhujiang.mvp.ui.activity.login.LoginActivity;
import com.britelin.zhujiang.mvp.ui.activity.login.RegisterActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.ChangeJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.activity.setting.AboutUsActivity;
import com.britelin.zhujiang.mvp.ui.activity.setting.SettingActivity;
import com.britelin.zhujiang.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, reset the password, the profile header, settings / log out, and the 401 path. */
public class AccountTest extends AppTest {

    /**
     * Switches to the mine tab first, so the visible ll_not_login is that tab's own.
     */
    private static LoginActivity openLoginFromMine(MainActivity main) {
        click(main, R.id.fl_mine);
        clickShown(main, R.id.ll_not_login);
        return next(LoginActivity.class);
    }

    @Test
    public void logInFromTheMineTab() {
        MainActivity main = startApp();
        LoginActivity login = openLoginFromMine(main);

        click(login, R.id.tv_login);
        // With an empty form, the phone is the first field checked, and nothing is sent.
        assertEquals("请输入手机号", toast());

        type(login, R.id.et_phone, "13900139000");
        type(login, R.id.et_password, "wrong123");
        click(login, R.id.tv_login);
        // A wrong password comes back as the server's message, and the login screen stays open for
        // another try.
        waitFor(() -> "手机号或密码错误".equals(toast()));
        assertFalse(login.isFinishing());

        type(login, R.id.et_password, "abc12345");
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        // The password is sent exactly as typed.
        assertEquals("abc12345", server.last("user/login").param("password"));
        assertEquals("13900139000", SPUtil.getUserInfoPhone());
        // After login the mine tab shows this account's profile name instead of the login prompt.
        waitFor(() -> screenText(main).contains("李秀英"));
        assertFalse(screenText(main).contains("登录/注册"));
    }

    @Test
    public void aScreenThatNeedsALoginOpensLogInFirst() {
        MainActivity main = startApp();
        click(main, R.id.fl_mine);
        // The patient entry needs a login: it shows a toast and opens LoginActivity instead. After
        // logging in, the main screen shows the logged-in profile.
        click(main, R.id.fl_my_patient);
        assertEquals("您还未登录", toast());
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        waitFor(() -> screenText(main).contains("张伟"));
    }

    @Test
    public void registerWithAnSmsCode() {
        MainActivity main = startApp();
        click(openLoginFromMine(main), R.id.tv_register);
        RegisterActivity register = next(RegisterActivity.class);

        type(register, R.id.et_phone, "13500135000");
        click(register, R.id.tv_get_verify_code);
        waitFor(() -> "验证码已发送".equals(toast()));
        // Registration codes are requested with type "register"; the password reset below uses
        // "login".
        assertEquals("register", server.last("msg/getCode").param("type"));
        // Once the code is sent, the button turns into a countdown that starts at 60 seconds.
        assertEquals("60秒后可重新获取", text(register, R.id.tv_get_verify_code));

        // The code the server issued for this phone is typed back in.
        type(register, R.id.et_verify_code, server.smsCode("13500135000"));
        type(register, R.id.et_password, "secret123");
        type(register, R.id.et_check_password, "secret123");
        // The agreement starts unchecked; this single click checks it.
        click(register, R.id.ll_agreement);
        click(register, R.id.tv_register);
        // A successful registration opens the main screen already logged in. The new account has
        // no card yet, so the mine tab offers to add a patient.
        MainActivity home = next(MainActivity.class);
        assertEquals("secret123", server.last("user/register").param("password"));
        click(home, R.id.fl_mine);
        waitFor(() -> screenText(home).contains("13500135000"));
        assertTrue(screenText(home).contains("添加就诊人"));
    }

    @Test
    public void resetAForgottenPassword() {
        MainActivity main = startApp();
        click(openLoginFromMine(main), R.id.tv_forget_password);
        ForgetPasswordStepOneActivity one = next(ForgetPasswordStepOneActivity.class);
        type(one, R.id.et_phone, "13900139000");
        click(one, R.id.tv_get_verify_code);
        waitFor(() -> "验证码已发送".equals(toast()));
        // Reset codes are requested with type "login".
        assertEquals("login", server.last("msg/getCode").param("type"));
        type(one, R.id.et_verify_code, server.smsCode("13900139000"));
        click(one, R.id.tv_next_step);

        ForgetPasswordStepTwoActivity two = next(ForgetPasswordStepTwoActivity.class);
        type(two, R.id.et_password, "newpass99");
        type(two, R.id.et_check_password, "newpass99");
        click(two, R.id.tv_confirm);
        // The reset ends on the main screen with a success toast, and the account is logged in, as
        // the profile on the mine tab shows.
        MainActivity home = next(MainActivity.class);
        assertEquals("密码重置成功", toast());
        assertEquals("newpass99", server.last("user/resetPassword").param("password"));
        assertEquals("13900139000", server.last("user/resetPassword").param("phone"));
        click(home, R.id.fl_mine);
        waitFor(() -> screenText(home).contains("李秀英"));
    }

    @Test
    public void theTabsShowTheProfileAndTheCurrentCard() {
        MainActivity main = startAppLoggedIn();
        click(main, R.id.fl_healthy_records);
        waitFor(() -> screenText(main).contains("张伟"));
        assertTrue(screenText(main).contains("默认"));
        // The tab asks for the card list with getDefault "0", and the card saved as default is the
        // list's default card.
        assertEquals("0", server.last("family/list").param("getDefault"));
        assertEquals("ZJ10000001", SPUtil.getDefaultJiuZhenCard().getCardNo());
        assertEquals(PHONE, SPUtil.getUserInfo().getPhone());
        click(main, R.id.fl_mine);
        waitFor(() -> screenText(main).contains("张伟"));
        // With a card bound, the mine tab no longer offers to add a patient.
        assertFalse(screenText(main).contains("添加就诊人"));
    }

    @Test
    public void settingsAboutUsFeedbackAndLogOut() {
        MainActivity main = startAppLoggedIn();
        click(main, R.id.fl_mine);
        click(main, R.id.fl_setting);
        SettingActivity setting = next(SettingActivity.class);

        click(setting, R.id.fl_about_us);
        AboutUsActivity about = next(AboutUsActivity.class);
        assertTrue(screenText(about), screenText(about).contains("版本号：V1.0.6"));

        click(setting, R.id.fl_feedback);
        // The feedback dialog is the newest dialog; find takes its first shown EditText.
        android.app.Dialog feedback = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) find(feedback.getWindow().getDecorView(), v -> v instanceof EditText)).setText("挂号页面很好用");
        click(((android.support.v7.app.AlertDialog) feedback).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // The dialog closes only after the positive button is handled, and the typed text is sent
        // as the content.
        waitFor(() -> !feedback.isShowing());
        assertEquals("挂号页面很好用", server.last("app/feedback/add").param("content"));

        // change the phone: a wrong code is refused, the code sent to the new phone changes it
        click(setting, R.id.fl_change_phone);
        android.support.v7.app.AlertDialog change = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) find(change.getWindow().getDecorView(), v -> v instanceof EditText)).setText("13500135009");
        // The neutral button asks the server for a code for the new phone typed into the first
        // field.
        click(change.getButton(android.content.DialogInterface.BUTTON_NEUTRAL));
        waitFor(() -> server.smsCode("13500135009") != null);
        // The code field is the EditText whose hint matches, not the first one.
        EditText code = (EditText) find(change.getWindow().getDecorView(), v -> v instanceof EditText && "请输入验证码".contentEquals(((EditText) v).getHint()));
        // Picks a code that always differs from the real one: "111111" if the server issued
        // "000000", otherwise "000000".
        code.setText("000000".equals(server.smsCode("13500135009")) ? "111111" : "000000");
        click(change.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // The refusal leaves the dialog open, so the same code field is filled again.
        waitFor(() -> "验证码错误或已失效".equals(toast()));
        code.setText(server.smsCode("13500135009"));
        click(change.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> !change.isShowing());
        // Only the accepted code changes the phone, both in local storage and in the request sent.
        assertEquals("13500135009", SPUtil.getUserInfoPhone());
        assertEquals("13500135009", server.last("user/change").param("phone"));

        click(setting, R.id.tv_logout);
        click(dialogView(R.id.tv_confirm));
        assertEquals("已退出登录", toast());
        assertTrue(setting.isFinishing());
        // Logging out clears the token, the user info and the default card.
        assertNull(SPUtil.getToken());
        assertNull(SPUtil.getUserInfo());
        assertNull(SPUtil.getDefaultJiuZhenCard());
        // Both tabs fall back to the login prompt.
        assertTrue(screenText(main).contains("登录/注册"));
        click(main, R.id.fl_healthy_records);
        assertTrue(screenText(main).contains("登录/注册"));
    }

    @Test
    public void anExpiredLoginSendsTheUserBackToLogIn() {
        MainActivity main = startAppLoggedIn();
        // From here on the server refuses the old token, so the tab's next request gets a 401.
        server.expireTokens();
        click(main, R.id.fl_healthy_records);
        LoginActivity login = loginAfterA401();
        // The 401 handling clears the token and the default card.
        assertNull(SPUtil.getToken());
        assertNull(SPUtil.getDefaultJiuZhenCard());
        waitFor(() -> screenText(main).contains("登录/注册"));

        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        waitFor(() -> screenText(main).contains("张伟"));
    }

    // ---- rules and branches these jobs rest on

    /** Register: the form is checked field by field before anything is sent; the server's refusals show as they come. */
    @Test
    public void registerChecksTheFormAndShowsRefusals() {
        MainActivity main = startApp();
        click(openLoginFromMine(main), R.id.tv_register);
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.et_phone, PHONE);
        // The server refuses to send a code to a registered phone, so the button never starts its
        // countdown.
        click(register, R.id.tv_get_verify_code);
        waitFor(() -> "该手机号已注册，请直接登录".equals(toast()));
        assertEquals("发送验证码", text(register, R.id.tv_get_verify_code));

        // The number has eleven digits but fails the app's own format check, so nothing is sent.
        type(register, R.id.et_phone, "12345678901");
        click(register, R.id.tv_register);
        assertEquals("请输入正确的手机号", toast());
        type(register, R.id.et_phone, "13500135000");
        click(register, R.id.tv_register);
        assertEquals("请输入验证码", toast());
        type(register, R.id.et_verify_code, "000000");
        // After trimming, " 1234567 " is only seven characters, below the minimum of eight.
        type(register, R.id.et_password, " 1234567 ");
        click(register, R.id.tv_register);
        assertEquals("请输入密码长度至少8位", toast());
        // Typing 17 characters shows the limit toast, and the field keeps only the first 16.
        type(register, R.id.et_password, "12345678901234567");
        assertEquals("密码长度不可超过16位", toast());
        assertEquals("1234567890123456", text(register, R.id.et_password));
        // Differs from the password only in its last digit.
        type(register, R.id.et_check_password, "1234567890123450");
        click(register, R.id.tv_register);
        assertEquals("两次输入的密码不一致，请重新输入", toast());
        type(register, R.id.et_check_password, "1234567890123456");
        // Two clicks check and then uncheck the agreement, so the next submit is refused for it.
        click(register, R.id.ll_agreement);
        click(register, R.id.ll_agreement);
        click(register, R.id.tv_register);
        assertEquals("请阅读并勾选《用户协议》和《隐私政策》", toast());
        // None of the refused submits sent a registration request.
        assertNull(server.last("user/register"));

        click(register, R.id.ll_agreement);
        click(register, R.id.tv_register);
        // No code was issued to this phone in this test, so the server refuses "000000" and the
        // user stays logged out.
        waitFor(() -> "验证码错误或已失效".equals(toast()));
        assertFalse(register.isFinishing());
        assertNull(SPUtil.getToken());
    }

    /** Reset: an unknown phone and a wrong code stop at step one; step two checks the new password before sending it, trimmed. */
    @Test
    public void resetPasswordChecksAndRefusals() {
        MainActivity main = startApp();
        click(openLoginFromMine(main), R.id.tv_forget_password);
        ForgetPasswordStepOneActivity one = next(ForgetPasswordStepOneActivity.class);
        // A phone with no account is refused before any code is sent.
        type(one, R.id.et_phone, "13600136000");
        click(one, R.id.tv_get_verify_code);
        waitFor(() -> "该手机号尚未注册".equals(toast()));
        assertEquals("发送验证码", text(one, R.id.tv_get_verify_code));

        type(one, R.id.et_phone, "13900139000");
        click(one, R.id.tv_get_verify_code);
        waitFor(() -> "验证码已发送".equals(toast()));
        type(one, R.id.et_verify_code, "000000");
        click(one, R.id.tv_next_step);
        waitFor(() -> "验证码错误或已失效".equals(toast()));
        type(one, R.id.et_verify_code, server.smsCode("13900139000"));
        click(one, R.id.tv_next_step);

        ForgetPasswordStepTwoActivity two = next(ForgetPasswordStepTwoActivity.class);
        // "short" has five characters, below the minimum of eight.
        type(two, R.id.et_password, "short");
        click(two, R.id.tv_confirm);
        assertEquals("请输入密码长度至少8位", toast());
        type(two, R.id.et_password, "newpass99");
        click(two, R.id.tv_confirm);
        // The password is valid, so the empty confirmation field is the next thing checked.
        assertEquals("请再次输入密码", toast());
        type(two, R.id.et_check_password, "newpass98");
        click(two, R.id.tv_confirm);
        assertEquals("两次输入的密码不一致，请重新输入", toast());
        assertNull(server.last("user/resetPassword"));
        // With spaces trimmed, the confirmation matches, and the password is sent trimmed.
        type(two, R.id.et_check_password, " newpass99 ");
        click(two, R.id.tv_confirm);
        next(MainActivity.class);
        assertEquals("newpass99", server.last("user/resetPassword").param("password"));
    }

    /** Back on the login screen: after a 401 it leads to the main screen; opened from a tab it only closes. */
    @Test
    public void loginBackLeadsHomeOnlyAfterAnExpiredLogin() {
        MainActivity main = startApp();
        LoginActivity fromTab = openLoginFromMine(main);
        // Back on a login screen opened from a tab only finishes it and starts nothing.
        fromTab.onBackPressed();
        assertTrue(fromTab.isFinishing());
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // This time the login is opened from the healthy records tab, whose ll_not_login is now
        // the visible one.
        click(main, R.id.fl_healthy_records);
        clickShown(main, R.id.ll_not_login);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        server.expireTokens();
        click(main, R.id.fl_mine);
        LoginActivity afterExpiry = loginAfterA401();
        afterExpiry.onBackPressed();
        // Back on the login screen opened after a 401 starts MainActivity.
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    /** After a log out, another account sees its own profile on both tabs, not the card of the one before. */
    @Test
    public void anotherAccountSeesOnlyItsOwnProfile() {
        MainActivity main = startAppLoggedIn();
        click(main, R.id.fl_healthy_records);
        waitFor(() -> screenText(main).contains("张伟"));
        click(main, R.id.fl_mine);
        click(main, R.id.fl_setting);
        SettingActivity setting = next(SettingActivity.class);
        click(setting, R.id.tv_logout);
        click(dialogView(R.id.tv_confirm));

        clickShown(main, R.id.ll_not_login);
        LoginActivity login = next(LoginActivity.class);
        // This second account has no bound card.
        type(login, R.id.et_phone, "13700137000");
        type(login, R.id.et_password, "123456");
        click(login, R.id.tv_login);
        waitFor(() -> screenText(main).contains("13700137000"));
        assertTrue(screenText(main).contains("添加就诊人"));
        click(main, R.id.fl_healthy_records);
        waitFor(() -> screenText(main).contains("13700137000"));
        assertFalse(screenText(main).contains("张伟"));
        // The previous account's default card is gone, and none is saved for the new account.
        assertNull(SPUtil.getDefaultJiuZhenCard());
    }

    /** HealthyRecords keeps the card the user switched to when the tab refreshes; the saved default stays. */
    @Test
    public void healthyRecordsKeepsTheSwitchedCardOnRefresh() {
        MainActivity main = startAppLoggedIn();
        click(main, R.id.fl_healthy_records);
        waitFor(() -> screenText(main).contains("张伟"));
        click(main, R.id.iv_jiuzhen_card_switch);
        ChangeJiuZhenPersonActivity picker = next(ChangeJiuZhenPersonActivity.class);
        waitFor(() -> screenText(picker).contains("张小雨"));
        // The picked patient is returned to the main screen as the picker's result.
        tap(picker.getWindow().getDecorView(), "张小雨");
        returnResult(main, picker);
        assertTrue(screenText(main).contains("张小雨"));
        // The switched card is not the default one, so the default label disappears.
        assertFalse(screenText(main).contains("默认"));

        // The tab's card-list reply saves the list's default card again: its return marks the refresh as done.
        SPUtil.clearDefaultJiuZhenCard();
        click(main, R.id.fl_mine);
        click(main, R.id.fl_healthy_records);
        // The restored default proves that the refresh reply arrived. Even so, the tab still shows
        // the switched card, while storage holds the list's default.
        waitFor(() -> SPUtil.getDefaultJiuZhenCard() != null);
        assertTrue(screenText(main).contains("张小雨"));
        assertEquals("ZJ10000001", SPUtil.getDefaultJiuZhenCard().getCardNo());
    }

    /** The login screen the 401 handler opens (over a fresh main screen: both tab calls may get the 401). */
    private static LoginActivity loginAfterA401() {
        // Waits until the newest queued start is LoginActivity.
        waitFor(() -> {
            Intent last = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return last != null && last.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
        // Takes the login intent first; the loop then empties the rest of the queue and collects
        // the class names for the assertion message.
        Intent login = nextIntent();
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(MainActivity.class.getName()));
        // The screen is built from the handler's own intent, so the extras it carries reach
        // LoginActivity.
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    /** Clicks the shown view with this id (both tabs have their own ll_not_login). */
    private static void clickShown(android.app.Activity activity, int id) {
        // find skips hidden views, so it returns the first matching view in depth-first order
        // among the visible ones.
        View view = find(activity.getWindow().getDecorView(), v -> v.getId() == id);
        assertNotNull(view);
        click(view);
    }

    private static String text(android.app.Activity activity, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A hidden view returns null at once, so its whole subtree is skipped; otherwise the search is
     * depth-first and returns the first match.
     */
    private static View find(View view, java.util.function.Predicate<View> wanted) {
        if (!view.isShown()) {
            return null;
        }
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
