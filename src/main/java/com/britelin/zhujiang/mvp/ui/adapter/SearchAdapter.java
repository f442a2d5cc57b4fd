/*
 * Shows search results as one RecyclerView list mixing three row kinds: section titles,
 * departments and doctors. Each SearchBean carries an adapter type of 1, 2 or 3, which
 * getItemViewType returns and onCreateViewHolder maps to a holder. onBindViewHolder then reads
 * only the matching field of the bean: the title, the department bean or the doctor bean.
 * Department and doctor rows have separate click listeners, each handed to its holders at creation
 * time.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.SearchBean;
import com.britelin.zhujiang.mvp.ui.holder.SearchDepartmentHolder;
import com.britelin.zhujiang.mvp.ui.holder.SearchDoctorHolder;
import com.britelin.zhujiang.mvp.ui.holder.SearchTitleHolder;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter {

    /**
     * These are public so code that builds the SearchBean list can tag each entry with its row
     * kind.
     */
    public static final int VIEW_TYPE_TITLE = 1;//标题
    public static final int VIEW_TYPE_DEPARTMENT = 2;//科室
    public static final int VIEW_TYPE_DOCTOR = 3;//医生

    private LayoutInflater inflater;
    private List<SearchBean> searchBeanList;
    /**
     * Department and doctor rows keep separate listeners, so a click reaches only the listener for
     * that row's kind.
     */
    private SearchDepartmentHolder.OnItemClickListener onDepartmentItemClickListener;
    private SearchDoctorHolder.OnItemClickListener onDoctorItemClickListener;

    public SearchAdapter(Context context, List<SearchBean> searchBeanList) {
        inflater = LayoutInflater.from(context);
        this.searchBeanList = searchBeanList;
    }

    /**
     * Must be set before department rows are created, because holders receive it only in
     * onCreateViewHolder.
     */
    public void setOnDepartmentItemClickListener(SearchDepartmentHolder.OnItemClickListener onDepartmentItemClickListener) {
        this.onDepartmentItemClickListener = onDepartmentItemClickListener;
    }

    /**
     * Same rule as the department listener: doctor holders built before this call keep the old
     * value.
     */
    public void setOnDoctorItemClickListener(SearchDoctorHolder.OnItemClickListener onDoctorItemClickListener) {
        this.onDoctorItemClickListener = onDoctorItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_TITLE:
                SearchTitleHolder titleHolder = SearchTitleHolder.create(inflater, parent);
                viewHolder = titleHolder;
                break;
            case VIEW_TYPE_DEPARTMENT:
                SearchDepartmentHolder departmentHolder = SearchDepartmentHolder.create(inflater, parent);
                departmentHolder.setOnItemClickListener(onDepartmentItemClickListener);
                viewHolder = departmentHolder;
                break;
            case VIEW_TYPE_DOCTOR:
                SearchDoctorHolder doctorHolder = SearchDoctorHolder.create(inflater, parent);
                doctorHolder.setOnItemClickListener(onDoctorItemClickListener);
                viewHolder = doctorHolder;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each holder reads a different field of the same bean, so a bean's adapter type must
        // match the field it fills. For example, a type-2 bean is bound through getDepartmentBean
        // and its title is never read.
        if (holder instanceof SearchTitleHolder) {
            ((SearchTitleHolder) holder).bind(searchBeanList.get(position).getTitle());
        } else if (holder instanceof SearchDepartmentHolder) {
            ((SearchDepartmentHolder) holder).bind(searchBeanList.get(position).getDepartmentBean(), position);
        } else if (holder instanceof SearchDoctorHolder) {
            ((SearchDoctorHolder) holder).bind(searchBeanList.get(position).getDoctorBean(), position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return searchBeanList == null ? 0 : searchBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a title bean (type 1) followed by two doctor beans (type 3) gives one title row
        // and then two doctor rows.
        return searchBeanList.get(position).getAdapterType();
    }
}
