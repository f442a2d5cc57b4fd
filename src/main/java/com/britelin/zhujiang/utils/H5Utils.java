/*
 * Opens fixed informational web pages in H5Activity. Each method builds a fresh H5Bean with a
 * constant title, the URL type and a constant page address, turns off title following, and
 * launches the bean with the given Context. No state is shared between calls, so the methods can
 * be called in any order.
 */
package com.britelin.zhujiang.utils;

import android.content.Context;

import com.britelin.zhujiang.mvp.bean.H5Bean;
import com.britelin.zhujiang.mvp.ui.activity.h5.H5Activity;

public class H5Utils {

    /**
     * Every method below repeats these four settings; only the custom title and the address
     * differ. Type URL and the disabled title-follow flag stay the same throughout.
     */
    public static void toAppointmentGuide(Context context) {
        H5Bean h5Bean = new H5Bean();
        h5Bean.setCustomTitle("挂号指引");
        h5Bean.setType(H5Bean.Type.URL);
        // Most addresses here share one host and end with the same query parameter.
        h5Bean.setUrl("http://patient.clinic-portal.example/registration_guide?ishead=1");
        h5Bean.setTitleFollowWebPage(false);

        H5Activity.launch(context, h5Bean);

    }

    public static void toTheTrafficOfComingToHospitalH5Page(Context context) {
        H5Bean h5Bean = new H5Bean();
        h5Bean.setCustomTitle("来院交通");
        h5Bean.setType(H5Bean.Type.URL);
        h5Bean.setUrl("http://patient.clinic-portal.example/traffic?ishead=1");
        h5Bean.setTitleFollowWebPage(false);

        H5Activity.launch(context, h5Bean);
    }

    public static void toTreatmentProcessH5Page(Context context) {
        H5Bean h5Bean = new H5Bean();
        h5Bean.setCustomTitle("就诊流程");
        h5Bean.setType(H5Bean.Type.URL);
        h5Bean.setUrl("http://patient.clinic-portal.example/process?ishead=1");
        h5Bean.setTitleFollowWebPage(false);

        H5Activity.launch(context, h5Bean);
    }


    /**
     * Unlike most pages here, this address is on a second host and has no trailing query
     * parameter.
     */
    public static void toInsurePolicyH5Page(Context context) {
        H5Bean h5Bean = new H5Bean();
        h5Bean.setCustomTitle("医保政策");
        h5Bean.setType(H5Bean.Type.URL);
        h5Bean.setUrl("http://www.hospital-site.example/Mobile/yibao/index.aspx");
        h5Bean.setTitleFollowWebPage(false);

        H5Activity.launch(context, h5Bean);

    }

    public static void toHospitalizationAdviceH5Page(Context context) {
        H5Bean h5Bean = new H5Bean();
        h5Bean.setCustomTitle("住院须知");
        h5Bean.setType(H5Bean.Type.URL);
        h5Bean.setUrl("http://patient.clinic-portal.example/admission_guide?ishead=1");
        h5Bean.setTitleFollowWebPage(false);

        H5Activity.launch(context, h5Bean);
    }

    /**
     * The privacy policy and user agreement pages open exactly like the informational ones, with
     * the same flags.
     */
    public static void toPrivacyPolicyH5Page(Context context) {
        H5Bean h5Bean = new H5Bean();
        h5Bean.setCustomTitle("隐私政策");
        h5Bean.setType(H5Bean.Type.URL);
        h5Bean.setUrl("http://patient.clinic-portal.example/privacy_policy?ishead=1");
        h5Bean.setTitleFollowWebPage(false);

        H5Activity.launch(context, h5Bean);
    }

    public static void toUserAgreementH5Page(Context context) {
        H5Bean h5Bean = new H5Bean();
        h5Bean.setCustomTitle("用户协议");
        h5Bean.setType(H5Bean.Type.URL);
        h5Bean.setUrl("http://patient.clinic-portal.example/user_agreement?ishead=1");
        h5Bean.setTitleFollowWebPage(false);

        H5Activity.launch(context, h5Bean);
    }

    /**
     * Also on the second host; this address picks its page with an id query value instead of the
     * shared trailing parameter.
     */
    public static void toMedicalGuideH5Page(Context context) {
        H5Bean h5Bean = new H5Bean();
        h5Bean.setCustomTitle("示例医疗中心");
        h5Bean.setType(H5Bean.Type.URL);
        h5Bean.setUrl("http://www.hospital-site.example/medical_guidelines/Default.aspx?id=8");
        h5Bean.setTitleFollowWebPage(false);

        H5Activity.launch(context, h5Bean);
    }

    /**
     * The three hospital pages that follow differ only in path and title.
     */
    public static void toHospitalIntroductionH5Page(Context context) {
        H5Bean h5Bean = new H5Bean();
        h5Bean.setCustomTitle("医院介绍");
        h5Bean.setType(H5Bean.Type.URL);
        h5Bean.setUrl("http://patient.clinic-portal.example/hospitalintroduction?ishead=1");
        h5Bean.setTitleFollowWebPage(false);

        H5Activity.launch(context, h5Bean);
    }

    public static void toHospitalLeaderH5Page(Context context) {
        H5Bean h5Bean = new H5Bean();
        h5Bean.setCustomTitle("医院领导");
        h5Bean.setType(H5Bean.Type.URL);
        h5Bean.setUrl("http://patient.clinic-portal.example/hospitalleader?ishead=1");
        h5Bean.setTitleFollowWebPage(false);

        H5Activity.launch(context, h5Bean);
    }

    public static void toHospitalHistoryH5Page(Context context) {
        H5Bean h5Bean = new H5Bean();
        h5Bean.setCustomTitle("医院历史");
        h5Bean.setType(H5Bean.Type.URL);
        h5Bean.setUrl("http://patient.clinic-portal.example/hospitalhistory?ishead=1");
        h5Bean.setTitleFollowWebPage(false);

        H5Activity.launch(context, h5Bean);
    }
}
