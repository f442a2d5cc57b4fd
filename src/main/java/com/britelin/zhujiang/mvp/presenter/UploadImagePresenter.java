/*
 * Uploads the local photos found in a map of photo lists to Qiniu storage and rewrites each
 * uploaded PhotoBean to point at its stored URL. uploadImage first requests storage permissions
 * and checks the network, then collects the beans not yet from the server into needUploadList.
 * getToken then fetches an upload token, and uploadAllImage starts one compress-and-put job per
 * bean at once. Progress, success and failure reach the caller through Callback; success hands
 * back the same map, whose beans were updated in place. cancel sets a flag that the upload options
 * poll to stop pending puts.
 */
package com.britelin.zhujiang.mvp.presenter;

import android.Manifest;
import android.text.TextUtils;

import com.britelin.zhujiang.mvp.bean.PhotoBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.ThirdService;
import com.britelin.zhujiang.utils.CompressUtil;
import com.britelin.zhujiang.utils.MyLog;
import com.britelin.zhujiang.utils.NetworkUtil;
import com.britelin.zhujiang.utils.PermissionUtils;
import com.britelin.zhujiang.utils.RandomUtil;
import com.britelin.zhujiang.utils.SPUtil;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UploadImagePresenter {
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String BASE_URL = "http://images.example/";


    private BaseActivity baseActivity;

    private Callback callback;

    public interface Callback {
        void uploadFileSucceed(Map<String, List<PhotoBean>> imageMap);

        void uploadFileFailed(String msg);

        void onUploadProgress(int count, int current);
    }

    private UploadManager uploadManager;

    /**
     * Token fetched by getToken and shared by every put of the batch; it is set before
     * uploadAllImage runs.
     */
    private String uploadToken;

    private String userId;

    /**
     * Polled by each put's cancellation signal; cancel sets it, and uploadAllImage clears it at
     * the start of a batch.
     */
    private boolean isCancelled;

    /**
     * Beans to upload in the current batch, filled by uploadImage and read by uploadAllImage once
     * the token arrives.
     */
    private List<PhotoBean> needUploadList;

    public UploadImagePresenter(BaseActivity baseActivity, Callback callback) {
        this.baseActivity = baseActivity;
        this.callback = callback;

        Configuration.Builder builder = new Configuration.Builder()
                .connectTimeout(10)
                .responseTimeout(60);
        // A setting (system property) points the upload host at another server, e.g. a stand-in on this machine.
        String host = System.getProperty("zhujiang.qiniu.host");
        if (host != null) {
            builder.zone(new FixedZone(new String[]{host})).useHttps(false);
        }
        Configuration configuration = builder.build();
        uploadManager = new UploadManager(configuration, 5);
        // userId is read once here and goes into every object key built by obtainKey.
        userId = SPUtil.getUserInfo().getId();
    }

    public void uploadImage(Map<String, List<PhotoBean>> imageMap) {

        baseActivity.requestPermission(PERMISSIONS, new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                // A null or empty map counts as done and is passed back as is.
                if (imageMap == null || imageMap.isEmpty()) {
                    callback.uploadFileSucceed(imageMap);
                    return;
                }

                if (!NetworkUtil.isNetworkConnected(baseActivity)) {
                    callback.uploadFileFailed("请检查网络连接");
                    return;
                }

                needUploadList = getNeedUploadCount(imageMap);
                int count = needUploadList.size();
                // When every bean is already on the server, no token is fetched. Otherwise
                // progress reports photo 1 of count before the token request starts.
                if (count == 0) {
                    callback.uploadFileSucceed(imageMap);
                } else {
                    callback.onUploadProgress(count, 1);
                    getToken(imageMap);
                }
            }

            @Override
            public void onPermissionsDenied() {
                callback.uploadFileFailed("请到设置->应用中打开相应的权限");
            }
        });
    }

    private void getToken(Map<String, List<PhotoBean>> imageMap) {
        RetrofitManager.getServices(ThirdService.class)
                .getQiNiuToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<String>>() {
                    @Override
                    public void onNext(BaseResponse<String> response) {
                        if (response.isSuccess()) {
                            String token = response.getData();
                            if (TextUtils.isEmpty(token)) {
                                callback.uploadFileFailed("token为空");
                            } else {
                                uploadToken = token;
                                uploadAllImage(imageMap);
                            }
                        } else {
                            callback.uploadFileFailed(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        callback.uploadFileFailed(t.getMessage());
                    }
                });
    }

    /**
     * Flattens the map's lists into the beans that still need uploading, skipping null lists, null
     * beans and beans already marked as from the server.
     */
    private List<PhotoBean> getNeedUploadCount(Map<String, List<PhotoBean>> map) {
        List<PhotoBean> list = new ArrayList<>();
        for (Map.Entry<String, List<PhotoBean>> entry : map.entrySet()) {
            List<PhotoBean> beans = entry.getValue();
            if (beans != null) {
                for (PhotoBean bean : beans) {
                    if (bean == null) {
                        continue;
                    }

                    if (bean.isFromServer()) {
                        continue;
                    }

                    list.add(bean);
                }
            }
        }
        return list;
    }

    private void uploadAllImage(Map<String, List<PhotoBean>> map) {
        // Puts start together, not one after another, and succeedList counts the finished ones.
        // With total 3, successes report progress (3,2) and then (3,3), and the third success
        // calls uploadFileSucceed with the updated map.
        isCancelled = false;
        final int total = needUploadList.size();

        List<Integer> succeedList = new ArrayList<>();
        MyLog.e("55555555555", "一共需要上传" + total + "张图片");
        for (int i = 0; i < total; i++) {
            PhotoBean photoBean = needUploadList.get(i);
            uploadAImage(photoBean, i + 1, new InnerCallback() {
                @Override
                public void onSucceed() {
                    succeedList.add(1);
                    int count = succeedList.size();
                    if (count == total) {
                        callback.uploadFileSucceed(map);
                    } else {
                        callback.onUploadProgress(total, count + 1);
                    }
                }

                @Override
                public void onFailed(String msg) {
                    // A failure is reported and then raises the cancel flag, so puts still running
                    // are asked to stop.
                    callback.uploadFileFailed(msg);
                    cancel();
                }
            });
        }
    }

    private void uploadAImage(PhotoBean photoBean, final int index, InnerCallback callback) {
        MyLog.e("55555555555", "开始上传第" + index + "张图片");
        CompressUtil.compress(photoBean, new CompressUtil.Callback() {
            @Override
            public void onSucceed(File file, boolean isCompressed) {
                String key = obtainKey(photoBean);
                MyLog.e("55555555555", "第" + index + "张图片路径:" + (file != null && file.exists() ? file.getAbsolutePath() : "不存在"));
                // On success the bean's path becomes BASE_URL plus the object key and the bean is
                // marked as from the server, which keeps getNeedUploadCount from picking it again.
                uploadManager.put(file.getAbsolutePath(), key, uploadToken, (key1, info, response) -> {
                    if (info.isOK()) {
                        MyLog.e("55555555555", "上传第" + index + "张图片成功");
                        photoBean.setFromServer(true);
                        photoBean.setPath(BASE_URL + key);
                        photoBean.setAdapterType(0);
                        callback.onSucceed();
                    } else {
                        MyLog.e("55555555555", "上传第" + index + "张图片失败");
                        callback.onFailed(info.error);
                    }

                    // A file produced by compression is deleted after the put, whether it
                    // succeeded or not; an original file is left alone.
                    if (isCompressed) {
                        file.delete();
                    }
                }, new UploadOptions(null, null, false, null, () -> isCancelled));
            }

            // CompressUtil may fail on its own thread; the views' failure code runs on the main thread.
            @Override
            public void onFailed(String msg) {
                baseActivity.runOnUiThread(() -> callback.onFailed(msg));
            }
        });
    }

    private String obtainKey(PhotoBean photoBean) {
        // userId-uploadType-seconds-random six-digit number
        return userId + "-" + photoBean.getUploadType() + "-" + System.currentTimeMillis() / 1000 + "-"
                + RandomUtil.getRandomNotRepeatArray(100000, 999999, 1)[0];
    }

    /**
     * Raises the flag polled by each put's UploadOptions; uploadAllImage also calls it after a
     * failure.
     */
    public void cancel() {
        isCancelled = true;
    }

    private interface InnerCallback {
        void onSucceed();

        void onFailed(String msg);
    }
}
