/*
 * Tab-strip form of the department appointment screen. It reads a department, a starting page and
 * a flag from the intent, builds a by-date and a by-doctor fragment for that department, and links
 * an XTabLayout to the ViewPager. The starting page is clamped to the page range and applied after
 * a post. getCurrentFragmentPosition is the method AppointmentByDateByDateFragment calls after
 * casting its host to this class.
 */
package com.britelin.zhujiang.mvp.ui.activity.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.DepartmentBean;
import com.britelin.zhujiang.mvp.bean.TitleFragment;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.TitleFragmentAdapter;
import com.britelin.zhujiang.mvp.ui.widget.x_tab_layout.XTabLayout;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AppointmentByDateActivity extends BaseActivity {

	private ImageView iv_toolbar_back;
	private TextView tv_toolbar_title;
	private XTabLayout tab_layout;
	private ViewPager view_pager;

	// 科室（类别）
	private DepartmentBean departmentBean;
	private boolean isFamous;
	// 默认选中的分页
	private int defaultTabPosition;
	// data
	private List<TitleFragment> fragmentList;



	/**
	 * Writes the same three keys, "position", "data" and "is_famous", that loadBundle reads back.
	 */
	public static void launch(Context context, DepartmentBean departmentBean,
			int defaultTabPosition,boolean isFamous) {
		Intent intent = new Intent(context, AppointmentByDate2Activity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("position", defaultTabPosition);
		bundle.putParcelable("data", departmentBean);
		bundle.putBoolean("is_famous",isFamous);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 加载Bundle
	 */
	private boolean loadBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.defaultTabPosition = bundle.getInt("position");
			this.departmentBean = bundle.getParcelable("data");
			this.isFamous=bundle.getBoolean("is_famous");
		}
		// A missing bundle and a missing department both end here; finishing and returning false
		// makes onCreate return before setContentView.
		if (departmentBean == null) {
			ToastUtil.showToast("科室信息为空");
			finish();
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!loadBundle()) {
			return;
		}
		setContentView(R.layout.activity_appointment_by_date);
		getWindow().setBackgroundDrawable(null);
		ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
		ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(
				findViewById(R.id.fl_toolbar));
		findViewByIds();

		// 初始化tabLayout和fragment
		fragmentList = new ArrayList<>();
		fragmentList.add(new TitleFragment("按日期", AppointmentByDateByDateFragment
				.newInstance(departmentBean,isFamous)));
		fragmentList.add(new TitleFragment("按医生", AppointmentByDateByDoctorFragment
				.newInstance(departmentBean,isFamous)));

		view_pager.setAdapter(new TitleFragmentAdapter(
				getSupportFragmentManager(), fragmentList));
		// Both page fragments are kept alive, so switching tabs does not destroy and recreate
		// either one.
		view_pager.setOffscreenPageLimit(fragmentList.size());
		// Called after setAdapter, so the pager already has its pages when the tab strip is
		// linked.
		tab_layout.setupWithViewPager(view_pager);
		// The requested page is clamped into range, e.g. 3 with two pages becomes 1 and -1 becomes
		// 0, then applied on a later main-thread pass.
		if (!fragmentList.isEmpty()) {
			if (defaultTabPosition < 0) {
				defaultTabPosition = 0;
			} else if (defaultTabPosition > fragmentList.size() - 1) {
				defaultTabPosition = fragmentList.size() - 1;
			}
			view_pager.post(() -> view_pager.setCurrentItem(defaultTabPosition));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 设置状态栏为亮色模式
		ScreenUtil.setStatusBarLightMode(this);
	}

	/**
	 * findViewById
	 */
	private void findViewByIds() {
		iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
		tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
		tab_layout = findViewById(R.id.tab_layout);
		view_pager = findViewById(R.id.view_pager);

		tv_toolbar_title.setText(departmentBean.getDeptName());
		// The back arrow only finishes the screen.
		iv_toolbar_back.setOnClickListener(v -> finish());
	}


	/**
	 * 获取当前所在Fragment的位置(getCurrentItem())
	 */
	public int getCurrentFragmentPosition() {
		return view_pager.getCurrentItem();
	}
}
