/*
 * Drives the online consultation screens end to end under Robolectric against the `server` test
 * server inherited from AppTest, which records every request so each step can be checked through
 * `server.last(path)`. Each test starts the app logged in, usually sets the static
 * `ApiUtils.urlType` to ONLINE, moves between activities by tapping views found by their text, and
 * checks both the screen text and the request parameters. The helpers find text depth-first among
 * shown views, then climb to the nearest clickable view or RecyclerView row, and poll with
 * `waitFor` until asynchronous loads settle. State shared across tests lives in statics (the API
 * setting, the SPUtil search history, the IM manager), so the API setting is put back after every
 * test.
 */
package com.britelin.zhujiang.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.britelin.zhujiang.AppTest;
import com.britelin.zhujiang.R;
import com.britelin.zhujiang.app.AppData;
import com.britelin.zhujiang.mvp.function.media.image_selector.bean.MediaBean;
import com.britelin.zhujiang.mvp.ui.activity.MainActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultByImageAndTextActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlineAllCommentActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlineAllDepartmentActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlineChatRoomActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlineDoctorIntroductionActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlineDoctorListActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlineGiveACommentActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlineMainActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlineMedicalCardActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlinePrescriptionDetailActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlineSearchDepartmentAndDoctorActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.PastMedicalHistoryActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.bottom_nav.mine.ConsultOnlineMineActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.mine.ConsultOnlineMyCollectionActivity;
import com.britelin.zhujiang.mvp.ui.activity.setting.AboutUsActivity;
import com.britelin.zhujiang.network.Api;
import com.britelin.zhujiang.network.ApiUtils;
import com.britelin.zhujiang.server.HospitalServer;
import com.britelin.zhujiang.utils.SPUtil;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Online consultation. A tall screen keeps whole lists laid out. */
@Config(qualifiers = "h1600dp")
public class ConsultTest extends AppTest {

    /** The description of 张伟's earlier consult CR1002, offered on the form. */
    private static final String EARLIER = "服用降压药后血压控制在135/85左右，偶有晨起头晕，是否需要调整用药？";

    /**
     * Read when JUnit builds the instance for each test, before the test body runs, so it holds
     * whatever setting was in force before this test changed anything.
     */
    private final String shippedUrlType = ApiUtils.urlType;

    /**
     * openConsult writes the static `ApiUtils.urlType`, and statics outlive a test in the same
     * JVM. Without this restore, a later test such as the shipped-setting one would start with
     * ONLINE and its `isZhuJiang` precondition would fail.
     */
    @After
    public void restoreApiSetting() {
        ApiUtils.urlType = shippedUrlType;
    }

    // ---- jobs

    @Test
    public void shippedSettingOpensTheWeChatMiniProgramWhichFailsWithoutWeChat() {
        // Precondition: with the setting as shipped, the home service takes the external path
        // rather than the in-app consult area.
        assertTrue(ApiUtils.isZhuJiang());
        openHomeService(startAppLoggedIn());
        assertEquals("您还未安装微信客户端", toast());
        // No activity may have been started, so the failed launch leaves the user on the home
        // screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Walks home, then all departments, a filtered doctor list, a doctor's profile, following the
     * doctor and the full comment list, checking the request sent at each step.
     */
    @Test
    public void findADoctorByDepartmentFilterProfileCommentsAndFollow() {
        ConsultOnlineMainActivity consult = openConsult();
        waitForText(consult, "邓子轩");
        String home = screenText(consult);
        assertTrue(home, home.contains("心血管内科") && home.contains("骨科"));   // common departments
        // `waitForText` already proved the first name is present, so a missing second name gives
        // index -1 and fails the order check rather than passing it.
        assertTrue(home, home.indexOf("邓子轩") < home.indexOf("陈志明") && !home.contains("谢美华"));   // online, most consulted first

        click(consult, R.id.tv_all_department);
        ConsultOnlineAllDepartmentActivity departments = next(ConsultOnlineAllDepartmentActivity.class);
        waitForText(departments, "妇儿中心");
        clickText(departments, "儿科");
        ConsultOnlineDoctorListActivity list = next(ConsultOnlineDoctorListActivity.class);
        waitForText(list, "谢美华");
        // Only the newest call to that path is compared, so this checks the request made by the
        // tap just before it.
        assertEquals("3003", server.last("onlineConsultation/getDoctorList").param("deptId"));
        assertTrue(screenText(list).contains("邓子轩"));

        click(list, R.id.ll_filter_by_online);
        clickText(list.findViewById(R.id.rlv_filter_by_online), "在线");
        // The list reloads asynchronously after the filter is chosen, so the test polls until the
        // offline doctor has gone.
        waitFor(() -> !screenText(list).contains("谢美华"));
        assertEquals("1", server.last("onlineConsultation/getDoctorList").param("isOnline"));
        // The search is limited to the result list, so the first match is a doctor row and not
        // some other view showing the same name.
        clickText(list.findViewById(R.id.rlv_content), "邓子轩");

        ConsultOnlineDoctorIntroductionActivity doctor = next(ConsultOnlineDoctorIntroductionActivity.class);
        waitFor(() -> screenText(doctor).contains("小儿呼吸道感染") && screenText(doctor).contains("孩子咳嗽好多了"));
        click(doctor, R.id.iv_collection);
        waitFor(() -> "收藏成功".equals(toast()));
        HospitalServer.Call follow = server.last("follow/follow");
        // The three values are joined into one string so that a failure shows all of them at once.
        assertEquals("D3003 ONLINE 0", follow.param("doctorId") + " " + follow.param("source") + " " + follow.param("status"));

        click(doctor, R.id.tv_all_comment);
        ConsultOnlineAllCommentActivity comments = next(ConsultOnlineAllCommentActivity.class);
        waitForText(comments, "孩子咳嗽好多了");
        assertEquals("D3003", server.last("evaluate/list").param("doctorId"));
    }

    @Test
    public void searchWithHotWordsAndKeptHistory() {
        ConsultOnlineMainActivity consult = openConsult();
        click(consult, R.id.fl_search);
        ConsultOnlineSearchDepartmentAndDoctorActivity search = next(ConsultOnlineSearchDepartmentAndDoctorActivity.class);
        // The hot words arrive from the server, so the test waits for them before tapping one.
        waitForText(search, "胃痛");

        // Limited to the hot-word layout; later, the same word also appears in the history layout.
        clickText(search.findViewById(R.id.flow_layout_hot_search), "高血压");
        waitForText(search.findViewById(R.id.rlv_content), "陈志明");
        assertEquals("高血压", server.last("onlineConsultation/search").param("keyword"));

        pressSearch(search, "儿科");
        waitForText(search.findViewById(R.id.rlv_content), "谢美华");
        String results = screenText(search.findViewById(R.id.rlv_content));
        // The department match is listed before the doctor matches.
        assertTrue(results, results.startsWith("科室 | 儿科") && results.contains("邓子轩"));

        // the history is kept: a new search screen shows it, newest first; a tapped entry moves first
        ConsultOnlineSearchDepartmentAndDoctorActivity again = launch(ConsultOnlineSearchDepartmentAndDoctorActivity.class, search);
        // The freshly launched screen reads the history saved by the two searches above.
        View history = again.findViewById(R.id.flow_layout_history_search);
        // The screen text joins views with " | ". The second search comes first because it is the
        // newer one.
        assertEquals("儿科 | 高血压", screenText(history));
        clickText(history, "高血压");
        waitForText(again.findViewById(R.id.rlv_content), "陈志明");
        // Tapping a history entry both runs the search and reorders the stored list.
        assertEquals(Arrays.asList("高血压", "儿科"), SPUtil.getSearchHistoryForConsultOnline());

        // Goes back to the first search screen, which is still alive, and taps its department
        // result.
        clickText(search.findViewById(R.id.rlv_content), "儿科");   // the department found
        ConsultOnlineDoctorListActivity list = next(ConsultOnlineDoctorListActivity.class);
        waitForText(list, "邓子轩");
        assertEquals("3003", server.last("onlineConsultation/getDoctorList").param("deptId"));
    }

    @Test
    public void startAPaidImageAndTextConsult() throws Exception {
        ConsultOnlineMainActivity consult = openConsult();
        waitForText(consult, "陈志明");
        clickText(consult, "陈志明");
        ConsultOnlineDoctorIntroductionActivity doctor = next(ConsultOnlineDoctorIntroductionActivity.class);
        waitForText(doctor, "冠心病");
        click(doctor, R.id.tv_consult_now);

        ConsultByImageAndTextActivity form = next(ConsultByImageAndTextActivity.class);
        // The pay call was already made while the form opened, and its order id travels to the
        // form in the intent.
        HospitalServer.Call pay = server.last("payment/pay");
        assertEquals("ONLINE_PAY ALI_APP D1001", pay.param("objectType") + " " + pay.param("payWay") + " "
                + pay.body.getAsJsonObject("onlinePayReq").get("doctorId").getAsString());
        assertTrue(screenText(form), screenText(form).contains("陈志明") && screenText(form).contains("张伟"));
        // The earlier descriptions load asynchronously and are shown as choices the user can tap
        // to fill the field.
        waitForText(form, EARLIER);   // earlier descriptions to pick from

        click(form, R.id.tv_submit);
        assertEquals("请描述您的症状", toast());
        // The submit button ignores taps within 500 ms of the last one, so this time starts that
        // window for the next submit.
        long tapped = System.currentTimeMillis();

        type(form, R.id.et_height, "172");
        clickText(form, EARLIER);
        RecyclerView photos = form.findViewById(R.id.rlv_pic);
        // Child 0 of the photo list is the add tile; tapping it starts the picker for a result.
        click(photos.getChildAt(0).findViewById(R.id.iv_pic));   // + (add a photo)
        // Feeds the picker's reply straight back as the result of the request just started, here
        // two photos of over 100 KB each.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pickedImage(300, 310));
        click(form, R.id.fl_past_medical_history);
        PastMedicalHistoryActivity history = next(PastMedicalHistoryActivity.class);
        clickText(history, "高血压");
        clickText(history, "糖尿病");
        click(history, R.id.tv_confirm);
        // Delivers the history screen's result to the form, which fills the field with the chosen
        // items joined by commas.
        returnResult(form, history);
        assertEquals("高血压,糖尿病", ((TextView) form.findViewById(R.id.tv_past_medical_history)).getText().toString());

        // a plain file where the temp folder goes: the large photos can't be compressed
        File temp = new File(AppData.DIR_TEMP);
        // `File.delete` fails on a non-empty directory, so the folder's files are removed first.
        if (temp.isDirectory()) {
            Arrays.stream(temp.listFiles()).forEach(File::delete);
        }
        temp.delete();
        temp.getParentFile().mkdirs();
        // `createNewFile` returns true only if nothing was at that path, which proves the old
        // folder is gone and the blocking file is in place.
        assertTrue(temp.createNewFile());
        waitFor(() -> System.currentTimeMillis() - tapped >= 500);   // the button ignores a tap within 500 ms of the last
        click(form, R.id.tv_submit);
        // Submitting with photos first asks for a runtime permission.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextIntent().getAction());
        allowPermissions(form);   // storage, for the photos to upload
        // The compression can't create its folder, so the upload fails with this toast.
        waitFor(() -> "图片上传失败:创建文件夹失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the loading dialog is dismissed, the form stays open and no record is
        // submitted.
        assertFalse(form.getLoadingDialog().isShowing());
        assertFalse(form.isFinishing());
        assertNull(server.last("onlineConsultation/submitRecord"));

        // no temp folder yet: both photos' threads make it at once
        assertTrue(temp.delete());
        // Restarts the 500 ms window from the failed attempt so the next tap is not ignored.
        long failed = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - failed >= 500);
        click(form, R.id.tv_submit);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextIntent().getAction());
        allowPermissions(form);   // asked again, each upload
        ConsultOnlineChatRoomActivity room = next(ConsultOnlineChatRoomActivity.class);
        HospitalServer.Call submit = server.last("onlineConsultation/submitRecord");
        // The submit carries the order id from the form's intent, which came from the pay call.
        assertTrue(submit.param("orderId").startsWith("PAY"));   // the order the pay call opened
        assertEquals(form.getIntent().getStringExtra("order_id"), submit.param("orderId"));
        assertEquals("D1001 172 高血压,糖尿病 " + EARLIER, submit.param("doctorId") + " " + submit.param("height") + " "
                + submit.param("diseaseHistory") + " " + submit.param("symptomDescription"));
        // The IM account is named "P" + patient id + "_" + record id; for example P + P100001 +
        // _CR1005 gives PP100001_CR1005.
        assertEquals("P" + "P100001" + "_CR1005", server.last("im/imOpenLoginSvc/accountImport").param("userId"));
        assertTrue(form.isFinishing());
        // Each image's access path, with the image base URL stripped, must name a file the server
        // actually received, so both uploads completed.
        assertEquals(2, submit.body.getAsJsonArray("images").size());
        for (int i = 0; i < 2; i++) {
            String photo = submit.body.getAsJsonArray("images").get(i).getAsJsonObject().get("accessPath").getAsString();
            assertNotNull(photo, server.uploaded(photo.substring("http://images.example/".length())));
        }

        // waiting for the doctor; the case card is sent as the first message
        waitFor(() -> screenText(room).contains("待接诊") && screenText(room).contains("张伟"));
        assertTrue(screenText(room).contains("已等待"));
        // The case card shows the submitted description, which the card screen then loads.
        clickView(room.findViewById(R.id.ll_medical_card));
        ConsultOnlineMedicalCardActivity card = next(ConsultOnlineMedicalCardActivity.class);
        waitForText(card, EARLIER);

        // the doctor's first reply starts the consult
        V2TIMManager.deliverForTest("DD1001", V2TIMManager.getMessageManager().createTextMessage("{\"type\":\"TEXT\",\"text\":\"您好，我是陈医生\"}"));
        // The doctor's first reply switches the room from waiting to answering.
        waitForText(room, "您好，我是陈医生");
        assertTrue(screenText(room).contains("接诊中") && screenText(room).contains("距结束"));
        // The input bar appears only once the consult is being answered.
        assertEquals(View.VISIBLE, room.findViewById(R.id.rl_input).getVisibility());
    }

    @Test
    public void consultRecordsEndOneCancelOneAndComment() {
        ConsultOnlineMainActivity consult = openConsult();
        click(consult, R.id.fl_records);
        waitForText(consult, "接诊中");
        // The records request is made for the logged-in patient.
        assertEquals("P100001", server.last("onlineConsultation/getRecord").param("patientId"));
        assertTrue(screenText(consult).contains("杨雪"));

        // The second button of a waiting record cancels it, after a confirm dialog.
        clickView(rowOf(consult, "杨雪").findViewById(R.id.tv_button_2));   // 取消咨询
        click(dialogView(R.id.tv_confirm));
        waitForText(rowOf(consult, "杨雪"), "已取消");
        // Cancelling sends type 1, while ending, below, sends type 0 for the same endpoint.
        assertEquals("CR1004 1", server.last("onlineConsultation/changeStatus").param("recordId") + " "
                + server.last("onlineConsultation/changeStatus").param("type"));

        clickView(rowOf(consult, "陈志明").findViewById(R.id.tv_button_2));   // 结束咨询
        click(dialogView(R.id.tv_confirm));
        waitForText(rowOf(consult, "陈志明"), "已结束");
        assertEquals("CR1002 0", server.last("onlineConsultation/changeStatus").param("recordId") + " "
                + server.last("onlineConsultation/changeStatus").param("type"));

        clickText(rowOf(consult, "陈志明"), "评价");
        ConsultOnlineGiveACommentActivity comment = next(ConsultOnlineGiveACommentActivity.class);
        // Tapping the fourth star gives a score of 4, as the add request shows.
        click(comment, R.id.iv_star_4);
        type(comment, R.id.et_content, "解释很清楚，谢谢陈主任");
        click(comment, R.id.tv_submit);
        // The comment screen closes by itself once the server accepts the comment.
        waitFor(comment::isFinishing);
        assertEquals("评价成功", toast());
        HospitalServer.Call add = server.last("evaluate/add");
        assertEquals("CR1002 D1001 4", add.param("objectId") + " " + add.param("doctorId") + " " + add.param("score"));
        // Back on the list, the commented record now offers to view the comment.
        waitForText(rowOf(consult, "陈志明"), "查看评价");
    }

    @Test
    public void chatWithTheDoctorThenEndAndComment() throws Exception {
        ConsultOnlineChatRoomActivity room = openChat("陈志明");
        waitForText(room, "接诊中");
        // This record is CR1002, so the IM user id ends in _CR1002.
        assertEquals("P" + "P100001" + "_CR1002", server.last("im/imOpenLoginSvc/accountImport").param("userId"));

        type(room, R.id.et_content, "换药后血压 128/80");
        click(room, R.id.tv_send);
        waitForText(room, "换药后血压 128/80");
        // Sending clears the input field.
        assertEquals("", ((EditText) room.findViewById(R.id.et_content)).getText().toString());

        click(room, R.id.iv_photo);
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pickedImage(300));
        waitFor(() -> itemViewTypes(room).contains(8));   // an image of mine
        // The image is sent only after it has been compressed, so the test polls the newest
        // message in the conversation until it is an image.
        waitFor(() -> {   // and sent
            V2TIMMessage sent = newestMessage("DD1001");
            return sent != null && sent.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE;
        });

        // A prescription arrives as a JSON text message and is drawn as a card carrying the
        // diagnosis and the advice.
        V2TIMManager.deliverForTest("DD1001", V2TIMManager.getMessageManager().createTextMessage(
                "{\"type\":\"PRESCRIPTION\",\"prescription\":{\"visitId\":\"CR1002\",\"diagnosis\":\"原发性高血压2级\","
                        + "\"treatOpinion\":\"晨起监测血压\",\"prescDate\":\"2026-12-11\"}}"));
        waitForText(room, "晨起监测血压");
        // The card row is found by its diagnosis, and tapping the card opens the prescription
        // detail, which loads the drugs.
        clickView(rowOf(room, "原发性高血压2级").findViewById(R.id.ll_medical_card));
        ConsultOnlinePrescriptionDetailActivity prescription = next(ConsultOnlinePrescriptionDetailActivity.class);
        waitForText(prescription, "缬沙坦胶囊");

        click(room, R.id.iv_finish);
        click(dialogView(R.id.tv_confirm));
        waitForText(room, "已完成");
        // Ending from the chat room sends the same end type as ending from the record list.
        assertEquals("0", server.last("onlineConsultation/changeStatus").param("type"));
        assertTrue(screenText(room).contains("温馨提示：您已主动结束咨询"));
        // The finished room offers two buttons, and the first one opens the comment screen for
        // this doctor.
        click(room, R.id.tv_two_button_1);   // 评价一下
        ConsultOnlineGiveACommentActivity comment = next(ConsultOnlineGiveACommentActivity.class);
        assertTrue(screenText(comment).contains("陈志明"));
    }

    @Test
    public void prescriptionsFromConsults() {
        ConsultOnlineMainActivity consult = openConsult();
        click(consult, R.id.fl_records);
        clickText(consult, "电子处方");
        waitFor(() -> screenText(consult).contains("功能性消化不良") && screenText(consult).contains("原发性高血压2级"));
        // The prescription list is requested with visit type 2, so only consult prescriptions come
        // back.
        assertEquals("2", server.last("outpat/presc/prescList").param("visitType"));
        assertFalse(screenText(consult).contains("急性支气管炎"));   // an outpatient prescription
        clickText(consult, "功能性消化不良");
        ConsultOnlinePrescriptionDetailActivity detail = next(ConsultOnlinePrescriptionDetailActivity.class);
        waitForText(detail, "多潘立酮片");
        // The detail screen shows the prescribing doctor.
        assertTrue(screenText(detail).contains("黄伟强"));
    }

    @Test
    public void consultFavouritesAndAbout() {
        ConsultOnlineMainActivity consult = openConsult();
        click(consult, R.id.tv_toolbar_right);
        ConsultOnlineMineActivity mine = next(ConsultOnlineMineActivity.class);
        assertTrue(screenText(mine).contains("张伟"));
        click(mine, R.id.fl_collection);
        ConsultOnlineMyCollectionActivity collection = next(ConsultOnlineMyCollectionActivity.class);
        waitForText(collection, "黄伟强");
        // The favourites request asks only for doctors followed through online consults.
        assertEquals("ONLINE", server.last("follow/list").param("source"));
        assertFalse(screenText(collection).contains("谢美华"));   // followed for appointments only

        clickText(collection, "黄伟强");
        ConsultOnlineDoctorIntroductionActivity doctor = next(ConsultOnlineDoctorIntroductionActivity.class);
        // Waits until the follow status has loaded and the dialog is gone, so the tap below
        // toggles from the known followed state.
        waitFor(() -> server.last("follow/status") != null && !doctor.getLoadingDialog().isShowing());
        click(doctor, R.id.iv_collection);
        waitFor(() -> "取消收藏成功".equals(toast()));
        // The favourites screen still underneath refreshes and drops the unfollowed doctor.
        waitFor(() -> !screenText(collection).contains("黄伟强"));

        click(mine, R.id.fl_about_us);
        // `next` asserts that the about screen is the activity just started.
        next(AboutUsActivity.class);
    }

    // ---- rules and branches

    @Test
    public void chatRoomWaitAndAnswerWindowsOf24Hours() {
        // a consult still waiting 24 h after it was made is closed on the device, without sending the case card
        ConsultOnlineChatRoomActivity expired = openChat("杨雪");
        // The expiry is decided on the device from the record's times, and the room shows the
        // cancel notice.
        waitForText(expired, "医生24小时未接诊,已自动取消");
        // The only button offered is to consult again.
        assertEquals("重新咨询", ((TextView) expired.findViewById(R.id.tv_one_button_1)).getText().toString());
        // An expired consult hides the input bar.
        assertEquals(View.GONE, expired.findViewById(R.id.rl_input).getVisibility());
        assertFalse(itemViewTypes(expired).contains(4));   // no case card
        // A still-showing loading dialog would mean the set-up stopped partway through.
        assertFalse(expired.getLoadingDialog().isShowing());   // the screen got through its set-up

        // an answered consult counts down 24 h (+1 s) from the doctor's first reply
        ConsultOnlineChatRoomActivity answered = openChat("陈志明");
        waitForText(answered, "距结束");
        // The fixture's first reply is at 21:30:02 local time yesterday.
        long firstReply = LocalDateTime.of(LocalDate.now().minusDays(1), LocalTime.of(21, 30, 2))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // The remaining time is 24 h minus the time elapsed since the reply, plus 1 s, floored at
        // 0 and turned into seconds. At 12:00:00 today, 14:29:58 has elapsed, leaving 9:30:02 + 1
        // s = 9:30:03, or 34203 s.
        long expected = Math.max(0, 24 * 3600_000L - (System.currentTimeMillis() - firstReply) + 1000) / 1000;
        // Drops the three-character label before the time, then splits hours, minutes and seconds.
        String[] hms = ((TextView) answered.findViewById(R.id.tv_count_down)).getText().toString().substring(3).split(":");
        long shown = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
        // Allows 60 s of drift between when the screen read the clock and when the test does.
        assertTrue(shown + " vs " + expected, Math.abs(shown - expected) <= 60);
    }

    @Test
    public void doctorMessagesOfEachKindAndTheEndRequest() {
        ConsultOnlineChatRoomActivity room = openChat("陈志明");
        waitForText(room, "接诊中");
        // Sent from peer DD1002, not the doctor of this consult.
        V2TIMManager.deliverForTest("DD1002", V2TIMManager.getMessageManager().createTextMessage("别的医生的消息"));
        fromDoctor("好的，继续观察");   // plain text, no JSON
        fromDoctor("{\"type\":\"VOICE\",\"text\":\"x\"}");   // a kind the app doesn't know: shown as it came
        fromDoctor("{\"type\":\"DOCTOR_END\",\"text\":\"REQ-1\"}");
        waitForText(room, "医生申请结束本次问诊，是否同意？");
        assertTrue(screenText(room).contains("好的，继续观察") && screenText(room).contains("{\"type\":\"VOICE\",\"text\":\"x\"}"));
        assertFalse(screenText(room).contains("别的医生的消息"));   // another conversation's message stays out

        // rejecting answers the request (which can't be answered again) and leaves the consult open
        View request = rowOf(room, "医生申请结束本次问诊，是否同意？");
        clickView(request.findViewById(R.id.tv_reject));
        waitForText(room, "您拒绝了结束咨询");
        // Once answered, the request row takes no further taps on agree.
        assertFalse(rowOf(room, "医生申请结束本次问诊，是否同意？").findViewById(R.id.tv_agree).hasOnClickListeners());
        // A rejection sends no status change to the server.
        assertNull(server.last("onlineConsultation/changeStatus"));

        // agreeing to a second request ends the consult on the server
        fromDoctor("{\"type\":\"DOCTOR_END\",\"text\":\"REQ-2\"}");
        // Waits until the last adapter position has view type 13, so the newest request is the
        // final row.
        waitFor(() -> itemViewTypes(room).lastIndexOf(13) == itemViewTypes(room).size() - 1);
        RecyclerView list = room.findViewById(R.id.rlv_content);
        // Taps the last laid-out child, which is the newest request because the tall screen lays
        // out the whole list.
        clickView(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_agree));
        click(dialogView(R.id.tv_confirm));
        waitForText(room, "您同意了结束咨询");
        waitForText(room, "已完成");
        // Agreeing ends this record with type 0, as ending it from the list does.
        assertEquals("CR1002 0", server.last("onlineConsultation/changeStatus").param("recordId") + " "
                + server.last("onlineConsultation/changeStatus").param("type"));
    }

    @Test
    public void searchHistoryKeepsTheTenNewestWithoutRepeats() {
        // Eleven saves go past the cap of ten, so the oldest entry, 词1, is dropped.
        for (int i = 1; i <= 11; i++) {
            SPUtil.saveSearchHistoryForConsultOnline("词" + i);
        }
        // Saving a word already in the list adds no copy and leaves the order unchanged, as the
        // asserts on the first and last entries show.
        SPUtil.saveSearchHistoryForConsultOnline("词5");
        List<String> history = SPUtil.getSearchHistoryForConsultOnline();
        assertEquals(10, history.size());
        assertEquals("词11", history.get(0));
        assertEquals("词2", history.get(9));
        // Only an explicit move reorders the list: 词5 goes first and the rest keep their order.
        SPUtil.moveSearchHistoryToFirstForConsultOnline("词5");
        assertEquals(Arrays.asList("词5", "词11", "词10"), SPUtil.getSearchHistoryForConsultOnline().subList(0, 3));
    }

    // ---- helpers

    /** The in-app consult area (the other API setting): logged in, home service 在线问诊. */
    private ConsultOnlineMainActivity openConsult() {
        // A static setting; the @After method restores it.
        ApiUtils.urlType = Api.UrlType.ONLINE;
        openHomeService(startAppLoggedIn());
        return next(ConsultOnlineMainActivity.class);
    }

    /** Taps the home service 在线问诊 on the home tab. */
    private static void openHomeService(MainActivity main) {
        click(main, R.id.fl_home);
        // The home tab fills in its services asynchronously, so the test waits for an exact match
        // of the label.
        waitFor(() -> findText(main.getWindow().getDecorView(), "在线问诊", true) != null);
        clickText(main, "在线问诊");
    }

    /** Opens the chat room of the record with this doctor from the record list. */
    private ConsultOnlineChatRoomActivity openChat(String doctorName) {
        ConsultOnlineMainActivity consult = openConsult();
        click(consult, R.id.fl_records);
        // The record list loads asynchronously after the records tab is tapped.
        waitFor(() -> screenText(consult).contains(doctorName));
        // Taps the whole row, through its nearest clickable ancestor.
        clickView(rowOf(consult, doctorName));
        return next(ConsultOnlineChatRoomActivity.class);
    }

    private static void pressSearch(Activity search, String text) {
        EditText et = search.findViewById(R.id.et_search);
        et.setText(text);
        // Fires the keyboard's search action, as pressing search on the keyboard would, instead of
        // tapping a button.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Lets the posted work on the main looper run before returning.
        idle();
    }

    /** Starts a fresh copy of an activity as the app would (its own launch intent, no extras). */
    private static <T extends Activity> T launch(Class<T> type, Activity from) {
        // An intent with no extras, so the screen starts from its stored state only.
        from.startActivity(new Intent(from, type));
        return next(type);
    }

    /** The list row (a RecyclerView's child) that shows this text. */
    private static View rowOf(Activity activity, String text) {
        // A partial match, so a row is found even when the text is part of a longer label.
        View view = findText(activity.getWindow().getDecorView(), text, false);
        // Climbs until the parent is the RecyclerView; a view found outside any list climbs to the
        // top and ends as null.
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        assertNotNull("no row with " + text + " in " + screenText(activity), view);
        return view;
    }

    /** Waits until the screen (or view) shows this text; on time-out tells what it shows. */
    private static void waitForText(Object screen, String text) {
        // `waitFor` signals a time-out with an AssertionError, which is rethrown with the text
        // actually shown.
        try {
            waitFor(() -> shown(screen).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + shown(screen));
        }
    }

    private static String shown(Object screen) {
        // Accepts either an activity, read through its whole window, or a single view subtree.
        return screen instanceof Activity ? screenText((Activity) screen) : screenText((View) screen);
    }

    /** Taps the shown text as a user would: the nearest view from it up that takes clicks. */
    private static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    private static void clickText(View root, String text) {
        // An exact match, so a label is not confused with longer text that contains it.
        View view = findText(root, text, true);
        assertNotNull("no text " + text + " in " + screenText(root), view);
        clickView(view);
    }

    private static void clickView(View view) {
        // The root view's parent is not a View, so the climb stops at null and the assert fails if
        // nothing up the chain takes clicks.
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertNotNull(view);
        click(view);
    }

    private static View findText(View view, String text, boolean exact) {
        // Hidden views and their subtrees are skipped, so text on covered or gone views never
        // matches.
        if (!view.isShown()) {
            return null;
        }
        String shown = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (shown != null && (exact ? shown.equals(text) : shown.contains(text))) {
            return view;
        }
        // Depth-first in child order, returning the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void fromDoctor(String text) {
        // Always delivers from DD1001, the doctor of the record this test opened.
        V2TIMManager.deliverForTest("DD1001", V2TIMManager.getMessageManager().createTextMessage(text));
        idle();
    }

    private static List<Integer> itemViewTypes(ConsultOnlineChatRoomActivity room) {
        RecyclerView list = room.findViewById(R.id.rlv_content);
        List<Integer> types = new ArrayList<>();
        // Reads types from the adapter, so items not laid out are counted too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.add(list.getAdapter().getItemViewType(i));
        }
        return types;
    }

    /** The newest message of the conversation with the peer, as the IM stand-in keeps it. */
    private static V2TIMMessage newestMessage(String peer) {
        // A one-element array lets the anonymous callback store its result.
        V2TIMMessage[] newest = new V2TIMMessage[1];
        // Asks for one message, the newest.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(peer, 1, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                // An empty history leaves the result null.
                newest[0] = messages.isEmpty() ? null : messages.get(0);
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        // Lets a posted callback run before the result is read; an error also leaves null.
        idle();
        return newest[0];
    }

    /** What the image picker hands back: one photo of side x side random pixels per side (from side 200 on over 100 KB, which the app compresses on its own thread). */
    private static Intent pickedImage(int... sides) throws Exception {
        ArrayList<MediaBean> picked = new ArrayList<>();
        for (int side : sides) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + side + ".png");
            // Seeding Random with the side makes each image the same on every run. OR with
            // 0xff000000 makes every pixel opaque, and random pixels keep PNG from shrinking the
            // file.
            int[] pixels = new java.util.Random(side).ints(side * side).map(pixel -> pixel | 0xff000000).toArray();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Checks the 100 KB threshold stated for side 200 and up against the files actually
            // written.
            assertEquals(side >= 200, file.length() > 100_000);
            MediaBean media = new MediaBean();
            media.setPath(file.getPath());
            picked.add(media);
        }
        // The picker's reply carries the photos under the extra key "result".
        return new Intent().putParcelableArrayListExtra("result", picked);
    }
}
