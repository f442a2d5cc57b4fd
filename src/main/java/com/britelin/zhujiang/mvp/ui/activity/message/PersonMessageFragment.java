/*
 * Builds the personal message screen as tabs. It asks the home service for dictionary entries
 * under parentCode "noticeType", puts a leading "全部" tab with type "0" first, then adds one
 * PersonMessageChildFragment2 per entry and binds them all to the ViewPager and tab layout. The
 * pager stays empty until a successful response arrives; a failure only shows a toast.
 */
package com.britelin.zhujiang.mvp.ui.activity.message;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.DictionaryBean;
import com.britelin.zhujiang.mvp.bean.TitleFragment;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.adapter.TitleFragmentAdapter;
import com.britelin.zhujiang.mvp.ui.widget.x_tab_layout.XTabLayout;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonMessageFragment extends BaseFragment {

    private XTabLayout tab_layout;

    private ViewPager view_pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_person_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tab_layout = view.findViewById(R.id.tab_layout);
        view_pager = view.findViewById(R.id.view_pager);
        // The request is sent after both views are found because onNext uses them.
        getMessageType();
    }

    private void getMessageType() {
        HashMap<String, String> map = new HashMap<>();
        map.put("parentCode", "noticeType");
        RetrofitManager.getServices(HomeService.class)
                .getDictionaryList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<List<DictionaryBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<DictionaryBean>> response) {
                        if (response.isSuccess()) {
                            List<DictionaryBean> dictionaryBeanList = response.getData();
                            List<TitleFragment> titleFragmentList = new ArrayList<>();
                            // Type "0" here matches the child fragment's own default.
                            titleFragmentList.add(new TitleFragment("全部", PersonMessageChildFragment2.newInstance("0")));
                            if (dictionaryBeanList != null && !dictionaryBeanList.isEmpty()) {
                                for (DictionaryBean bean : dictionaryBeanList) {
                                    // Each entry's name becomes the tab title and its num becomes
                                    // the child's notice type.
                                    titleFragmentList.add(new TitleFragment(bean.getName(), PersonMessageChildFragment2.newInstance(bean.getNum())));
                                }
                            }
                            // The child fragment manager makes the tab fragments nested under this
                            // fragment.
                            view_pager.setAdapter(new TitleFragmentAdapter(getChildFragmentManager(), titleFragmentList));
                            // Setting the limit to the tab count keeps every page alive instead of
                            // destroying distant ones. A tab's loaded list therefore survives
                            // switching away; its lazy-load flag would otherwise fire only on a
                            // fresh instance.
                            view_pager.setOffscreenPageLimit(titleFragmentList.size());
                            tab_layout.setupWithViewPager(view_pager);
                        } else {
                            // The server's message is shown and no tabs are created.
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }
}
