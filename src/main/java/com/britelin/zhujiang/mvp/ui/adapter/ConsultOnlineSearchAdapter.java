/*
 * Shows a mixed search result list in which each ConsultOnlineSearchBean becomes a title row, a
 * department row or a doctor row, according to its adapter type. The type codes are public so code
 * that builds the beans can tag each one. getItemViewType reads the tag, onCreateViewHolder
 * creates the matching holder and attaches the department or doctor click listener, and
 * onBindViewHolder reads only the field that suits the row: the title, the department bean or the
 * doctor bean.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.ConsultOnlineSearchBean;
import com.britelin.zhujiang.mvp.ui.holder.ConsultOnlineDoctorHolder;
import com.britelin.zhujiang.mvp.ui.holder.SearchDepartmentHolder;
import com.britelin.zhujiang.mvp.ui.holder.SearchTitleHolder;

import java.util.List;

/**
 * 问诊搜索,适配器
 */
public class ConsultOnlineSearchAdapter extends RecyclerView.Adapter {

    /**
     * Codes start at 1; a bean tagged with any other value gets no holder from onCreateViewHolder.
     */
    public static final int VIEW_TYPE_TITLE = 1;
    public static final int VIEW_TYPE_DEPARTMENT = 2;
    public static final int VIEW_TYPE_DOCTOR = 3;

    private LayoutInflater inflater;
    /**
     * Shared with the caller; a null list reports zero items.
     */
    private List<ConsultOnlineSearchBean> searchBeanList;
    /**
     * Given to department holders at creation, so it has to be set before the list is displayed to
     * reach them.
     */
    private SearchDepartmentHolder.OnItemClickListener onDepartmentItemClickListener;
    /**
     * Attached to doctor holders at creation on the same terms.
     */
    private ConsultOnlineDoctorHolder.OnItemClickListener onDoctorItemClickListener;

    public ConsultOnlineSearchAdapter(Context context, List<ConsultOnlineSearchBean> searchBeanList) {
        this.inflater = LayoutInflater.from(context);
        this.searchBeanList = searchBeanList;
    }

    public void setOnDepartmentItemClickListener(SearchDepartmentHolder.OnItemClickListener onDepartmentItemClickListener) {
        this.onDepartmentItemClickListener = onDepartmentItemClickListener;
    }

    public void setOnDoctorItemClickListener(ConsultOnlineDoctorHolder.OnItemClickListener onDoctorItemClickListener) {
        this.onDoctorItemClickListener = onDoctorItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Title rows need no listener, so only department and doctor holders are wired here.
        switch (type) {
            case VIEW_TYPE_TITLE: {
                return SearchTitleHolder.create(inflater, parent);
            }
            case VIEW_TYPE_DEPARTMENT: {
                SearchDepartmentHolder departmentHolder = SearchDepartmentHolder.create(inflater, parent);
                departmentHolder.setOnItemClickListener(onDepartmentItemClickListener);
                return departmentHolder;
            }
            case VIEW_TYPE_DOCTOR: {
                ConsultOnlineDoctorHolder doctorHolder = ConsultOnlineDoctorHolder.create(inflater, parent);
                doctorHolder.setOnItemClickListener(onDoctorItemClickListener);
                return doctorHolder;
            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch reads a different field of the bean, so a title bean needs only its title, a
        // department bean its department data and a doctor bean its doctor data.
        if (holder instanceof SearchTitleHolder) {
            ((SearchTitleHolder) holder).bind(searchBeanList.get(position).getTitle());
        } else if (holder instanceof SearchDepartmentHolder) {
            ((SearchDepartmentHolder) holder).bind(searchBeanList.get(position).getDepartmentBean(), position);
        } else if (holder instanceof ConsultOnlineDoctorHolder) {
            ((ConsultOnlineDoctorHolder) holder).bind(searchBeanList.get(position).getDoctorBean(), searchBeanList.size(), position);
        }
    }

    @Override
    public int getItemCount() {
        return searchBeanList == null ? 0 : searchBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The tag read here must match the field filled on the bean, or the holder is bound with a
        // field that was never set.
        return searchBeanList.get(position).getAdapterType();
    }

}
