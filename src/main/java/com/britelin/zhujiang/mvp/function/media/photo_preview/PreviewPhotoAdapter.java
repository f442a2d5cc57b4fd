/*
 * Binds the media list to thumbnail items in a horizontal RecyclerView, marks one position as
 * selected, and reports taps through OnItemClickListener. The list is the caller's own object, so
 * the owner's edits show up here after a notify call.
 */
package com.britelin.zhujiang.mvp.function.media.photo_preview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.function.media.image_selector.bean.MediaBean;
import com.britelin.zhujiang.network.GlideUtil;

import java.util.ArrayList;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class PreviewPhotoAdapter extends RecyclerView.Adapter<PreviewPhotoAdapter.PreviewViewHolder> {
    private Context context;
    private ArrayList<MediaBean> list;
    /**
     * Index of the highlighted thumbnail; it starts at 0 and is not clamped to the list size.
     */
    private int selection = 0;
    private int leftMargin;
    private int rightMargin;

    PreviewPhotoAdapter(Context context, ArrayList<MediaBean> list) {
        this.context = context;
        this.list = list;
        // 12 dp converted to pixels for the current screen.
        this.leftMargin = AutoSizeUtils.dp2px(context, 12f);
        this.rightMargin = AutoSizeUtils.dp2px(context, 12f);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Rebinds every item so the old highlight is hidden and the new one is shown.
     */
    public void setSelection(int selection) {
        this.selection = selection;
        notifyDataSetChanged();
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new PreviewViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_preview, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(PreviewViewHolder holder, final int position) {
        // Every item gets the 12 dp left margin, but only the last item also gets a right one, so
        // both ends of the strip are padded. Example: with three items, positions 0 and 1 get
        // right margin 0 and position 2 gets 12 dp. The reset to 0 is needed because a recycled
        // holder may previously have been the last item.
        if (position == list.size() - 1) {
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).rightMargin = rightMargin;
        } else {
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).rightMargin = 0;
        }
        ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).leftMargin = leftMargin;
        // Setting the same params again makes the view request a new layout, so the margin changes
        // take effect.
        holder.itemView.setLayoutParams(holder.itemView.getLayoutParams());
        GlideUtil.loadImage(context, list.get(position).getPath(), holder.iv_content);
        // position is captured at bind time; the listener is replaced on each bind, so a recycled
        // holder reports its current position.
        holder.itemView.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        // INVISIBLE, unlike GONE, keeps the marker's space, so items keep their size when the
        // selection moves.
        if (selection == position) {
            holder.v_select.setVisibility(View.VISIBLE);
        } else {
            holder.v_select.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class PreviewViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_content;
        View v_select;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            iv_content = itemView.findViewById(R.id.iv_content);
            v_select = itemView.findViewById(R.id.v_select);
        }
    }
}
