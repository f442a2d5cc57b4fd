/*
 * Static helpers for the media picker: a runtime-permission round trip and the grouping of scanned
 * media into folders. requestPermissions either reports success at once or asks the system using a
 * fixed request code. The activity must then pass its result to onRequestPermissionsResult, which
 * answers only that code and calls back granted or denied. obtainFolderList merges the image and
 * video lists and sorts them newest first. It then seeds the aggregate folders that MediaType
 * selects, buckets every file by its folder id, and returns the folders ordered by size, largest
 * first.
 */
package com.britelin.zhujiang.mvp.function.media.image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.britelin.zhujiang.mvp.function.media.image_selector.bean.MediaBean;
import com.britelin.zhujiang.mvp.function.media.image_selector.bean.MediaFolder;
import com.britelin.zhujiang.mvp.function.media.image_selector.bean.MediaType;
import com.britelin.zhujiang.mvp.function.media.image_selector.callback.PermissionCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {

    private static final int REQ_CODE_REQUEST_PERMISSION = 100;
    private static final int FOLDER_ID_ALL_IMAGE = 10086;
    private static final int FOLDER_ID_ALL_VIDEO = 10087;
    private static final int FOLDER_ID_ALL_IMAGE_AND_VIDEO = 10088;
    private static final String FOLDER_NAME_ALL_IMAGE = "所有图片";
    private static final String FOLDER_NAME_ALL_VIDEO = "所有视频";
    private static final String FOLDER_NAME_ALL_IMAGE_AND_VIDEO = "图片和视频";

    /**
     * Throws NullPointerException with name as its message when object is null, and otherwise
     * returns without effect.
     */
    static void checkNotNull(Object object, String name) {
        if (object == null) throw new NullPointerException(name);
    }

    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        // A null or empty permission array needs nothing from the system. callback must be
        // non-null on every path.
        if (permissions == null || permissions.length == 0) {
            callback.onPermissionsGranted();  //无需请求权限，直接返回
            return;
        }
        if (isPermissionGranted(activity, permissions)) { //检查是否已经获取权限
            callback.onPermissionsGranted();
        } else {
            // The outcome arrives later in the activity's own result handler, not here. callback
            // is used only once that result is forwarded to onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, permissions, REQ_CODE_REQUEST_PERMISSION);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, int[] grantResults, PermissionCallback callback) {
        // Results for any other request code are ignored, and the callback is not called.
        if (requestCode == REQ_CODE_REQUEST_PERMISSION) {
            if (isPermissionGranted(grantResults)) {
                callback.onPermissionsGranted();
            } else {
                callback.onPermissionsDenied();
            }
        }
    }

    /**
     * Returns true only if every permission is already held, and returns false at the first
     * missing one. An empty array returns true.
     */
    private static boolean isPermissionGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty result array returns false, so it counts as not granted.
     */
    private static boolean isPermissionGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取所有的文件夹
     *
     * @param allMediaList 所有媒体的列表
     * @return 文件夹列表
     */
    static ArrayList<MediaFolder> obtainFolderList(SparseArray<ArrayList<MediaBean>> allMediaList, MediaType mediaType) {
        HashMap<Integer, MediaFolder> folderMap = new HashMap<>();
        ArrayList<MediaBean> allList = new ArrayList<>();
        // Images are expected under key 0 and videos under key 1. A missing key gives null, which
        // the merge below skips.
        ArrayList<MediaBean> imageList = allMediaList.get(0);
        ArrayList<MediaBean> videoList = allMediaList.get(1);
        if (imageList != null) {
            allList.addAll(imageList);
        }
        if (videoList != null) {
            allList.addAll(videoList);
        }

        // Only the merged list is sorted; imageList and videoList keep the order they arrived in.
        sortByDate(allList);
        // This is a switch on an enum, so a null mediaType throws NullPointerException, and a
        // value not listed adds no aggregate folder.
        switch (mediaType) {
            case ONLY_PICTURE:
                folderMap.put(FOLDER_ID_ALL_IMAGE, new MediaFolder(FOLDER_ID_ALL_IMAGE, FOLDER_NAME_ALL_IMAGE, imageList));
                break;
            case ONLY_VIDEO:
                folderMap.put(FOLDER_ID_ALL_VIDEO, new MediaFolder(FOLDER_ID_ALL_VIDEO, FOLDER_NAME_ALL_VIDEO, videoList));
                break;
            case PICTURE_AND_VIDEO:
                folderMap.put(FOLDER_ID_ALL_IMAGE, new MediaFolder(FOLDER_ID_ALL_IMAGE, FOLDER_NAME_ALL_IMAGE, imageList));
                folderMap.put(FOLDER_ID_ALL_VIDEO, new MediaFolder(FOLDER_ID_ALL_VIDEO, FOLDER_NAME_ALL_VIDEO, videoList));
                folderMap.put(FOLDER_ID_ALL_IMAGE_AND_VIDEO, new MediaFolder(FOLDER_ID_ALL_IMAGE_AND_VIDEO, FOLDER_NAME_ALL_IMAGE_AND_VIDEO, allList));
                break;
        }
        int len = getListSize(allList);
        // Files are visited newest first, so each folder's list is also newest first. Dates 30, 20
        // and 10 in folders A, B and A give A = [30, 10] and B = [20].
        for (int i = 0; i < len; i++) {
            MediaBean file = allList.get(i);
            int folderId = file.getFolderId();

            MediaFolder mediaFolder = folderMap.get(folderId);
            if (mediaFolder == null) {
                ArrayList<MediaBean> list = new ArrayList<>();
                list.add(file);
                MediaFolder folder = new MediaFolder(folderId, file.getFolderName(), list);
                folderMap.put(folderId, folder);
            } else {
                mediaFolder.getFileList().add(file);
            }
        }
        ArrayList<MediaFolder> folderList = new ArrayList<>();
        // HashMap order is unspecified, so the list order before sorting is arbitrary. The stable
        // sort keeps that arbitrary order between folders of equal size.
        for (Map.Entry<Integer, MediaFolder> entry : folderMap.entrySet()) { //遍历Map
            MediaFolder mediaFolder = entry.getValue();
            folderList.add(mediaFolder);
        }
        sortByChildCount(folderList);
        return folderList;
    }

    /**
     * 根据内容数量排序文件夹
     *
     * @param folderList 所有的文件夹
     */
    private static void sortByChildCount(ArrayList<MediaFolder> folderList) {
        // Comparing o2 with o1 orders by descending count, and a null file list counts as 0.
        // Folders with 12 and 5 files come out with the 12 first.
        Collections.sort(folderList, (o1, o2) -> {
            int o1ChildCount = getListSize(o1.getFileList());
            int o2ChildCount = getListSize(o2.getFileList());
            return Integer.compare(o2ChildCount, o1ChildCount);
        });
    }

    /**
     * 根据日期来降序排序
     *
     * @param fileList 所有的文件列表
     */
    private static void sortByDate(ArrayList<MediaBean> fileList) {
        // Negating the comparison puts the larger date token first, so tokens 100 and 200 sort as
        // 200, 100.
        Collections.sort(fileList, (o1, o2) -> -Long.compare(o1.getDateToken(), o2.getDateToken()));
    }

    private static int getListSize(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
