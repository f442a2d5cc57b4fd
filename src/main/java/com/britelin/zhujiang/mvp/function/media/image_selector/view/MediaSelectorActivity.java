/*
 * Hosts a grid picker for device pictures. Intent extras set the columns, the selection limit, a
 * camera cell, the preview button and ID-card mode. Once storage and camera permissions are
 * granted, MediaScanner fills the shared fileList that PhotoAdapter shows. Each MediaBean's
 * selectIndex is -1 when unselected, or else its 1-based place in selection order, and clicks and
 * preview returns keep those numbers without gaps. Picks go back under the "result" extra, or in
 * ID-card mode the first pick is decoded by the OCR library and returned under "ocr" through
 * ocrHandler.
 */
package com.britelin.zhujiang.mvp.function.media.image_selector.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ScanIDCardResult;
import com.britelin.zhujiang.mvp.function.dialog.product.LoadingDialog;
import com.britelin.zhujiang.mvp.function.media.PhotoTakerActivity;
import com.britelin.zhujiang.mvp.function.media.image_selector.MediaScanner;
import com.britelin.zhujiang.mvp.function.media.image_selector.OmnipotentItemDecoration;
import com.britelin.zhujiang.mvp.function.media.image_selector.adapter.PhotoAdapter;
import com.britelin.zhujiang.mvp.function.media.image_selector.bean.MediaBean;
import com.britelin.zhujiang.mvp.function.media.image_selector.bean.MediaFolder;
import com.britelin.zhujiang.mvp.function.media.image_selector.bean.MediaType;
import com.britelin.zhujiang.mvp.function.media.image_selector.callback.OnCameraClickListener;
import com.britelin.zhujiang.mvp.function.media.image_selector.callback.OnMediaClickListener;
import com.britelin.zhujiang.mvp.function.media.photo_preview.PhotoPreviewActivity;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.utils.GsonUtil;
import com.britelin.zhujiang.utils.MyLog;
import com.britelin.zhujiang.utils.PermissionUtils;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.mivonia.ocr.idcard.LibraryInitOCR;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class MediaSelectorActivity extends BaseActivity implements OnCameraClickListener,
        OnMediaClickListener, View.OnClickListener {
    private static final String TAG = MediaSelectorActivity.class.getSimpleName();

    //请求打开相机的requestCode值
    private static final int REQ_CODE_CAMERA = 12;
    /**
     * Request code for PhotoPreviewActivity; its result carries a "type" of "back" or "finish" and
     * the selected beans under "data".
     */
    private static final int REQ_CODE_PREVIEW = 13;


    //显示列数
    public static final String DISPLAY_COLUMN_NUM = "column_num";
    //最多选择张数
    public static final String MAX_SELECT_NUM = "max_num";
    //是否显示拍照按钮
    public static final String SHOW_CAMERA = "show_camera";
    //拍照后是否直接返回照片结果，而不是重新扫描
    public static final String IS_FINISH = "is_finish";
    //选择身份证，会启用OCR
    public static final String IS_SELECT_ID_CARD = "is_select_id_card";
    //是否显示预览键
    public static final String IS_SHOW_PREVIEW_BUTTON = "is_show_preview_button";


    private Context context;

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private RecyclerView rlv_content;
    private TextView tv_review;
    private TextView tv_send;

    /**
     * Option values filled in loadArguments from the intent extras.
     */
    private int displayColumnNum;
    private int maxSelectNum;
    private boolean showCamera;
    private boolean isFinish;
    private boolean isSelectIDCard;
    private boolean isShowPreviewButton;

    private PhotoAdapter adapter;
    /**
     * folderList holds the latest scan result; fileList is the adapter's backing list, so it is
     * changed in place and followed by a notify call rather than replaced.
     */
    private ArrayList<MediaFolder> folderList = new ArrayList<>();
    private ArrayList<MediaBean> fileList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selecter);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        findViewByIds();
        loadArguments();
        tv_toolbar_title.setText("选择图片");
        iv_toolbar_back.setOnClickListener(this);
        tv_review.setOnClickListener(this);
        tv_send.setOnClickListener(this);

        // The handler has to exist before initDecode receives it, since decode results are
        // delivered to ocrHandler.
        if (isSelectIDCard) {
            initOCRHandler();
            LibraryInitOCR.initDecode(this, ocrHandler, false);
        }
        // The camera placeholder goes in before the adapter is built, so position 0 is the camera
        // cell even before a scan finishes or when permissions are denied.
        if (showCamera) {
            fileList.add(MediaBean.createCameraBean());
        }
        tv_review.setVisibility(isShowPreviewButton ? View.VISIBLE : View.GONE);

        // Shows "选择(0/max)" until the first selection.
        initSelectNum(0);
        initRecyclerView();
        // Scanning starts only after the permissions are granted; on denial the grid holds at most
        // the camera cell.
        requestPermission(PERMISSIONS, new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                startScan();
            }

            @Override
            public void onPermissionsDenied() {
                ToastUtil.showToast("请到设置->应用中打开相应的权限");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        rlv_content = findViewById(R.id.rlv_content);
        tv_review = findViewById(R.id.tv_review);
        tv_send = findViewById(R.id.tv_send);
    }

    /**
     * Columns below 2 become 2, and a limit of 0 or less becomes 1. ID-card mode forces a limit of
     * 1 because only the first selected path is sent to OCR. With no extras at all, every option
     * keeps its Java default.
     */
    private void loadArguments() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            displayColumnNum = bundle.getInt(DISPLAY_COLUMN_NUM);
            if (displayColumnNum <= 1) {
                displayColumnNum = 2;
            }
            maxSelectNum = bundle.getInt(MAX_SELECT_NUM);
            if (maxSelectNum <= 0) {
                maxSelectNum = 1;
            }
            showCamera = bundle.getBoolean(SHOW_CAMERA, true);
            isFinish = bundle.getBoolean(IS_FINISH, false);
            isSelectIDCard = bundle.getBoolean(IS_SELECT_ID_CARD, false);
            isShowPreviewButton = bundle.getBoolean(IS_SHOW_PREVIEW_BUTTON, true);
            if (isSelectIDCard){
                maxSelectNum = 1;
            }
        }
    }


    /**
     * The same 5dp value sets the decoration gaps and is handed to the adapter along with the
     * layout manager.
     */
    private void initRecyclerView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, displayColumnNum);
        rlv_content.setLayoutManager(gridLayoutManager);
        int space = AutoSizeUtils.dp2px(context, 5);
        ((SimpleItemAnimator) rlv_content.getItemAnimator()).setSupportsChangeAnimations(false);
        rlv_content.addItemDecoration(new OmnipotentItemDecoration(space, space));
        adapter = new PhotoAdapter(this, fileList);
        adapter.setHorizontalSpacing(space);
        adapter.setGridLayoutManager(gridLayoutManager);
        adapter.setOnCameraClickListener(this);
        adapter.setOnMediaClickListener(this);
        rlv_content.setAdapter(adapter);
    }

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for both request codes, leaving the current selection as
        // it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_CAMERA) {
                //拍照结束，完成数据
                if (isFinish) {
                    // With isFinish the new photo is returned at once as a one-item list; this
                    // local list shadows the field, so the grid is not touched.
                    ArrayList<MediaBean> fileList = new ArrayList<>();
                    MediaBean mediaBean = new MediaBean();
                    mediaBean.setPath(PhotoTakerActivity.obtainImage(data));
                    fileList.add(mediaBean);
                    finishWithData(fileList);
                } else {
                    //重新扫描
                    startScan();
                }
            } else if (requestCode == REQ_CODE_PREVIEW) {
                // Only the "back" and "finish" types below change any state.
                String type = data.getStringExtra("type");
                ArrayList<MediaBean> selectList = data.getParcelableArrayListExtra("data");
                if ("back".equals(type)) {
                    //如果是返回,则选中状态重新处理
                    int selectIndex = 1;
                    // Selection numbers are rebuilt from the returned order, matched by path. For
                    // example, with A=1, B=2, C=3 and a preview returning [C, A], all are reset to
                    // -1, then C becomes 1, A becomes 2 and B stays unselected.
                    for (MediaBean mb : fileList) {
                        //吧当前数据的选中状态去掉
                        mb.setSelectIndex(-1);
                    }
                    //然后给按照顺序重新赋值
                    for (MediaBean mb1 : selectList) {
                        for (MediaBean mb2 : fileList) {
                            if (mb1.getPath().equals(mb2.getPath())) {
                                mb2.setSelectIndex(selectIndex);
                                selectIndex++;
                                // Stop at the first path match, so each returned bean takes
                                // exactly one number.
                                break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    initSelectNum(selectList.size());
                } else if ("finish".equals(type)) {
                    finishWithData(selectList);
                }
            }
        }
    }

    /**
     * Scans pictures only. The callback rebuilds fileList from scratch, so the camera bean is
     * added again first to stay at position 0, and then the files of the first folder returned are
     * appended.
     */
    private void startScan() {
        MediaScanner.with(this)
                .type(MediaType.ONLY_PICTURE)
                .callback(mediaFolders -> {
                    folderList.clear();
                    folderList.addAll(mediaFolders);
                    fileList.clear();
                    if (showCamera) {
                        fileList.add(MediaBean.createCameraBean());
                    }
                    fileList.addAll(folderList.get(0).getFileList());
                    // The notify call goes through runOnUiThread, so the adapter is updated on the
                    // main thread whichever thread delivers the callback.
                    runOnUiThread(() -> adapter.notifyDataSetChanged());
                })
                .start();
    }


    @Override
    public void onCameraClick() {
        PhotoTakerActivity.launch(MediaSelectorActivity.this, REQ_CODE_CAMERA);
    }

    /**
     * Selecting gives the bean number selectNum+1; deselecting frees its number and sort() closes
     * the gap. For example, with a limit of 3 and A=1, B=2, tapping C gives C=3; tapping A then
     * sets A=-1, B becomes 1 and C becomes 2.
     */
    @Override
    public void onMediaClick(int position) {
        int selectNum = currentSelectList().size();
        MediaBean mediaBean = fileList.get(position);
        if (mediaBean.getSelectIndex() == -1) {
            //未被选中
            if (selectNum >= maxSelectNum) {
                //已选择张数超出了上限
                ToastUtil.showToast("已达到最大选择数量");
                return;
            }
            //未超出
            mediaBean.setSelectIndex(selectNum + 1);
        } else {
            //已被选中
            int selectIndex = mediaBean.getSelectIndex();
            mediaBean.setSelectIndex(-1);
            sort(selectIndex);
        }
        // Every cell is refreshed, because a deselection renumbers other selected cells and not
        // just the tapped one.
        adapter.notifyItemRangeChanged(0, fileList.size());
        initSelectNum(currentSelectList().size());
    }

    /**
     * Sets the send button text as "选择(n/max)", for example "选择(2/9)".
     */
    private void initSelectNum(int selectNum) {
        tv_send.setText("选择(" + selectNum + "/" + maxSelectNum + ")");
    }

    /**
     * Collects the selected beans in grid order, not selection order; callers that need selection
     * order sort by selectIndex.
     */
    private ArrayList<MediaBean> currentSelectList() {
        ArrayList<MediaBean> result = new ArrayList<>();
        for (MediaBean mb : fileList) {
            if (mb.getSelectIndex() != -1) {
                result.add(mb);
            }
        }
        return result;
    }

    /**
     * Renumbers after a deselection: every index above the removed one drops by one, keeping the
     * indices 1..n with no gaps.
     */
    private void sort(int position) {
        for (MediaBean mb : fileList) {
            if (mb.getSelectIndex() > position) {
                mb.setSelectIndex(mb.getSelectIndex() - 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_toolbar_back) {
            finish();
        } else if (id == R.id.tv_review) {
            ArrayList<MediaBean> selectList = currentSelectList();
            if (selectList.size() > 0) {
                // The preview receives the picks in the order the user chose them.
                sortByIndex(selectList);
                PhotoPreviewActivity.launch(this, selectList, REQ_CODE_PREVIEW);
            }
        } else if (id == R.id.tv_send) {
            ArrayList<MediaBean> selectList = currentSelectList();
            if (selectList.size() > 0) {
                // Only the first selected path is decoded, which is the only pick since ID-card
                // mode limits selection to one. Decoding starts once the loading dialog is shown,
                // and its outcome comes back through ocrHandler.
                if (isSelectIDCard){
                    LoadingDialog dialog = getLoadingDialog();
                    dialog.setHint("解析中...");
                    dialog.setOnShowListener(dialogInterface -> LibraryInitOCR.decode(selectList.get(0).getPath()));
                    dialog.show();
                }else {
                    finishWithData(selectList);
                }
            }
        }
    }

    /**
     * Returns the list under "result" with RESULT_OK and closes the screen; the camera, preview
     * and send paths all end here.
     */
    private void finishWithData(ArrayList<MediaBean> selectList) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("result", selectList);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Works like finishWithData but returns the OCR result under "ocr"; the value is null when
     * decoding failed.
     */
    private void finishOCRWithData(ScanIDCardResult idCardResult) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ocr", idCardResult);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void sortByIndex(ArrayList<MediaBean> selectList) {
        // Orders the list ascending by selectIndex, so the first pick comes first.
        Collections.sort(selectList, (o1, o2) -> o1.getSelectIndex() >= o2.getSelectIndex() ? 1 : -1);
    }


    private Handler ocrHandler;

    private void initOCRHandler() {
        // The handler is created in onCreate on the main thread, so OCR messages are handled there
        // and can close the dialog and the activity directly.
        ocrHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The loading dialog is hidden for every message, including codes other than the
                // two below, which otherwise do nothing.
                hideLoadingDialog();
                switch (msg.what) {
                    // The case logged as success carries an Intent whose "OCRResult" extra is
                    // JSON, which Gson parses into ScanIDCardResult.
                    case 2:
                        MyLog.e(TAG, "解码成功");
                        Intent intent = (Intent) msg.obj;
                        String result = intent.getStringExtra("OCRResult");
                        Type type = new TypeToken<ScanIDCardResult>() {
                        }.getType();
                        ScanIDCardResult scanIDCardResult = GsonUtil.fromJson(result, type);
                        finishOCRWithData(scanIDCardResult);
                        break;
                    // The case logged as failure still finishes with RESULT_OK, passing a null
                    // result.
                    case 6:
                        MyLog.e(TAG, "解码失败");
                        finishOCRWithData(null);
                        break;
                }
            }
        };
    }
}
