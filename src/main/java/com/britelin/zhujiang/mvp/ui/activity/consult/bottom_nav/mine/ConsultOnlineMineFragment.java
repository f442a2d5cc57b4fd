/*
 * Shows the same default-card profile as the standalone activity, but as a fragment whose host
 * shows and hides it. onCreateView inflates the layout. onViewCreated binds the views, fills them
 * from the stored default card and wires up the clicks. onHiddenChanged sets the dark status-bar
 * mode again whenever the fragment is shown. Unlike the activity, the back arrow is hidden and the
 * about-us row only shows a toast.
 */
package com.britelin.zhujiang.mvp.ui.activity.consult.bottom_nav.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.activity.consult.mine.ConsultOnlineMyCollectionActivity;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

public class ConsultOnlineMineFragment extends BaseFragment implements View.OnClickListener {
    private FrameLayout fl_toolbar;
    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;

    private ImageView iv_head_pic;
    private TextView tv_name;
    private TextView tv_phone;
    private FrameLayout fl_collection;
    private FrameLayout fl_about_us;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_consult_online_mine, container, false);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible matters; hiding leaves the status-bar mode to whichever
        // fragment is shown next.
        if (!hidden)
            ScreenUtil.setStatusBarDarkMode(getActivity());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //设置沉浸状态栏
        {
            fl_toolbar = view.findViewById(R.id.fl_toolbar);
            // Gives the toolbar the status-bar padding so its content clears the status bar.
            ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(fl_toolbar);
        }

        iv_toolbar_back = view.findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = view.findViewById(R.id.tv_toolbar_title);
        iv_head_pic = view.findViewById(R.id.iv_head_pic);
        tv_name = view.findViewById(R.id.tv_name);
        tv_phone = view.findViewById(R.id.tv_phone);
        fl_collection = view.findViewById(R.id.fl_collection);
        fl_about_us = view.findViewById(R.id.fl_about_us);

        fl_toolbar.setBackgroundColor(Color.TRANSPARENT);
        // INVISIBLE rather than GONE keeps the arrow's space, so the title keeps the same position
        // as in the activity layout.
        iv_toolbar_back.setVisibility(View.INVISIBLE);
        tv_toolbar_title.setText("我的");
        tv_toolbar_title.setTextColor(Color.WHITE);

        // Same precondition as the activity: the default card is dereferenced directly and must
        // exist.
        JiuZhenCard defaultJiuZhenCard = SPUtil.getDefaultJiuZhenCard();
        JiuZhenCardUtil.loadHeadPic(iv_head_pic, defaultJiuZhenCard);
        tv_name.setText(defaultJiuZhenCard.getName());
        tv_phone.setText(defaultJiuZhenCard.getPhone());

        // The back arrow gets no listener because it is never shown here.
        fl_collection.setOnClickListener(this);
        fl_about_us.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_collection:
                // activity is the field inherited from BaseFragment.
                ConsultOnlineMyCollectionActivity.launch(activity);
                break;
            case R.id.fl_about_us:
                // The about-us row only shows a toast here and opens no screen.
                ToastUtil.showToast("敬请期待");
                break;
        }
    }
}
