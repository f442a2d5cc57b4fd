/*
 * Walks the copy-of-medical-records (病历复印) flow against the fake server in the non-ZhuJiang build.
 * A record list leads to a notice, then to a step-two screen whose two tabs, self and another
 * person, each hold a pager of four form pages. Setup switches ApiUtils.urlType to ONLINE, writes
 * a small JPEG that MediaStoreStandIn offers to the photo picker, and resets the static
 * copy-content choices; teardown restores urlType. The tests check the copyRecordOrder parameters,
 * that uploaded bytes equal the photo, payment and the application history, and also form
 * validation and a failed upload.
 */
package com.britelin.zhujiang.jobs;

import com.britelin.zhujiang.MediaStoreStandIn;

import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.CopyContent;
import com.britelin.zhujiang.mvp.function.media.image_selector.view.MediaSelectorActivity;
import com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records.CopyOfMedicalRecordsActivity;
import com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records.CopyOfMedicalRecordsDetailActivity;
import com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records.CopyOfMedicalRecordsPaySuccessActivity;
import com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records.CopyOfMedicalRecordsRecordActivity;
import com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records.CopyOfMedicalRecordsStepOneActivity;
import com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records.CopyOfMedicalRecordsStepTwoActivity;
import com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records.CopyOfMedicalRecordsStepTwoFragment;
import com.britelin.zhujiang.mvp.ui.activity.hospitalization.HospitalizationDetailActivity;
import com.britelin.zhujiang.mvp.ui.activity.hospitalization.HospitalizationRecordActivity;
import com.britelin.zhujiang.mvp.ui.activity.outpatient_record.OutpatientRecordActivity;
import com.britelin.zhujiang.mvp.ui.activity.outpatient_record.OutpatientRecordDetailActivity;
import com.britelin.zhujiang.network.Api;
import com.britelin.zhujiang.network.ApiUtils;
import com.britelin.zhujiang.server.HospitalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Apply for a copy of medical records (病历复印), for oneself and for another person. The app offers the
 * application in its non-ZhuJiang build (ApiUtils.urlType): the ZhuJiang build hides the 申请病历复印 button.
 */
public class CopyOfRecordsTest extends RecordsJobBase {

    private String urlType;
    private File photo;

    @Before
    public void otherHospitalsBuildAndAPhotoInTheGallery() throws Exception {
        urlType = ApiUtils.urlType;
        ApiUtils.urlType = Api.UrlType.ONLINE;
        // A 64×40 image with a filled rectangle is enough to be a real JPEG file for the picker
        // and for the upload.
        BufferedImage image = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(8, 8, 30, 20);
        photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "id_card.jpg");
        // Creates the directory in case it does not exist yet, so ImageIO can write the file.
        photo.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", photo);
        MediaStoreStandIn.install();
        MediaStoreStandIn.add(photo, "image/jpeg", System.currentTimeMillis());
        // a fresh start of the app: its copy-content choices are static
        for (CopyContent content : CopyOfMedicalRecordsStepTwoFragment.COPY_CONTENT_LIST) {
            content.setSelect(false);
        }
    }

    @After
    public void zhuJiangBuild() {
        ApiUtils.urlType = urlType;
    }

    /** The application form page (上传证件, 复印用途, 领取方式, 确认信息) of the tab's flow. */
    private static View page(CopyOfMedicalRecordsStepTwoActivity stepTwo, int tab, int page) {
        // The step-two screen's fragment at index tab is that tab's flow.
        Fragment flow = stepTwo.getSupportFragmentManager().getFragments().get(tab);
        List<Fragment> pages = new ArrayList<>(stepTwo.getChildChildFragmentList().get(tab));
        // Checks that the page fragment is attached to its flow's child manager, so the returned
        // view belongs to a live page.
        assertTrue(flow.getChildFragmentManager().getFragments().contains(pages.get(page)));
        return pages.get(page).getView();
    }

    /** Taps a photo box, and picks the gallery's photo in the picker (MediaSelectorActivity, reading MediaStore). */
    private void pickPhoto(CopyOfMedicalRecordsStepTwoActivity stepTwo, View form, int box) {
        click(form.findViewById(box));
        MediaSelectorActivity picker = next(MediaSelectorActivity.class);
        RecyclerView grid = picker.findViewById(R.id.rlv_content);
        allowPermissions(picker);
        waitFor(() -> grid.getChildCount() > 0);
        click(grid.getChildAt(0));
        // Waiting for the 选择(1/1) counter confirms the pick was registered before 发送 is tapped.
        waitForText(picker, "选择(1/1)");
        click(picker, R.id.tv_send);
        // Hands the picker's result to the step-two screen, which fills the tapped box.
        returnResult(stepTwo, picker);
    }

    /** Waits until the tab's flow shows step n (0 上传证件, 1 复印用途, 2 配送方式, 3 确认信息). */
    private static void waitForStep(CopyOfMedicalRecordsStepTwoActivity stepTwo, int tab, int n) {
        // Each tab's flow has its own ViewPager of steps inside its fragment view.
        ViewPager steps = stepTwo.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.view_pager);
        waitFor(() -> steps.getCurrentItem() == n);
    }

    private static void type(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    @Test
    public void applyForACopyOfOnesOwnOutpatientRecordPayAndTrackIt() throws Exception {
        openHomeService("病历复印");
        CopyOfMedicalRecordsActivity copies = next(CopyOfMedicalRecordsActivity.class);
        click(copies, R.id.fl_copy_of_medical_records_menzhen);
        OutpatientRecordActivity visits = next(OutpatientRecordActivity.class);
        waitForText(visits, "原发性高血压2级");
        tap(visits, "原发性高血压2级");
        OutpatientRecordDetailActivity visit = next(OutpatientRecordDetailActivity.class);
        tap(visit, "申请病历复印");
        CopyOfMedicalRecordsStepOneActivity notice = next(CopyOfMedicalRecordsStepOneActivity.class);
        click(notice, R.id.tv_apply_now);
        CopyOfMedicalRecordsStepTwoActivity stepTwo = next(CopyOfMedicalRecordsStepTwoActivity.class);

        View ids = page(stepTwo, 0, 0);
        // Going on with no photos is refused, starting with the portrait side of the ID card.
        click(ids.findViewById(R.id.tv_next_step));
        assertEquals("请上传身份证人像照片", toast());
        pickPhoto(stepTwo, ids, R.id.iv_patient_id_card_front);
        pickPhoto(stepTwo, ids, R.id.iv_patient_id_card_back);
        pickPhoto(stepTwo, ids, R.id.iv_patient_id_card_with_person);
        type(ids, R.id.et_name, "张伟");
        type(ids, R.id.et_card_no, "440105198506150037");
        type(ids, R.id.et_phone, "13800138000");
        type(ids, R.id.et_hospitalization_no, "V202612050001");
        click(ids.findViewById(R.id.tv_next_step));
        waitForStep(stepTwo, 0, 1);

        View usage = page(stepTwo, 0, 1);
        click(usage.findViewById(R.id.rl_copy_usage));
        // Accepting the purpose dialog as it opens picks its first choice, which is sent as 医保报销.
        tapInDialog("确定");
        click(usage.findViewById(R.id.iv_reduce));   // no fewer than 1 copy
        // The count cannot go below 1, so after reduce and then add it is 2, sent as copiesNumber
        // "2".
        click(usage.findViewById(R.id.iv_add));
        tap(usage, "主诉");
        // The chosen sections are sent as their 1-based positions, comma-joined: 主诉 is 1 and 诊断结果
        // is 4, giving "1,4".
        tap(usage, "诊断结果");
        click(usage.findViewById(R.id.tv_next_step));
        waitForStep(stepTwo, 0, 2);

        View delivery = page(stepTwo, 0, 2);
        waitForText(stepTwo, "门诊楼1楼病案复印窗口");
        click(delivery.findViewById(R.id.tv_next_step));
        // Going on from delivery uploads the photos, which needs storage permission, and then
        // submits the order before step 3 shows.
        allowPermissions(stepTwo);
        waitForStep(stepTwo, 0, 3);

        HospitalServer.Call apply = server.last("copyRecord/copyRecordOrder");
        assertEquals("ZJ10000001", apply.param("cardNo"));
        assertEquals("医保报销", apply.param("purpose"));
        assertEquals("2", apply.param("copiesNumber"));
        assertEquals("1,4", apply.param("copyModule"));
        // obtainType "1" is collection at the hospital window shown on the delivery page; posting
        // is "2".
        assertEquals("1", apply.param("obtainType"));
        assertEquals("1", apply.param("type"));
        String url = apply.body.getAsJsonObject("idCardImageHUrl").get("accessPath").getAsString();
        // Each upload's URL starts with the image host and the user id plus idCard-, and the bytes
        // stored there are the photo file's own bytes.
        assertTrue(url, url.startsWith("http://images.example/U1001-idCard-"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.uploaded(url.substring("http://images.example/".length())));

        View confirm = page(stepTwo, 0, 3);
        waitForText(stepTwo, "¥20.00");
        tap(confirm, "支付宝");
        // The Alipay test hook makes the payment succeed, so the pay-success screen opens.
        PayTask.setPaidForTest(true);
        click(confirm.findViewById(R.id.tv_confirm));
        CopyOfMedicalRecordsPaySuccessActivity paid = next(CopyOfMedicalRecordsPaySuccessActivity.class);
        assertEquals("COPY_RECORD", server.last("payment/pay").param("objectType"));
        click(paid, R.id.tv_view_detail);
        CopyOfMedicalRecordsDetailActivity detail = next(CopyOfMedicalRecordsDetailActivity.class);
        waitForText(detail, "原发性高血压2级", "医保报销");

        // The record history is opened from the first copies screen, which stays under the flow's
        // screens.
        click(copies, R.id.iv_copy_of_medical_records_record);
        CopyOfMedicalRecordsRecordActivity history = next(CopyOfMedicalRecordsRecordActivity.class);
        waitForText(history, "原发性高血压2级", "急性化脓性阑尾炎（术后）");
        tap(history, "急性化脓性阑尾炎（术后）");   // copy module "0": all sections, by name; posted for ¥15
        waitForText(next(CopyOfMedicalRecordsDetailActivity.class), "主诉, 现病史, 既往史, 诊断结果, 治疗意见, 检验报告, 检查报告, 出院报告", "快递费用 | ¥15.0");
    }

    @Test
    public void applyForAnotherPersonsInpatientRecordWithTheAgentsPapers() throws Exception {
        openHomeService("病历复印");
        CopyOfMedicalRecordsActivity copies = next(CopyOfMedicalRecordsActivity.class);
        // Switching to 张小雨's card makes the order carry cardNo ZJ10000003.
        switchCard(copies, "张小雨");
        click(copies, R.id.fl_copy_of_medical_records_zhuyuan);
        HospitalizationRecordActivity stays = next(HospitalizationRecordActivity.class);
        waitForText(stays, "社区获得性肺炎");
        tap(stays, "社区获得性肺炎");
        HospitalizationDetailActivity stay = next(HospitalizationDetailActivity.class);
        waitForText(stay, "¥2000.00");
        tap(stay, "出院小结");
        // Discharge summaries are refused for a stay that has not ended.
        assertEquals("您还未出院", toast());
        tap(stay, "病历复印");
        click(next(CopyOfMedicalRecordsStepOneActivity.class), R.id.tv_apply_now);
        CopyOfMedicalRecordsStepTwoActivity stepTwo = next(CopyOfMedicalRecordsStepTwoActivity.class);
        // The 他人办理 tab is tab 1 of the step-two screen; its ID page also asks for the agent's
        // papers.
        tap(stepTwo, "他人办理");

        View ids = page(stepTwo, 1, 0);
        for (int box : new int[]{R.id.iv_patient_id_card_front, R.id.iv_patient_id_card_back, R.id.iv_patient_id_card_with_person,
                R.id.iv_agent_id_card_front, R.id.iv_agent_id_card_back, R.id.iv_agent_id_card_with_person}) {
            pickPhoto(stepTwo, ids, box);
        }
        click(ids.findViewById(R.id.tv_next_step));
        // Six ID photos are not enough here; the agent's authorisation letter is also required.
        assertEquals("请上传委托代理证书", toast());
        pickPhoto(stepTwo, ids, R.id.iv_agent_license);
        type(ids, R.id.et_name, "张小雨");
        type(ids, R.id.et_card_no, "440105201809200040");
        type(ids, R.id.et_phone, "13800138000");
        type(ids, R.id.et_hospitalization_no, "ZY2026120800021");
        click(ids.findViewById(R.id.tv_next_step));
        waitForStep(stepTwo, 1, 1);

        View usage = page(stepTwo, 1, 1);
        click(usage.findViewById(R.id.rl_copy_usage));
        tapInDialog("确定");
        // 全部 is sent as copyModule "0".
        tap(usage, "全部");
        click(usage.findViewById(R.id.tv_next_step));
        waitForStep(stepTwo, 1, 2);
        View delivery = page(stepTwo, 1, 2);
        click(delivery.findViewById(R.id.iv_select_1));   // by post, to the default address shown
        waitFor(() -> screenText(delivery).contains("工业大道中253号"));
        click(delivery.findViewById(R.id.tv_next_step));
        allowPermissions(stepTwo);
        waitForStep(stepTwo, 1, 3);

        HospitalServer.Call apply = server.last("copyRecord/copyRecordOrder");
        assertEquals("ZJ10000003", apply.param("cardNo"));
        assertEquals("2", apply.param("type"));
        assertEquals("社区获得性肺炎", apply.param("diagnosis"));
        // type "2" marks an application by another person.
        assertEquals("0", apply.param("copyModule"));
        assertEquals("2", apply.param("obtainType"));
        assertEquals("张伟", apply.param("expressName"));
        assertEquals("13800138000", apply.param("expressPhone"));
        assertEquals("工业大道中253号", apply.param("expressAddress"));
        String letter = apply.body.getAsJsonObject("authorizationLetterImageUrl").get("accessPath").getAsString();
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.uploaded(letter.substring("http://images.example/".length())));
        // Seven uploads reached the image host's root path, one for each photo box filled.
        assertEquals(7, server.calls().stream().filter(call -> call.path.equals("/")).count());
        // The total includes postage for delivery by post.
        waitForText(stepTwo, "¥25.00");
        String confirm = screenText(page(stepTwo, 1, 3));
        assertTrue(confirm, confirm.contains("张伟") && confirm.contains("13800138000") && confirm.contains("工业大道中253号"));
    }

    @Test
    public void theFormRefusesAWrongIdNumberOrPhoneAndAFailedUploadSubmitsNothing() {
        openHomeService("病历复印");
        CopyOfMedicalRecordsActivity copies = next(CopyOfMedicalRecordsActivity.class);
        click(copies, R.id.fl_copy_of_medical_records_menzhen);
        OutpatientRecordActivity visits = next(OutpatientRecordActivity.class);
        waitForText(visits, "急性支气管炎");
        tap(visits, "急性支气管炎");
        tap(next(OutpatientRecordDetailActivity.class), "申请病历复印");
        click(next(CopyOfMedicalRecordsStepOneActivity.class), R.id.tv_apply_now);
        CopyOfMedicalRecordsStepTwoActivity stepTwo = next(CopyOfMedicalRecordsStepTwoActivity.class);

        View ids = page(stepTwo, 0, 0);
        pickPhoto(stepTwo, ids, R.id.iv_patient_id_card_front);
        pickPhoto(stepTwo, ids, R.id.iv_patient_id_card_back);
        pickPhoto(stepTwo, ids, R.id.iv_patient_id_card_with_person);
        type(ids, R.id.et_name, "张伟");
        // A wrong check digit in the ID number is refused with a toast, and the flow stays on step
        // 0.
        type(ids, R.id.et_card_no, "440105198506150038");
        type(ids, R.id.et_phone, "13800138000");
        type(ids, R.id.et_hospitalization_no, "V202612110003");
        click(ids.findViewById(R.id.tv_next_step));
        assertEquals("请输入正确的证件号码", toast());
        type(ids, R.id.et_card_no, "440105198506150037");
        // A ten-digit phone number is refused in the same way.
        type(ids, R.id.et_phone, "1380013800");
        click(ids.findViewById(R.id.tv_next_step));
        assertEquals("请输入正确的手机号码", toast());
        type(ids, R.id.et_phone, "13800138000");
        click(ids.findViewById(R.id.tv_next_step));
        waitForStep(stepTwo, 0, 1);

        View usage = page(stepTwo, 0, 1);
        click(usage.findViewById(R.id.rl_copy_usage));
        tapInDialog("确定");
        tap(usage, "主诉");
        click(usage.findViewById(R.id.tv_next_step));
        waitForStep(stepTwo, 0, 2);
        // Deleting the photo makes its upload fail when the order is submitted.
        assertTrue(photo.delete());
        click(page(stepTwo, 0, 2).findViewById(R.id.tv_next_step));
        allowPermissions(stepTwo);
        waitFor(() -> String.valueOf(toast()).startsWith("图片上传失败"));
        // After the failed upload the flow stays on the delivery page, step 2.
        assertEquals(2, ((ViewPager) stepTwo.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.view_pager)).getCurrentItem());
        // No order is sent when an upload fails.
        assertEquals(null, server.last("copyRecord/copyRecordOrder"));
    }
}
