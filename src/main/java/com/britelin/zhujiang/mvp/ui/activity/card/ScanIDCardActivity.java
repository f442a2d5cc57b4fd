/*
 * Runs a portrait camera screen that sends each rear-camera preview frame to an ID card OCR
 * library and returns the recognised card to the caller. Once the surface has a size, the surface
 * callback opens and configures the camera, then starts the preview and a repeating autofocus
 * timer. Pause, resume and surface destruction then stop, restart or release that camera. Each
 * NV21 frame is rotated 90 degrees and decoded against a fixed on-screen rectangle, and the
 * library reports back through a main-thread Handler. A card read from the camera or from an album
 * image goes back to the caller as a Parcelable extra before the screen closes.
 */
package com.britelin.zhujiang.mvp.ui.activity.card;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ScanIDCardResult;
import com.britelin.zhujiang.mvp.function.media.PhotoTakerUtil;
import com.britelin.zhujiang.mvp.function.media.image_selector.MediaSelector;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.utils.CameraUtil;
import com.britelin.zhujiang.utils.GsonUtil;
import com.britelin.zhujiang.utils.MyLog;
import com.britelin.zhujiang.utils.NV21Util;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.mivonia.ocr.idcard.LibraryInitOCR;

import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * @Description: 身份证拍照识别界面
 */
public class ScanIDCardActivity extends BaseActivity implements View.OnClickListener, Camera.PreviewCallback {
    private static final String TAG = ScanIDCardActivity.class.getSimpleName()+"_666";
    /**
     * Index 1 serves as the rear camera id for opening and for display orientation; a value of -1
     * makes onCreate show a toast and call finish.
     */
    private static final int[] CAMERAS = PhotoTakerUtil.findFrontAndBackCamera();
    /**
     * Request code for the album picker, matched again in onActivityResult.
     */
    private static final int REQ_CODE_TO_SELECT_IMAGE = 11;

    private ImageView iv_toolbar_back;
    private SurfaceView surface_view_camera;

    private ImageView iv_open_album,iv_close_light,iv_open_light;

    private SurfaceHolder surfaceHolder;
    private Camera mCamera;
    /**
     * Set only after initCamera has applied every parameter without an exception; onResume checks
     * it before restarting the preview.
     */
    private boolean isCameraInit;
    /**
     * 身份证识别区域
     */
    private Rect mRect;
    /**
     * Calls autofocus every 600 ms on the timer's own thread; a cancelled Timer cannot be
     * scheduled again, so each start creates a new one.
     */
    private Timer autoFocusTimer;

    /**
     * Main-thread handler given to the OCR library at init; decode results arrive through it.
     */
    private Handler ocrHandler;
    /**
     * 预览图像数据
     */
    private byte[] previewData;

    /**
     * @param context 上下文--可以传入Activity、Fragment
     * @param requestCode 请求码
     */
    public static void launch(Object context,int requestCode) {
        // Only an Activity, a framework Fragment or a support Fragment starts the screen; any
        // other object does nothing, and the result returns to whichever one started it.
        if (context instanceof Activity) {
            Intent intent = new Intent((Context) context, ScanIDCardActivity.class);
            ((Activity) context).startActivityForResult(intent,requestCode);
        } else if (context instanceof Fragment) {
            Intent intent = new Intent(((Fragment) context).getActivity(), ScanIDCardActivity.class);
            ((Fragment) context).startActivityForResult(intent,requestCode);
        }else if (context instanceof android.support.v4.app.Fragment) {
            Intent intent = new Intent(((android.support.v4.app.Fragment) context).getActivity(), ScanIDCardActivity.class);
            ((android.support.v4.app.Fragment) context).startActivityForResult(intent,requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyLog.e(TAG,"onCreate:"+(savedInstanceState== null?"null":"notnull"));
        if (CAMERAS[1]==-1){
            Toast.makeText(this, "未检测到后置摄像头", Toast.LENGTH_SHORT).show();
            finish();
        }
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scan_id_card);

        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.surface_view_camera));

        // Scan area in screen pixels: 15dp side margins, a top 150dp down minus the status bar
        // height, and 192dp tall. At 3 px per dp on a 1080 px wide screen with a 72 px status bar,
        // this gives left 45, top 378, right 1035 and bottom 954.
        mRect = new Rect();
        mRect.left = AutoSizeUtils.dp2px(this, 15);
        mRect.top = AutoSizeUtils.dp2px(this, 150) - ScreenUtil.getImmersiveStatusBarHeight(this);
        mRect.right = ScreenUtil.getScreenWidth(this) - mRect.left;
        mRect.bottom = mRect.top + AutoSizeUtils.dp2px(this, 192);

        findViewByIds();

        // Camera setup waits for the surface callback because initCamera needs the surface size.
        surfaceHolder = surface_view_camera.getHolder();
        surfaceHolder.addCallback(new SurfaceCallback());

        initOCRHandler();

        // Registers ocrHandler with the library, so results of later decode calls come back
        // through it.
        LibraryInitOCR.initDecode(this, ocrHandler, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MyLog.e(TAG,"onSaveInstanceState:"+(outState== null?"null":"notnull"));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        MyLog.e(TAG,"onRestoreInstanceState:"+(savedInstanceState== null?"null":"notnull"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyLog.e(TAG,"onStop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MyLog.e(TAG,"onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        MyLog.e(TAG,"onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarDarkMode(this);
        // On first launch the camera is not open yet, and surfaceChanged starts the preview; this
        // branch covers later resumes.
        if (isCameraInit) {
            startPreview();
        }
        MyLog.e(TAG,"onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops frames and the autofocus timer while the screen is hidden but keeps the camera
        // open; it is released in onDestroy or when the surface is destroyed.
        stopPreview();
        MyLog.e(TAG,"onPause");
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
        MyLog.e(TAG,"onDestroy");
    }

    private void findViewByIds(){
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        surface_view_camera = findViewById(R.id.surface_view_camera);

        iv_open_album = findViewById(R.id.iv_open_album);
        iv_close_light = findViewById(R.id.iv_close_light);
        iv_open_light = findViewById(R.id.iv_open_light);

        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(iv_toolbar_back);

        iv_toolbar_back.setOnClickListener(this);

        iv_open_album.setOnClickListener(this);
        iv_close_light.setOnClickListener(this);
        iv_open_light.setOnClickListener(this);
    }

    private void initOCRHandler(){
        ocrHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MyLog.e(TAG,"handleMessage");
                // Only codes 2 and 6 close the screen; every other message is ignored, so scanning
                // continues.
                switch (msg.what) {
                    // 识别成功
                    case 2:
                        // The result arrives as a JSON string in the Intent's "OCRResult" extra
                        // and is parsed into ScanIDCardResult.
                        String text = ((Intent)msg.obj).getStringExtra("OCRResult");
                        ScanIDCardResult result = (ScanIDCardResult) GsonUtil.fromJson(text, new TypeToken<ScanIDCardResult>() {
                        }.getType());
                        finishWithData(result);
                        break;
                    case 6:
                        // Code 6 closes the screen with RESULT_OK and a null result.
                        finishWithData(null);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initAutoFocusTimer(){
        if (autoFocusTimer!= null){
            autoFocusTimer.cancel();
        }
        autoFocusTimer = new Timer();
        // Starts with no delay and repeats every 600 ms; autofocus exceptions are printed and
        // skipped, so the timer keeps running.
        autoFocusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mCamera!= null){
                    try {
                        mCamera.autoFocus(null);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        },0,600);
    }

    private void releaseCamera(){
        if (mCamera!= null){
            // Preview and timer are stopped before release, and mCamera is set to null so the next
            // surfaceChanged opens the camera again.
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void stopPreview(){
        if (mCamera!= null){
            try {
                // Exceptions from stopping are swallowed so the timer below is still cancelled.
                mCamera.stopPreview();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (autoFocusTimer!= null){
            autoFocusTimer.cancel();
        }
    }

    private void initCamera(int surfaceWidth,int surfaceHeight){
        // Repeated surfaceChanged calls keep the camera that is already open, along with its
        // parameters.
        if (mCamera!= null){
            return;
        }
        // Opened outside the try, so a failure here reaches the caller instead of the catch below.
        mCamera = Camera.open(CAMERAS[1]);
        try {
            mCamera.setPreviewCallback(this);
            Camera.Parameters params = mCamera.getParameters();
            PhotoTakerUtil.Size previewSize = PhotoTakerUtil.getBestPreviewSize(this,params,surfaceWidth,surfaceHeight);
            // fps is used only in the log line below.
            int[] fps = PhotoTakerUtil.getPreviewSize(this,params);
            Log.e("mmmmmmmmmmmm","previewSize:"+Arrays.toString(fps)+",screenWidth:"+ScreenUtil.getScreenWidth(this));
            params.setPreviewFormat(ImageFormat.NV21);
            params.setPreviewSize(previewSize.width, previewSize.height);
            // 设置拍照图片尺寸
            params.setPictureFormat(ImageFormat.JPEG);
            // Picture size is set to the chosen preview size.
            params.setPictureSize(previewSize.width, previewSize.height);

            PhotoTakerUtil.setCameraDisplayOrientation(this,CAMERAS[1],mCamera);
            // 设置预览帧率范围
            int[] range = PhotoTakerUtil.getPreviewFpsRange(params);
            params.setPreviewFpsRange(range[0], range[1]);
            mCamera.setParameters(params);
            // Any exception above leaves isCameraInit false while mCamera stays open.
            isCameraInit = true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mCamera == null){
            return;
        }
        previewData = data;
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        // Rotating by 90 degrees turns a width-by-height frame into height by width, so the sizes
        // are passed in swapped order; a 1920x1080 preview becomes 1080 wide and 1920 tall.
        LibraryInitOCR.decode(mRect, size.height,size.width, NV21Util.rotateYUV420Degree90(previewData,size.width,size.height));
    }

    /**
     * 开始预览
     */
    private void startPreview() {
        MyLog.e("666666666","开始预览");
        try {
            mCamera.startPreview();
            // Each start replaces the autofocus timer with a new one.
            initAutoFocusTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.iv_open_album:
                // Opens the picker in ID-card mode; its OCR result comes back in onActivityResult
                // under REQ_CODE_TO_SELECT_IMAGE.
                MediaSelector.with(this)
                        .showCamera(false)
                        .displayColumnNum(4)
                        .isSelectIDCard(true)
                        .isShowPreviewButton(false)
                        .requestCode(REQ_CODE_TO_SELECT_IMAGE)
                        .start();
                break;
            case R.id.iv_close_light:
                // Both flash buttons act on the current camera instance.
                CameraUtil.closeFlash(mCamera);
                break;
            case R.id.iv_open_light:
                CameraUtil.openFlash(mCamera);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLog.e(TAG,"onActivityResult");
        switch (requestCode) {
            case REQ_CODE_TO_SELECT_IMAGE:
                // Cancelled picks are ignored; a pick that yields no card shows a toast and leaves
                // the scanner open.
                if (resultCode == Activity.RESULT_OK){
                    ScanIDCardResult idCard = MediaSelector.obtainSelectOCR(data);
                    if (null == idCard){
                        ToastUtil.showToast("身份证解析失败,请扫描身份证或重新选择身份证");
                    }else {
                        finishWithData(idCard);
                    }
                }
                break;
        }
    }

    /**
     * 返回数据给请求方
     * @param result 数据
     */
    private void finishWithData(ScanIDCardResult result){
        // The card is stored as a Parcelable under "result" with RESULT_OK, even when it is null.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("result",result);
        intent.putExtras(bundle);
        setResult(RESULT_OK,intent);
        finish();
    }

    private final class SurfaceCallback implements SurfaceHolder.Callback{
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            MyLog.e("666666666","surfaceCreated");

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, final int format, final int w, final int h) {
            MyLog.e("666666666","surfaceChanged");
            try {
                // Opens and configures the camera with the surface size, starts the preview and
                // timer, attaches the holder as the display, then runs one immediate autofocus;
                // only IOException is caught here.
                initCamera(w, h);
                startPreview();
                mCamera.setPreviewDisplay(holder);
                mCamera.autoFocus(null);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            MyLog.e("666666666","surfaceDestroyed");
            // Releasing here means the next surfaceChanged opens a fresh camera.
            releaseCamera();
        }
    }
}
