/*
 * Builds preconfigured header and footer views for SmartRefreshLayout pull-to-refresh and
 * load-more. Both header factories apply the same size and timing settings but differ in spinner
 * style and colors: one only clears backgrounds, and the other also swaps in white arrow and
 * progress drawables and white text. The transparent footer hides its title by making the text
 * transparent. handleTransparentClassicFooter installs that footer on a layout that is then set to
 * the no-more-data state.
 */
package com.britelin.zhujiang.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.scwang.smart.drawable.ProgressDrawable;
import com.scwang.smart.refresh.classics.ArrowDrawable;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public class SmartRefreshManager {


    /**
     * 获取header - 透明背景
     */
    public static ClassicsHeader obtainGlobalClassicHead(Context context) {
        ClassicsHeader classicHeader = new ClassicsHeader(context);

        // The setters return the header, so these settings chain; the spinner style, Translate
        // here and FixedBehind in the white variant, is the only setting that differs between the
        // two headers.
        classicHeader.setFinishDuration(500)
                .setEnableLastTime(true)
                .setTextSizeTime(10)
                .setTextSizeTitle(12)
                .setTextTimeMarginTop(2)
                .setDrawableArrowSize(20)
                .setDrawableProgressSize(20)
                .setDrawableMarginRight(20)
                .setSpinnerStyle(SpinnerStyle.Translate);
        // The header and each child view are cleared separately, because a transparent parent
        // alone would still show any child's own background.
        classicHeader.setBackgroundColor(Color.TRANSPARENT);
        classicHeader.findViewById(R.id.srl_classics_progress).setBackgroundColor(Color.TRANSPARENT);
        classicHeader.findViewById(R.id.srl_classics_arrow).setBackgroundColor(Color.TRANSPARENT);
        classicHeader.findViewById(R.id.srl_classics_center).setBackgroundColor(Color.TRANSPARENT);
        classicHeader.findViewById(R.id.srl_classics_title).setBackgroundColor(Color.TRANSPARENT);
        classicHeader.findViewById(R.id.srl_classics_update).setBackgroundColor(Color.TRANSPARENT);
        return classicHeader;
    }



    /**
     * 获取header - 透明背景白字
     */
    public static ClassicsHeader obtainWhiteBackgroundClassicHead(Context context) {
        // Built like the header above, but with FixedBehind and white drawables and text; its
        // container and children are made transparent as well.
        ClassicsHeader classicHeader = new ClassicsHeader(context);

        classicHeader.setFinishDuration(500)
                .setEnableLastTime(true)
                .setTextSizeTime(10)
                .setTextSizeTitle(12)
                .setTextTimeMarginTop(2)
                .setDrawableArrowSize(20)
                .setDrawableProgressSize(20)
                .setDrawableMarginRight(20)
                .setSpinnerStyle(SpinnerStyle.FixedBehind);
        classicHeader.setBackgroundColor(Color.TRANSPARENT);
        ImageView progressImg = classicHeader.findViewById(R.id.srl_classics_progress);
        progressImg.setBackgroundColor(Color.TRANSPARENT);
        // New drawables set to white replace the default progress and arrow images, so the icons
        // match the white title and update text set below.
        ProgressDrawable mProgressDrawable = new ProgressDrawable();
        mProgressDrawable.setColor(Color.WHITE);
        progressImg.setImageDrawable(mProgressDrawable);

        ImageView arrowImg = classicHeader.findViewById(R.id.srl_classics_arrow);
        arrowImg.setBackgroundColor(Color.TRANSPARENT);

        ArrowDrawable mArrowDrawable = new ArrowDrawable();
        mArrowDrawable.setColor(Color.WHITE);
        arrowImg.setImageDrawable(mArrowDrawable);


        classicHeader.findViewById(R.id.srl_classics_center).setBackgroundColor(Color.TRANSPARENT);

        TextView titleText = classicHeader.findViewById(R.id.srl_classics_title);
        titleText.setBackgroundColor(Color.TRANSPARENT);
        titleText.setTextColor(Color.WHITE);
        TextView textUpdate = classicHeader.findViewById(R.id.srl_classics_update);
        textUpdate.setBackgroundColor(Color.TRANSPARENT);
        textUpdate.setTextColor(Color.WHITE);
        return classicHeader;
    }


    /**
     * 获取footer
     */
    public static ClassicsFooter obtainGlobalClassicFooter(Context context) {
        // Uses the same spinner style and title size as the transparent footer, but keeps the
        // library's default colors.
        return new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate).setTextSizeTitle(12);
    }


    /**
     * 改成透明
     */
    public static ClassicsFooter obtainTransparentClassicFooter(Context context) {
        ClassicsFooter classicsFooter = new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate).setTextSizeTitle(12);
        classicsFooter.setBackgroundColor(Color.TRANSPARENT);
        classicsFooter.findViewById(R.id.srl_classics_arrow).setBackgroundColor(Color.TRANSPARENT);
        classicsFooter.findViewById(R.id.srl_classics_progress).setBackgroundColor(Color.TRANSPARENT);
        classicsFooter.findViewById(R.id.srl_classics_title).setBackgroundColor(Color.TRANSPARENT);
        ((TextView) classicsFooter.findViewById(R.id.srl_classics_title)).setTextColor(Color.TRANSPARENT);
        return classicsFooter;
    }


    /**
     * 透明样式的footer
     */
    public static void handleTransparentClassicFooter(final SmartRefreshLayout smart_refresh_layout) {
        //1 快速设置Footer
        smart_refresh_layout.setRefreshFooter(obtainTransparentClassicFooter(smart_refresh_layout.getContext()));
        //2 设置可以上拉加载
        smart_refresh_layout.setEnableLoadMore(true);
        // The listener is empty, so a load-more gesture, if one fires, runs no loading code.
        smart_refresh_layout.setOnLoadMoreListener(refreshlayout -> {
        });
        //3 设置上拉加载情况
        smart_refresh_layout.setNoMoreData(true);
        // Finishes any load-more in progress and leaves the no-more-data state set; together with
        // the empty listener, pulling up only reveals the invisible footer.
        smart_refresh_layout.finishLoadMoreWithNoMoreData();


    }

}
