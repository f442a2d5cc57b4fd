/*
 * Shows an inpatient's itemized charge list for one chosen day, together with patient details and
 * a summary of the stay. The launch method sends a HospitalizationBean to the activity, and
 * onCreate checks it with loadBundle before anything else runs. findViewByIds then fills the
 * patient and summary views, sets up a date picker bounded by the admission date and the length of
 * stay, and requests the items for the default day. Each response is rendered into ll_table as
 * rows tagged "table". removeAllTabLayoutViews strips those rows before a new date or patient card
 * triggers another initData call. The date in tv_time_in is the shared state that every request
 * reads.
 */
package com.britelin.zhujiang.mvp.ui.activity.hospitalization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.HospitalizationBean;
import com.britelin.zhujiang.mvp.bean.HospitalizationListBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.function.dialog.product.SelectYearMonthDayDialog;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.ChangeJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.widget.FlowLayout;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HospitalizationService;
import com.britelin.zhujiang.utils.CalculateUtil;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.SpannableStringUtil;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.time.DateUtil;
import com.britelin.zhujiang.utils.verify.IDCardCheckUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class HospitalizationListActivity extends BaseActivity {
	/**
	 * Passed to ChangeJiuZhenPersonActivity as the request code and matched in onActivityResult,
	 * so only that screen's result reloads the card.
	 */
	private static final int REQ_CODE_CHANGE_JIUZHEN_CARD = 6;
	private ImageView iv_toolbar_back;
	private TextView tv_toolbar_title;
	private TextView tv_jiuzhen_person_name;
	private TextView tv_jiuzhen_person_sex;
	private TextView tv_jiuzhen_person_age;
	private FlowLayout flow_layout_hospitalization_info;
	private FrameLayout fl_time_in;
	private ImageView iv_time_in;
	private TextView tv_time_in;
	private LinearLayout ll_table;
	private TextView tv_total_fee;

	/**
	 * Filled from the launch extras by loadBundle and non-null once onCreate goes past that check;
	 * it supplies the summary fields, the date range and every request parameter.
	 */
	private HospitalizationBean hospitalizationBean;
	private SelectYearMonthDayDialog selectYearMonthDayDialog;

	private RelativeLayout rl_medical_card;
	private ImageView iv_jiuzhen_card_head_pic;
	private TextView tv_jiuzhen_card_name;
	private TextView tv_jiuzhen_card_default;
	private TextView tv_jiuzhen_card_no;
	private LinearLayout ll_jiuzhen_card_switch;
	private JiuZhenCard jiuZhenCard;

	/**
	 * Stores the bean under the key "data", which is the exact key loadBundle reads back.
	 */
	public static void launch(Context context,HospitalizationBean hospitalizationBean) {
		Intent intent = new Intent(context, HospitalizationListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", hospitalizationBean);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * Returns false and finishes the activity when the extras or the bean are missing, because the
	 * later setup dereferences hospitalizationBean without further checks.
	 */
	private boolean loadBundle() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			hospitalizationBean = bundle.getParcelable("data");
		}
		if (hospitalizationBean == null) {
			ToastUtil.showToast("参数为空");
			this.finish();
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stopping here also skips setContentView, so no view is bound in an activity that is
		// already finishing.
		if(!loadBundle()) {
			return;
		}
		setContentView(R.layout.activity_hospitalization_list);
		this.getWindow().setBackgroundDrawable(null);
		ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
		ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(this.findViewById(R.id.fl_toolbar));
		ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(this.findViewById(R.id.nested_scroll_view));
		findViewByIds();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ScreenUtil.setStatusBarLightMode(this);
	}

	/**
	 * Order matters here: the card views must be bound before loadJiuZhenCard writes to them, and
	 * the dialog setup must write the default date into tv_time_in before initData reads it.
	 */
	private void findViewByIds() {
		tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
		iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
		tv_jiuzhen_person_name = findViewById(R.id.tv_jiuzhen_person_name);
		tv_jiuzhen_person_sex = findViewById(R.id.tv_jiuzhen_person_sex);
		tv_jiuzhen_person_age = findViewById(R.id.tv_jiuzhen_person_age);
		flow_layout_hospitalization_info = findViewById(R.id.flow_layout_hospitalization_info);
		fl_time_in = findViewById(R.id.fl_time_in);
		tv_time_in = findViewById(R.id.tv_time_in);
		iv_time_in = findViewById(R.id.iv_time_in);
		ll_table = findViewById(R.id.ll_table);
		tv_total_fee = findViewById(R.id.tv_total_fee);
		
		findJiuZhenCardViewByIds();

		// The card row stays hidden, but loadJiuZhenCard still fills it and attaches the switch
		// listener.
		rl_medical_card.setVisibility(View.GONE);
		
		// The embedded card must be non-null, since loadJiuZhenCard and initJiuZhenPersonInfo call
		// its getters directly.
		loadJiuZhenCard(hospitalizationBean.getJiuZhenCard());
		initHospitalizationInfo();
		
		tv_toolbar_title.setText("住院日清单");
		iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
			@Override
			public void onIntervalClick(View v) {
				finish();
			}
		});
		fl_time_in.setOnClickListener(new ClickIntervalListener() {
			@Override
			public void onIntervalClick(View v) {
				// Reads selectYearMonthDayDialog only at click time, so it is safe that the field
				// is assigned a few lines further down.
				selectYearMonthDayDialog.show();
			}
		});
		// Sets tv_time_in to the last day of the stay, so the request below asks for that day and
		// not for the layout's placeholder text.
		initSelectYearMonthDayDialog();
		/* 开始加载数据 */
		initData(tv_time_in.getText().toString(), tv_time_in.getText().toString());
	}

	private void findJiuZhenCardViewByIds() {
		rl_medical_card = findViewById(R.id.rl_medical_card);
		iv_jiuzhen_card_head_pic = findViewById(R.id.iv_jiuzhen_card_head_pic);
		tv_jiuzhen_card_name = findViewById(R.id.tv_jiuzhen_card_name);
		tv_jiuzhen_card_default = findViewById(R.id.tv_jiuzhen_card_default);
		tv_jiuzhen_card_no = findViewById(R.id.tv_jiuzhen_card_no);
		ll_jiuzhen_card_switch = findViewById(R.id.ll_jiuzhen_card_switch);
	}
	
	/**
	 * Limits the picker to the days of the stay: from the admission date to the admission date
	 * plus (Inday minus 1) days.
	 */
	private void initSelectYearMonthDayDialog() {
		selectYearMonthDayDialog = new SelectYearMonthDayDialog(context);
		selectYearMonthDayDialog.setCyclic(false);
		
		/* 设置开始时间 */
		Calendar startDate = Calendar.getInstance();
		long startDateFromData = DateUtil.parseTimeToTimestamp(hospitalizationBean.getInDate(), "yyyy-MM-dd");
		startDate.setTimeInMillis(startDateFromData);
		selectYearMonthDayDialog.setStartDate(startDate);
		/* 设置结束时间 */
		Calendar endDate = Calendar.getInstance();
		// Inday counts the admission day itself, so the last day is Inday minus 1 days later. For
		// example, Inday "3" gives 2 days, which is 172800 seconds. A value of 0 or less is
		// clamped so the range never ends before it starts.
		int inDay = StringUtil.toInt(hospitalizationBean.getInday()) - 1;
		if(inDay < 0){
			inDay = 0;
		}
		// This is int arithmetic at 86400 seconds per day, which stays in range for stays under
		// about 24855 days.
		int inDaysInSeconds = inDay * 24 * 60 * 60;
		long endDateFromData = DateUtil.getTimePlus(startDateFromData, inDaysInSeconds);
		endDate.setTimeInMillis(endDateFromData);
		selectYearMonthDayDialog.setEndDate(endDate);
		/* 设置默认选中时间 */
		Calendar defaultSelectedDate = Calendar.getInstance();
		// The default selection is the last allowed day, the same value written into tv_time_in at
		// the end of this method.
		defaultSelectedDate.setTime(endDate.getTime());
		selectYearMonthDayDialog.setDefaultSelectedDate(defaultSelectedDate);
		
		/* 设置监听 */
		selectYearMonthDayDialog.setOnTimeSelectListener((date, v) -> {
			String yearMonth = DateUtil.getFormatTimeByDate(date, "yyyy-MM-dd");
			tv_time_in.setText(yearMonth);
			removeAllTabLayoutViews();
			initData(tv_time_in.getText().toString(), tv_time_in.getText().toString());
		});
		selectYearMonthDayDialog.init();
		
		/* 设置默认值 */
		tv_time_in.setText(DateUtil.parseTimestampToTime(endDateFromData, "yyyy-MM-dd"));
	}

	/**
	 * Every caller passes the same date twice, so each request covers exactly one day. CardNo,
	 * CardType and InpatientNo always come from hospitalizationBean.
	 */
	private void initData(String beginDate, String endDate) {
		HashMap<String, String> map = new HashMap<>();
		map.put("BeginDate", beginDate);
		map.put("EndDate", endDate);
		map.put("CardNo", hospitalizationBean.getCardNo());
		map.put("CardType", hospitalizationBean.getCardType());// 卡类型
		map.put("InpatientNo", hospitalizationBean.getInpatientNo());
		// The network call runs on the io scheduler and results are delivered on the main thread,
		// so onNext can add views directly. The loading dialog appears on subscribe, and doFinally
		// hides it after success, error or disposal.
		RetrofitManager.getServices(HospitalizationService.class).getInptPaymentItem(map)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.doOnSubscribe(disposable -> {
			showLoadingDialog();
		})
		.doFinally(() -> {
			hideLoadingDialog();
		})
		.subscribe(new CustomObserver<BaseResponse<List<HospitalizationListBean>>>() {
			@Override
			public void onNext(BaseResponse<List<HospitalizationListBean>> value) {
				if(value.isSuccess()) {
					List<HospitalizationListBean> list = value.getData();
					// On an empty or null list only a toast appears. Callers have already cleared
					// the table, so it stays empty apart from any untagged children.
					if(list != null && !list.isEmpty()) { 
                        addTabLayout(list);
					} else {
						ToastUtil.showToast("当天无清单，请切换日期查看");
					}
				} else {
					ToastUtil.showToast(value.getMessage());
				}
			}
			@Override
			public void onError(Throwable e) {
				ToastUtil.showToast(e.getMessage());
			}
		});
	}
	
	/**
	 * Each label is split at its prefix length: "就诊人：" is 4 characters, and "性别：" and "年龄：" are 3.
	 * The prefix is drawn gray and the value dark.
	 */
	private void initJiuZhenPersonInfo(JiuZhenCard jiuZhenCard) {
		String nameString = "就诊人：" + jiuZhenCard.getName();
		tv_jiuzhen_person_name.setText(SpannableStringUtil.getInstance(nameString).color(0xFF949FB4, 0, 4).color(0xFF3F4551, 4, nameString.length()).get());
		
		String sex = "男";
		// Only "2" maps to female. Any other value, including null, shows male.
		if("2".equals(jiuZhenCard.getSex())) {
			sex = "女";
		}
		String sexString = "性别：" + sex;
		tv_jiuzhen_person_sex.setText(SpannableStringUtil.getInstance(sexString).color(0xFF949FB4, 0, 3).color(0xFF3F4551, 3, sexString.length()).get());
		
		String idNo = jiuZhenCard.getIdNo();
		String ageString = "年龄：";
		// When the ID number fails validation, the age label is shown with no value.
		if(IDCardCheckUtils.isValidatedAllIdCard(idNo)) {
			ageString = ageString + IDCardCheckUtils.getIDCardAge(idNo);
		}
		tv_jiuzhen_person_age.setText(SpannableStringUtil.getInstance(ageString).color(0xFF949FB4, 0, 3).color(0xFF3F4551, 3, ageString.length()).get());
	}

	/**
	 * Builds nine summary cells in a fixed order. Each has a 160dp minimum width, so the
	 * FlowLayout wraps them into aligned columns.
	 */
	private void initHospitalizationInfo() {
		flow_layout_hospitalization_info.setMargins(AutoSizeUtils.dp2px(this, 10), AutoSizeUtils.dp2px(this, 17));
		flow_layout_hospitalization_info.removeAllViews();
		for (int i = 0; i < 9; i++) {
			TextView tv = new TextView(this);
			tv.setIncludeFontPadding(false);
			tv.setTextColor(0xFF3F4551);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 14));
			switch (i) {
			case 0:
				tv.setText(SpannableStringUtil.getInstance("入院日期：" + hospitalizationBean.getInDate())
						.color(0xFF949FB4, "入院日期：").get());
				break;
			case 1:
				tv.setText(SpannableStringUtil.getInstance("入院天数：" + hospitalizationBean.getInday() + "天")
						.color(0xFF949FB4, "入院天数：").get());
				break;
			case 2:
				tv.setText(SpannableStringUtil.getInstance("预交押金：" + hospitalizationBean.getDeposit())
						.color(0xFF949FB4, "预交押金：").get());
				break;
			case 3:
				tv.setText(SpannableStringUtil.getInstance("总费用：" + hospitalizationBean.getTotalAmount()).color(0xFF949FB4, "总费用：")
						.get());
				break;
			case 4:
				tv.setText(SpannableStringUtil.getInstance("待结账费用：" + hospitalizationBean.getUnsettleCosts())
						.color(0xFF949FB4, "待结账费用：").get());
				break;
			case 5:
				tv.setText(SpannableStringUtil.getInstance("已结账费用：" + hospitalizationBean.getSettledCosts())
						.color(0xFF949FB4, "已结账费用：").get());
				break;
			case 6:
				tv.setText(SpannableStringUtil.getInstance("自费费用：" + hospitalizationBean.getSelfPay()).color(0xFF949FB4, "自费费用：")
						.get());
				break;
			case 7:
				tv.setText(SpannableStringUtil.getInstance("医保支付费用：" + hospitalizationBean.getInsurePay())
						.color(0xFF949FB4, "医保支付费用：").get());
				break;
			case 8:
				tv.setText(SpannableStringUtil.getInstance("医保类别：" + hospitalizationBean.getInsureClass())
						.color(0xFF949FB4, "医保类别：").get());
				break;
			}
			tv.setMinWidth(AutoSizeUtils.dp2px(this, 160));
			flow_layout_hospitalization_info.addView(tv);
		}
	}

	/**
	 * For each item, builds a row of six weighted cells separated by vertical dividers, followed
	 * by a horizontal divider. It also sums the amount column for the total.
	 */
	private void addTabLayout(List<HospitalizationListBean> list) {
		double totalAmount = 0;
		for(int i = 0, l = list.size(); i < l; i++) {
			HospitalizationListBean bean = list.get(i);
			totalAmount += StringUtil.toDouble(bean.getAmount());
			LinearLayout ll = new LinearLayout(this);
			// The "table" tag lets removeAllTabLayoutViews remove only generated rows and
			// dividers, leaving the untagged children of ll_table in place.
			ll.setTag(R.id.type, "table");
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			List<View> tvList = new ArrayList<>();
			for(int j = 0; j < 6; j++) {
				TextView tv = new TextView(this);
				// A zero width with a weight splits the row by weight. The weights add up to 8.8,
				// so the item name column, for example, gets 1.9/8.8, about 21.6 percent.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
				switch(j) {
				case 0:
					lp.weight = 1.6f;
					tv.setText(bean.getFcTypeName());
					break;
				case 1:
					lp.weight = 1.9f;
					tv.setText(bean.getItemName());
					break;
				case 2:
					lp.weight = 1.6f;
					tv.setText(bean.getItemSpec());
					break;
				case 3:
					lp.weight = 1f;
					tv.setText(bean.getItemUnit());
					break;
				case 4:
					lp.weight = 1.2f;
					tv.setText(bean.getAmount());
					break;
				case 5:
					lp.weight = 1.5f;
					tv.setText(bean.getPrice());
					break;
				}
				tv.setLayoutParams(lp);
				int paddingLeftRight = AutoSizeUtils.dp2px(this, 5);
				int paddingTopBottom = AutoSizeUtils.dp2px(this, 7);
				tv.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
				tv.setTextColor(0xFF3F4551);
				tv.setGravity(Gravity.CENTER);
				tv.setIncludeFontPadding(false);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 11));
				tvList.add(tv);
			}
			/* 添加分隔View，纵向 */
			for(int k = 0, q = 1; k < 5; q+=2, k++) {
				View v = new View(this);
				v.setLayoutParams(new LinearLayout.LayoutParams(AutoSizeUtils.dp2px(this, 0.5f), ViewGroup.LayoutParams.MATCH_PARENT));
				v.setBackgroundColor(0xFFD6DFF1);
				tvList.add(q, v);
			}
			/* 添加到布局里去 */
			for(View v : tvList) {
				ll.addView(v);
			}
			ll_table.addView(ll);
			/* 添加分隔View，横向 */
			View v = new View(this);
			v.setTag(R.id.type, "table");
			v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AutoSizeUtils.dp2px(this, 0.5f)));
			v.setBackgroundColor(0xFFD6DFF1);
			ll_table.addView(v);
		}
		/* 底部应收总额 右对齐 */
		LinearLayout ll = new LinearLayout(this);
		ll.setTag(R.id.type, "table");
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AutoSizeUtils.dp2px(this, 34)));
		ll.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		TextView tv1 = new TextView(this);
		tv1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tv1.setIncludeFontPadding(false);
		tv1.setText("应收费用：");
		tv1.setTextColor(0xFF3F4551);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 12));
		TextView tv2 = new TextView(this);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2.rightMargin = AutoSizeUtils.dp2px(this, 15);
		tv2.setLayoutParams(lp2);
		tv2.setIncludeFontPadding(false);
		tv2.setText("¥" + CalculateUtil.obtainFormatAmount(totalAmount));
		tv2.setTextColor(0xFFF72D23);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 15));
		ll.addView(tv1);
		ll.addView(tv2);
		// The same formatted total also goes into the fixed total field, which
		// removeAllTabLayoutViews resets to ¥0.00.
		tv_total_fee.setText("¥" + CalculateUtil.obtainFormatAmount(totalAmount));
	}
	
	/**
	 * Tagged children are collected first and removed afterwards, because removing while indexing
	 * by child count would shift the indexes and skip views.
	 */
	private void removeAllTabLayoutViews() {
		List<View> tableViewList = new ArrayList<>();
		for(int i = 0, l = ll_table.getChildCount(); i < l; i++) {
			View childAt = ll_table.getChildAt(i);
			if("table".equals(childAt.getTag(R.id.type))) {
				tableViewList.add(childAt);
			}
		}
		for(View v : tableViewList) {
			ll_table.removeView(v);
		}
		tv_total_fee.setText("¥0.00");
	}

	/**
	 * Stores the card, fills the hidden card row and refreshes the patient labels. The value "1"
	 * marks the default user.
	 */
	private void loadJiuZhenCard(final JiuZhenCard jiuZhenCard) {
		this.jiuZhenCard = jiuZhenCard;
		JiuZhenCardUtil.loadHeadPic(iv_jiuzhen_card_head_pic, jiuZhenCard);
		if ("1".equals(jiuZhenCard.getIsDefaultUser())) {
			tv_jiuzhen_card_default.setVisibility(View.VISIBLE);
		} else {
			tv_jiuzhen_card_default.setVisibility(View.GONE);
		}
		tv_jiuzhen_card_name.setText(jiuZhenCard.getName());
		tv_jiuzhen_card_no.setText("就诊ID号：" + jiuZhenCard.getCardNo());
		
		ll_jiuzhen_card_switch.setOnClickListener(new ClickIntervalListener() {
			@Override
			public void onIntervalClick(View v) {
				// Hands the current card to the picker screen. Its result comes back in
				// onActivityResult under REQ_CODE_CHANGE_JIUZHEN_CARD.
				ChangeJiuZhenPersonActivity.launch(context, jiuZhenCard, REQ_CODE_CHANGE_JIUZHEN_CARD);
			}
		});

		initJiuZhenPersonInfo(jiuZhenCard);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on a successful result for this request code that carries a JiuZhenCard under
		// "result". It then reloads the same day that tv_time_in shows.
		if (resultCode == RESULT_OK && requestCode == REQ_CODE_CHANGE_JIUZHEN_CARD && data != null) {
			Bundle bundle = data.getExtras();
			if(bundle != null) {
				Object parcelable = bundle.getParcelable("result");
				if(parcelable instanceof JiuZhenCard) {
					final JiuZhenCard jiuzhenCard = (JiuZhenCard) parcelable;
					// Only the displayed patient details change here. The reload below still
					// builds its parameters from hospitalizationBean.
					loadJiuZhenCard(jiuzhenCard);
					removeAllTabLayoutViews();
					/* 开始加载数据 */
					initData(tv_time_in.getText().toString(), tv_time_in.getText().toString());
				}
			}
		}
	}
	
}
