/*
 * Backs a RecyclerView grid of photo tiles in which each PhotoBean's adapter type picks one of
 * three holders: a photo with a content listener, a photo with a delete listener, or an add tile.
 * The caller's list is kept by reference and read on every call, so it is the state both sides
 * share. Static helpers extract paths, count or copy the non-add beans, or test whether the add
 * tile is last.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.interfaces.OnAddListener;
import com.britelin.zhujiang.interfaces.OnContentListener;
import com.britelin.zhujiang.interfaces.OnDeleteListener;
import com.britelin.zhujiang.mvp.bean.PhotoBean;
import com.britelin.zhujiang.mvp.ui.holder.PhotoDisplayContentHolder;
import com.britelin.zhujiang.mvp.ui.holder.PhotoDisplayDefaultHolder;
import com.britelin.zhujiang.mvp.ui.holder.PhotoDisplayDeleteHolder;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter {
    /**
     * These values serve both as RecyclerView view types and as each PhotoBean's adapterType; 0
     * and 1 are photos, 2 is the add tile.
     */
    public final static int VIEW_TYPE_PIC_DELETE = 0;
    public final static int VIEW_TYPE_PIC_CONTENT = 1;
    public final static int VIEW_TYPE_ADD = 2;

    private LayoutInflater inflater;
    private GridLayoutManager gm;
    /**
     * Not copied, so the caller's edits show up in the next count and bind; it must be non-null,
     * since getItemCount reads its size directly.
     */
    private ArrayList<PhotoBean> list;
    private int horizontalSpacing;
    private OnDeleteListener onDeleteListener;
    private OnAddListener onAddListener;
    private OnContentListener onContentListener;

    public PhotoAdapter(Context context, ArrayList<PhotoBean> list, GridLayoutManager gm, int horizontalSpacing) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.gm = gm;
        this.horizontalSpacing = horizontalSpacing;
    }

    /**
     * Only holders created after this call get the new listener; existing ones keep what
     * onCreateViewHolder gave them.
     */
    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public void setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
    }

    public void setOnContentListener(OnContentListener onContentListener) {
        this.onContentListener = onContentListener;
    }

    /**
     * Null or empty input returns null, not an empty list; only types 0 and 1 give a path, so
     * [content a, delete b, add] yields [a, b] and a lone add tile yields an empty list.
     */
    public static List<String> getPicStringList(List<PhotoBean> photoBeanList) {
        if (photoBeanList == null || photoBeanList.isEmpty()) {
            return null;
        }

        List<String> picStringList = new ArrayList<>();
        for (PhotoBean photoBean : photoBeanList) {
            int type = photoBean.getAdapterType();
            if (type == VIEW_TYPE_PIC_CONTENT || type == VIEW_TYPE_PIC_DELETE) {
                picStringList.add(photoBean.getPath());
            }
        }
        return picStringList;
    }

    /**
     * Counts beans whose type is not the add tile, so an unknown type is counted here but skipped
     * by getPicStringList; [content, delete, add] gives 2, and null gives 0.
     */
    public static int getSelectedNum(ArrayList<PhotoBean> list) {
        int selectedNum = 0;
        if (list != null) {
            for (PhotoBean bean : list) {
                if (bean.getAdapterType() != VIEW_TYPE_ADD) {
                    selectedNum++;
                }
            }
        }
        return selectedNum;
    }

    /**
     * Same filter as getSelectedNum, into a new list holding the same bean objects; null input
     * gives an empty list, never null.
     */
    public static ArrayList<PhotoBean> getSelectedPhotoList(ArrayList<PhotoBean> list) {
        ArrayList<PhotoBean> selectedList = new ArrayList<>();
        if (list != null) {
            for (PhotoBean bean : list) {
                if (bean.getAdapterType() != VIEW_TYPE_ADD) {
                    selectedList.add(bean);
                }
            }
        }
        return selectedList;
    }

    /**
     * Only the last element is checked, so an add tile elsewhere gives false; null or empty also
     * gives false.
     */
    public static boolean isLastOneBelongToAdd(ArrayList<PhotoBean> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        int lastGoodsAdapterType = list.get(list.size() - 1).getAdapterType();
        return lastGoodsAdapterType == VIEW_TYPE_ADD;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getAdapterType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder copies the current listener for its own kind plus the shared grid manager
        // and spacing.
        switch (viewType) {
            case VIEW_TYPE_PIC_CONTENT:
                PhotoDisplayContentHolder vh0 = PhotoDisplayContentHolder.create(inflater, parent);
                vh0.setOnContentListener(onContentListener);
                vh0.setGm(gm);
                vh0.setHorizontalSpacing(horizontalSpacing);
                return vh0;
            case VIEW_TYPE_PIC_DELETE:
                PhotoDisplayDeleteHolder vh1 = PhotoDisplayDeleteHolder.create(inflater, parent);
                vh1.setOnDeleteListener(onDeleteListener);
                vh1.setGm(gm);
                vh1.setHorizontalSpacing(horizontalSpacing);
                return vh1;
            case VIEW_TYPE_ADD:
                PhotoDisplayDefaultHolder vh2 = PhotoDisplayDefaultHolder.create(inflater, parent);
                vh2.setOnAddListener(onAddListener);
                vh2.setGm(gm);
                vh2.setHorizontalSpacing(horizontalSpacing);
                return vh2;
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class: photo holders get their bean and position, while the add
        // tile binds without any list data.
        if (holder instanceof PhotoDisplayDeleteHolder) {
            ((PhotoDisplayDeleteHolder) holder).bind(list.get(position), position);
        } else if (holder instanceof PhotoDisplayDefaultHolder) {
            ((PhotoDisplayDefaultHolder) holder).bind();
        } else if (holder instanceof PhotoDisplayContentHolder) {
            ((PhotoDisplayContentHolder) holder).bind(list.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
