/*
 * Collects an adult patient's name, ID document type, document number and phone, either typed in
 * or filled from an ID card scan, and asks the server for a matching visit card. When the view is
 * created it fetches the ID-type dictionary, preselects the first entry and builds the selection
 * dialog. The chosen type's name and code are stored as tags on tv_card_type, and validation, the
 * query and obtainAPassBean all read them from there. The query runs only after check() passes,
 * then opens a confirm screen for the first match or a no-result screen. The host activity is cast
 * to AddJiuZhenPersonActivity on the register-link and no-result paths.
 */
package com.britelin.zhujiang.mvp.ui.activity.card;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.interfaces.OnTabSelectedListener;
import com.britelin.zhujiang.mvp.bean.CreateJiuZhenCardOnlineAdultPassBean;
import com.britelin.zhujiang.mvp.bean.DictionaryBean;
import com.britelin.zhujiang.mvp.bean.PatientInfoBean;
import com.britelin.zhujiang.mvp.bean.ScanIDCardResult;
import com.britelin.zhujiang.mvp.function.dialog.product.CardTypeDialog;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.widget.ClearEditText;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.PermissionUtils;
import com.britelin.zhujiang.utils.SpannableStringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.keyboard.KeyboardUtil;
import com.britelin.zhujiang.utils.verify.IDCardCheckUtils;
import com.britelin.zhujiang.utils.verify.PhoneCheckUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

public class AddJiuZhenPerson_AdultCardFragment extends BaseFragment implements View.OnClickListener, OnTabSelectedListener, View.OnFocusChangeListener {

	private TextView tv_card_type_hint, tv_card_no_hint, tv_phone_hint;
	private TextView tv_card_type, tv_query, tv_input, tv_next_step;
	private TextView tv_register_hint, tv_name_hint;
	private ClearEditText et_name, et_card_no, et_phone;
	private ImageView iv_id_card, iv_first, iv_not_first;
	private LinearLayout ll_first, ll_not_first;
	private NestedScrollView nested_scroll_view_scan, nested_scroll_view_input;
	/**
	 * Set to "1" by ll_first and "0" by ll_not_first, and sent unchanged as the FirstVisit query
	 * field.
	 */
	private String firstVisit = "1";//默认初诊
	//扫描身份证的请求码
	private static final int REQ_CODE_TO_TAKE_PHOTO = 12;

	/**
	 * Stays null until a dictionary fetch returns a non-empty list. Each such fetch replaces it
	 * with a new instance.
	 */
	private CardTypeDialog cardTypeDialog;
	/**
	 * Updated only when a field gains focus, so it is null until the user focuses one. It is
	 * passed as-is to every hideKeyboard call.
	 */
	private EditText et_focus;//软键盘当前聚焦的输入框

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_jiuzhen_person_adult_card_2, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		nested_scroll_view_scan = view.findViewById(R.id.nested_scroll_view_scan);
		iv_id_card = view.findViewById(R.id.iv_id_card);
		tv_next_step = view.findViewById(R.id.tv_next_step);
		tv_input = view.findViewById(R.id.tv_input);
		tv_register_hint = view.findViewById(R.id.tv_register_hint);
		ll_first = view.findViewById(R.id.ll_first);
		iv_first = view.findViewById(R.id.iv_first);
		ll_not_first = view.findViewById(R.id.ll_not_first);
		iv_not_first = view.findViewById(R.id.iv_not_first);
		nested_scroll_view_input = view.findViewById(R.id.nested_scroll_view_input);
		tv_name_hint = view.findViewById(R.id.tv_name_hint);
		et_name = view.findViewById(R.id.et_name);
		tv_card_type_hint = view.findViewById(R.id.tv_card_type_hint);
		tv_card_type = view.findViewById(R.id.tv_card_type);
		tv_card_no_hint = view.findViewById(R.id.tv_card_no_hint);
		et_card_no = view.findViewById(R.id.et_card_no);
		tv_phone_hint = view.findViewById(R.id.tv_phone_hint);
		et_phone = view.findViewById(R.id.et_phone);
		tv_query = view.findViewById(R.id.tv_query);
		// Must run after the lookups above, because it writes into the hint views.
		setRequired();

		ll_first.setOnClickListener(this);
		ll_not_first.setOnClickListener(this);
		et_name.addOnFocusChangeListener(this);
		et_phone.addOnFocusChangeListener(this);
		et_card_no.addOnFocusChangeListener(this);
		iv_id_card.setOnClickListener(this);
		tv_next_step.setOnClickListener(this);
		tv_input.setOnClickListener(this);
		tv_card_type.setOnClickListener(this);
		tv_query.setOnClickListener(this);
		// isSet=true preselects the first type and stores its tags, and isShowDialog=false keeps
		// the dialog closed on first load.
		getIDCardType(true, false);//获取证件类型
	}

	/**
	 * 设置必填项
	 */
	private void setRequired() {
		// Each required label has only its leading asterisk coloured red.
		tv_name_hint.setText(SpannableStringUtil.getInstance("*姓名")
				.color(0xFFF72D23, "*").get());
		tv_card_type_hint.setText(SpannableStringUtil.getInstance("*证件")
				.color(0xFFF72D23, "*").get());
		tv_card_no_hint.setText(SpannableStringUtil.getInstance("*证件号")
				.color(0xFFF72D23, "*").get());
		tv_phone_hint.setText(SpannableStringUtil.getInstance("*手机号")
				.color(0xFFF72D23, "*").get());

		// Without LinkMovementMethod the clickable span set below would not receive taps.
		tv_register_hint.setMovementMethod(LinkMovementMethod.getInstance());
		tv_register_hint.setText(SpannableStringUtil.getInstance("没有本院就诊卡？在线注册")
				.color(getResources().getColor(R.color.color_main_green), "在线注册")
				.onClick(8, 12, v -> {
					CreateJiuZhenCardOnlineStepOneActivity.launch(activity,
						((AddJiuZhenPersonActivity) activity).obtainAAdultPassBean(),
						((AddJiuZhenPersonActivity) activity).obtainAChildPassBean(),
						0);//Activity进行传值
				}, false)
				.get());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_id_card:
				// Storage and camera permissions are requested together, and the scanner is
				// launched only if they are granted.
				String[] PERMISSIONS = {
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA,
				};
				requestPermission(PERMISSIONS, new PermissionUtils.PermissionCallback() {
					@Override
					public void onPermissionsGranted() {
						// Launching from the fragment routes the scan result to this fragment's
						// onActivityResult under REQ_CODE_TO_TAKE_PHOTO.
						ScanIDCardActivity.launch(AddJiuZhenPerson_AdultCardFragment.this, REQ_CODE_TO_TAKE_PHOTO);
					}

					@Override
					public void onPermissionsDenied() {
						ToastUtil.showToast("请到设置->应用中打开相应的权限");
					}
				});
				break;
			case R.id.ll_first:
				iv_first.setBackgroundResource(R.mipmap.ic_select_green);
				iv_not_first.setBackgroundResource(R.mipmap.ic_unselect);
				firstVisit = "1";
				break;
			case R.id.ll_not_first:
				iv_not_first.setBackgroundResource(R.mipmap.ic_select_green);
				iv_first.setBackgroundResource(R.mipmap.ic_unselect);
				firstVisit = "0";
				break;
			case R.id.tv_card_type:
				// A null tag means no type has been chosen, because the first fetch failed or
				// returned nothing. The dictionary is fetched again with isSet=false, so the
				// dialog opens but the tag stays null until the user picks an entry.
				Object position = tv_card_type.getTag(R.id.position);
				if (position == null) {
					getIDCardType(false, true);//获取证件类型
				} else {
					// Whenever this tag is non-null, cardTypeDialog has already been built, either
					// by the same fetch that set it or by the dialog's own item click.
					KeyboardUtil.hideKeyboard(et_focus);
					cardTypeDialog.show();
				}
				break;
			case R.id.tv_input:
				nested_scroll_view_scan.setVisibility(View.GONE);
				nested_scroll_view_input.setVisibility(View.VISIBLE);
				break;
			case R.id.tv_next_step:
				if (nested_scroll_view_scan.getVisibility() == View.VISIBLE) {
					ToastUtil.showToast("请扫描身份证或手动输入");
				} else {
					ToastUtil.showToast("下一步");
				}
				break;
			case R.id.tv_query:
				if (check()) {
					queryJiuZhenCard();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 获取证件类型
	 */
	private void getIDCardType(boolean isSet, boolean isShowDialog) {
		// parentCode "idType" selects the ID-type group from the dictionary service.
		HashMap<String, String> map = new HashMap<>();
		map.put("parentCode", "idType");
		RetrofitManager.getServices(HomeService.class)
				.getDictionaryList(map)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new CustomObserver<BaseResponse<List<DictionaryBean>>>() {
					@Override
					public void onNext(BaseResponse<List<DictionaryBean>> response) {
						if (response.isSuccess()) {
							List<DictionaryBean> list = response.getData();
							if (list != null && !list.isEmpty()) {
								if (isSet) {
									tv_card_type.setTextColor(0xFF131A2A);
									tv_card_type.setText(list.get(0).getName());
									// Despite its key, the position tag holds the type's display
									// name, which check() and queryJiuZhenCard compare with "身份证".
									// The type tag holds the code that is sent to the server.
									tv_card_type.setTag(R.id.position, list.get(0).getName());
									tv_card_type.setTag(R.id.type, list.get(0).getNum());
								}
								initSelectCardTypeDialog(list);
								if (isShowDialog) {
									KeyboardUtil.hideKeyboard(et_focus);
									cardTypeDialog.show();
								}
							} else {
								// A successful response with a null or empty list counts as a
								// failure, and the selection is left unchanged.
								ToastUtil.showToast("证件类型获取失败,请重试获取");
							}
						} else {
							ToastUtil.showToast(response.getMessage());
						}
					}

					@Override
					public void onError(Throwable e) {
						ToastUtil.showToast(e.getMessage());
					}
				});
	}

	/**
	 * 初始化证件选择Dialog
	 */
	private void initSelectCardTypeDialog(List<DictionaryBean> dictionaryBeanList) {
		// A new dialog is built on each call and always defaults to index 0, even if a different
		// type is currently shown.
		cardTypeDialog = new CardTypeDialog(activity);
		cardTypeDialog.setDictionaryBeanList(dictionaryBeanList);
		cardTypeDialog.setDefaultSelectedPosition(0);
		// Picking an entry rewrites the text and both tags, the same way the initial preselection
		// does.
		cardTypeDialog.setOnItemClickListener((list, position) -> {
			tv_card_type.setTextColor(0xFF131A2A);
			tv_card_type.setText(list.get(position).getName());
			tv_card_type.setTag(R.id.position, list.get(position).getName());
			tv_card_type.setTag(R.id.type, list.get(position).getNum());
		});
		cardTypeDialog.init();
	}

	/**
	 * 信息输入校验
	 */
	private boolean check() {
		// Fields are checked in order, and the first failure shows its toast and stops, so only
		// one message appears per tap.
		if (TextUtils.isEmpty(et_name.getText().toString())) {
			ToastUtil.showToast("请输入就诊人姓名");
			return false;
		}
		Object position = tv_card_type.getTag(R.id.position);
		if (position == null) {
			ToastUtil.showToast("请选择证件类型");
			return false;
		}
		if (TextUtils.isEmpty(et_card_no.getText().toString())) {
			ToastUtil.showToast("请输入就诊人证件号");
			return false;
		}
		// The number is checked as an ID card only when the selected type name is "身份证". Any other
		// type accepts any non-empty number.
		if ("身份证".equals(position) && !IDCardCheckUtils.isValidatedAllIdCard(et_card_no.getText().toString())) {
			ToastUtil.showToast("请输入正确的身份证号");
			return false;
		}
		if (TextUtils.isEmpty(et_phone.getText().toString())) {
			ToastUtil.showToast("请输入就诊人手机号");
			return false;
		}
		if (!PhoneCheckUtils.isPhoneLegal(et_phone.getText().toString())) {
			ToastUtil.showToast("请输入正确的就诊人手机号");
			return false;
		}
		return true;
	}

	/**
	 * 查询就诊卡
	 */
	private void queryJiuZhenCard() {
		HashMap<String, String> map = new HashMap<>();
		// Birth date and sex are derived from the number only for ID cards. Other types send
		// neither key.
		if ("身份证".equals(tv_card_type.getTag(R.id.position))) {//身份证需查询性别出生日期
			map.put("BirthDate", IDCardCheckUtils.getIDCardBirthday(et_card_no.getText().toString()));
			map.put("Sex", IDCardCheckUtils.getIDCardSex(et_card_no.getText().toString()));
		}
		map.put("Phone", et_phone.getText().toString());
		map.put("IdCard", et_card_no.getText().toString());
		map.put("Name", et_name.getText().toString());
		map.put("PatientType", "1");//成年
		// The dictionary code is sent here, not the display name.
		map.put("IdType", (String) tv_card_type.getTag(R.id.type));
		map.put("FirstVisit", firstVisit);
		RetrofitManager.getServices(HomeService.class)
				.getPatientInfo(map)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(disposable -> showLoadingDialog())
				.doFinally(this::hideLoadingDialog)
				.subscribe(new CustomObserver<BaseResponse<List<PatientInfoBean>>>() {
					@Override
					public void onNext(BaseResponse<List<PatientInfoBean>> response) {
						if (response.isSuccess()) {
							List<PatientInfoBean> list = response.getData();
							if (list != null && !list.isEmpty()) {
								// Only the first returned patient is used. The value 1 marks the
								// adult path.
								ConfirmBindJiuZhenPersonActivity.launch(activity, list.get(0), 1);//1表示成年
							} else {
								// An empty result and a server-side failure (after its toast) both
								// lead to the same no-result screen with the host's pass beans.
								QueryNoResultActivity.launch(activity,
										((AddJiuZhenPersonActivity) activity).obtainAAdultPassBean(),
										((AddJiuZhenPersonActivity) activity).obtainAChildPassBean(),
										0);//Activity进行传值
							}
						} else {
							ToastUtil.showToast(response.getMessage());
							QueryNoResultActivity.launch(activity,
									((AddJiuZhenPersonActivity) activity).obtainAAdultPassBean(),
									((AddJiuZhenPersonActivity) activity).obtainAChildPassBean(),
									0);//Activity进行传值
						}
					}

					@Override
					public void onError(Throwable e) {
						// A network error only shows a toast, with no navigation.
						ToastUtil.showToast(e.getMessage());
					}
				});
	}

	@Override
	public void onTabSelected(int position) {
		// The keyboard is hidden on every tab change, but focus is cleared only when leaving tab
		// 0.
		KeyboardUtil.hideKeyboard(et_focus);
		if (position != 0 && et_focus != null) {
			et_focus.clearFocus();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// The cast holds because this listener is registered only on the three input fields.
			et_focus = (EditText) v;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		KeyboardUtil.hideKeyboard(et_focus);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from other requests, and cancelled scans, are ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_TO_TAKE_PHOTO) {
			if (data == null) return;
			Bundle bundle = data.getExtras();
			if (bundle == null) return;
			// The scanner returns its parsed data under the "result" key.
			ScanIDCardResult result = bundle.getParcelable("result");
			if (result == null) {
				ToastUtil.showToast("身份证扫描失败,请重新扫描或手动输入");
				return;
			}
			// The panels are switched so the filled fields become visible. The scan fills only
			// name and number, and the phone and card type stay as they were.
			nested_scroll_view_scan.setVisibility(View.GONE);
			nested_scroll_view_input.setVisibility(View.VISIBLE);
			et_name.setText(result.getName());
			et_card_no.setText(result.getNum());
		}
	}

	/**
	 * 入参对象
	 * @return CreateJiuZhenCardOnlineAdultPassBean
	 */
	public CreateJiuZhenCardOnlineAdultPassBean obtainAPassBean() {
		// Values are read directly from the fields without running check(), so they may be empty,
		// and the card type code is null if no type has been chosen.
		CreateJiuZhenCardOnlineAdultPassBean passBean = new CreateJiuZhenCardOnlineAdultPassBean();
		passBean.setGuideName(et_name.getText().toString());//担保人真实姓名
		passBean.setGuideCardType((String) tv_card_type.getTag(R.id.type));//担保人证件类型（关联数据字典idType）
		passBean.setGuideCardNo(et_card_no.getText().toString());//担保人证件号码
		passBean.setPhone(et_phone.getText().toString());//担保人手机号
		return passBean;
	}
}
