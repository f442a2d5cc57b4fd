/*
 * Shows a horizontal strip of bookable dates for one department, above a list of the doctors
 * available on the selected date. Data loads lazily: initLazyData proceeds only once the view
 * exists and the page is visible. It fetches the dates, selects the first one with a positive
 * amount, then fetches that date's doctors. The selection is kept in the isSelect flags of
 * reservationTimeBeanList, and doctorBeanList is shared in place with its adapter, so each update
 * mutates the list and then calls notifyDataSetChanged. onResume re-queries the selected date to
 * refresh remaining counts, and tapping a doctor opens AppointmentTimeActivity with that doctor
 * and date.
 */
package com.britelin.zhujiang.mvp.ui.activity.appointment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.DepartmentBean;
import com.britelin.zhujiang.mvp.bean.DoctorBean;
import com.britelin.zhujiang.mvp.bean.ReservationTimeBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.adapter.AppointmentByDateAdapter;
import com.britelin.zhujiang.mvp.ui.adapter.ReservationTimeAdapter;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 按日期
 *
 */
public class AppointmentByDateByDateFragment extends BaseFragment {

	private RecyclerView rlv_date;
	private RecyclerView rlv_content;
	// data
	private DepartmentBean departmentBean;
	private boolean isFamous;
	private List<ReservationTimeBean> reservationTimeBeanList;
	private List<DoctorBean> doctorBeanList;

	// util
	private boolean isViewCreated;
	private boolean isVisibleToUser;
	/**
	 * Set when the first load starts; it stops initLazyData from running twice and lets
	 * refreshLeftNum ignore resumes that come before any load.
	 */
	private boolean isDataInitialized;

	// adapter
	private ReservationTimeAdapter reservationTimeAdapter;
	private AppointmentByDateAdapter appointmentByDateAdapter;

	/**
	 * @param departmentBean 科室信息
	 * @param isFamous 是否专家
	 */
	public static AppointmentByDateByDateFragment newInstance(
			DepartmentBean departmentBean,boolean isFamous) {
		AppointmentByDateByDateFragment fragment = new AppointmentByDateByDateFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", departmentBean);
		bundle.putBoolean("is_famous",isFamous);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * 加载Bundle
	 */
	private void loadBundle() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			departmentBean = bundle.getParcelable("data");
			isFamous=bundle.getBoolean("is_famous");
		}
		if (departmentBean == null) {
			ToastUtil.showToast("科室信息为空");
			// Ends the host screen when the arguments carry no department.
			activity.finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_appointment_by_date_by_date,
				container, false);
	}

	@Override
	public void onViewCreated(View view,
			Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Arguments are read here, before the adapters and requests that depend on departmentBean
		// are set up.
		loadBundle();
		isViewCreated = true;

		rlv_date = view.findViewById(R.id.rlv_date);
		rlv_content = view.findViewById(R.id.rlv_content);

		// 日期
		rlv_date.setLayoutManager(new LinearLayoutManager(activity,
				LinearLayoutManager.HORIZONTAL, false));
		reservationTimeBeanList = new ArrayList<>();
		reservationTimeAdapter = new ReservationTimeAdapter(activity,
				reservationTimeBeanList);
		// Tapping the date that is already selected does nothing. Otherwise the selection moves,
		// the doctor list drops to the single placeholder row, and the doctors for the tapped date
		// are fetched.
		reservationTimeAdapter.setOnItemClickListener(position -> {
			int currentPosition = getCurrentSelectPosition();
			if (currentPosition == position) {
				return;
			}
			setCurrentSelectPosition(position);
			reservationTimeAdapter.notifyDataSetChanged();

			// 选中某个日期，获取对应医生列表
			doctorBeanList.clear();
			doctorBeanList.add(AppointmentByDateAdapter.createNoDataBean());
			appointmentByDateAdapter.notifyDataSetChanged();
			ReservationTimeBean reservationTimeBean = reservationTimeBeanList
					.get(position);
			// 申请时间和结束时间都使用同一天就好
			getReservationDoctorList(reservationTimeBean.getShiftDate(),
					reservationTimeBean.getShiftDate(), dataList -> {
						// A null or empty result leaves the placeholder row showing.
						if (dataList == null || dataList.isEmpty()) {
							return;
						}
						doctorBeanList.clear();
						doctorBeanList.addAll(dataList);
						appointmentByDateAdapter.notifyDataSetChanged();
					});
		});
		rlv_date.setAdapter(reservationTimeAdapter);

		// 医生
		rlv_content.setLayoutManager(new LinearLayoutManager(activity,
				LinearLayoutManager.VERTICAL, false));
		doctorBeanList = new ArrayList<>();
		// The list starts with one placeholder row, so the adapter has an item before any data
		// arrives.
		doctorBeanList.add(AppointmentByDateAdapter.createNoDataBean());
		appointmentByDateAdapter = new AppointmentByDateAdapter(activity,
				doctorBeanList);
		// Passes the doctor at the tapped row together with the date currently flagged as
		// selected.
		appointmentByDateAdapter.setOnItemClickListener(position ->
			AppointmentTimeActivity.launch(activity, doctorBeanList.get(
				position), reservationTimeBeanList.get(
				getCurrentSelectPosition()), isFamous));
		rlv_content.setAdapter(appointmentByDateAdapter);

		// Covers the order where setUserVisibleHint(true) arrived before the view existed.
		initLazyData();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		// Covers the opposite order, where the view already exists and the page has only now
		// become visible.
		initLazyData();

	}

	@Override
	public void onResume() {
		super.onResume();
		refreshLeftNum();
	}

	/**
	 * 初始化懒加载的数据
	 */
	private void initLazyData() {
		// All three conditions must hold; the first call that passes sets isDataInitialized, so
		// later visibility changes do not reload.
		if (!isVisibleToUser || isDataInitialized || !isViewCreated) {
			return;
		}
		isDataInitialized = true;
		showLoadingDialog();

		// 日期和医生列表
		getReservationTimeList();
	}

	/**
	 * 刷新剩余号数
	 */
	private void refreshLeftNum() {
		// Nothing to refresh until the first lazy load has started.
		if (!isDataInitialized) {
			return;
		}
		int currentFragmentPosition = ((AppointmentByDateActivity) activity)
				                              .getCurrentFragmentPosition();
		// getReservationTimeList does not show a dialog itself, so this covers the empty-dates
		// path while the by-date page, index 0, is in front.
		if (currentFragmentPosition == 0) {
			showLoadingDialog();
		}
		if (reservationTimeBeanList.isEmpty()) {
			getReservationTimeList();
		} else {
			int currentTimePosition = getCurrentSelectPosition();
			// 没有选中的日期时无需刷新
			if (currentTimePosition == -1) {
				hideLoadingDialog();
				return;
			}
			ReservationTimeBean reservationTimeBean = reservationTimeBeanList
					.get(currentTimePosition);
			// Captured before the request. If the list already holds real doctors,
			// refreshLeftNumByDoctorId updates them from the new data in place; if it holds only
			// the placeholder, the list is replaced.
			boolean hasContentData = AppointmentByDateAdapter
					                         .hasContentData(doctorBeanList);
			getReservationDoctorList(reservationTimeBean.getShiftDate(),
					reservationTimeBean.getShiftDate(), dataList -> {
						if (dataList == null || dataList.isEmpty()) {
							return;
						}
						if (hasContentData) {
							AppointmentByDateAdapter
									.refreshLeftNumByDoctorId(doctorBeanList,
											dataList);
							appointmentByDateAdapter.notifyDataSetChanged();
						} else {
							doctorBeanList.clear();
							doctorBeanList.addAll(dataList);
							appointmentByDateAdapter.notifyDataSetChanged();
						}
					});
		}
	}

	/**
	 * 查询可以预约的日期
	 */
	private void getReservationTimeList() {
		HashMap<String, String> map = new HashMap<>();
		map.put("DeptId", departmentBean.getDeptId());
		RetrofitManager.getServices(HomeService.class)
				.getReservationTimeList(map)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new CustomObserver<BaseResponse<List<ReservationTimeBean>>>() {

					@Override
					public void onNext(
							BaseResponse<List<ReservationTimeBean>> listBaseResponse) {
						if (listBaseResponse.isSuccess()) {
							List<ReservationTimeBean> dataList = listBaseResponse
									.getData();
							// Null or empty data is treated the same as a department with no
							// schedule.
							if(dataList!=null && dataList.isEmpty()==false) {
								reservationTimeBeanList.clear();
								reservationTimeBeanList.addAll(dataList);
								// 默认选中第一个不是0号的日期
								int data = findFirstAvailablePosition();
								if (data == -1) {
									ToastUtil.showToast("该科室暂无排班时间");
								} else {
									setCurrentSelectPosition(data);
								}
								reservationTimeAdapter.notifyDataSetChanged();

								// 申请时间和结束时间都使用同一天就好
								if (data != -1) {
									ReservationTimeBean reservationTimeBean = reservationTimeBeanList
											                                          .get(
													                                          data);
									getReservationDoctorList(
											reservationTimeBean
													.getShiftDate(),
											reservationTimeBean
													.getShiftDate(),
											dataList2 -> {
												if (dataList2 == null || dataList2
														                         .isEmpty()) {
													return;
												}
												doctorBeanList.clear();
												doctorBeanList
														.addAll(dataList2);
												appointmentByDateAdapter
														.notifyDataSetChanged();
											});
								} else {
									// 没有可以预约的日期时隐藏加载框
									hideLoadingDialog();
								}
							}else {
								ToastUtil.showToast("该科室暂无排班时间");
								hideLoadingDialog();
							}
						} else {
							// A failed response shows the server's message and closes the dialog
							// opened in initLazyData or refreshLeftNum.
							ToastUtil.showToast(listBaseResponse.getMessage());
							hideLoadingDialog();
						}
					}

					@Override
					public void onError(Throwable e) {
						ToastUtil.showToast(e.getMessage());
						hideLoadingDialog();
					}
				});
	}

	/**
	 * 医生列表加载回调
	 */
	private interface Callback1 {

		/**
		 * 加载成功回调
		 */
		void onSucceed(List<DoctorBean> dataList);
	}

	/**
	 * 获取某天可预约的医生列表
	 */
	private void getReservationDoctorList(String beginDate, String endDate,
			final Callback1 callback) {
		// Both dates come from the caller, and every call here passes the same shift date for
		// both; the doctor, keyword and registration-type filters are sent empty.
		HashMap<String, String> map = new HashMap<>();
		map.put("DeptId", departmentBean.getDeptId());
		map.put("DoctorId", "");
		map.put("BeginDate", beginDate);
		map.put("EndDate", endDate);
		map.put("KeyWord", "");
		map.put("RegTypeId", "");
		map.put("deptName", departmentBean.getDeptName());
		// The dialog is shown on subscribe and hidden in doFinally, so it closes after success,
		// server failure or error alike.
		RetrofitManager.getServices(HomeService.class)
				.getReservationDoctorList(map)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(disposable -> showLoadingDialog())
				.doFinally(this::hideLoadingDialog)
				.subscribe(new CustomObserver<BaseResponse<List<DoctorBean>>>() {

					@Override
					public void onNext(
							BaseResponse<List<DoctorBean>> listBaseResponse) {
						if (listBaseResponse.isSuccess()) {
							// The data passed on may be null; every callback here checks for null
							// or empty before using it.
							callback.onSucceed(listBaseResponse.getData());
						} else {
							ToastUtil.showToast(listBaseResponse.getMessage()
							);
						}
					}

					@Override
					public void onError(Throwable e) {
						ToastUtil.showToast(e.getMessage());
					}
				});
	}

	/**
	 * 查找第一个剩余号大于0的有效位置
	 */
	private int findFirstAvailablePosition() {
		for (int i = 0, size = reservationTimeBeanList.size(); i < size; ++i) {
			// Amounts arrive as strings and are compared after conversion with StringUtil.toInt.
			if (StringUtil.toInt(reservationTimeBeanList.get(i).getAmount())
					    > 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 获取当前选中的日期
	 */
	private int getCurrentSelectPosition() {
		for (int i = 0, size = reservationTimeBeanList.size(); i < size; ++i) {
			// Returns the first flagged date, or -1 when none is flagged, such as before the dates
			// load or when no date had a positive amount.
			if (reservationTimeBeanList.get(i).isSelect()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 设置当前选中的日期
	 */
	private void setCurrentSelectPosition(int position) {
		// Clears every other flag, so at most one date is selected; a position outside the list,
		// such as -1, clears them all.
		for (int i = 0, size = reservationTimeBeanList.size(); i < size; ++i) {
			if (i == position) {
				reservationTimeBeanList.get(i).setSelect(true);
			} else {
				reservationTimeBeanList.get(i).setSelect(false);
			}
		}
	}
}
