/*
 * Shrinks photo files, either by re-encoding them at a lower JPEG quality or by rescaling their
 * pixel size into the range 48 to 4096. The two file-based methods report through Callback:
 * onSucceed receives either the untouched input file with compressed false, or a new JPEG written
 * into AppData.DIR_TEMP with compressed true, and onFailed receives a message. compressByScale
 * runs wholly on the caller's thread, while the PhotoBean overload hands large files to a new
 * thread and calls back from there. In both file-writing methods the decoded source bitmap is
 * recycled only after a successful write.
 */
package com.britelin.zhujiang.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.britelin.zhujiang.app.AppData;
import com.britelin.zhujiang.mvp.bean.PhotoBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图像重构类
 */

public class CompressUtil {
    /**
     * 压缩图片质量
     */
    public static Bitmap compress(final String path) {

        // An empty or null path returns null before any decoding.
        if (TextUtils.isEmpty(path)) {

            return null;
        }
        Bitmap image = BitmapFactory.decodeFile(path);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Quality 50 only lowers JPEG detail; the bitmap decoded back from the bytes keeps the
        // source width and height.
        image.compress(Bitmap.CompressFormat.JPEG, 50, baos);          //质量压缩方法，把压缩后的数据存放到baos中
                                        //把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
    }

    /**
     * 将图片尺寸限制在上下限之间，必要时按比例缩放后另存为新文件
     */
    public static void compressByScale(final File take, Callback callback) {

        Matrix matrix = new Matrix();
        Bitmap bitmap = BitmapFactory.decodeFile(take.getPath());
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float w = bw;
        float h = bh;

        // The upper bound wins over the lower one: a landscape 10000x40 image runs only the width
        // branch, giving 4096x16.384, which is still under 48.
        final int highLowerBound = 4096;
        final int lowLowerBound  = 48;
        // Landscape: a width over 4096 is cut to 4096 with the ratio kept, e.g. 8000x2000 becomes
        // 4096x1024. Otherwise a height under 48 is raised to 48 and the width scaled up, e.g.
        // 1000x20 becomes 2400x48.
        if (bw > bh) {
            if (bw > highLowerBound) {
                w = highLowerBound;
                h = w / (bw / bh);
            } else {
                if (bh < lowLowerBound) {
                    h = lowLowerBound;
                    // When the 4096 cap applies, the ratio changes. For example, 4000x40 would
                    // need a width of 4800, so it ends as 4096x48.
                    w = bw / bh * h < highLowerBound ? bw / bh * h: highLowerBound;
                }
            }
        } else if (bw < bh) {
            if (bh > highLowerBound) {
                h = highLowerBound;
                w = bw / bh * h;
            } else if (bw < lowLowerBound) {
                w = lowLowerBound;
                h = w / (bw / bh) < highLowerBound ? w / (bw / bh) : highLowerBound;
            }
        } else {
            if (bw > highLowerBound) {
                h = w = highLowerBound;
                w = bw / bh * h;
            } else if (bw < lowLowerBound) {
                h = w = lowLowerBound;
            }
        }

        // Sizes already in range hand back the original file with compressed false and write
        // nothing.
        if (w == bw && h == bh) {
            callback.onSucceed(take, false);
            return;
        }

        // Separate x and y factors; in the 8000x2000 case both are 4096/8000 = 0.512.
        float sx = w / bw;
        float sy = h / bh;
        matrix.postScale(sx, sy); // 长和宽放大缩小的比例

        // Filtering smooths the resampled pixels. The source bitmap stays alive until after the
        // write.
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) bw, (int) bh, matrix, true);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中

        boolean result = true;

        File dirFile = new File(AppData.DIR_TEMP);

        // DIR_TEMP is created on first use. If mkdirs fails, the callback gets a failure and no
        // file is written.
        if (!dirFile.exists()) {
            result = dirFile.mkdirs();
        }

        if (!result) {
            callback.onFailed("创建文件失败");
            return;
        }

        File newFile;
        newFile = new File(dirFile.getPath(), System.currentTimeMillis() + ".jpg");

        try {
            FileOutputStream fos = new FileOutputStream(newFile);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();

            // Success is reported before the source bitmap is recycled.
            callback.onSucceed(newFile, true);
            recycleBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(e.getMessage());
        }
    }



    /**
     * 压缩图片质量
     */
    public static void compress(final PhotoBean photoTake, final Callback callback) {

        File take = new File(photoTake.getPath());

        MyLog.e("000000000", "压缩前:" + take.length());

        // Files of at most 100000 bytes skip re-encoding and are reported synchronously, on the
        // caller's thread, with compressed false.
        if (take.length() <= 100000) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels, so the
            // bean still gets its size.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(photoTake.getPath(), options);

            photoTake.setWidth(options.outWidth);
            photoTake.setHeight(options.outHeight);
            photoTake.setVideo(false);

            callback.onSucceed(take, false);

            return;
        }

        // Larger files are decoded and written on a new thread, so both callbacks in this branch
        // run off the caller's thread. Callers that touch views must switch threads themselves.
        new Thread(()->{

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            Bitmap image = BitmapFactory.decodeFile(photoTake.getPath());
            // A null decode, e.g. from an unreadable file, reports failure before the bean is
            // changed.
            if (image == null) {
                callback.onFailed("图片解码失败");
                return;
            }

            photoTake.setWidth(image.getWidth());
            photoTake.setHeight(image.getHeight());
            photoTake.setVideo(false);

            // The bean already holds the original pixel size; quality 35 changes only the
            // encoding, not the dimensions.
            image.compress(Bitmap.CompressFormat.JPEG, 35, baos);//质量压缩方法，把压缩后的数据存放到baos中

            boolean result = true;

            File dirFile = new File(AppData.DIR_TEMP);

            // Another photo's thread may make the folder first; what counts is that it stands as a folder.
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            if (!dirFile.isDirectory()) {
                callback.onFailed("创建文件夹失败");
                return;
            }

            File newFile;

            // A nanosecond clock name makes clashes between photos handled in parallel unlikely.
            // createNewFile refuses an existing name, and that refusal is reported as a failure.
            newFile = new File(dirFile.getPath(), System.nanoTime() + ".jpg");

            FileOutputStream fos = null;
            try {
                result = newFile.createNewFile();
                if (!result) {
                    callback.onFailed("创建文件失败");
                    return;
                }
                fos = new FileOutputStream(newFile);
                fos.write(baos.toByteArray());
                baos.flush();
                fos.flush();
                MyLog.e("000000000", "压缩后:" + newFile.length());

                // The callback fires before the decoded bitmap is recycled and before the streams
                // are closed in finally.
                callback.onSucceed(newFile, true);
                recycleBitmap(image);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFailed(e.getMessage());
            } finally {

                // Streams are closed only when the output stream was opened. Closing the
                // byte-array stream has no effect in any case.
                if (fos != null) {
                    try {
                        fos.close();
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 回收bitmap资源<br>
     */
    private static void recycleBitmap(Bitmap... bitmap) {
        // Accepts any number of bitmaps. A null array is ignored, and null or already recycled
        // entries are skipped, so repeat calls do no harm.
        if (bitmap == null) {
            return;
        }
        for (Bitmap bm : bitmap) {
            if (null != bm && !bm.isRecycled()) {
                bm.recycle();
            }
        }
    }

    /**
     * Results of compressByScale and compress(PhotoBean, ...). Compressed false means newFile is
     * the input file itself; true means a freshly written JPEG in DIR_TEMP.
     */
    public interface Callback {
        void onSucceed(File newFile, boolean compressed);
        void onFailed(String msg);
    }
}
