package com.britelin.zhujiang.mvp.function.media;

import android.app.Activity;
import android.content.ContentValues;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.britelin.zhujiang.app.AppData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 相机工具类: camera lookup, preview size / fps choice, display orientation and saving the JPEG.
 * Camera sizes are always landscape (width >= height), while the screens using them are portrait,
 * so the portrait dimensions are swapped before comparing.
 */
public class PhotoTakerUtil {

    /**
     * Sizes whose aspect ratio is within this much of the best one count as equally good, and the
     * one nearest the wanted width wins among them.
     */
    private static final double ASPECT_TOLERANCE = 0.05;

    /**
     * 拍照保存目录
     */
    private static final String DIR_PHOTO = AppData.DIR + "/photo";

    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * 查找前后摄像头
     *
     * @return [0] the front camera id, [1] the back camera id; -1 where there is none. The first
     * camera of each facing is taken.
     */
    public static int[] findFrontAndBackCamera() {
        // Camera ids run 0..count-1, so -1 can never be taken for a real camera.
        int[] cameras = new int[]{-1, -1};
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameras[0] == -1) {
                cameras[0] = i;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && cameras[1] == -1) {
                cameras[1] = i;
            }
        }
        return cameras;
    }

    /**
     * 根据预览控件的大小选择预览尺寸. Sizes that are also supported picture sizes are preferred,
     * because ScanIDCardActivity uses the result for the picture size as well.
     */
    public static Size getBestPreviewSize(Activity activity, Camera.Parameters params, int surfaceWidth, int surfaceHeight) {
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
        List<Camera.Size> candidates = new ArrayList<>();
        // Either list may be null. Camera.Size.equals compares width and height, so contains
        // matches a size reported by both lists.
        if (previewSizes != null && pictureSizes != null) {
            for (Camera.Size s : previewSizes) {
                if (pictureSizes.contains(s)) candidates.add(s);
            }
        }
        // When no size is both, any preview size is used, and the picture size may then differ
        // from the preview.
        if (candidates.isEmpty() && previewSizes != null) {
            candidates.addAll(previewSizes);
        }
        Camera.Size best = chooseSize(candidates,
                Math.max(surfaceWidth, surfaceHeight), Math.min(surfaceWidth, surfaceHeight));
        // No candidates or a zero-sized surface: keep the camera's current preview size.
        if (best == null) best = params.getPreviewSize();
        return new Size(best.width, best.height);
    }

    /**
     * 根据屏幕大小选择预览尺寸
     *
     * @return {width, height} of a supported preview size
     */
    public static int[] getPreviewSize(Activity activity, Camera.Parameters params) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        Camera.Size best = chooseSize(params.getSupportedPreviewSizes(),
                Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels));
        if (best == null) best = params.getPreviewSize();
        return new int[]{best.width, best.height};
    }

    /**
     * 选择预览帧率范围: the supported range with the highest maximum, and of those the highest
     * minimum. Values are fps * 1000, as Camera.Parameters expects them.
     */
    public static int[] getPreviewFpsRange(Camera.Parameters params) {
        List<int[]> ranges = params.getSupportedPreviewFpsRange();
        int[] best = null;
        if (ranges != null) {
            for (int[] range : ranges) {
                int min = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
                int max = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
                // For ranges [15000,30000], [30000,30000] and [7500,30000] this picks
                // [30000,30000].
                if (best == null || max > best[1] || (max == best[1] && min > best[0])) {
                    best = new int[]{min, max};
                }
            }
        }
        if (best == null) {
            // No list reported: keep the range the camera currently uses.
            best = new int[2];
            params.getPreviewFpsRange(best);
        }
        return best;
    }

    /**
     * 设置相机预览方向, so the preview is upright for the current screen rotation, and sets the
     * JPEG rotation to match, so a saved photo is upright too.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int displayOrientation;
        int pictureRotation;
        // Example: a back camera with orientation 90 at degrees 0 gives display 90 and picture 90;
        // at degrees 90 it gives display 0 and picture 180. A front camera with orientation 270 at
        // degrees 0 gives display 90 and picture 270.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so its display rotation runs the other way.
            displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
            // Java's % keeps the sign of the dividend, so 360 is added before it to keep the
            // result in 0..359.
            pictureRotation = (info.orientation - degrees + 360) % 360;
        } else {
            displayOrientation = (info.orientation - degrees + 360) % 360;
            pictureRotation = (info.orientation + degrees) % 360;
        }
        camera.setDisplayOrientation(displayOrientation);
        // getParameters returns a copy, so the rotation takes effect only once written back with
        // setParameters.
        Camera.Parameters params = camera.getParameters();
        params.setRotation(pictureRotation);
        camera.setParameters(params);
    }

    /**
     * 保存照片 to DIR_PHOTO and registers it with the MediaStore, so a gallery scan right after
     * finds it.
     *
     * @param data the JPEG bytes from Camera.PictureCallback
     * @return the file path, or null when it could not be written
     */
    public static String savePhoto(Activity activity, byte[] data) {
        // No data gives null, the same result as a failed write.
        if (data == null) return null;
        File dir = new File(DIR_PHOTO);
        // If the directory is missing and cannot be created, nothing is written.
        if (!dir.exists() && !dir.mkdirs()) return null;
        // A fixed locale keeps the name in ASCII digits whatever the device language.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // close runs on both paths; a failure to close is only logged and does not change the
            // result.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        try {
            activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            // The file is saved either way; only the gallery entry is missing.
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * Picks the size whose aspect ratio is nearest longSide/shortSide, and among those within
     * ASPECT_TOLERANCE of it the one whose width is nearest longSide. For a 1080x1920 screen and
     * sizes 1920x1080, 1280x720, 1600x1200 this gives 1920x1080.
     */
    private static Camera.Size chooseSize(List<Camera.Size> sizes, int longSide, int shortSide) {
        // The side checks also keep longSide / shortSide from dividing by zero. Callers treat null
        // as "keep the current preview size".
        if (sizes == null || sizes.isEmpty() || longSide <= 0 || shortSide <= 0) return null;
        double targetRatio = (double) longSide / shortSide;
        double minDiff = Double.MAX_VALUE;
        // The first pass finds the smallest ratio difference any size reaches, and the second
        // keeps every size within tolerance of it.
        for (Camera.Size s : sizes) {
            minDiff = Math.min(minDiff, Math.abs((double) s.width / s.height - targetRatio));
        }
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            // For 1920/1080 = 1.778, 1600x1200 at 1.333 drops out, and of the two 16:9 sizes 1920
            // is nearest.
            if (Math.abs((double) s.width / s.height - targetRatio) > minDiff + ASPECT_TOLERANCE) continue;
            // Strict < keeps the earlier size when two are equally far from longSide.
            if (best == null || Math.abs(s.width - longSide) < Math.abs(best.width - longSide)) {
                best = s;
            }
        }
        return best;
    }
}
