package com.britelin.zhujiang.mvp.bean;

import java.util.List;

/**
 * Result of reg/getReservationListByKeyWord: matching departments and appointment doctors. Either
 * list may be null.
 */
public class DepartmentBeanList_DoctorBeanList {

    private List<DepartmentBean> dept;
    /**
     * Appointment doctors as DoctorBean, unlike the online consultation search result.
     */
    private List<DoctorBean> doctor;

    public List<DepartmentBean> getDept() {
        return dept;
    }

    public List<DoctorBean> getDoctor() {
        return doctor;
    }
}
