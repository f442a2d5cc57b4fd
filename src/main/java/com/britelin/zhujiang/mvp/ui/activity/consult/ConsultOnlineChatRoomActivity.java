/*
 * Runs the patient side of a text-and-image consultation chat with one doctor. The chat is driven
 * by a consultation record fetched from the server and by C2C messages from the IM SDK. onCreate
 * reads the doctor bean and record id, builds the views, registers the IM listener and fetches the
 * record. Once the record arrives, history is loaded and initButtons shows the status line,
 * countdown and actions for the record's status. Live, sent and history messages are wrapped by
 * the adapter and appended to consultOnlineMessageList, which the adapter renders. Actions that
 * change the consultation refetch the record first and go on only while its status is unchanged.
 */
package com.britelin.zhujiang.mvp.ui.activity.consult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.shinichi.library.ImagePreview;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineChangeStatusResultBean;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineDoctorBean;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineMessage;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineRecordBean;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.MedicalCardIMBean;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.bean.PhotoBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionIMBean;
import com.britelin.zhujiang.mvp.bean.TencentMessageJsonBean;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.ConfirmCancelDialog;
import com.britelin.zhujiang.mvp.function.media.image_selector.MediaSelector;
import com.britelin.zhujiang.mvp.function.media.image_selector.bean.MediaBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.ConsultOnlineChatRoomAdapter;
import com.britelin.zhujiang.mvp.ui.holder.ConsultOnlineChatRoomImageRight;
import com.britelin.zhujiang.mvp.ui.holder.ConsultOnlineChatRoomTextDoctorRequestEndLeft;
import com.britelin.zhujiang.mvp.ui.holder.ConsultOnlineChatRoomTextDoctorRequestEndRight;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.ConsultOnlineService;
import com.britelin.zhujiang.utils.CompressUtil;
import com.britelin.zhujiang.utils.GsonUtil;
import com.britelin.zhujiang.utils.JumpUtil;
import com.britelin.zhujiang.utils.MyLog;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.TencentIMInputUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.WrapContentLinearLayoutManager;
import com.britelin.zhujiang.utils.time.DateUtil;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 在线问诊 聊天室界面
 */
public class ConsultOnlineChatRoomActivity extends BaseActivity implements TencentIMInputUtil.Callback, View.OnClickListener {

    private static final String TAG = "ChatRoom";

    /**
     * Keys shared by launch, which writes both extras, and loadBundle, which reads them back.
     */
    private static final String BUNDLE_KEY_DOCTOR_BEAN = "doctor_bean";
    private static final String BUNDLE_KEY_RECORD_ID = "record_id";

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_right;

    private TextView tv_status;
    private RelativeLayout rl_count_down;
    private TextView tv_count_down;
    private TextView tv_count_down_hint;

    private RecyclerView rlv_content;

    private RelativeLayout rl_input;//输入框

    private LinearLayout ll_two_button;
    private TextView tv_two_button_1;
    private TextView tv_two_button_2;

    private LinearLayout ll_one_button;
    private TextView tv_one_button_1;

    /**
     * The same list instance is handed to the adapter in initRecyclerView. Every append here must
     * be followed by a notify call on the adapter. Items are kept oldest first: history is
     * reversed before it is added, and live or sent messages are appended at the end.
     */
    private List<ConsultOnlineMessage> consultOnlineMessageList;
    private ConsultOnlineChatRoomAdapter consultOnlineChatRoomAdapter;

    private TencentIMInputUtil tencentIMInputUtil;

    private ConsultOnlineDoctorBean doctorBean;
    private String recordId;

    /**
     * One instance is passed both to the input util and to the static TencentIMInputUtil send
     * helpers. Messages sent either way are therefore appended to the list through onSend.
     */
    private SendMessageCallbackImpl sendMessageCallbackImpl;

    /**
     * Both timers are cancelled in initButtons before a new state is shown, and cancelled and
     * cleared in onDestroy.
     */
    private Timer wait4AcceptTimer;//待接诊计时器
    private Timer acceptingTimer;//接诊中计时器

    /**
     * Stays null until the first getMedicalCardDetail succeeds. initButtons, both timers, onClick
     * and every action handler read it.
     */
    private ConsultOnlineRecordBean mRecordBean;

    /**
     * Registered with the SDK in findViewByIds and removed again in onDestroy.
     */
    private MyV2TIMAdvancedMsgListener advancedMsgListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 11 are handled. Each selected path is compressed on its
        // own, so several picks produce several image messages in callback order.
        if (resultCode == RESULT_OK && requestCode == 11) {
            ArrayList<MediaBean> images = MediaSelector.obtainSelectImages(data);
            if (images != null && !images.isEmpty()) {
                for (MediaBean media : images) {
                    PhotoBean photoBean = new PhotoBean(0, media.getPath(), false, null);
                    CompressUtil.compress(photoBean, new CompressUtil.Callback() {
                        @Override
                        public void onSucceed(File file, boolean isCompressed) {
                            // The image message is built from the compressed file's path, not the
                            // originally selected path.
                            V2TIMMessage imageMessage = V2TIMManager.getMessageManager().createImageMessage(file.getPath());
                            // The wrapper is appended before sendMessage so the image shows at
                            // once. onProgress below updates this same captured object, and the
                            // refresh redraws its progress.
                            ConsultOnlineMessage message = consultOnlineChatRoomAdapter.transferToMyAppMessage(imageMessage);
                            consultOnlineMessageList.add(message);
                            // The compress callback may not run on the main thread, so the adapter
                            // is refreshed and the list scrolled through runOnUiThread. The whole
                            // range is marked as changed instead of inserting a single item.
                            runOnUiThread(() -> consultOnlineChatRoomAdapter.notifyItemRangeChanged(0, consultOnlineMessageList.size()));
                            runOnUiThread(() -> rlv_content.scrollToPosition(consultOnlineMessageList.size() - 1));
                            // Sent as a C2C message to the doctor's IM user id, which is the
                            // doctor id prefixed with "D". The group id and offline push info are
                            // null, priority is 0, and onlineUserOnly is false.
                            V2TIMManager.getMessageManager().sendMessage(imageMessage, "D" + doctorBean.getDoctorId(), null, 0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                                @Override
                                public void onSuccess(V2TIMMessage v2TIMMessage) {
                                    MyLog.e("ppppppppp", "onSuccess:");
                                    // A full refresh on success lets the row redraw once the
                                    // upload has finished.
                                    runOnUiThread(() -> consultOnlineChatRoomAdapter.notifyItemRangeChanged(0, consultOnlineMessageList.size()));
                                }

                                @Override
                                public void onError(int code, String desc) {
                                    // A failed send is only logged. The message stays in the list.
                                    MyLog.e("ppppppppp", "onError:code" + code + ",desc:" + desc);
                                }

                                @Override
                                public void onProgress(int progress) {
                                    MyLog.e("ppppppppp", "onProgress:" + progress);
                                    message.setProgress(progress);
                                    runOnUiThread(() -> consultOnlineChatRoomAdapter.notifyItemRangeChanged(0, consultOnlineMessageList.size()));
                                }
                            });
                        }

                        @Override
                        public void onFailed(String msg) {
                            // When compression fails nothing is added to the list; the user only
                            // sees a toast.
                            ToastUtil.showToast("图片发送失败:" + msg);
                        }
                    });
                }
            }
        }
    }

    /**
     * Both extras are required: loadBundle closes the screen if the bean is null or the record id
     * is empty.
     */
    public static void launch(Context context,
                              ConsultOnlineDoctorBean doctorBean,
                              String recordId) {
        Intent intent = new Intent(context, ConsultOnlineChatRoomActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_DOCTOR_BEAN, doctorBean);
        bundle.putString(BUNDLE_KEY_RECORD_ID, recordId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the SDK from calling onRecvNewMessage on this activity after
        // it is destroyed. The timers are stopped because their tasks read mRecordBean and post to
        // the UI thread.
        if (advancedMsgListener != null) {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(advancedMsgListener);
            advancedMsgListener = null;
        }
        if (wait4AcceptTimer != null) {
            wait4AcceptTimer.cancel();
            wait4AcceptTimer = null;
        }
        if (acceptingTimer != null) {
            acceptingTimer.cancel();
            acceptingTimer = null;
        }
    }

    /**
     * Copies the intent extras into doctorBean and recordId and returns whether onCreate may go
     * on.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            doctorBean = bundle.getParcelable(BUNDLE_KEY_DOCTOR_BEAN);
            recordId = bundle.getString(BUNDLE_KEY_RECORD_ID);
        }
        // The screen closes when either the doctor bean or the record id is missing; both are
        // needed to continue.
        if (doctorBean == null || TextUtils.isEmpty(recordId)) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When loadBundle returns false, finish has already been called. Returning here skips the
        // layout and findViewByIds, which dereference doctorBean.
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_consult_online_chat_room);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        tencentIMInputUtil.onPause();
    }

    public ConsultOnlineRecordBean getRecordBean() {
        return mRecordBean;
    }

    /**
     * Binds the views, then wires the list, the input util and the IM listener, and finally starts
     * the record fetch.
     */
    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_right = findViewById(R.id.iv_toolbar_right);

        tv_status = findViewById(R.id.tv_status);
        rl_count_down = findViewById(R.id.rl_count_down);
        tv_count_down = findViewById(R.id.tv_count_down);
        tv_count_down_hint = findViewById(R.id.tv_count_down_hint);

        rlv_content = findViewById(R.id.rlv_content);

        rl_input = findViewById(R.id.rl_input);

        ll_two_button = findViewById(R.id.ll_two_button);
        tv_two_button_1 = findViewById(R.id.tv_two_button_1);
        tv_two_button_2 = findViewById(R.id.tv_two_button_2);

        ll_one_button = findViewById(R.id.ll_one_button);
        tv_one_button_1 = findViewById(R.id.tv_one_button_1);

        // The title is the doctor's name followed by the word for doctor.
        tv_toolbar_title.setText(doctorBean.getDoctorName() + "医生");
        iv_toolbar_back.setOnClickListener(this);
        iv_toolbar_right.setOnClickListener(this);

        initRecyclerView();
        initInputUtil();

        advancedMsgListener = new MyV2TIMAdvancedMsgListener();
        V2TIMManager.getMessageManager().addAdvancedMsgListener(advancedMsgListener);

        //刷新病历详情
        getMedicalCardDetail(recordId, recordBean -> {
            mRecordBean = recordBean;
            getAllC2CHistoryMessageList();
            initButtons();
            hideLoadingDialog();
        }, true);
    }

    /**
     * Rebuilds the bottom area from mRecordBean's status. All areas are hidden first, so each
     * branch shows only its own: "0" shows a cancel button and elapsed time; "1" shows the input
     * and a countdown; "2" and "6" show consult again; "3" and "7" show the comment button and
     * consult again. Any other value, including null, shows only the unknown-status text. It runs
     * again after every status change.
     */
    private void initButtons() {
        rl_count_down.setVisibility(View.GONE);
        ll_one_button.setVisibility(View.GONE);
        ll_two_button.setVisibility(View.GONE);
        rl_input.setVisibility(View.GONE);
        String status = mRecordBean.getStatus();

        // The timers are stopped here so a previous state's ticking does not keep writing into
        // tv_count_down after the state changes.
        if (wait4AcceptTimer != null) {
            wait4AcceptTimer.cancel();
        }
        if (acceptingTimer != null) {
            acceptingTimer.cancel();
        }

        if (status != null) {
            switch (status) {
                case "0"://待接诊
                {
                    tv_status.setTextColor(0xffa4adbe);
                    tv_status.setText("待接诊");
                    ll_one_button.setVisibility(View.VISIBLE);
                    tv_one_button_1.setText("取消咨询");
                    tv_one_button_1.setOnClickListener(view -> onCancelConsult());
                    rl_count_down.setVisibility(View.VISIBLE);
                    tv_count_down_hint.setText("由于医生工作繁忙，无法立即回复，将在24小时内为您 解答，请耐心等待。");
                    startWait4AcceptTimer();
                }
                break;
                case "1"://接诊中
                {
                    tv_status.setTextColor(0xff5fc13d);
                    tv_status.setText("接诊中");
                    rl_input.setVisibility(View.VISIBLE);
                    rl_count_down.setVisibility(View.VISIBLE);
                    tv_count_down_hint.setText("您已进入医患沟通流程，请准确表述您的真实情况，方便 医生准确判断病情。");
                    startAcceptTimer();
                }
                break;
                case "2"://24小时未接诊
                {
                    tv_status.setTextColor(0xffa4adbe);
                    tv_status.setText("医生24小时未接诊,已自动取消");
                    ll_one_button.setVisibility(View.VISIBLE);
                    tv_one_button_1.setText("重新咨询");
                    tv_one_button_1.setOnClickListener(view -> consultAgain());
                }
                break;
                case "3"://已完成
                case "7":
                {
                    tv_status.setTextColor(0xffa4adbe);
                    tv_status.setText("已完成");
                    ll_two_button.setVisibility(View.VISIBLE);
                    // When evaluate is "1" the first button opens the doctor's comments; for any
                    // other value, including null, it opens the comment form.
                    if ("1".equals(mRecordBean.getEvaluate())) {//查看评价
                        tv_two_button_1.setText("查看评价");
                        tv_two_button_1.setOnClickListener(view -> onViewComment());
                    } else {
                        tv_two_button_1.setText("评价一下");
                        tv_two_button_1.setOnClickListener(view -> onGiveAComment());
                    }
                    tv_two_button_2.setText("再次咨询");
                    tv_two_button_2.setOnClickListener(view -> consultAgain());
                }
                break;
                case "6"://取消咨询
                {
                    tv_status.setTextColor(0xffa4adbe);
                    tv_status.setText("您已主动取消了咨询");
                    ll_one_button.setVisibility(View.VISIBLE);
                    tv_one_button_1.setText("重新咨询");
                    tv_one_button_1.setOnClickListener(view -> consultAgain());
                }
                break;
                // Unknown values leave every area hidden that was hidden at the top of the method.
                default:
                    tv_status.setText("未知状态");
                    break;
            }
        } else {
            tv_status.setText("未知状态");
        }
    }

    /**
     * Creates the list shared with the adapter and attaches click handlers that resolve a position
     * back to its message. Change animations are off and every duration is 0, so the frequent
     * whole-range refreshes during uploads redraw rows immediately.
     */
    private void initRecyclerView() {
        consultOnlineMessageList = new ArrayList<>();
        rlv_content.setLayoutManager(new WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false));
        ((SimpleItemAnimator) rlv_content.getItemAnimator()).setSupportsChangeAnimations(false);
        rlv_content.getItemAnimator().setAddDuration(0);
        rlv_content.getItemAnimator().setChangeDuration(0);
        rlv_content.getItemAnimator().setMoveDuration(0);
        rlv_content.getItemAnimator().setRemoveDuration(0);
        consultOnlineChatRoomAdapter = new ConsultOnlineChatRoomAdapter(this, consultOnlineMessageList);
        consultOnlineChatRoomAdapter.setDoctorBean(doctorBean);
        // The adapter receives the default card stored through SPUtil.
        consultOnlineChatRoomAdapter.setJiuZhenCard(SPUtil.getDefaultJiuZhenCard());
        // The four card handlers parse the message's text element as a TencentMessageJsonBean.
        // They navigate only when the type string matches and the nested bean is present. The left
        // and right variants of each pair have identical bodies.
        consultOnlineChatRoomAdapter.setOnMedicalCardLeftCallback(position -> {
            ConsultOnlineMessage message = consultOnlineMessageList.get(position);
            String textFromIM = message.getV2TIMMessage().getTextElem().getText();
            TencentMessageJsonBean tencentMessageJsonBean = GsonUtil.fromJson(textFromIM, new TypeToken<TencentMessageJsonBean>() {
            }.getType());
            if (tencentMessageJsonBean != null) {
                if ("MEDICAL_CARD".equals(tencentMessageJsonBean.getType())) {
                    MedicalCardIMBean medicalCardIMBean = tencentMessageJsonBean.getMedicalCard();
                    if (medicalCardIMBean != null) {
                        // The medical card screen is opened with the record id carried inside the
                        // message, not with this screen's recordId.
                        ConsultOnlineMedicalCardActivity.launch(context, medicalCardIMBean.getRecordId());
                    }
                }
            }
        });
        consultOnlineChatRoomAdapter.setOnMedicalCardRightCallback(position -> {
            ConsultOnlineMessage message = consultOnlineMessageList.get(position);
            String textFromIM = message.getV2TIMMessage().getTextElem().getText();
            TencentMessageJsonBean tencentMessageJsonBean = GsonUtil.fromJson(textFromIM, new TypeToken<TencentMessageJsonBean>() {
            }.getType());
            if (tencentMessageJsonBean != null) {
                if ("MEDICAL_CARD".equals(tencentMessageJsonBean.getType())) {
                    MedicalCardIMBean medicalCardIMBean = tencentMessageJsonBean.getMedicalCard();
                    if (medicalCardIMBean != null) {
                        ConsultOnlineMedicalCardActivity.launch(context, medicalCardIMBean.getRecordId());
                    }
                }
            }
        });
        consultOnlineChatRoomAdapter.setOnPrescriptionLeftCallback(position -> {
            ConsultOnlineMessage message = consultOnlineMessageList.get(position);
            String textFromIM = message.getV2TIMMessage().getTextElem().getText();
            TencentMessageJsonBean tencentMessageJsonBean = GsonUtil.fromJson(textFromIM, new TypeToken<TencentMessageJsonBean>() {
            }.getType());
            if (tencentMessageJsonBean != null) {
                if ("PRESCRIPTION".equals(tencentMessageJsonBean.getType())) {
                    PrescriptionIMBean prescription = tencentMessageJsonBean.getPrescription();
                    if (prescription != null) {
                        // The prescription detail screen is keyed by the visit id from the message
                        // JSON.
                        ConsultOnlinePrescriptionDetailActivity.launch(context, prescription.getVisitId());
                    }
                }
            }
        });
        consultOnlineChatRoomAdapter.setOnPrescriptionRightCallback(position -> {
            ConsultOnlineMessage message = consultOnlineMessageList.get(position);
            String textFromIM = message.getV2TIMMessage().getTextElem().getText();
            TencentMessageJsonBean tencentMessageJsonBean = GsonUtil.fromJson(textFromIM, new TypeToken<TencentMessageJsonBean>() {
            }.getType());
            if (tencentMessageJsonBean != null) {
                if ("PRESCRIPTION".equals(tencentMessageJsonBean.getType())) {
                    PrescriptionIMBean prescription = tencentMessageJsonBean.getPrescription();
                    if (prescription != null) {
                        ConsultOnlinePrescriptionDetailActivity.launch(context, prescription.getVisitId());
                    }
                }
            }
        });
        // Both image handlers read the URL through ConsultOnlineChatRoomImageRight.obtainImageUrl.
        // An empty URL shows a toast saying the image is no longer available. Otherwise a
        // single-image preview opens with no download button and with drag-to-close in both
        // directions.
        consultOnlineChatRoomAdapter.setOnConsultOnlineChatRoomImageLeftItemClickListener(position -> {
            String url = ConsultOnlineChatRoomImageRight.obtainImageUrl(consultOnlineMessageList.get(position).getV2TIMMessage());
            if (TextUtils.isEmpty(url)) {
                ToastUtil.showToast("图片已失效");
            } else {
                ImagePreview.getInstance()
                        .setContext(context)
                        .setShowDownButton(false)
                        .setEnableDragClose(true)
                        .setEnableUpDragClose(true)
                        .setImageList(Collections.singletonList(url))
                        .setIndex(0)
                        .start();
            }
        });
        consultOnlineChatRoomAdapter.setOnConsultOnlineChatRoomImageRightItemClickListener(position -> {
            String url = ConsultOnlineChatRoomImageRight.obtainImageUrl(consultOnlineMessageList.get(position).getV2TIMMessage());
            if (TextUtils.isEmpty(url)) {
                ToastUtil.showToast("图片已失效");
            } else {
                ImagePreview.getInstance()
                        .setContext(context)
                        .setShowDownButton(false)
                        .setEnableDragClose(true)
                        .setEnableUpDragClose(true)
                        .setImageList(Collections.singletonList(url))
                        .setIndex(0)
                        .start();
            }
        });
        // For a doctor's request to end, agreeing goes through onEndConsultClick with which = 1.
        // That asks for confirmation, changes the status on the server and sends the agree and end
        // messages. Rejecting only sends a reject message carrying the same request id; the server
        // status is not touched. Both the left and right handlers use the Right holder's
        // obtainRequestId.
        consultOnlineChatRoomAdapter.setOnConsultOnlineChatRoomTextDoctorRequestEndLeftItemClickListener(new ConsultOnlineChatRoomTextDoctorRequestEndLeft.OnItemClickCallback() {
            @Override
            public void onAgreeWithDoctorEndRequesting(int position) {
                String requestId = ConsultOnlineChatRoomTextDoctorRequestEndRight.obtainRequestId(consultOnlineMessageList.get(position));
                onEndConsultClick(1, requestId);
            }

            @Override
            public void onRejectWithDoctorEndRequesting(int position) {
                String requestId = ConsultOnlineChatRoomTextDoctorRequestEndRight.obtainRequestId(consultOnlineMessageList.get(position));
                TencentIMInputUtil.sendPatientRejectDoctorRequestEndMessage("D" + doctorBean.getDoctorId(), sendMessageCallbackImpl, requestId);
            }
        });
        consultOnlineChatRoomAdapter.setOnConsultOnlineChatRoomTextDoctorRequestEndRightItemClickListener(new ConsultOnlineChatRoomTextDoctorRequestEndRight.OnItemClickCallback() {
            @Override
            public void onAgreeWithDoctorEndRequesting(int position) {
                String requestId = ConsultOnlineChatRoomTextDoctorRequestEndRight.obtainRequestId(consultOnlineMessageList.get(position));
                onEndConsultClick(1, requestId);
            }

            @Override
            public void onRejectWithDoctorEndRequesting(int position) {
                String requestId = ConsultOnlineChatRoomTextDoctorRequestEndRight.obtainRequestId(consultOnlineMessageList.get(position));
                TencentIMInputUtil.sendPatientRejectDoctorRequestEndMessage("D" + doctorBean.getDoctorId(), sendMessageCallbackImpl, requestId);
            }
        });
        rlv_content.setAdapter(consultOnlineChatRoomAdapter);
        // Hides the keyboard when a touch starts on the list. Returning false leaves the event to
        // the RecyclerView, so scrolling and item clicks still work.
        rlv_content.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                tencentIMInputUtil.hideKeyboard();
            }
            return false;
        });
    }

    private void startWait4AcceptTimer() {
        if (wait4AcceptTimer == null) {
            wait4AcceptTimer = new Timer();
        }
        // The first tick comes after 1000 ms and then one every 1000 ms. The direct call below
        // fills the label at once instead of waiting a second.
        wait4AcceptTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateWait4Accept();
            }
        }, 1000, 1000);
        updateWait4Accept();
    }

    /**
     * Elapsed time is now minus the record's create time, measured against 24 * 60 * 60 * 1000 =
     * 86,400,000 ms. Example: created 23 h ago gives 82,800,000, which is under the limit, so the
     * label shows the wait. At or past the limit, the status is set to "2" locally, with no server
     * call, and the buttons are rebuilt.
     */
    private void updateWait4Accept() {
        long startTime = DateUtil.parseTimeToTimestamp(mRecordBean.getCreateTime(), null);
        long nowTime = System.currentTimeMillis();
        long alreadyWaitTime = nowTime - startTime;
        if (alreadyWaitTime >= 24 * 60 * 60 * 1000) {
            mRecordBean.setStatus("2");
            // may run on the timer thread, so views are updated on the UI thread
            runOnUiThread(this::initButtons);
            // The timer cancels itself from inside its own task. Clearing the field lets a later
            // start create a new Timer.
            if (wait4AcceptTimer != null) {
                wait4AcceptTimer.cancel();
                wait4AcceptTimer = null;
            }
        } else {
            runOnUiThread(() -> tv_count_down.setText("已等待" + DateUtil.parseSecondsToHMS(alreadyWaitTime)));
        }
    }

    /**
     * Counts down from 24 hours after the first reply. Remaining time is 86,400,000 - (now -
     * firstReplyTime) + 1000. Example: a first reply one hour ago gives 86,400,000 - 3,600,000 +
     * 1000 = 82,801,000. Unlike the wait timer, this task never changes the status or cancels
     * itself; it ticks until initButtons or onDestroy cancels it.
     */
    private void startAcceptTimer() {
        if (acceptingTimer == null) {
            acceptingTimer = new Timer();
        }

        long startTime = DateUtil.parseTimeToTimestamp(mRecordBean.getFirstReplyTime(), null);
        long nowTime = System.currentTimeMillis();
        long alreadyUsedTime = nowTime - startTime;
        long leftTime = 24 * 60 * 60 * 1000 - alreadyUsedTime + 1000;
        // The label is set directly so it is filled before the first scheduled tick at 1000 ms.
        tv_count_down.setText("距结束" + DateUtil.parseSecondsToHMS(leftTime));

        acceptingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Each tick recomputes from firstReplyTime rather than decrementing a counter, so
                // the label follows the wall clock.
                long startTime = DateUtil.parseTimeToTimestamp(mRecordBean.getFirstReplyTime(), null);
                long nowTime = System.currentTimeMillis();
                long alreadyUsedTime = nowTime - startTime;
                long leftTime = 24 * 60 * 60 * 1000 - alreadyUsedTime + 1000;
                runOnUiThread(() -> tv_count_down.setText("距结束" + DateUtil.parseSecondsToHMS(leftTime)));
            }
        }, 1000, 1000);
    }

    private void initInputUtil() {
        // The input util sends to the same "D"-prefixed doctor IM id used everywhere else in this
        // class. Its keyboard callback scrolls to the last message.
        tencentIMInputUtil = new TencentIMInputUtil(this, "D" + doctorBean.getDoctorId());
        tencentIMInputUtil.setKeyboardCallback(() -> rlv_content.scrollToPosition(consultOnlineMessageList.size() - 1));

        // The same callback instance is kept in a field so the static send helpers used by the
        // action handlers can reuse it.
        sendMessageCallbackImpl = new SendMessageCallbackImpl();
        tencentIMInputUtil.setSendMessageCallback(sendMessageCallbackImpl);
    }

    @Override
    public void onReceivedMessage(List<V2TIMMessage> data, boolean isScrollToBottom) {
        // A null or empty batch changes nothing and triggers no refresh.
        if (data == null || data.isEmpty()) {
            return;
        }
        MyLog.e(TAG, "onReceivedMessage:" + data.size());
        consultOnlineMessageList.addAll(consultOnlineChatRoomAdapter.transferToMyAppList(data));
        consultOnlineChatRoomAdapter.notifyDataSetChanged();
        if (isScrollToBottom) {
            rlv_content.scrollToPosition(consultOnlineMessageList.size() - 1);
        }
        if (isLastItemVisible()) {
            rlv_content.scrollToPosition(consultOnlineMessageList.size() - 1);
        }
    }

    @Override
    public void onClick(View view) {
        // The right toolbar icon opens the doctor introduction using department and doctor from
        // mRecordBean, so it relies on the record having been fetched.
        switch (view.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.iv_toolbar_right:
                ConsultOnlineDoctorIntroductionActivity.launch(context, mRecordBean.getDeptId(), mRecordBean.getDeptName(), mRecordBean.getDoctorId());
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation, then refetches the record before ending. If the status changed
     * meanwhile, the action stops and the new record replaces mRecordBean, though the buttons are
     * not rebuilt. Otherwise the server change is made with type "0" and the buttons are rebuilt.
     * With which 0 only the patient end message is sent; with 1 the agree message for requestId
     * goes first, then the end message.
     */
    public void onEndConsultClick(final int which, final String requestId) {
        ConfirmCancelDialog confirmCancelDialog = (ConfirmCancelDialog) DialogFactory.createDialog(context, DialogFactory.DialogType.CONFIRM_CANCEL);
        confirmCancelDialog.getContentTextView().setText("确定要结束咨询吗?");
        confirmCancelDialog.getConfirmTextView().setOnClickListener(view -> {
            confirmCancelDialog.dismiss();
            // The status is captured before the refetch so a change made elsewhere can be
            // detected. If it is null, the comparison is skipped and the end goes ahead.
            String status = mRecordBean.getStatus();
            getMedicalCardDetail(recordId, newRecordBean -> {
                if (status != null && !status.equals(newRecordBean.getStatus())) {
                    ToastUtil.showToast("问诊状态发生了改变,请重新操作");
                    mRecordBean = newRecordBean;
                    hideLoadingDialog();
                    // The event tells other screens to refresh this record's item.
                    EventBus.getDefault().post(new EventBusValue("REFRESH_CONSULT_ONLINE_RECORD_ITEM", recordId));
                } else {
                    changeConsultOnlineStatus(recordId, "0", bean -> {
                        mRecordBean.setStatus(bean.getStatus());
                        initButtons();
                        switch (which) {
                            case 0://只结束
                                // The end message carries the current device time in milliseconds.
                                TencentIMInputUtil.sendPatientEndMessage("D" + doctorBean.getDoctorId(), sendMessageCallbackImpl, System.currentTimeMillis());
                                break;
                            case 1:
                                // Both messages go through sendMessageCallbackImpl, so both are
                                // appended to the list via onSend in the order they are sent.
                                TencentIMInputUtil.sendPatientAgreeDoctorRequestEndMessage("D" + doctorBean.getDoctorId(), sendMessageCallbackImpl, requestId);
                                TencentIMInputUtil.sendPatientEndMessage("D" + doctorBean.getDoctorId(), sendMessageCallbackImpl, System.currentTimeMillis());
                                break;
                            default:
                                break;
                        }
                        EventBus.getDefault().post(new EventBusValue("REFRESH_CONSULT_ONLINE_RECORD_ITEM", recordId));
                    });
                }
            }, true);
        });
        confirmCancelDialog.show();
    }

    /**
     * Uses the same confirm, refetch and compare guard as ending, but changes the status with type
     * "0"... with type "1", and then sends the patient cancel message.
     */
    private void onCancelConsult() {
        ConfirmCancelDialog confirmCancelDialog = (ConfirmCancelDialog) DialogFactory.createDialog(context, DialogFactory.DialogType.CONFIRM_CANCEL);
        confirmCancelDialog.getContentTextView().setText("确定要取消咨询吗?");
        confirmCancelDialog.getConfirmTextView().setOnClickListener(view -> {
            confirmCancelDialog.dismiss();
            String status = mRecordBean.getStatus();
            getMedicalCardDetail(recordId, newRecordBean -> {
                if (status != null && !status.equals(newRecordBean.getStatus())) {
                    ToastUtil.showToast("问诊状态发生了改变,请重新操作");
                    mRecordBean = newRecordBean;
                    hideLoadingDialog();
                    EventBus.getDefault().post(new EventBusValue("REFRESH_CONSULT_ONLINE_RECORD_ITEM", recordId));
                } else {
                    changeConsultOnlineStatus(recordId, "1", bean -> {
                        mRecordBean.setStatus(bean.getStatus());
                        initButtons();
                        //发送取消消息
                        TencentIMInputUtil.sendPatientCancelMessage("D" + doctorBean.getDoctorId(), sendMessageCallbackImpl);
                        EventBus.getDefault().post(new EventBusValue("REFRESH_CONSULT_ONLINE_RECORD_ITEM", recordId));
                    });
                }
            }, true);
        });
        confirmCancelDialog.show();
    }

    /**
     * The loading dialog is hidden at the start of the callback, since getMedicalCardDetail leaves
     * that to a successful callback. The comment form gets a doctor bean built from mRecordBean's
     * fields, not from the intent's bean, which the local variable shadows here.
     */
    private void onGiveAComment() {
        String status = mRecordBean.getStatus();
        getMedicalCardDetail(recordId, newRecordBean -> {
            hideLoadingDialog();
            if (status != null && !status.equals(newRecordBean.getStatus())) {
                ToastUtil.showToast("问诊状态发生了改变,请重新操作");
                mRecordBean = newRecordBean;
                hideLoadingDialog();
                EventBus.getDefault().post(new EventBusValue("REFRESH_CONSULT_ONLINE_RECORD_ITEM", recordId));
            } else {
                ConsultOnlineDoctorBean doctorBean = new ConsultOnlineDoctorBean();
                doctorBean.setImgUrl(mRecordBean.getImgUrl());
                doctorBean.setDoctorId(mRecordBean.getDoctorId());
                doctorBean.setDoctorName(mRecordBean.getDoctorName());
                doctorBean.setJobTitle(mRecordBean.getJobTitle());
                doctorBean.setDeptName(mRecordBean.getDeptName());
                ConsultOnlineGiveACommentActivity.launch(context, doctorBean, mRecordBean.getId());
            }
        }, true);

    }

    /**
     * Same refetch guard as above. When the status is unchanged, the doctor's comment list opens
     * using the doctor id from the record.
     */
    private void onViewComment() {
        String status = mRecordBean.getStatus();
        getMedicalCardDetail(recordId, newRecordBean -> {
            hideLoadingDialog();
            if (status != null && !status.equals(newRecordBean.getStatus())) {
                ToastUtil.showToast("问诊状态发生了改变,请重新操作");
                mRecordBean = newRecordBean;
                hideLoadingDialog();
                EventBus.getDefault().post(new EventBusValue("REFRESH_CONSULT_ONLINE_RECORD_ITEM", recordId));
            } else {
                ConsultOnlineAllCommentActivity.launch(context, mRecordBean.getDoctorId());
            }
        }, true);

    }

    /**
     * Same refetch guard. When unchanged, a new consultation with the same doctor starts from
     * department, id, name and image taken from the record.
     */
    private void consultAgain() {
        String status = mRecordBean.getStatus();
        // Here the loading dialog is hidden on both branches, before the other branch leaves to
        // another screen.
        getMedicalCardDetail(recordId, newRecordBean -> {
            if (status != null && !status.equals(newRecordBean.getStatus())) {
                ToastUtil.showToast("问诊状态发生了改变,请重新操作");
                mRecordBean = newRecordBean;
                hideLoadingDialog();
                EventBus.getDefault().post(new EventBusValue("REFRESH_CONSULT_ONLINE_RECORD_ITEM", recordId));
            } else {
                ConsultOnlineDoctorBean doctorBean = new ConsultOnlineDoctorBean();
                doctorBean.setDeptId(mRecordBean.getDeptId());
                doctorBean.setDoctorId(mRecordBean.getDoctorId());
                doctorBean.setDoctorName(mRecordBean.getDoctorName());
                doctorBean.setImgUrl(mRecordBean.getImgUrl());
                hideLoadingDialog();
                JumpUtil.toConsultByImageAndTextActivity(context, doctorBean);
            }
        }, true);
    }

    /**
     * Handles every new message the SDK reports while this screen is registered. It keeps only
     * messages from this doctor's IM id, drops ones already in the list, appends the rest and may
     * move the status from waiting to in progress. The type branch at the end only logs.
     */
    private class MyV2TIMAdvancedMsgListener extends V2TIMAdvancedMsgListener {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            if (msg == null) {
                MyLog.e(TAG, "onRecvNewMessage:null");
                return;
            }
            // Messages from other conversations are ignored. The sender's user id is compared with
            // "D" plus the doctor id.
            if (!("D" + doctorBean.getDoctorId()).equals(msg.getUserID())) {
                return;
            }
            // A position other than -1 means the adapter already holds a message with this id, so
            // it is not added twice.
            if (consultOnlineChatRoomAdapter.findPositionByMessageId(msg) != -1) {
                MyLog.e(TAG, "onRecvNewMessage:已存在的数据");
                return;
            }
            consultOnlineMessageList.add(consultOnlineChatRoomAdapter.transferToMyAppMessage(msg));
            consultOnlineChatRoomAdapter.notifyDataSetChanged();
            // The list follows new messages only when the user is already at the bottom, so
            // reading older messages is not interrupted.
            if (isLastItemVisible()) {
                rlv_content.scrollToPosition(consultOnlineMessageList.size() - 1);
            }

            // Runs after the append so the new message is part of the scan.
            checkIsFromWait4AcceptToOnline();

            int elemType = msg.getElemType();
            if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                MyLog.e(TAG, "onRecvNewMessage:文本消息" + msg.getTextElem().getText());
            } else if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
                MyLog.e(TAG, "onRecvNewMessage:图片消息" + msg.getImageElem().getPath());
            } else {
                MyLog.e(TAG, "onRecvNewMessage:其他类型的消息");
            }
        }
    }

    /**
     * onSend appends the message before delivery, so it shows at once; onSuccess redraws every row
     * so the item can show its sent state. Progress and errors are ignored.
     */
    private class SendMessageCallbackImpl implements TencentIMInputUtil.SendMessageCallback {

        @Override
        public void onSend(V2TIMMessage message) {
            consultOnlineMessageList.add(consultOnlineChatRoomAdapter.transferToMyAppMessage(message));
            // The whole range is marked as changed instead of inserting one item, so the new last
            // row is bound as well.
            consultOnlineChatRoomAdapter.notifyItemRangeChanged(0, consultOnlineMessageList.size());
            rlv_content.scrollToPosition(consultOnlineMessageList.size() - 1);
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(int i, String s) {

        }

        @Override
        public void onSuccess(V2TIMMessage v2TIMMessage) {
            consultOnlineChatRoomAdapter.notifyItemRangeChanged(0, consultOnlineMessageList.size());
        }
    }

    private void getAllC2CHistoryMessageList() {
        // Asks for up to Integer.MAX_VALUE messages, with a null last message so the query starts
        // from the newest.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList("D" + doctorBean.getDoctorId(),
                Integer.MAX_VALUE,
                null,
                new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                        if (v2TIMMessages != null && !v2TIMMessages.isEmpty()) {
                            // The SDK returns history newest first. Reversing gives oldest first,
                            // which matches the order in which live messages are appended.
                            Collections.reverse(v2TIMMessages);
                            // Scrolls to the bottom so the newest history message is in view.
                            onReceivedMessage(v2TIMMessages, true);
                            for (V2TIMMessage msg : v2TIMMessages) {
                                int elemType = msg.getElemType();
                                if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                                    MyLog.e(TAG, "getC2CHistoryMessageList_onSuccess:文本消息,状态:" + msg.getStatus() + ",内容" + msg.getTextElem().getText());
                                } else if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
                                    MyLog.e(TAG, "getC2CHistoryMessageList_onSuccess:图片消息,状态:" + msg.getStatus() + ",内容" + msg.getImageElem().getPath());
                                } else {
                                    MyLog.e(TAG, "getC2CHistoryMessageList_onSuccess:其他类型的消息,状态:" + msg.getStatus());
                                }
                            }
                        } else {
                            MyLog.e(TAG, "getC2CHistoryMessageList_onSuccess:无消息");
                            //发送一条用户的问诊详情给医生
                            if ("0".equals(mRecordBean.getStatus())) {
                                TencentIMInputUtil.sendTextMedicalCardMessage("D" + mRecordBean.getDoctorId(), sendMessageCallbackImpl, recordId);
                            }
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        MyLog.e(TAG, "getC2CHistoryMessageList_onError:code=" + i + ",s=" + s);
                    }
                });
    }

    /**
     * True when the last visible row is the last message. Example: for an empty list, size - 1 is
     * -1, and findLastVisibleItemPosition returns RecyclerView.NO_POSITION, which is also -1, so
     * the result is true. Without a layout manager it returns false.
     */
    private boolean isLastItemVisible() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) rlv_content.getLayoutManager();
        if (layoutManager != null) {
            return layoutManager.findLastVisibleItemPosition() == consultOnlineMessageList.size() - 1;
        }
        return false;
    }

    /**
     * Queries the record list for the default card's patient id and name plus recordId, then picks
     * the matching record. pageNum is "1" and pageSize is Integer.MAX_VALUE, so everything comes
     * back in one page. The callback runs on the main thread. Failure paths toast and hide the
     * dialog; success leaves hiding it to the callback.
     */
    private void getMedicalCardDetail(final String recordId, final MedicalCardDetailCallback callback, final boolean isShowLoading) {
        JiuZhenCard jiuZhenCard = SPUtil.getDefaultJiuZhenCard();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("pageNum", "1");
        hashMap.put("pageSize", Integer.MAX_VALUE + "");
        // The default card from SPUtil is read without a null check, so a default card must be
        // stored before this runs.
        hashMap.put("patientId", jiuZhenCard.getPatientId());
        hashMap.put("patientName", jiuZhenCard.getName());
        hashMap.put("recordId", recordId);
        RetrofitManager.getServices(ConsultOnlineService.class)
                .getRecordList(hashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // When isShowLoading is true, the dialog is shown on subscribe. It is hidden
                    // here when no record is obtained; on success the callback has to hide it.
                    if (isShowLoading) {
                        showLoadingDialog();
                    }
                })
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<ConsultOnlineRecordBean>>>>() {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<ConsultOnlineRecordBean>>> listBaseResponse) {
                        if (listBaseResponse.isSuccess()) {
                            PageBean<List<ConsultOnlineRecordBean>> pageBean = listBaseResponse.getData();
                            ConsultOnlineRecordBean recordBean = null;
                            if (pageBean != null) {
                                recordBean = getMedicalCardDetailById(pageBean.getContent(), recordId);
                            }
                            // Both a null page and a page without the id end here, with a toast
                            // and the dialog hidden.
                            if (recordBean == null) {
                                ToastUtil.showToast("获取详情失败,请重试");
                                hideLoadingDialog();
                            } else {
                                callback.onSucceed(recordBean);
                            }
                        } else {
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
     * Linear search by id. Returns null for an empty recordId, a null or empty list, or no match.
     * If ids repeat, the first match wins.
     */
    private ConsultOnlineRecordBean getMedicalCardDetailById(List<ConsultOnlineRecordBean> source, String recordId) {
        if (TextUtils.isEmpty(recordId)) {
            return null;
        }
        if (source == null || source.isEmpty()) {
            return null;
        }
        for (int i = 0, length = source.size(); i < length; i++) {
            ConsultOnlineRecordBean bean = source.get(i);
            String id = bean.getId();
            if (recordId.equals(id)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Posts the status change with the given type. The loading dialog is shown on subscribe and
     * hidden in doFinally on success, error and completion. The callback runs only when the
     * response succeeds with non-null data, and a refresh event with the result's id follows it.
     * Callers post their own event with recordId, so one change can produce two events.
     */
    private void changeConsultOnlineStatus(String recordId, String type, final ChangeStatusCallback callback) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("recordId", recordId);
        hashMap.put("type", type);
        RetrofitManager.getServices(ConsultOnlineService.class)
                .changeStatus(hashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<ConsultOnlineChangeStatusResultBean>>() {
                    @Override
                    public void onNext(BaseResponse<ConsultOnlineChangeStatusResultBean> resultBaseResponse) {
                        if (resultBaseResponse.isSuccess()) {
                            ConsultOnlineChangeStatusResultBean resultBean = resultBaseResponse.getData();
                            if (resultBean != null) {
                                callback.onSucceed(resultBean);
                                EventBus.getDefault().post(new EventBusValue("REFRESH_CONSULT_ONLINE_RECORD_ITEM", resultBean.getId()));
                            } else {
                                // A successful response without data is treated as a failure, and
                                // the callback is not called.
                                ToastUtil.showToast("修改问诊状态失败,请重试");
                            }
                        } else {
                            ToastUtil.showToast(resultBaseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    /**
     * Scans all messages. The first one not sent by the patient while the status is "0" switches
     * it to "1" locally, with no server call. firstReplyTime is set to the device's current time,
     * which starts the in-progress countdown through initButtons. Once the status is "1", later
     * doctor messages in the same scan or later calls change nothing.
     */
    private void checkIsFromWait4AcceptToOnline() {
        for (int i = 0, length = consultOnlineMessageList.size(); i < length; i++) {
            ConsultOnlineMessage consultOnlineMessage = consultOnlineMessageList.get(i);
            V2TIMMessage v2TIMMessage = consultOnlineMessage.getV2TIMMessage();
            if (v2TIMMessage.isSelf()) {
                continue;
            }
            if ("0".equals(mRecordBean.getStatus())) {
                mRecordBean.setStatus("1");
                mRecordBean.setFirstReplyTime(DateUtil.parseTimestampToTime(System.currentTimeMillis(), null));
                initButtons();
                EventBus.getDefault().post(new EventBusValue("REFRESH_CONSULT_ONLINE_RECORD_ITEM", recordId));
            }
        }
    }

    /**
     * Both callbacks are called from onNext after observeOn(AndroidSchedulers.mainThread()), so
     * implementations can touch views directly.
     */
    private interface ChangeStatusCallback {
        void onSucceed(ConsultOnlineChangeStatusResultBean resultBean);
    }

    private interface MedicalCardDetailCallback {
        void onSucceed(ConsultOnlineRecordBean recordBean);
    }
}
