/*
 * Wraps one row of a mixed search-result list: a section title, a department or a doctor, told
 * apart by adapterType. The static factories are the intended way to build rows. Each factory sets
 * the type code and exactly one payload, leaving the other two null.
 */
package com.britelin.zhujiang.mvp.bean;

public class ConsultOnlineSearchBean {
    /**
     * 1 for a title, 2 for a department and 3 for a doctor, as set by the factories. It stays 0 if
     * the no-argument constructor is used and the value is never set.
     */
    private int adapterType;
    private String title;
    private DepartmentBean departmentBean;
    private ConsultOnlineDoctorBean doctorBean;

    /**
     * For example, createTitleBean("Doctors") gives adapterType 1 and title "Doctors", with
     * departmentBean and doctorBean null.
     */
    public static ConsultOnlineSearchBean createTitleBean(String title) {
        ConsultOnlineSearchBean consultOnlineSearchBean = new ConsultOnlineSearchBean();
        consultOnlineSearchBean.setAdapterType(1);
        consultOnlineSearchBean.setTitle(title);

        return consultOnlineSearchBean;
    }

    public static ConsultOnlineSearchBean createDepartmentBean(DepartmentBean departmentBean) {
        ConsultOnlineSearchBean consultOnlineSearchBean = new ConsultOnlineSearchBean();
        consultOnlineSearchBean.setAdapterType(2);
        consultOnlineSearchBean.setDepartmentBean(departmentBean);

        return consultOnlineSearchBean;
    }

    public static ConsultOnlineSearchBean createDoctorBean(ConsultOnlineDoctorBean doctorBean) {
        ConsultOnlineSearchBean consultOnlineSearchBean = new ConsultOnlineSearchBean();
        consultOnlineSearchBean.setAdapterType(3);
        consultOnlineSearchBean.setDoctorBean(doctorBean);

        return consultOnlineSearchBean;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public DepartmentBean getDepartmentBean() {
        return departmentBean;
    }

    public void setDepartmentBean(DepartmentBean departmentBean) {
        this.departmentBean = departmentBean;
    }

    public ConsultOnlineDoctorBean getDoctorBean() {
        return doctorBean;
    }

    public void setDoctorBean(ConsultOnlineDoctorBean doctorBean) {
        this.doctorBean = doctorBean;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }
}
