/*
 * Drives the app's patient-card (就诊卡) screens end to end under Robolectric against the fake
 * HospitalServer that AppTest provides. Most tests log in, tap through real activities picked up
 * with next(), and then check both what the screens show and the parameters the server recorded
 * for calls such as family/getPatientInfo, family/add and family/update. Helpers below find views
 * inside ViewPager pages, dialogs and list rows, turn picker wheels by reflection, swipe rows and
 * decode QR bitmaps with ZXing. SMS codes are read back from the server, so a test waits for a
 * code before typing it. The last tests check the ID-number, phone and default-card rules
 * directly, without the UI.
 */
package com.britelin.zhujiang.jobs;

import android.app.Activity;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.britelin.zhujiang.AppTest;
import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.function.media.image_selector.view.MediaSelectorActivity;
import com.britelin.zhujiang.mvp.ui.activity.MainActivity;
import com.britelin.zhujiang.mvp.ui.activity.card.AddJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.activity.card.ConfirmBindJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.activity.card.CreateJiuZhenCardOnlineStepOneActivity;
import com.britelin.zhujiang.mvp.ui.activity.card.CreateJiuZhenCardOnlineStepTwoActivity;
import com.britelin.zhujiang.mvp.ui.activity.card.QueryNoResultActivity;
import com.britelin.zhujiang.mvp.ui.activity.card.ScanIDCardActivity;
import com.britelin.zhujiang.mvp.ui.activity.login.LoginActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.ChangeJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.EditJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.MyJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.activity.qr_code.MyQRCodeActivity;
import com.britelin.zhujiang.server.HospitalServer;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.verify.IDCardCheckUtils;
import com.britelin.zhujiang.utils.verify.PhoneCheckUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Patient cards (就诊卡) — bind, scan, create online, manage, QR code, switch, the card gate. */
public class CardTest extends AppTest {

    /** Starts the app and logs in through the Mine tab with another account than AppTest's. */
    private MainActivity startAppLoggedInAs(String phone, String password) {
        // The not-logged-in row on the Mine tab is the way into LoginActivity here, so the Mine
        // tab must be opened first.
        MainActivity main = startApp();
        click(main, R.id.fl_mine);
        click(main, R.id.ll_not_login);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.tv_login);
        // Waiting for the login screen to finish makes sure the login has completed before the
        // test goes on; clearing the started-activity queue afterwards keeps a later next(...)
        // from being handed an activity that was launched during login.
        waitFor(login::isFinishing);
        drainStartedActivities();
        return main;
    }

    /** A form page, once its ID type (证件) field shows the loaded default, 身份证. */
    private static View form(Activity activity, int position, int typeId) {
        View page = page(activity, position);
        // The ID-type field only shows 身份证 once its default has loaded, so the tests never fill
        // the form before that value arrives.
        waitFor(() -> "身份证".equals(text(page, typeId)));
        return page;
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static void click(View root, int id) {
        click(root.findViewById(id));
    }

    /** The view with this id that the user sees (the hidden tabs hold views with the same ids). */
    private static View shown(View view, int id) {
        // Depth-first search that returns the first match that is both the right id and visible.
        // It returns null when no shown view has that id.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        // The instanceof check in the loop condition makes leaf views skip the loop, so they fall
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int familyLists() {
        // Counts every family/list call the server has recorded so far; tests take a count before
        // an action and wait for it to grow.
        return (int) server.calls().stream().filter(call -> call.path.equals("family/list")).count();
    }

    /** The SMS code the phone received (waiting for it to come). */
    private static String sms(String phone) {
        waitFor(() -> server.smsCode(phone) != null);
        // The code is read a second time because the wait only proves that one exists.
        return server.smsCode(phone);
    }

    /** The list's text after scrolling to its last row (the screen holds about two cards). */
    private static String lastRows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rlv_content);
        // Scrolling to the last index and then idling lets the RecyclerView lay out and bind the
        // bottom rows, so that screenText sees cards that start below the fold.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        return screenText(activity);
    }

    /** Turns the wheels of the picker that is showing (index per wheel, as a finger would), then taps 确定. */
    private static void pick(int... indexes) throws Exception {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Relies on the picker dialog's layout: the content's first child holds the title bar at
        // index 0 and the wheel row at index 1, and the title bar's child 2 is the 确定 button.
        ViewGroup wheels = (ViewGroup) root.getChildAt(1);
        // setValueInternal is called with notify=true so the wheel's change listeners fire as they
        // would for a finger scroll. A plain setValue would not notify them.
        java.lang.reflect.Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        int w = 0;
        // Indexes go to the NumberPicker children in order, and other views between the wheels are
        // skipped. For example, pick(2018 - 1900, 8, 19) sets year index 118, month index 8 and
        // day index 19, and the field then reads 2018-09-20. Wheels beyond the given indexes keep
        // their current values.
        for (int i = 0; i < wheels.getChildCount() && w < indexes.length; i++) {
            if (wheels.getChildAt(i) instanceof NumberPicker) {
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
        // Only the first ClickableSpan is tapped. The cast fails if the text is not Spanned, and
        // indexing [0] fails if the text has no link.
        spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class)[0].onClick(text);
        idle();
    }

    /** A row of a screen's card list (rlv_content), as laid out. */
    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rlv_content);
        // findViewHolderForAdapterPosition returns only rows that are laid out, so this is meant
        // for rows already on screen; an off-screen position gives null here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags a row of a SwipeRecyclerView to the left, as a finger does to show its menu. */
    private static void swipeLeft(View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        // The finger goes down at 90% of the row's width, mid-height, then makes ten moves of 40
        // px at 10 ms intervals and lifts at 400 px left after 120 ms. That is far and fast enough
        // for the list to slide the row's menu out.
        float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() * 0.9f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
        // A positive scrollX on the row means its content slid left and the menu behind it is
        // showing, so the buttons there can now be tapped.
        assertTrue("menu not dragged out", row.getScrollX() > 0);
    }

    /** The text a QR code image holds. */
    private static String qrText(android.widget.ImageView image) throws Exception {
        // Assumes the ImageView holds a BitmapDrawable.
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The ARGB pixels are turned into luminance, binarized and decoded. QRCodeReader throws if
        // no QR code is found, which fails the test.
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(w, h, pixels)))).getText();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aScreenThatNeedsACardSendsAUserWithoutOneToAddOne() {
        // An account with no card is used here, so tapping the register-records entry hits the
        // card gate and its dialog.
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
        // The search has to be limited to the shown view because the hidden tabs also hold an
        // ll_not_bind view.
        click(shown(main.getWindow().getDecorView(), R.id.ll_not_bind));   // on the Mine tab
        AddJiuZhenPersonActivity add = next(AddJiuZhenPersonActivity.class);
        View adult = form(add, 0, R.id.tv_card_type);
        click(adult, R.id.tv_input);
        type(adult, R.id.et_name, "王建华");
        // The backend's query takes its birth date and sex from this number: digits 7–14,
        // 19781102, give 1978-11-02, and an odd 17th digit gives Sex "1", as the assertions below
        // check.
        type(adult, R.id.et_card_no, "440106197811021516");
        type(adult, R.id.et_phone, "13700137000");
        click(adult, R.id.tv_query);
        ConfirmBindJiuZhenPersonActivity confirm = next(ConfirmBindJiuZhenPersonActivity.class);
        HospitalServer.Call query = server.last("family/getPatientInfo");
        assertEquals("1978-11-02", query.param("BirthDate"));
        assertEquals("1", query.param("Sex"));
        assertEquals("1", query.param("IdType"));
        waitFor(() -> screenText(confirm).contains("身份证"));
        assertTrue(screenText(confirm).contains("ZJ10000004"));
        click(confirm, R.id.tv_get_verify_code);
        // Types a code that is certain to be wrong (111111 if the real one is 000000, otherwise
        // 000000). This checks that a bad code gets the refusal toast before the real code is
        // sent.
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
        // The new card has to reach the Mine tab's display and the default card stored in SPUtil
        // before the gate below can let the user through.
        waitFor(() -> screenText(main).contains("王建华") && SPUtil.getDefaultJiuZhenCard() != null);   // both tabs have the new card
        click(main, R.id.fl_register_records);   // and the card gate lets the user through
        // The gate now starts the appointment records screen directly instead of showing the bind
        // dialog.
        assertEquals(com.britelin.zhujiang.mvp.ui.activity.appointment.AppointmentRecordActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void bindAChildsHospitalCard() throws Exception {
        MainActivity main = startAppLoggedInAs("13900139000", "abc12345");
        click(main, R.id.fl_my_patient);
        MyJiuZhenPersonActivity list = next(MyJiuZhenPersonActivity.class);
        click(list, R.id.tv_add);
        AddJiuZhenPersonActivity add = next(AddJiuZhenPersonActivity.class);
        // Page 1 of the add screen is the child form, and it is ready once the guardian's ID type
        // shows its default.
        View child = form(add, 1, R.id.tv_guardian_card_type);
        type(child, R.id.et_child_name, "张小雨");
        click(child, R.id.tv_child_sex);
        // Sex wheel index 1 is sent as Sex "2" in the query below; index 0 gives "1" in the
        // online-creation test.
        pick(1);
        click(child, R.id.tv_child_birthday);
        pick(2018 - 1900, 8, 19);
        assertEquals("2018-09-20", ((TextView) child.findViewById(R.id.tv_child_birthday)).getText().toString());
        type(child, R.id.et_guardian_name, "张伟");
        type(child, R.id.et_guardian_card_no, "440105198506150037");
        type(child, R.id.et_guardian_phone, "13900139000");
        click(child, R.id.tv_query);
        ConfirmBindJiuZhenPersonActivity confirm = next(ConfirmBindJiuZhenPersonActivity.class);
        HospitalServer.Call query = server.last("family/getPatientInfo");
        assertEquals("2", query.param("PatientType"));
        assertEquals("2", query.param("Sex"));
        assertTrue(screenText(confirm).contains("ZJ10000003"));
        click(confirm, R.id.tv_get_verify_code);
        // The code is read for 13800138000 rather than for the guardian phone typed above, so the
        // server sends it to a different number than the one in the form.
        type(confirm, R.id.et_verify_code, sms("13800138000"));
        click(confirm, R.id.tv_confirm);
        MyJiuZhenPersonActivity after = next(MyJiuZhenPersonActivity.class);
        waitFor(() -> screenText(after).contains("张小雨"));
        // The account's existing card, 李秀英, is still listed alongside the new one.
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
        click(shown(main.getWindow().getDecorView(), R.id.ll_not_bind));   // on the Mine tab
        AddJiuZhenPersonActivity add = next(AddJiuZhenPersonActivity.class);
        View adult = form(add, 0, R.id.tv_card_type);
        click(adult, R.id.tv_input);
        type(adult, R.id.et_name, "赵敏");
        type(adult, R.id.et_card_no, "440103199205184323");
        type(adult, R.id.et_phone, "13700137000");
        click(adult, R.id.tv_query);
        QueryNoResultActivity none = next(QueryNoResultActivity.class);
        // Makes the server fail dict/list so the step-one screen opens without card types and
        // shows the HTTP 500 toast. fail(null) below lifts the failure.
        server.fail("dict/list");   // the card types fail to load at first; a tap on the field loads them again
        click(none, R.id.tv_create_online);
        CreateJiuZhenCardOnlineStepOneActivity failed = next(CreateJiuZhenCardOnlineStepOneActivity.class);
        waitFor(() -> String.valueOf(toast()).startsWith("HTTP 500"));
        server.fail(null);
        // Tapping the type field after the failed load has to fetch the list again and then open
        // the picker, which the wait for a showing dialog checks.
        click(page(failed, 0), R.id.tv_card_type);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        pick(1);
        assertEquals("护照", text(page(failed, 0), R.id.tv_card_type));
        // Closes the screen that recovered from the failure and opens a fresh one, to check the
        // normal path where the types load on entry.
        failed.finish();
        click(none, R.id.tv_create_online);

        CreateJiuZhenCardOnlineStepOneActivity one = next(CreateJiuZhenCardOnlineStepOneActivity.class);
        View form = page(one, 0);
        waitFor(() -> screenText(form).contains("身份证"));
        // The name and ID number typed on the add screen are carried over into the creation form.
        assertTrue(screenText(form).contains("赵敏"));
        assertTrue(screenText(form).contains("440103199205184323"));
        click(form, R.id.tv_card_type);
        pick(1);   // the card is made with a passport
        assertEquals("护照", text(form, R.id.tv_card_type));
        click(form, R.id.tv_get_verify_code);
        type(form, R.id.et_verify_code, sms("13700137000"));
        click(form, R.id.tv_next_step);

        CreateJiuZhenCardOnlineStepTwoActivity two = next(CreateJiuZhenCardOnlineStepTwoActivity.class);
        click(two, R.id.tv_city);
        // Province, city and district indexes 0, 0 and 2 give 广东省广州市海珠区, which is prefixed to the
        // typed street in the address sent to family/add.
        pick(0, 0, 2);
        type(two, R.id.et_address, "江南大道中100号");
        click(two, R.id.tv_confirm);
        MyJiuZhenPersonActivity list = next(MyJiuZhenPersonActivity.class);
        waitFor(() -> screenText(list).contains("赵敏"));
        HospitalServer.Call create = server.last("family/add");
        assertEquals("2", create.param("addType"));
        assertEquals("广东省广州市海珠区江南大道中100号", create.param("address"));
        // idType "2" is the passport picked above, matching 护照 at wheel index 1.
        assertEquals("2", create.param("idType"));
        assertEquals("", create.param("birthDay"));   // derived only from an ID card's number
    }

    @Test
    public void createAChildsCardOnline() throws Exception {
        MainActivity main = startAppLoggedIn();
        click(main, R.id.fl_my_patient);
        click(next(MyJiuZhenPersonActivity.class), R.id.tv_add);
        AddJiuZhenPersonActivity add = next(AddJiuZhenPersonActivity.class);
        // The hint's link on the child page opens online creation already on the child tab, as the
        // ViewPager check below confirms.
        clickLink(page(add, 1), R.id.tv_register_hint);

        CreateJiuZhenCardOnlineStepOneActivity one = next(CreateJiuZhenCardOnlineStepOneActivity.class);
        idle();
        assertEquals(1, ((ViewPager) one.findViewById(R.id.view_pager)).getCurrentItem());
        View form = form(one, 1, R.id.tv_guardian_card_type);
        type(form, R.id.et_child_name, "张小明");
        click(form, R.id.tv_child_sex);
        pick(0);
        click(form, R.id.tv_child_birthday);
        // Indexes 120, 2 and 4 give 2020-03-05, which is the birthDay sent to the server.
        pick(2020 - 1900, 2, 4);
        type(form, R.id.et_guardian_name, "张伟");
        type(form, R.id.et_guardian_card_no, "440105198506150037");
        type(form, R.id.et_guardian_phone, PHONE);
        click(form, R.id.tv_get_verify_code);
        type(form, R.id.et_verify_code, sms(PHONE));
        click(form, R.id.tv_next_step);

        CreateJiuZhenCardOnlineStepTwoActivity two = next(CreateJiuZhenCardOnlineStepTwoActivity.class);
        click(two, R.id.tv_city);
        // Indexes 0, 0 and 0 give 广东省广州市荔湾区.
        pick(0, 0, 0);
        type(two, R.id.et_address, "龙津西路1号");
        click(two, R.id.tv_confirm);
        MyJiuZhenPersonActivity list = next(MyJiuZhenPersonActivity.class);
        // The new card is added at the end of the list, which may be below what the screen shows,
        // so the list is scrolled before it is read.
        waitFor(() -> lastRows(list).contains("张小明"));
        HospitalServer.Call create = server.last("family/add");
        assertEquals("2", create.param("patientType"));
        assertEquals("1", create.param("sex"));
        assertEquals("2020-03-05", create.param("birthDay"));
        assertEquals("张伟", create.param("guardName"));
        assertEquals("广东省广州市荔湾区龙津西路1号", create.param("address"));
    }

    @Test
    public void manageMyPatientsSetTheDefaultRefreshAndDelete() {
        MainActivity main = startAppLoggedIn();
        click(main, R.id.fl_my_patient);
        MyJiuZhenPersonActivity list = next(MyJiuZhenPersonActivity.class);
        waitFor(() -> screenText(list).contains("张小雨"));

        // Row 1 is 张小雨; tapping its select icon asks for confirmation before family/defaultUser is
        // sent.
        click(row(list, 1).findViewById(R.id.iv_select));
        assertEquals("确定要将\"张小雨\"设为默认吗", text(dialogView(R.id.tv_content).getRootView(), R.id.tv_content));
        click(dialogView(R.id.tv_confirm));
        waitFor(() -> "设置成功".equals(toast()));
        idle();   // the list redraws
        assertEquals("C1002", server.last("family/defaultUser").param("cardId"));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_default).getVisibility());
        // The old default row keeps its layout space but hides its 默认 badge as INVISIBLE.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.tv_default).getVisibility());

        // The refresh and delete icons sit in the swipe menu, so each row has to be dragged open
        // before they can be tapped.
        swipeLeft(row(list, 0));
        click(row(list, 0).findViewById(R.id.iv_refresh));
        waitFor(() -> "更新成功".equals(toast()));
        // family/update carries status "1" for a refresh and status "0" for a delete, each with
        // the card's id.
        assertEquals("1", server.last("family/update").param("status"));
        assertEquals("C1001", server.last("family/update").param("id"));

        swipeLeft(row(list, 1));
        click(row(list, 1).findViewById(R.id.iv_delete));
        assertEquals("确定要将\"张小雨\"删除吗", text(dialogView(R.id.tv_content).getRootView(), R.id.tv_content));
        click(dialogView(R.id.tv_confirm));
        waitFor(() -> "删除成功".equals(toast()) && !screenText(list).contains("张小雨"));
        assertEquals("0", server.last("family/update").param("status"));
        assertEquals("C1002", server.last("family/update").param("id"));
        // Only the deleted card leaves the list; 张伟 stays.
        assertTrue(screenText(list).contains("张伟"));
    }

    @Test
    public void editAPatientsPhoneAndAddress() {
        MainActivity main = startAppLoggedIn();
        click(main, R.id.fl_my_patient);
        MyJiuZhenPersonActivity list = next(MyJiuZhenPersonActivity.class);
        waitFor(() -> screenText(list).contains("张小雨"));
        // The row's first child, the card body, is tapped rather than the row itself, because that
        // child is what opens the edit screen.
        click(((ViewGroup) row(list, 1)).getChildAt(0));
        EditJiuZhenPersonActivity edit = next(EditJiuZhenPersonActivity.class);
        // The edit screen's loading dialog stays open until the card's record has come back, so
        // its fields are read only after it closes.
        waitFor(() -> !edit.getLoadingDialog().isShowing());   // the card's record has come
        assertTrue(screenText(edit).contains("广东省广州市海珠区工业大道中253号"));
        assertTrue(screenText(edit).contains("ZJ10000003"));
        type(edit, R.id.et_phone, "13600136001");
        type(edit, R.id.et_address, "广东省广州市海珠区江南西路8号");
        click(edit, R.id.tv_save);
        waitFor(() -> "保存成功".equals(toast()));
        HospitalServer.Call save = server.last("family/updateCardPatientInfo");
        assertEquals("C1002", save.param("id"));
        assertEquals("13600136001", save.param("phone"));
        assertEquals("广东省广州市海珠区江南西路8号", save.param("address"));
        assertTrue(edit.isFinishing());
        // Returning to the list must show the saved phone in row 1 without any manual refresh.
        waitFor(() -> "13600136001".equals(text(row(list, 1), R.id.tv_phone)));   // the list the user returns to
    }

    @Test
    public void showACardAsAQrCodeAndSwitchTheCardThere() throws Exception {
        MainActivity main = startAppLoggedIn();
        click(main, R.id.fl_my_patient);
        MyJiuZhenPersonActivity list = next(MyJiuZhenPersonActivity.class);
        waitFor(() -> screenText(list).contains("张小雨"));
        click(row(list, 1).findViewById(R.id.iv_qr_code));
        MyQRCodeActivity qr = next(MyQRCodeActivity.class);
        assertTrue(screenText(qr).contains("张小雨"));
        assertTrue(screenText(qr).contains("就诊ID号：ZJ10000003"));
        // The QR image encodes exactly the card's 就诊ID number shown in the text above it.
        assertEquals("ZJ10000003", qrText(qr.findViewById(R.id.iv_qr_code)));

        click(qr, R.id.ll_jiuzhen_card_switch);
        ChangeJiuZhenPersonActivity change = next(ChangeJiuZhenPersonActivity.class);
        waitFor(() -> screenText(change).contains("张伟"));
        click(row(change, 0));
        // Hands the change screen's result back to the QR screen, which must redraw both the text
        // and the code for the picked card.
        returnResult(qr, change);
        assertTrue(screenText(qr).contains("就诊ID号：ZJ10000001"));
        assertEquals("ZJ10000001", qrText(qr.findViewById(R.id.iv_qr_code)));
    }

    @Test
    public void switchTheCurrentCardOnTheHealthRecordsTab() {
        MainActivity main = startAppLoggedIn();
        click(main, R.id.fl_healthy_records);
        waitFor(() -> screenText(main).contains("张伟"));
        click(main, R.id.iv_jiuzhen_card_switch);
        // The main activity is paused and resumed by hand so that it goes through the lifecycle
        // the tab uses to reload its cards when it is shown again.
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(main);
        ChangeJiuZhenPersonActivity change = next(ChangeJiuZhenPersonActivity.class);
        waitFor(() -> screenText(change).contains("张小雨"));
        // In the change list the current card, row 0, is the one marked as selected.
        assertEquals(View.VISIBLE, row(change, 0).findViewById(R.id.iv_select).getVisibility());
        click(row(change, 1));
        returnResult(main, change);
        // The count is taken before resuming, so the wait below can prove that a new family/list
        // call happened.
        int lists = familyLists();
        system.callActivityOnResume(main);
        waitFor(() -> familyLists() > lists);   // the tab reloads the cards when it shows again
        idle();
        assertTrue(screenText(main).contains("张小雨"));
        // The tab now shows only the card picked in the change list.
        assertTrue(!screenText(main).contains("张伟"));
    }

    /** A phone with a back camera; the adult form of 13700137000's add screen, with the ID card scanner opened. */
    private ScanIDCardActivity openScanner(AddJiuZhenPersonActivity[] add) {
        // Registers a back-facing camera at index 0 with ShadowCamera so the scanner screen has a
        // camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        MainActivity main = startAppLoggedInAs("13700137000", "123456");
        click(shown(main.getWindow().getDecorView(), R.id.ll_not_bind));   // on the Mine tab
        add[0] = next(AddJiuZhenPersonActivity.class);
        click(page(add[0], 0), R.id.iv_id_card);
        // The scanner opens only after the camera permission is granted on the add screen.
        allowPermissions(add[0]);
        return next(ScanIDCardActivity.class);
    }

    @Test
    public void scanAnIdCardThatTheOcrCannotReadThenFillTheFormByHand() throws Exception {
        AddJiuZhenPersonActivity[] add = new AddJiuZhenPersonActivity[1];
        ScanIDCardActivity scan = openScanner(add);
        android.view.SurfaceView surface = scan.findViewById(R.id.surface_view_camera);
        // Robolectric creates no real surface, so the surface callbacks are fired by hand with a
        // 1080×1920 size, which makes the screen start its preview.
        for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), android.graphics.PixelFormat.RGBA_8888, 1080, 1920);
        }
        // the camera hardware delivers a frame to the camera the screen opened
        java.lang.reflect.Field opened = scan.getClass().getDeclaredField("mCamera");
        opened.setAccessible(true);
        Camera camera = (Camera) opened.get(scan);
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Sends one blank frame of the preview size in 4:2:0 layout, 1.5 bytes per pixel (a
        // 640×480 preview would take 460,800 bytes). It carries no readable card, so the scanner
        // finishes with a failure result.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        waitFor(scan::isFinishing);
        returnResult(add[0], scan);
        // The add screen reports the failure as a toast and stays on the form.
        assertEquals("身份证扫描失败,请重新扫描或手动输入", toast());

        View adult = page(add[0], 0);
        click(adult, R.id.tv_input);
        // After the failed scan, manual entry still opens the name field and the query button.
        assertTrue(adult.findViewById(R.id.et_name).isShown());
        assertTrue(adult.findViewById(R.id.tv_query).isShown());
    }

    @Test
    public void pickAnIdCardPhotoThatTheOcrCannotRead() throws Exception {
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "id_card.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            // Writes a blank 856×540 PNG into the cache directory; the OCR cannot read it.
            android.graphics.Bitmap.createBitmap(856, 540, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        com.britelin.zhujiang.MediaStoreStandIn.install();
        com.britelin.zhujiang.MediaStoreStandIn.add(photo, "image/png", 1L);

        ScanIDCardActivity scan = openScanner(new AddJiuZhenPersonActivity[1]);
        click(scan, R.id.iv_open_album);
        MediaSelectorActivity album2 = next(MediaSelectorActivity.class);
        allowPermissions(album2);
        RecyclerView grid = album2.findViewById(R.id.rlv_content);
        // Waits both for the adapter to hold the photo and for its cell to be laid out, because
        // the test taps the child view.
        waitFor(() -> grid.getAdapter().getItemCount() == 1 && grid.getChildCount() == 1);
        click(grid.getChildAt(0));
        click(album2, R.id.tv_send);
        waitFor(album2::isFinishing);
        returnResult(scan, album2);
        assertEquals("身份证解析失败,请扫描身份证或重新选择身份证", toast());
        // On a failed parse the scanner stays open so the user can scan or pick again.
        assertFalse(scan.isFinishing());
    }

    // ---- the rules and error paths these jobs rest on

    @Test
    public void idCardAndPhoneNumberRules() {
        // A valid 18-digit number with a correct check digit; the next case checks that a
        // lowercase x check digit is also accepted.
        assertTrue(IDCardCheckUtils.isValidatedAllIdCard("440106197811021516"));
        assertTrue(IDCardCheckUtils.isValidatedAllIdCard("11010519491231010x"));
        assertFalse(IDCardCheckUtils.isValidatedAllIdCard("440106197811021517"));   // check digit
        assertFalse(IDCardCheckUtils.isValidatedAllIdCard("440106198002300122"));   // 30 February
        assertFalse(IDCardCheckUtils.isValidatedAllIdCard("440106203001010127"));   // born in the future
        assertFalse(IDCardCheckUtils.isValidatedAllIdCard("44010619781102151"));
        assertFalse(IDCardCheckUtils.isValidatedAllIdCard(null));
        assertEquals("1978-11-02", IDCardCheckUtils.getIDCardBirthday("440106197811021516"));
        // The 17th digit's parity gives the sex: 1 (odd) gives "1", and 2 (even) in the next
        // number gives "2".
        assertEquals("1", IDCardCheckUtils.getIDCardSex("440106197811021516"));
        assertEquals("2", IDCardCheckUtils.getIDCardSex("440103199205184323"));
        assertTrue(PhoneCheckUtils.isPhoneLegal("13700137000"));
        // A second digit of 2 is refused, and so is a ten-digit number.
        assertFalse(PhoneCheckUtils.isPhoneLegal("12700137000"));
        assertFalse(PhoneCheckUtils.isPhoneLegal("1370013700"));
    }

    @Test
    public void theDefaultCardIsTheFlaggedOneElseTheFirst() {
        JiuZhenCard a = new JiuZhenCard(), b = new JiuZhenCard();
        a.setIsDefaultUser("0");
        b.setIsDefaultUser("1");
        java.util.List<JiuZhenCard> cards = java.util.Arrays.asList(a, b);
        // The card flagged "1" wins over its position in the list.
        assertSame(b, JiuZhenCard.getDefaultJiuZhenCard(cards));
        // setDefaultPosition moves the flag to the given index and clears it on the other card.
        JiuZhenCard.setDefaultPosition(cards, 0);
        assertEquals("1", a.getIsDefaultUser());
        assertEquals("0", b.getIsDefaultUser());
        JiuZhenCard.setDefaultPosition(cards, -1);
        a.setName("甲");
        JiuZhenCard.saveDefaultJiuZhenCardToSP(cards);
        // The card saved to SPUtil is read back from there, and it is the first card, a.
        assertEquals("甲", SPUtil.getDefaultJiuZhenCard().getName());
    }

    @Test
    public void theAdultFormChecksTheIdNumberOnlyForAnIdCard() throws Exception {
        MainActivity main = startAppLoggedInAs("13700137000", "123456");
        click(shown(main.getWindow().getDecorView(), R.id.ll_not_bind));   // on the Mine tab
        AddJiuZhenPersonActivity add = next(AddJiuZhenPersonActivity.class);
        View adult = form(add, 0, R.id.tv_card_type);
        click(adult, R.id.tv_input);
        type(adult, R.id.et_name, "赵敏");
        // A passport-style number is refused while the type is still 身份证, and no patient query
        // reaches the server.
        type(adult, R.id.et_card_no, "E12345678");
        type(adult, R.id.et_phone, "13700137000");
        click(adult, R.id.tv_query);
        assertEquals("请输入正确的身份证号", toast());
        assertNull(server.last("family/getPatientInfo"));

        click(adult, R.id.tv_card_type);
        // With 护照 picked, the same number passes; the query carries IdType "2" and an empty
        // BirthDate, since no date can be derived from a passport number.
        pick(1);
        assertEquals("护照", text(adult, R.id.tv_card_type));
        click(adult, R.id.tv_query);
        next(QueryNoResultActivity.class);
        HospitalServer.Call query = server.last("family/getPatientInfo");
        assertEquals("2", query.param("IdType"));
        assertEquals("", query.param("BirthDate"));
    }

    @Test
    public void bindingACardAlreadyBoundShowsTheRefusalAndStays() {
        // The default account already has 张伟 bound, so binding it again is refused by the server.
        MainActivity main = startAppLoggedIn();
        click(main, R.id.fl_my_patient);
        click(next(MyJiuZhenPersonActivity.class), R.id.tv_add);
        AddJiuZhenPersonActivity add = next(AddJiuZhenPersonActivity.class);
        View adult = form(add, 0, R.id.tv_card_type);
        click(adult, R.id.tv_input);
        type(adult, R.id.et_name, "张伟");
        type(adult, R.id.et_card_no, "440105198506150037");
        type(adult, R.id.et_phone, PHONE);
        click(adult, R.id.tv_query);
        ConfirmBindJiuZhenPersonActivity confirm = next(ConfirmBindJiuZhenPersonActivity.class);
        click(confirm, R.id.tv_get_verify_code);
        type(confirm, R.id.et_verify_code, sms(PHONE));
        click(confirm, R.id.tv_confirm);
        waitFor(() -> "该就诊人已绑定，请勿重复添加".equals(toast()));
        assertFalse(confirm.isFinishing());
        // After the refusal the confirm screen stays open and no new screen is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
