/*
 * Hosts a two-page appointment screen for one department: a by-date page and a by-doctor page in a
 * ViewPager, switched by two text buttons rather than a tab strip. launch packs the department,
 * starting page and flag into the intent, and loadBundle reads them back at the start of onCreate.
 * The same department and flag are then passed into both page fragments. The pager's page-change
 * listener restyles the two buttons and shows the date label only on page 0. updateSelectDate lets
 * other code set that label's text.
 */
package com.britelin.zhujiang.mvp.ui.activity.appointment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.DepartmentBean;
import com.britelin.zhujiang.mvp.bean.TitleFragment;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.TitleFragmentAdapter;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AppointmentByDate2Activity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_toolbar_back;
	private TextView tv_toolbar_title;
	private TextView tv_select_date;
	private TextView tv_by_date,tv_by_doctor;
	private ViewPager view_pager;

	// 科室（类别）
	private DepartmentBean departmentBean;
	/**
	 * Read from the intent and handed unchanged to both page fragments; this screen does not
	 * otherwise use it.
	 */
	private boolean isFamous;
	// 默认选中的分页
	private int defaultTabPosition;
	// data
	private List<TitleFragment> fragmentList;



	/**
	 * The keys "position", "data" and "is_famous" must match the ones loadBundle reads; the
	 * department travels as a Parcelable.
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
		// Reached both when the intent has no extras and when it has no "data" entry; the screen
		// finishes and onCreate stops before inflating, so findViewByIds, which reads the
		// department name, never runs with a null department.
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
		setContentView(R.layout.activity_appointment_by_date_2);
		getWindow().setBackgroundDrawable(null);
		ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
		ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(
				findViewById(R.id.fl_toolbar));
		findViewByIds();

		// 初始化tab和fragment
		fragmentList = new ArrayList<>();
		fragmentList.add(new TitleFragment("按日期", AppointmentByDateByDateFragment2
				.newInstance(departmentBean,isFamous)));
		fragmentList.add(new TitleFragment("按医生", AppointmentByDateByDoctorFragment2
				.newInstance(departmentBean,isFamous)));

		view_pager.setAdapter(new TitleFragmentAdapter(
				getSupportFragmentManager(), fragmentList));
		// The limit equals the page count, two here, so neither fragment is destroyed while the
		// other page is shown.
		view_pager.setOffscreenPageLimit(fragmentList.size());
		view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {
				//重置tab选中状态，到默认样式
				tv_by_date.setBackgroundResource(R.drawable.bg_ffffff_2dp_stroke_1ba953_05dp);
				tv_by_date.setTextColor(getResources().getColor(R.color.color_main_green));
				tv_by_date.setTypeface(Typeface.DEFAULT);
				tv_by_doctor.setBackgroundResource(R.drawable.bg_ffffff_2dp_stroke_1ba953_05dp);
				tv_by_doctor.setTextColor(getResources().getColor(R.color.color_main_green));
				tv_by_doctor.setTypeface(Typeface.DEFAULT);
				tv_select_date.setVisibility(View.GONE);
				switch (i){
					case 0:
						tv_by_date.setBackgroundResource(R.drawable.bg_1ba953_2dp);
						tv_by_date.setTextColor(0xffffffff);
						tv_by_date.setTypeface(Typeface.DEFAULT_BOLD);
						// The date label belongs to the by-date page only; it was hidden above, so
						// it reappears only when page 0 is selected.
						tv_select_date.setVisibility(View.VISIBLE);
						break;
					case 1:
						tv_by_doctor.setBackgroundResource(R.drawable.bg_1ba953_2dp);
						tv_by_doctor.setTextColor(0xffffffff);
						tv_by_doctor.setTypeface(Typeface.DEFAULT_BOLD);
						break;
					default:
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		// Clamps the requested page into 0..size-1, e.g. position 5 with two pages becomes 1 and
		// -2 becomes 0. Posting defers the switch to a later pass of the main thread's message
		// queue.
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
		tv_select_date = findViewById(R.id.tv_select_date);
		tv_by_date = findViewById(R.id.tv_by_date);
		tv_by_doctor = findViewById(R.id.tv_by_doctor);
		view_pager = findViewById(R.id.view_pager);
		// Needs departmentBean, which is why this runs only after loadBundle has succeeded.
		tv_toolbar_title.setText(departmentBean.getDeptName());
		iv_toolbar_back.setOnClickListener(this);
		tv_by_date.setOnClickListener(this);
		tv_by_doctor.setOnClickListener(this);
	}


	/**
	 * 获取当前所在Fragment的位置(getCurrentItem())
	 */
	public int getCurrentFragmentPosition() {
		return view_pager.getCurrentItem();
	}
	public void updateSelectDate(String dateStr){
		tv_select_date.setText(dateStr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_toolbar_back:
				finish();
				break;
			case R.id.tv_by_date:
				// Switches without animation and only when another page is showing; the restyling
				// is left to the pager's page-change listener.
				if (getCurrentFragmentPosition() != 0) {
					view_pager.setCurrentItem(0,false);
				}
				break;
			case R.id.tv_by_doctor:
				if (getCurrentFragmentPosition() != 1) {
					view_pager.setCurrentItem(1,false);
				}
				break;
			default:
				break;
		}
	}
}
