package mellerel.doc.reader;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class NativeOcrPn {
    /**
     * Static, so the one key is shared by every instance and passed on each RecYuvImg call.
     */
    private static byte[] LISENCE;// 密钥(必须与Ocr引擎中的一致）
    /**
     * Static and unsynchronised, so every instance and thread shares one progress value.
     */
    private static int mProgress = 0;
    /**
     * Static and overwritten by each new NativeOcrPn(handler), so only the last handler passed in
     * receives messages; the no-arg constructor leaves it as it was.
     */
    private static Handler mHandler = null;

    static {
        try {
            // If the native library fails to load, the Error is not caught here, so every native
            // method below is unusable.
            System.loadLibrary("pnocrengine");
            // The key is encoded as GBK bytes before it is handed to the engine; if GBK is
            // unsupported the exception is caught and LISENCE stays null.
            LISENCE = "YOUR_LICENSE_KEY".getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public NativeOcrPn() {}

    /**
     * .将执行的结果通知到UI接口  和 传递OCR的进度条过程
     * @param handler
     */
    public NativeOcrPn(Handler handler) {
        mHandler = handler;
        // Asks for the file to be removed when the JVM exits; nothing is deleted at this point,
        // and on Android that exit seldom happens.
        new File(Environment.getExternalStorageDirectory() + File.separator + "ymtechlmdan.info").deleteOnExit();
    }

    // 由本地引擎回调
    @SuppressWarnings("unused")
    private static int GetState(final int msg) {
        new File(Environment.getExternalStorageDirectory() + File.separator + "ymtechlmdan.info").deleteOnExit();
        // With msg 1, a handler must already be set, otherwise mHandler is null and the call
        // throws inside the native callback.
        if (msg == 1) {
            mHandler.sendEmptyMessage(201);
        }
        // The native engine reads this fixed return value; keep it unchanged unless the engine
        // side changes too.
        return 1234;
    }

    /**
     * Any non-zero isShowProcess adds to the running total, for example 30 then 20 gives 50; zero
     * replaces it, so Progress(0, 0) resets it.
     */
    public static int Progress(final int amount,
            final int isShowProcess) {
        if (isShowProcess != 0) {// 累加进度
            // The total is not clamped, so repeated steps can go past any expected maximum or
            // overflow int.
            mProgress += amount;
        } else {
            mProgress = amount;
        }
        return mProgress;
    }

    public static int getProgress() {
        return mProgress;
    }

    public int ScanCarNo(byte[] image, int width, int height, int[] plateNo,
            Context context) {
        // All recognition for this entry point goes through the shared static key; plateNo is
        // filled by the engine.
        return RecYuvImg(image, width, height, plateNo, LISENCE, context);
    }

    @Override
    public void finalize() {}

    public native int LicenseStr(byte[] str);

    public native long CarImage(byte[] path);

    /**
     * @param byteData
     * @param i
     * @param j
     * @param _plateNo
     * @param cipherCode
     * @param mContext
     * @return
     */
    public native int RecYuvImg(byte byteData[], int i, int j, int _plateNo[], byte cipherCode[], Context mContext);

    // ============OCR========================================================

    public native long GetHeadInfo(int[] _plateNo);
    public native int GetCardNumRectThread(int[] result);
    public native int GetCharInfoThread(int[] info, int n);
    public native long GetTrnImageThread();
    public native int GetCardBinInfo(long mode, byte result[], int len);

    /**
     * The second argument picks the output format: 0 raw data, 1 BMP, 2 JPG.
     */
    public native int getheadImg(long temp,long mode , byte[] path);//解码后的头像保存第二个参数是保存头像数据的(int) 格式 0--没有图片的裸数据 1--BMP格式  2--JPG格式
    public native long getheadImgRect(long temp, int rect[]);
    /**
     * Call checkingCopyID before this method so the card type is known when the result is read.
     */
    public native int GetResult(byte[] szResult, int cimage);//获取OCR的字符和证件类型，证件图像等信息,此函数要在 checkingCopyID 之后被调用，保证有证件类型信息可以后续某些信息可以获取
    public native int checkingCopyID(long image);
    public native long GetCardNum(byte temp[], int image);//找到身份证号返回1 否则返回0x00

    public native long SaveImage(long image, byte[] path);

    public native int codeConvert(long hOCR, byte[] str, int len);

    public native int doLineOCR(long hOCR, long hImage, long[] hRegion, byte[] opt, int x, int y, byte[] result);

    public native int freeImage(long hOCR, long[] hImage);

    public native void setProgressFunc(long hOCR, boolean enable);

    public native int startOCR(long[] hOCR, byte[] szDeviceInfo, byte[] opt, int optSize, int mode, byte[] szResult, Context mContext);

    /**
     * 设置图像类型
     * 
     * @param image
     * @param type
     */

    public native int setImgType(long image, int type);
    /**
     * 设定OCR模式
     * 
     * @param hOCR
     * @param moreLine
     *            Long值: 11 (0x0A): 表示高速多行模式 10 (0x00): 表示高速单行模式
     */
    public native int enableMultiLine(long hOCR, int moreLine);

    /**
     * 设置OCR参数
     * 
     * @param hOCR
     * @param option
     * @param data
     * @return
     */
    public native int setoption(long hOCR, byte[] option, byte[] data);

    public native int removeUnderLine(long hOCR, int set);

    /**
     * set=1 turns on automatic rotation detection, which is the default; set=0 turns it off.
     */
    public native int enableRotate(long hOCR, int set);

    // set=1 打开自动识别图片是旋转识别，默认
    // set=0 关闭自动识别旋转图片

    /**
     * 加载图像
     * 
     * @param hOCR
     * @param pixData
     *            :图像数据Buffer，不能为空。
     * @param width
     *            ：图像宽度。
     * @param height
     *            : 图像高度。
     * @param colors
     *            ：图像的颜色深度，目前取值3或者4。 3：图像格式为RGB888,按照 RGB (字节)顺序保存。 4：图像格式为ISO color
     *            format。如果使用Android摄像头，则使用的是NV21格式。
     * @return 返回图像句柄。
     */

    public native long loadImageMem(long hOCR, long pixData, int width,
            int height, int colors);

    public native int getLastErr(long hOCR, byte[] err, int errlen);

    /**
     * 读取识别结果的句柄
     * 
     * @param hRegion
     * @param retStr
     * @param len
     * @return
     */
    public native int getFieldText(long hRegion, byte[] retStr, int len);

    public native int getFieldId(long hRegion);

    /**
     * 得到下一个区域的句柄
     * 
     * @param hRegion
     * @return
     */
    public native long getNextField(long hRegion);

    /**
     * 释放识别结果句柄
     * 
     * @param hBCR
     * @param hRegion
     * @param type
     */
    public native void freeBField(long hBCR, long hRegion, int type);

    /**
     * 得到字段的矩形区域
     * 
     * @param hRegion
     * @param rect
     * @return rect0左， rect1右， rect2上, rect3下
     */
    public native int getFieldRect(long hRegion, int[] rect);

    /**
     * Cancels any running scan and shuts the engine down.
     */
    public native int closeOCR(long[] handle);// 取消扫描并关闭引擎

    /**
     * 复制图像，并且裁掉顶部16个像素的高度
     * 
     * @param himage
     *            : 图像句柄
     * @param pixData
     *            : 图像数据Buffer
     * @return 返回复制后的图像句柄。
     */

    public native long DupImage(long himage, int pixData[]);
    public native int GetCardType(long hBCR, long hImage);

    /**
     * 处理证件图像
     * 
     * @param hBCR
     *            身份证读取接口
     * @param hImage
     *            图片句柄
     * @param retStr
     *            处理结果
     * @return <br>
     *         常用类型，see CanDID.h: DRIVERID DRIVING_ID_COPY DRIVING_ID_BACK
     *         DRIVING_ID_BACK_W_CHIP ID_CARD_COPY_W ID_CARD_COPY_ID_COLOR
     *         ID_CARD_COPY ID_CARD_BACK_W OLD_ID_CARD_FRONT ID_CARD_TWO
     *         PASSPORT_BACK OLD_ID_CARD_BACK PASSPORT VISA VISA_181
     * 
     */
    public native int doImageBCR(long hBCR, long hImage, long[] retStr);

    /**
     * 关闭证件图像
     * 
     * @param hBCR
     *            证件图像句柄
     * @return 取消成功或失败
     */
    public native int closeBCR(long[] hBCR);

    /**
     * 
     * @param lincence
     * @param szDeviceInfo
     * @param opt
     * @param optSize
     *            :当前szOpt大小，现主要针对szOpt中对源图全局二值化标识a的值，a取值见本文件下述内容。
     *            a为0时，表示需要做全局二值化，否则不需要。
     * @param szResult
     * @return
     */
    public native int startBCRBeiJing(long[] lincence, byte[] szDeviceInfo, byte[] opt, int optSize, byte[] szResult);

    /**
     * 
     * @param hBCR
     *            序列号接口(同打开获取的句柄值)不能为空,有关接口要保证顺序调用，中间不能插入其它。
     * @param cardtype
     * @param szFileName
     * @param scanMode
     * @param szResult
     *            处理结果，see canDL.h 无论是否成功识别都应该将结果以及错误信息通过该参数传递出去。
     * @return SUCCESS证件图像处理成功 其它无法读取
     */
    public native int startBCR(long[] hBCR, byte[] cardtype, byte[] szFileName, int scanMode, byte[] szResult);

    public native int imageChecking(long hBCR, long hImage, int imgType);
}
