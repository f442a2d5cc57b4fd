/*
 * Lets the user pick one image, shows it with its file size, compresses it with Luban and shows
 * the compressed result and its size beside it. The chosen and compressed file paths are kept as
 * view tags under R.id.id, and tapping either image opens a full-screen preview only when its tag
 * holds a path. Each new selection clears the compressed side before compression starts, so an old
 * result cannot be previewed against a new original. getLastMemorySize renders sizes in whole B,
 * KB, MB or GB.
 */
package com.britelin.zhujiang.mvp.ui.activity.test;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.shinichi.library.ImagePreview;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.function.media.image_selector.MediaSelector;
import com.britelin.zhujiang.mvp.function.media.image_selector.bean.MediaBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class LubanCompressTestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to MediaSelector and matched in onActivityResult to recognise the picker's result.
     */
    private static final int REQ_CODE_TO_SELECT_IMAGE = 12;

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private ImageView iv_original;
    private ImageView iv_compressed;
    private TextView tv_choose;
    private TextView tv_original_size;
    private TextView tv_compressed_size;

    /**
     * Starts this screen with an empty extras bundle; it reads no arguments.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, LubanCompressTestActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luban_compress_test);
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

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_original = findViewById(R.id.iv_original);
        iv_compressed = findViewById(R.id.iv_compressed);
        tv_choose = findViewById(R.id.tv_choose);
        tv_original_size = findViewById(R.id.tv_original_size);
        tv_compressed_size = findViewById(R.id.tv_compressed_size);
        tv_toolbar_title.setText("鲁班压缩");
        iv_toolbar_back.setOnClickListener(this);
        iv_original.setOnClickListener(this);
        iv_compressed.setOnClickListener(this);
        tv_choose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.iv_original:
                // The tag holds a String path only after an image has been chosen; before that the
                // tap does nothing.
                Object origObj = iv_original.getTag(R.id.id);
                if (origObj instanceof String) {
                    ImagePreview.getInstance().setContext(context)
                            .setShowDownButton(false)
                            .setEnableDragClose(true)
                            .setEnableUpDragClose(true)
                            .setImageList(Collections.singletonList(((String) origObj)))
                            .setIndex(0)
                            .start();
                }
                break;
            case R.id.iv_compressed:
                // This tag stays null until compression succeeds, including while a new
                // compression runs, so the preview opens only for a finished result.
                Object compObj = iv_compressed.getTag(R.id.id);
                if (compObj instanceof String) {
                    ImagePreview.getInstance().setContext(context)
                            .setShowDownButton(false)
                            .setEnableDragClose(true)
                            .setEnableUpDragClose(true)
                            .setImageList(Collections.singletonList(((String) compObj)))
                            .setIndex(0)
                            .start();
                }
                break;
            case R.id.tv_choose:
                // Opens the picker for a single image, without camera or preview button; the
                // result comes back to onActivityResult under REQ_CODE_TO_SELECT_IMAGE.
                MediaSelector.with(this)
                        .showCamera(false)
                        .displayColumnNum(4)
                        .isSelectIDCard(false)
                        .isShowPreviewButton(false)
                        .maxSelectNum(1)
                        .requestCode(REQ_CODE_TO_SELECT_IMAGE)
                        .start();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result for another request code is ignored.
        if (resultCode == RESULT_OK && requestCode == REQ_CODE_TO_SELECT_IMAGE) {
            ArrayList<MediaBean> mediaBeans = MediaSelector.obtainSelectImages(data);
            if (mediaBeans == null || mediaBeans.isEmpty()) return;
            // maxSelectNum(1) makes this loop normally run once; each item would write to the same
            // views.
            for (MediaBean imageBean : mediaBeans) {
                Bitmap origBitmap = BitmapFactory.decodeFile(imageBean.getPath());
                iv_original.setBackgroundDrawable(new BitmapDrawable(origBitmap));
                iv_original.setTag(R.id.id, imageBean.getPath());
                tv_original_size.setText("压缩前:" + getLastMemorySize(new File(imageBean.getPath()).length()));
                // Clears the previous compressed image, its path tag and its size text before
                // compressing, so they cannot be mistaken for the new image's result.
                iv_compressed.setBackgroundDrawable(null);
                iv_compressed.setTag(R.id.id, null);
                tv_compressed_size.setText("");
                // Luban's ignoreBy(100) leaves images under 100 KB uncompressed; the listener
                // below fills in the compressed side when the output file is ready.
                Luban.with(LubanCompressTestActivity.this)
                        .load(imageBean.getPath())
                        .ignoreBy(100)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                                ToastUtil.showToast("正在压缩中");
                            }

                            @Override
                            public void onSuccess(File file) {
                                ToastUtil.showToast("压缩成功");
                                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                                iv_compressed.setBackgroundDrawable(new BitmapDrawable(bitmap));
                                iv_compressed.setTag(R.id.id, file.getPath());
                                tv_compressed_size.setText("压缩后:" + getLastMemorySize(file.length()));
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.showToast("压缩失败:" + e.getMessage());
                            }
                        }).launch();
            }
        }
    }

    /**
     * Divides by 1024 one step at a time, taking a step only while the value exceeds 1024, with
     * integer truncation. For example, 1536 gives 1536/1024 = 1, so "1KB"; 5,000,000 gives 4882
     * KB, then 4882/1024 = 4, so "4MB"; exactly 1024 stays "1024B". Fractions are dropped, not
     * rounded.
     */
    private static String getLastMemorySize(long memorySize) {
        if (memorySize > 1024) {
            long mem1 = memorySize / 1024;
            if (mem1 > 1024) {
                long mem2 = mem1 / 1024;
                return mem2 > 1024 ? (mem2 / 1024) + "GB" : mem2 + "MB";
            } else {
                return mem1 + "KB";
            }
        } else {
            return memorySize + "B";
        }
    }

}
