/*
 * Wraps one row of the live-search list as a title, a department or a doctor, tagged with an int
 * view type for the adapter. Each static factory sets the matching type and exactly one payload,
 * and leaves the other two null.
 */
package com.britelin.zhujiang.mvp.bean;

/**
 * 实时搜索页面复合数据模型
 */

public class SearchBean {

    private String title; // 标题

    private DepartmentBean departmentBean; // 科室详情

    private DoctorBean doctorBean; // 医生详情


    /**
     * The factories use 1 for title, 2 for department and 3 for doctor; the value stays 0 if the
     * bean is built with new and never set.
     */
    private int adapterType; // 分类类型

    public static SearchBean createTitleBean(String title){
        SearchBean searchBean = new SearchBean();
        searchBean.setAdapterType(1);
        searchBean.setTitle(title);
        return searchBean;
    }

    public static SearchBean createDepartmentBean(DepartmentBean departmentBean){
        SearchBean searchBean = new SearchBean();
        searchBean.setAdapterType(2);
        searchBean.setDepartmentBean(departmentBean);
        return searchBean;
    }

    /**
     * For example, createDoctorBean(d) yields adapterType 3 with doctorBean d and a null title and
     * departmentBean. Readers should therefore branch on adapterType before they read a payload.
     */
    public static SearchBean createDoctorBean(DoctorBean doctorBean){
        SearchBean searchBean = new SearchBean();
        searchBean.setAdapterType(3);
        searchBean.setDoctorBean(doctorBean);
        return searchBean;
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

    public DoctorBean getDoctorBean() {
        return doctorBean;
    }

    public void setDoctorBean(DoctorBean doctorBean) {
        this.doctorBean = doctorBean;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

}
