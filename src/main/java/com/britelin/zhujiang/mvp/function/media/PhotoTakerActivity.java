/*
 * Full-screen portrait camera screen that previews, captures one JPEG and returns the saved file
 * path to the caller. launch starts it for a result; onCreate checks that a front or back camera
 * exists, then requests storage and camera permissions, and only once they are granted is
 * SurfaceCallback attached, which opens the camera on surfaceCreated, configures it and starts
 * preview on surfaceChanged, and releases it on surfaceDestroyed. The camera, previewRunning and
 * path fields are shared by the click handler, zoom, focus and capture methods, with
 * previewRunning gating the actions that need a live preview. After a shot, retake restarts
 * preview and send returns the path under the "path" extra, which obtainImage reads back.
 */
package com.britelin.zhujiang.mvp.function.media;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.function.media.image_selector.Utils;
import com.britelin.zhujiang.mvp.function.media.image_selector.callback.PermissionCallback;
import com.britelin.zhujiang.utils.ScreenUtil;

import java.util.List;

/**
 * 自定义拍照Activity
 */

public class PhotoTakerActivity extends AppCompatActivity implements View.OnClickListener, PermissionCallback {
  /**
   * Values of currentCameraType; they choose which CAMERAS slot openCamera uses and are not
   * hardware camera ids.
   */
  private static final int FRONT_CAMERA = 0x01;
  private static final int BACK_CAMERA = 0x02;
  private static final String[] PERMISSIONS = new String[] {
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.CAMERA };
  /**
   * Every check in this class reads slot 0 as the front camera id and slot 1 as the back camera
   * id, with -1 meaning that camera is absent; computed once when the class loads.
   */
  private static final int[] CAMERAS = PhotoTakerUtil.findFrontAndBackCamera();

  private ScaleGestureSurfaceView surface_view_camera;
  private ImageView iv_change;
  private TextView tv_retake;
  private View v_take;
  private TextView tv_send;

  private SurfaceHolder surfaceHolder;

  private Camera camera;
  /**
   * Hardware id chosen in surfaceCreated and passed to initCamera by surfaceChanged.
   */
  private int currentCameraIndex;
  private int currentCameraType;
  /**
   * True only between startPreview and a stop, release or capture; zoom, focus and the shutter
   * button check it so they do nothing without a live preview.
   */
  private boolean previewRunning = false;
  /**
   * File path from the last capture, returned by the send button.
   */
  private String path;

  /**
   * Read the result in onActivityResult with obtainImage.
   */
  public static void launch(Activity activity, int requestCode) {
    Intent intent = new Intent(activity, PhotoTakerActivity.class);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onResume() {
    super.onResume();
    ScreenUtil.setStatusBarDarkMode(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Both slots -1 means neither camera was found, so the screen closes straight away.
    if (CAMERAS[0] == -1 && CAMERAS[1] == -1) {
      Toast.makeText(this, "未检测到摄像头", Toast.LENGTH_SHORT).show();
      finish();
    }
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_photo_taker);
    ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    initUI();
    // Camera setup waits for the permission outcome; this activity is passed as the
    // PermissionCallback, and the surface callback is only registered in onPermissionsGranted.
    Utils.requestPermissions(this, PERMISSIONS, this);
  }

  private void initUI() {
    surface_view_camera = findViewById(R.id.surface_view_camera);
    iv_change = findViewById(R.id.iv_change);
    tv_retake = findViewById(R.id.tv_retake);
    v_take = findViewById(R.id.v_take);
    tv_send = findViewById(R.id.tv_send);
    ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(iv_change);
    // Retake and send stay hidden until a photo has been captured.
    changeBottomExtraButton(false);

    iv_change.setOnClickListener(this);
    tv_retake.setOnClickListener(this);
    v_take.setOnClickListener(this);
    tv_send.setOnClickListener(this);
    surface_view_camera.setOnClickListener(this);
    // onZoomOut raises the camera zoom index by one step and onZoomIn lowers it.
    surface_view_camera.setOnScaleGestureListener(new ScaleGestureSurfaceView.OnScaleGestureListener() {
      @Override
      public void onZoomOut() {
        PhotoTakerActivity.this.zoomOut();
      }

      @Override
      public void onZoomIn() {
        PhotoTakerActivity.this.zoomIn();
      }
    });
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwards the grant results to the helper together with this activity as its
    // PermissionCallback.
    Utils.onRequestPermissionsResult(requestCode, grantResults, this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_change:
        // Switches only when the other camera exists, so with one camera the tap does nothing;
        // openCamera releases the old camera, then the new one is configured against the same
        // surface holder and previewed.
        if (currentCameraType == FRONT_CAMERA && CAMERAS[1] != -1) {
          currentCameraType = BACK_CAMERA;
          openCamera(currentCameraType);
          initCamera(surfaceHolder, CAMERAS[1]);
          startPreview();
        } else if (currentCameraType == BACK_CAMERA && CAMERAS[0] != -1) {
          currentCameraType = FRONT_CAMERA;
          openCamera(currentCameraType);
          initCamera(surfaceHolder, CAMERAS[0]);
          startPreview();
        }
        break;
      case R.id.surface_view_camera:
        // Tapping the preview runs a focus pass.
        autoFocus();
        break;
      case R.id.tv_retake:
        changeBottomExtraButton(false);
        // Restarts preview on the same camera after a capture stopped it, hiding retake and send
        // again.
        camera.startPreview();
        previewRunning = true;
        break;
      case R.id.v_take:
        // Ignored during a capture, since takePhoto clears previewRunning before focusing.
        if (previewRunning) takePhoto();
        break;
      case R.id.tv_send:
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Key must match the one obtainImage reads.
        bundle.putString("path", path);
        intent.putExtras(bundle);
        this.setResult(RESULT_OK, intent);
        finish();
        break;
    }
  }

  /**
   * 放大
   */
  private void zoomOut() {
    Camera.Parameters param = camera.getParameters();
    // Skipped when zoom is unsupported or preview is stopped.
    if (!param.isZoomSupported() || !previewRunning) return;
    int zoom = param.getZoom() + 1;
    // Steps one level up only while the new value stays below getMaxZoom; with a max of 30 the
    // highest level set here is 29.
    if (zoom < param.getMaxZoom()) {
      param.setZoom(zoom);
      camera.setParameters(param);
    }
  }

  /**
   * 缩小
   */
  private void zoomIn() {
    Camera.Parameters param = camera.getParameters();
    if (!param.isZoomSupported() || !previewRunning) return;
    int zoom = param.getZoom() - 1;
    // Steps one level down and stops at 0.
    if (zoom >= 0) {
      param.setZoom(zoom);
      camera.setParameters(param);
    }
  }

  /**
   * 自动对焦
   */
  private void autoFocus() {
    if (camera != null && previewRunning) {
      try {
        // No focus callback is needed here; exceptions from the camera are logged and ignored.
        camera.autoFocus(null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 切换拍照界面与预存界面
   */
  private void changeBottomExtraButton(boolean change) {
    // true shows retake and send for the captured photo, false hides them for shooting.
    tv_retake.setVisibility(change ? View.VISIBLE : View.GONE);
    tv_send.setVisibility(change ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onPermissionsGranted() {
    // Registering here ties the camera lifecycle to the surface, and only after permissions were
    // granted.
    surfaceHolder = surface_view_camera.getHolder();
    surfaceHolder.addCallback(new SurfaceCallback());
  }
  @Override
  public void onPermissionsDenied() {
    Toast.makeText(this, "请打开相机与读写权限", Toast.LENGTH_SHORT).show();
    finish();
  }

  private final class SurfaceCallback implements SurfaceHolder.Callback {
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      // Prefers the back camera and falls back to the front one.
      if (CAMERAS[1] != -1) {
        currentCameraType = BACK_CAMERA;
        currentCameraIndex = CAMERAS[1];
      } else if (CAMERAS[0] != -1) {
        currentCameraType = FRONT_CAMERA;
        currentCameraIndex = CAMERAS[0];
      }
      openCamera(currentCameraType);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      // Runs on every surface size change, reconfiguring preview size and orientation before
      // starting preview.
      initCamera(holder, currentCameraIndex);
      startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      releaseCamera();
    }
  }



  /**
   * 释放相机
   */
  private void releaseCamera() {
    // The null check lets this run more than once, as openCamera, surfaceDestroyed and onDestroy
    // all call it; clearing previewRunning stops zoom, focus and shutter from acting.
    if (camera != null) {
      camera.stopPreview();
      camera.release();
      camera = null;
      previewRunning = false;
    }
  }

  /**
   * 打开相机
   */
  private void openCamera(int cameraType) {
    // Any open camera is released first; if the requested type's slot is -1, camera stays null.
    releaseCamera();
    if (cameraType == FRONT_CAMERA && CAMERAS[0] != -1) {
      camera = Camera.open(CAMERAS[0]);
    } else if (cameraType == BACK_CAMERA && CAMERAS[1] != -1) {
      camera = Camera.open(CAMERAS[1]);
    }
  }

  /**
   * 拍照并保存图片文件
   */
  public void takePhoto() {
    Camera.Parameters param;
    try {
      param = camera.getParameters();
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    List<Camera.Size> pictureSizes = param.getSupportedPictureSizes();
    int length = pictureSizes.size();
    int size = 0;
    // first size at least 480 wide, otherwise the last one the loop visits
    for (int i = 0; i < length-1; i++) {
      // Widths 320, 640, 1280 give index 1 (640): index 0 is too narrow and index 1 breaks the
      // loop. The last index is never examined, so widths 176, 320, 352 give index 1, and a single
      // size leaves 0.
      size = i;
      if (pictureSizes.get(i).width >= 480) break;
    }
    param.setPictureSize(pictureSizes.get(size).width, pictureSizes.get(size).height);
    camera.setParameters(param);
    // Cleared before focusing so shutter taps, zoom and focus are ignored until the shot completes
    // or focus fails.
    previewRunning = false;
    camera.autoFocus((boolean success, Camera camera) -> {
      if (success && camera != null) {
        // Only a successful focus fires the shutter; the JPEG callback saves the bytes, stops
        // preview and shows retake and send.
        camera.takePicture(null, null, (byte[] data, Camera camera2) -> {
          path = PhotoTakerUtil.savePhoto(PhotoTakerActivity.this, data);
          camera.stopPreview();
          previewRunning = false;
          changeBottomExtraButton(true);
        });
      } else {
        // Failed focus restores preview state so the shutter can be pressed again.
        previewRunning = true;
      }
    });
  }

  /**
   * 初始化相机
   */
  private void initCamera(SurfaceHolder holder, int cameraIndex) {
    Camera.Parameters param;
    try {
      param = camera.getParameters();
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    // Helpers return two-element arrays: width and height for the preview size, minimum and
    // maximum for the fps range.
    int[] previewSize = PhotoTakerUtil.getPreviewSize(this, param);
    param.setPreviewSize(previewSize[0], previewSize[1]);
    int[] rangeArray = PhotoTakerUtil.getPreviewFpsRange(param);
    param.setPreviewFpsRange(rangeArray[0], rangeArray[1]);
    param.setPictureFormat(ImageFormat.JPEG);
    // JPEG quality 85 is set through the raw parameter key.
    param.set("jpeg-quality", 85);
    param.setPreviewFormat(ImageFormat.NV21);

    // Rotates the preview to match this camera id and the current display.
    PhotoTakerUtil.setCameraDisplayOrientation(this, cameraIndex, camera);

    // Picture size matches the preview size here; takePhoto picks its own picture size before each
    // capture.
    param.setPictureSize(previewSize[0], previewSize[1]);
    camera.setParameters(param);
    try {
      camera.setPreviewDisplay(holder);
    } catch (Exception exception) {
      // On failure the camera is released and set to null.
      if (camera != null) {
        camera.release();
        camera = null;
      }
      exception.printStackTrace();
    }
  }

  /**
   * 开始预览
   */
  private void startPreview() {
    camera.startPreview();
    previewRunning = true;
  }

  /**
   * 获取图片路径数据
   */
  public static String obtainImage(Intent data) {
    // Returns null when the result intent or its extras are missing.
    if (data == null) return null;
    Bundle bundle = data.getExtras();
    if (bundle == null) return null;
    return bundle.getString("path");
  }

  @Override
  protected void onDestroy() {
    // Releases the camera in case the surface was not destroyed first.
    releaseCamera();
    super.onDestroy();
  }
}
