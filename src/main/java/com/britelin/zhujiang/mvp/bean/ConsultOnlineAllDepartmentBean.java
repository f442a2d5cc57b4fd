package com.britelin.zhujiang.mvp.bean;

import java.util.List;

/**
 * Department group of the online consultation department list (onlineConsultation/getDeptList): a
 * level-one department with its level-two departments in children. ConsultOnlineAllDepartmentActivity
 * shows deptName as the group title and opens the doctor list for a tapped child.
 */
public class ConsultOnlineAllDepartmentBean {

    private String deptId;
    private String deptName;
    /**
     * Level-two departments. This is null if the JSON omits it, so check before iterating.
     */
    private List<DepartmentBean> children;

    public String getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public List<DepartmentBean> getChildren() {
        return children;
    }
}
