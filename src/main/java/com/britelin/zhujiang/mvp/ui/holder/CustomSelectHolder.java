/*
 * Binds one option of a single-line selectable list, showing its name highlighted when chosen,
 * with a divider between items. create inflates the row, the constructor caches the views, context
 * and a single click listener, and bind applies the selected style, stores the position tag and
 * hides the divider on the last row. A row click reports the bound position through
 * OnItemClickListener.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.CustomSelectBean;

public class CustomSelectHolder extends RecyclerView.ViewHolder {

    private View.OnClickListener onClickListener;

    private Context context;

    private OnItemClickListener onItemClickListener;

    private TextView tv_name;
    private View v_line;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener1) {
        onItemClickListener = onItemClickListener1;
    }

    private CustomSelectHolder(View itemView) {
        super(itemView);
        tv_name = itemView.findViewById(R.id.tv_name);
        v_line = itemView.findViewById(R.id.v_line);
        // One listener shared across binds; it reads the position tag at click time, so it follows
        // the holder through recycling.
        onClickListener = v -> {
            if (onItemClickListener != null) {
                //点击事件
                onItemClickListener.onItemClick((Integer) itemView.getTag(R.id.position));
            }
        };
        context = itemView.getContext();
    }

    public static CustomSelectHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new CustomSelectHolder(inflater.inflate(R.layout.item_custom_select, parent, false));
    }

    public void bind(CustomSelectBean bean, int size, int position) {
        tv_name.setText(bean.getName());
        // Both branches set color and typeface, so a recycled row never keeps the bold highlight
        // from an earlier selected item; selected uses the theme's main green from resources,
        // unselected a fixed opaque color.
        if (bean.isSelect()) {
            tv_name.setTextColor(context.getResources().getColor(R.color.color_main_green));
            tv_name.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            tv_name.setTextColor(0xFF3F4551);
            tv_name.setTypeface(Typeface.DEFAULT);
        }

        //点击事件
        itemView.setTag(R.id.position, position);
        itemView.setOnClickListener(onClickListener);

        // With size 3 only position 2 hides its divider; INVISIBLE keeps the space so the last row
        // has the same height.
        if (position == size - 1) {
            v_line.setVisibility(View.INVISIBLE);
        } else {
            v_line.setVisibility(View.VISIBLE);
        }

    }

}
