/*
 * Walks the record screens reached from the home page, namely exam and lab reports, outpatient
 * visits, the queue and hospital stays, against the in-process server's data. Each test opens a
 * screen, waits for texts with waitForText and then checks the last recorded request to confirm
 * which card, patient or date range was asked for. After switchCard, each list must show the
 * second card's data and drop the first card's. Date parameters are compared with DateUtil at test
 * time, so they follow the current day.
 */
package com.britelin.zhujiang.jobs;

import android.support.v4.view.ViewPager;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.ui.activity.MainActivity;
import com.britelin.zhujiang.mvp.ui.activity.hospitalization.HospitalizationDetailActivity;
import com.britelin.zhujiang.mvp.ui.activity.hospitalization.HospitalizationListActivity;
import com.britelin.zhujiang.mvp.ui.activity.hospitalization.HospitalizationRecordActivity;
import com.britelin.zhujiang.mvp.ui.activity.hospitalization.LeaveHospitalSummaryActivity;
import com.britelin.zhujiang.mvp.ui.activity.hospitalization.LeaveHospitalWithMedicineActivity;
import com.britelin.zhujiang.network.Api;
import com.britelin.zhujiang.network.ApiUtils;
import com.britelin.zhujiang.mvp.ui.activity.inspect.InspectCheckActivity;
import com.britelin.zhujiang.mvp.ui.activity.inspect.InspectCheckCheckDetailActivity;
import com.britelin.zhujiang.mvp.ui.activity.inspect.InspectCheckInspectDetailActivity;
import com.britelin.zhujiang.mvp.ui.activity.outpatient_record.OutpatientRecordActivity;
import com.britelin.zhujiang.mvp.ui.activity.outpatient_record.OutpatientRecordDetailActivity;
import com.britelin.zhujiang.mvp.ui.activity.queue.QueueActivity;
import com.britelin.zhujiang.mvp.ui.activity.queue.QueueDetailActivity;
import com.britelin.zhujiang.server.HospitalServer;
import com.britelin.zhujiang.utils.time.DateUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Exam reports and lab results, outpatient visits, hospital stays, the queue. */
public class RecordsTest extends RecordsJobBase {

    @Test
    public void examReportsAndLabResultsByDateAndCard() {
        openHomeService("检查检验");
        InspectCheckActivity reports = next(InspectCheckActivity.class);
        waitForText(reports, "胸部CT平扫", "心脏彩色多普勒超声");
        // The lumbar MRI lies outside the default three-month range and appears only after
        // widening to one year.
        assertFalse(screenText(reports).contains("腰椎MRI平扫"));
        HospitalServer.Call call = server.last("report/getInspectReport");
        assertEquals("ZJ10000001", call.param("CardNo"));
        // BeginDate is three months back from today, in DateUtil's own format.
        assertEquals(DateUtil.getCurrentDate_BeforeThreeMonths(null), call.param("BeginDate"));

        tap(reports, "三个月内");
        // Tapping the range label opens a dialog, and tapInDialog picks its entry from the newest
        // dialog.
        tapInDialog("一年内");
        waitForText(reports, "腰椎MRI平扫");
        assertEquals(DateUtil.getCurrentDate_BeforeOneYear(null), server.last("report/getInspectReport").param("BeginDate"));

        tap(reports, "胸部CT平扫");
        InspectCheckCheckDetailActivity exam = next(InspectCheckCheckDetailActivity.class);
        waitForText(exam, "右肺下叶少许炎症，建议治疗后复查。", "张伟", "吴国栋", "钱立新");

        // The lab tab switches the pager on the same screen, so the report list reloads without a
        // new activity.
        tap(reports, "检验");
        waitForText(reports, "血常规", "血脂四项");
        tap(reports, "血常规");
        InspectCheckInspectDetailActivity lab = next(InspectCheckInspectDetailActivity.class);
        waitForText(lab, "白细胞计数", "10.8↑", "3.5-9.5", "血红蛋白", "146");
        assertEquals("JY2026121100042", server.last("report/getReportDetail").param("ReportId"));

        switchCard(reports, "张小雨");
        waitForText(reports, "胸部正侧位片", "C反应蛋白");
        // The first card's blood count is gone, so the list was replaced rather than added to.
        assertFalse(screenText(reports).contains("血常规"));
        assertEquals("ZJ10000003", server.last("report/getReportList").param("CardNo"));
    }

    @Test
    public void outpatientVisitsAndAVisitsDetailWithItsReports() {
        openHomeService("门诊记录");
        OutpatientRecordActivity visits = next(OutpatientRecordActivity.class);
        waitForText(visits, "原发性高血压2级", "慢性非萎缩性胃炎", "急性支气管炎", "腰肌劳损", "呼吸与危重症医学科\u3000吴国栋");
        HospitalServer.Call call = server.last("outpat/presc/visitRecord");
        assertEquals("P100001", call.param("patientId"));
        assertEquals(DateUtil.getCurrentDate_BeforeThreeMonths(null), call.param("date"));

        tap(visits, "急性支气管炎");
        OutpatientRecordDetailActivity visit = next(OutpatientRecordDetailActivity.class);
        waitForText(visit, "咳嗽咳痰5天", "5天前受凉后出现咳嗽", "多饮水，注意休息，胸部CT结果回报后复诊。", "就诊医生：吴国栋", "年龄：41");

        tap(visit, "检验报告");
        InspectCheckActivity labs = next(InspectCheckActivity.class);
        // The lab entry opens the reports screen on page 1, and the selection is waited for
        // because it may be applied after creation.
        waitFor(() -> ((ViewPager) labs.findViewById(R.id.view_pager)).getCurrentItem() == 1);
        waitForText(labs, "血常规", "血脂四项");
        // The list request for lab reports carries type "1".
        assertEquals("1", server.last("report/getReportList").param("type"));
        // The visit detail still accepts taps beneath the open reports screen; the exam entry
        // opens on page 0.
        tap(visit, "检查报告");
        InspectCheckActivity exams = next(InspectCheckActivity.class);
        waitForText(exams, "胸部CT平扫");
        assertEquals(0, ((ViewPager) exams.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void theQueueAndAQueueEntrysDetail() {
        openHomeService("排队叫号");
        QueueActivity queue = next(QueueActivity.class);
        waitForText(queue, "心血管内科", "挂号", "等待人数\u20003", "放射科", "检查", "待签到", "检验科", "检验", "未开始");
        assertEquals("ZJ10000001", server.last("queue/getQueueList").param("cardNo"));

        tap(queue, "心血管内科");
        QueueDetailActivity entry = next(QueueDetailActivity.class);
        waitForText(entry, "张伟", "陈志明", "心血管内科候诊", "等待人数：3", "排队地点：门诊楼3楼A区2诊室");

        switchCard(queue, "张小雨");
        waitForText(queue, "儿科", "待签到");
        assertFalse(screenText(queue).contains("心血管内科"));
        assertEquals("ZJ10000003", server.last("queue/getQueueList").param("cardNo"));
    }

    @Test
    public void aHospitalStayItsDailyCostsAndTheStaysHistory() {
        MainActivity main = openHomeService("住院记录");
        HospitalizationDetailActivity stay = next(HospitalizationDetailActivity.class);
        // The default card's patient is not in hospital, so only the toast appears and switching
        // card is needed to see a stay.
        waitFor(() -> "当前未住院".equals(toast()));
        switchCard(stay, "张小雨");
        waitForText(stay, "就诊人：张小雨", "性别：女", "儿科", "5天", "¥2000.00", "¥1562.40");
        assertEquals("ZJ10000003", server.last("inpatient/getInptList").param("CardNo"));

        tap(stay, "住院清单");
        HospitalizationListActivity costs = next(HospitalizationListActivity.class);
        waitForText(costs, "住院日清单", "小儿肺炎支原体抗体测定", "床位费", "¥108.00");
        HospitalServer.Call call = server.last("inpatient/getInptPaymentItem");
        assertEquals("ZY2026120800021", call.param("InpatientNo"));
        // The daily cost list asks for today's date.
        assertEquals(DateUtil.getCurrentDate(null), call.param("BeginDate"));

        click(main, R.id.fl_healthy_records);
        // The stay history is opened from the health-records tab, not from the home services.
        click(main, R.id.fl_hospitalization_records);
        HospitalizationRecordActivity history = next(HospitalizationRecordActivity.class);
        waitForText(history, "急性阑尾炎", "普通外科  郑永康", "已出院");
        switchCard(history, "张小雨");
        waitForText(history, "社区获得性肺炎", "住院中");
        // After the switch, the first card's past stay must be gone from the history.
        assertFalse(screenText(history).contains("急性阑尾炎"));
    }

    /** The discharge papers are offered in the non-ZhuJiang build (ApiUtils.urlType); that build hides them. */
    @Test
    public void aPastStaysDischargeSummaryAndDischargeMedicine() {
        String urlType = ApiUtils.urlType;
        // urlType is a static field that persists between tests, so it is saved here and restored
        // in finally even when an assertion fails.
        ApiUtils.urlType = Api.UrlType.ONLINE;
        try {
            MainActivity main = startAppLoggedIn();
            click(main, R.id.fl_healthy_records);
            click(main, R.id.fl_hospitalization_records);
            HospitalizationRecordActivity history = next(HospitalizationRecordActivity.class);
            waitForText(history, "急性阑尾炎");
            tap(history, "急性阑尾炎");
            HospitalizationDetailActivity stay = next(HospitalizationDetailActivity.class);
            waitForText(stay, "普通外科", "¥10000.00", "¥9864.30");

            tap(stay, "出院小结");
            LeaveHospitalSummaryActivity summary = next(LeaveHospitalSummaryActivity.class);
            waitForText(summary, "急性化脓性阑尾炎（术后）", "治愈", "术后切口愈合良好");
            assertEquals("ZY2026110200015", server.last("inpatient/getDischargeSummary").param("InpatientNo"));
            // The tap goes to the stay detail beneath the summary screen, which stays open.
            tap(stay, "出院带药");
            LeaveHospitalWithMedicineActivity medicine = next(LeaveHospitalWithMedicineActivity.class);
            waitForText(medicine, "头孢克肟分散片", "复方氨基酸胶囊");
        } finally {
            ApiUtils.urlType = urlType;
        }
    }
}
