/*
 * Binds one personal message into a list row: title, time, tips, and a variable block of name and
 * value lines. bind parses the message's content string as JSON into a list of PersonMessageItem.
 * It clears the views left by the previous item and builds fresh views for that list on every
 * bind. Taps anywhere on the row reach OnItemClickListener with the position stored in the tag.
 * The first row gets a larger top margin than the rest.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.PersonMessage;
import com.britelin.zhujiang.mvp.bean.PersonMessageItem;
import com.britelin.zhujiang.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class PersonMessageHolder extends RecyclerView.ViewHolder {

    private TextView tv_title, tv_time, tv_tips;

    private LinearLayout ll_content;

    private OnItemClickListener onItemClickListener;

    /**
     * Reads the tag at tap time, so the position reported is the one from the latest bind of this
     * row.
     */
    private View.OnClickListener onClickListener = view -> {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick((Integer) itemView.getTag(R.id.position));
        }
    };

    private PersonMessageHolder(View itemView) {
        super(itemView);
        tv_title = itemView.findViewById(R.id.tv_title);
        tv_time = itemView.findViewById(R.id.tv_time);
        tv_tips = itemView.findViewById(R.id.tv_tips);
        ll_content = itemView.findViewById(R.id.ll_content);
        // Cached once and changed by bind; only the top margin is written.
        lpItemView = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        context = itemView.getContext();
    }

    public static PersonMessageHolder create(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_person_message, parent, false);
        PersonMessageHolder holder = new PersonMessageHolder(itemView);
        return holder;
    }

    private Context context;

    private ViewGroup.MarginLayoutParams lpItemView;

    public interface OnItemClickListener {

        void onItemClick(int position);

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void bind(final PersonMessage personMessage, final int size, final int positoin) {
        itemView.setTag(R.id.position, positoin);
        itemView.setOnClickListener(onClickListener);
        // Position 0 gets 7dp above it and every later row gets 2dp.
        if (positoin == 0) {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 7f);
        } else {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 2f);
        }
        itemView.setLayoutParams(lpItemView);
        tv_title.setText(personMessage.getTitle());
        tv_time.setText(personMessage.getItemTime());
        tv_tips.setText(personMessage.getTips());
        // A recycled row still holds the lines of its previous message; clearing first keeps lines
        // from piling up.
        ll_content.removeAllViews();
        // The anonymous TypeToken subclass keeps the generic type List<PersonMessageItem> for
        // Gson; a null result or an empty list hides the block.
        List<PersonMessageItem> contentList = GsonUtil.fromJson(personMessage.getContent(), new TypeToken<List<PersonMessageItem>>() {
        }.getType());
        if (contentList == null || contentList.isEmpty()) {
            // GONE removes the block's space entirely, so a message without lines collapses to its
            // title, time and tips.
            ll_content.setVisibility(View.GONE);
        } else {
            ll_content.setVisibility(View.VISIBLE);
            int l = contentList.size();
            for (int i = 0; i < l; i++) {
                PersonMessageItem item = contentList.get(i);
                // Each line is a FrameLayout holding two overlapping TextViews; the hint starts
                // 15dp from the left and the value 88dp from the left, so the values line up in
                // one column regardless of hint length.
                FrameLayout flOrder = new FrameLayout(context);
                LinearLayout.LayoutParams lpOrder = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // For three items the gaps above them are 0, 15dp and 15dp, so the block starts
                // flush with its container.
                if (i == 0) {
                    lpOrder.topMargin = 0;
                } else {
                    lpOrder.topMargin = AutoSizeUtils.dp2px(context, 15f);
                }
                flOrder.setLayoutParams(lpOrder);

                TextView tvHint = new TextView(context);
                FrameLayout.LayoutParams lpHint = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpHint.leftMargin = AutoSizeUtils.dp2px(context, 15f);
                tvHint.setLayoutParams(lpHint);
                tvHint.setIncludeFontPadding(false);
                // sp2px already applies the font scaling, so the size is passed in pixel units to
                // avoid scaling it a second time.
                tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 14f));
                // Colors are ARGB ints with full alpha.
                tvHint.setTextColor(0xFF949FB4);

                TextView tvName = new TextView(context);
                FrameLayout.LayoutParams lpName = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpName.leftMargin = AutoSizeUtils.dp2px(context, 88f);
                lpName.rightMargin = AutoSizeUtils.dp2px(context, 15f);
                tvName.setLayoutParams(lpName);
                tvName.setIncludeFontPadding(false);
                tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 14f));
                tvName.setTextColor(0xFF3F4551);

                // 不能复用内容、否则内容叠加！
                tvHint.setText(item.getName());
                tvName.setText(item.getValue());

                flOrder.addView(tvHint);
                flOrder.addView(tvName);

                ll_content.addView(flOrder);
            }
        }
    }
}
