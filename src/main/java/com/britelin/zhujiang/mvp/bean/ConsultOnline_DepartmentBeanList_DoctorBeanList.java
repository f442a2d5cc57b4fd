package com.britelin.zhujiang.mvp.bean;

import java.util.List;

/**
 * Result of onlineConsultation/search: matching departments and online consultation doctors. Either
 * list may be null.
 */
public class ConsultOnline_DepartmentBeanList_DoctorBeanList {

    private List<DepartmentBean> dept;
    /**
     * Online consultation doctors: a different type from the DoctorBean list in the appointment
     * search result.
     */
    private List<ConsultOnlineDoctorBean> doctor;

    public List<DepartmentBean> getDept() {
        return dept;
    }

    public List<ConsultOnlineDoctorBean> getDoctor() {
        return doctor;
    }
}
