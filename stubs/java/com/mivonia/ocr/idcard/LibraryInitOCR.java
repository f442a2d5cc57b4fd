/*
 * Stand-in for com.mivonia.ocr.idcard.LibraryInitOCR, the Java side of the ID-card OCR SDK (not served
 * here). It hands images to mellerel.doc.reader.NativeOcrPn, whose native engine (libpnocrengine) checks
 * the licence key, and reports to the Handler given to initDecode: what 2 with an Intent whose "OCRResult"
 * extra is the engine's result text, or what 6 when no result came. Where the engine cannot be loaded
 * (UnsatisfiedLinkError / NoClassDefFoundError from NativeOcrPn) every decode reports what 6, so the app's
 * own "not recognised" path runs. A camera frame with no card in it reports nothing (scanning goes on);
 * after a report, later frames are ignored until the next initDecode.
 *
 * The engine's calling conventions are not written down in this tree. This stand-in takes a positive
 * RecYuvImg result (through NativeOcrPn.ScanCarNo, which passes the licence) as "card found" and the
 * handle for checkingCopyID/GetResult, and reads GetResult's zero-terminated GBK text as the result.
 */
package com.mivonia.ocr.idcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import java.nio.charset.Charset;

import mellerel.doc.reader.NativeOcrPn;

public class LibraryInitOCR {

    /** Handler message: recognised; obj is an Intent with the result under "OCRResult". */
    public static final int MSG_DECODE_SUCCESS = 2;
    /** Handler message: no result came. */
    public static final int MSG_DECODE_FAIL = 6;

    private static final int MAX_SIDE = 1600;

    private static Context appContext;
    private static Handler handler;
    /** Stored only: this stand-in saves no head or card image. */
    private static boolean saveImage;
    private static volatile boolean frameReported;
    private static NativeOcrPn engine;

    /** Loads the engine early (called off the main thread at app start). */
    public static synchronized void initOCR(Context context) {
        appContext = context.getApplicationContext();
        try {
            new NativeOcrPn();
        } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
            // the engine is missing; decode reports MSG_DECODE_FAIL
        }
    }

    /** Results of the following decode calls go to handler. */
    public static synchronized void initDecode(Context context, Handler handler, boolean saveImage) {
        appContext = context.getApplicationContext();
        LibraryInitOCR.handler = handler;
        LibraryInitOCR.saveImage = saveImage;
        frameReported = false;
        engine = null;
    }

    /**
     * One NV21 camera frame of width x height; only the part inside rect (frame coordinates) is read.
     * Runs on the caller's thread.
     */
    public static void decode(Rect rect, int width, int height, byte[] nv21) {
        if (frameReported) {
            return;
        }
        NativeOcrPn ocr = engine();
        if (ocr == null) {
            frameReported = true;
            report(MSG_DECODE_FAIL, null);
            return;
        }
        Rect area = evenArea(rect, width, height);
        String result = recognise(ocr, crop(nv21, width, height, area), area.width(), area.height());
        if (result != null && !frameReported) {
            frameReported = true;
            report(MSG_DECODE_SUCCESS, result);
        }
    }

    /** An image file; runs on a background thread and always reports. */
    public static void decode(final String path) {
        new Thread(() -> {
            NativeOcrPn ocr = engine();
            String result = null;
            if (ocr != null) {
                Bitmap bitmap = load(path);
                if (bitmap != null) {
                    int w = bitmap.getWidth() & ~1;
                    int h = bitmap.getHeight() & ~1;
                    byte[] nv21 = toNv21(bitmap, w, h);
                    bitmap.recycle();
                    result = recognise(ocr, nv21, w, h);
                }
            }
            if (result != null) {
                report(MSG_DECODE_SUCCESS, result);
            } else {
                report(MSG_DECODE_FAIL, null);
            }
        }, "ocr-decode").start();
    }

    private static synchronized NativeOcrPn engine() {
        if (engine == null) {
            try {
                engine = new NativeOcrPn(handler);
            } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
                return null;
            }
        }
        return engine;
    }

    private static String recognise(NativeOcrPn ocr, byte[] nv21, int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            int image = ocr.ScanCarNo(nv21, width, height, new int[32], appContext);
            if (image <= 0) {
                return null;
            }
            ocr.checkingCopyID(image);
            byte[] buffer = new byte[8192];
            ocr.GetResult(buffer, image);
            int length = 0;
            while (length < buffer.length && buffer[length] != 0) {
                length++;
            }
            return length == 0 ? null : new String(buffer, 0, length, Charset.forName("GBK"));
        } catch (UnsatisfiedLinkError e) {
            return null;
        }
    }

    private static void report(int what, String result) {
        Handler h;
        synchronized (LibraryInitOCR.class) {
            h = handler;
        }
        if (h == null) {
            return;
        }
        Object obj = null;
        if (result != null) {
            Intent intent = new Intent();
            intent.putExtra("OCRResult", result);
            obj = intent;
        }
        Message.obtain(h, what, obj).sendToTarget();
    }

    /** rect clamped into the frame, with even edges as NV21 needs; the whole frame without a rect. */
    private static Rect evenArea(Rect rect, int width, int height) {
        Rect area = new Rect(0, 0, width & ~1, height & ~1);
        if (rect != null && area.intersect(rect)) {
            area.set(area.left & ~1, area.top & ~1, area.right & ~1, area.bottom & ~1);
        }
        if (area.isEmpty()) {
            area.set(0, 0, width & ~1, height & ~1);
        }
        return area;
    }

    private static byte[] crop(byte[] nv21, int width, int height, Rect area) {
        int w = area.width(), h = area.height();
        byte[] out = new byte[w * h * 3 / 2];
        for (int row = 0; row < h; row++) {
            System.arraycopy(nv21, (area.top + row) * width + area.left, out, row * w, w);
        }
        for (int row = 0; row < h / 2; row++) {
            System.arraycopy(nv21, width * height + (area.top / 2 + row) * width + area.left,
                    out, w * h + row * w, w);
        }
        return out;
    }

    private static Bitmap load(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** RGB to NV21 (BT.601): the Y plane, then V and U interleaved per 2x2 block. */
    private static byte[] toNv21(Bitmap bitmap, int width, int height) {
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] out = new byte[width * height * 3 / 2];
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                out[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int index = uv + (y / 2) * width + x;
                    out[index] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[index + 1] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
