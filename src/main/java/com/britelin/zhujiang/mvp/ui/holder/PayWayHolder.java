/*
 * Binds one payment channel in a selectable list: an icon loaded by URL through GlideUtil, the
 * channel name, a selected or unselected mark, and a divider. A tap anywhere on the row reports
 * the row's position to OnItemClickListener. The holder does not change the selection itself, so
 * the caller must update the beans and rebind to move the mark.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.PayWayBean;
import com.britelin.zhujiang.network.GlideUtil;

public class PayWayHolder extends RecyclerView.ViewHolder{

    public interface OnItemClickListener {

        void onItemClick(int position);

    }

    private ImageView iv_icon, iv_select;

    private TextView tv_name;

    private View v_line;

    private Context context;

    private OnItemClickListener onItemClickListener;

    /**
     * One listener serves every bind; it reads the position from the tag at tap time, so it
     * reports the position this row was most recently bound to.
     */
    private View.OnClickListener onClickListener = v -> {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick((Integer) itemView.getTag(R.id.position));
        }
    };

    public PayWayHolder(View itemView) {
        super(itemView);
        iv_icon = itemView.findViewById(R.id.iv_icon);
        tv_name = itemView.findViewById(R.id.tv_name);
        iv_select = itemView.findViewById(R.id.iv_select);

        v_line = itemView.findViewById(R.id.v_line);

        context = itemView.getContext();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static PayWayHolder create(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_pay_way, parent, false);
        PayWayHolder holder = new PayWayHolder(itemView);
        return holder;
    }

    public void bind(PayWayBean bean, int size, int position) {
        itemView.setTag(R.id.position, position);
        itemView.setOnClickListener(onClickListener);

        GlideUtil.loadImage(context, bean.getImg(), iv_icon);

        tv_name.setText(bean.getChannelName());

        // The mark is set as the view's background, not its image source, and follows isSelect on
        // the bean.
        if (bean.isSelect()) {
            iv_select.setBackgroundResource(R.mipmap.ic_select);
        } else {
            iv_select.setBackgroundResource(R.mipmap.ic_unselect);
        }
        // With size 4, only position 3 hides its divider; INVISIBLE keeps all row heights equal.
        if(position == (size - 1)){
            v_line.setVisibility(View.INVISIBLE);
        }
        else {
            v_line.setVisibility(View.VISIBLE);
        }
    }
}
