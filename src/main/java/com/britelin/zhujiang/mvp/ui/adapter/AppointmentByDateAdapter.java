/*
 * Lists doctor beans in a RecyclerView, mixing real doctor rows with a placeholder row whose
 * adapter type marks it as no-data. Callers make the placeholder with createNoDataBean, test for
 * real rows with hasContentData, and copy fresh amounts into the shown beans with
 * refreshLeftNumByDoctorId. getItemViewType returns each bean's stored adapter type, which selects
 * the holder in onCreateViewHolder and the bind path in onBindViewHolder.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.DoctorBean;
import com.britelin.zhujiang.mvp.ui.holder.AppointmentByDateHolder;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;

import java.util.List;

public class AppointmentByDateAdapter extends RecyclerView.Adapter {
    /**
     * These values are stored in each bean's adapter type and returned unchanged as RecyclerView
     * view types.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_NO_DATA = 1;

    /**
     * The bean serves only as the empty-list marker; only its adapter type is set here.
     */
    public static DoctorBean createNoDataBean() {
        DoctorBean bean = new DoctorBean();
        bean.setAdapterType(VIEW_TYPE_NO_DATA);
        return bean;
    }

    /**
     * True only if at least one bean has the content type; a null or empty list, or one holding
     * only placeholders, gives false.
     */
    public static boolean hasContentData(List<DoctorBean> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (DoctorBean bean : list) {
            if (VIEW_TYPE_CONTENT == bean.getAdapterType()) {
                return true;
            }
        }
        return false;
    }

    /**
     * For each old bean, this finds the first new bean with the same doctor id and copies its
     * amount over; old beans with no match keep their amount. Example: old ids A and B and new ids
     * B and C change only B's amount. No bean is added, removed or moved, and a null or empty list
     * on either side changes nothing.
     */
    public static void refreshLeftNumByDoctorId(List<DoctorBean> oldList, List<DoctorBean> newList) {
        if (oldList == null || oldList.isEmpty()) {
            return;
        }
        if (newList == null || newList.isEmpty()) {
            return;
        }

        for (DoctorBean oldBean : oldList) {
            String oldDoctorId = oldBean.getDoctorId();
            for (DoctorBean newBean : newList) {
                String newDoctorId = newBean.getDoctorId();
                // Skipping a null new id keeps equals from being called on null, so an old bean
                // whose id is null never matches.
                if (newDoctorId == null) {
                    continue;
                }
                if (newDoctorId.equals(oldDoctorId)) {
                    oldBean.setAmount(newBean.getAmount());
                    break;
                }
            }
        }
    }

    private LayoutInflater inflater;
    private List<DoctorBean> list;

    private AppointmentByDateHolder.OnItemClickListener onItemClickListener;

    public AppointmentByDateAdapter(Context context, List<DoctorBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(AppointmentByDateHolder.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_CONTENT: {
                AppointmentByDateHolder holder = AppointmentByDateHolder.create(inflater, parent);
                holder.setOnItemClickListener(onItemClickListener);
                return holder;
            }

            case VIEW_TYPE_NO_DATA: {
                return NoDataHolder.create(inflater, parent);
            }

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, fixed by the view type at creation, chooses the bind path. Content
        // rows also get the list size and position, and the no-data row gets a fixed message.
        if (holder instanceof AppointmentByDateHolder) {
            ((AppointmentByDateHolder) holder).bind(list.get(position), list.size(), position);
        } else if (holder instanceof NoDataHolder) {
            ((NoDataHolder) holder).bind("暂未获取到医生数据");
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getAdapterType();
    }
}
