/*
 * Loads image and video entries from MediaStore into MediaBean lists on a background thread and
 * hands them, grouped by folder, to a QueryCallback. Callers chain with, type and callback, then
 * call start, which queues one or two scan tasks followed by a finish task. All instances share
 * one static single-thread executor, so tasks run in submission order and the finish task reads
 * the lists only after the scans queued before it have filled them. The callback is therefore
 * invoked on that worker thread, not the main thread.
 */
package com.britelin.zhujiang.mvp.function.media.image_selector;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.britelin.zhujiang.mvp.function.media.image_selector.bean.MediaBean;
import com.britelin.zhujiang.mvp.function.media.image_selector.bean.MediaType;
import com.britelin.zhujiang.mvp.function.media.image_selector.callback.QueryCallback;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 媒体扫描器, ScanImageTask, ScanVideoTask, ScanFinishTask默认是使用线程池
 */

public class MediaScanner {
  /**
   * Static and single-threaded: the scan-then-finish ordering depends on this, and scans from
   * different instances queue behind each other.
   */
  private static ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();

  private QueryCallback callback;
  private MediaType type;
  private ArrayList<MediaBean> videoList = new ArrayList<>();
  private ArrayList<MediaBean> imageList = new ArrayList<>();
  /**
   * Key 0 holds the image list and key 1 the video list once the finish task runs.
   */
  private SparseArray<ArrayList<MediaBean>> allMediaList = new SparseArray<>();
  private Context context;

  private MediaScanner(Context context) {
    this.context = context;
  }

  public static MediaScanner with(Context context) {
    return new MediaScanner(context);
  }

  public MediaScanner type(MediaType type) {
    this.type = type;
    return this;
  }

  public MediaScanner callback(QueryCallback callback) {
    this.callback = callback;
    return this;
  }

  /**
   * type must be set first, since switching on a null enum throws NullPointerException; the finish
   * task is queued after every case, so the callback fires even when a scan found nothing.
   */
  public void start() {
    switch (type) {
      case ONLY_PICTURE:
        singleThreadPool.execute(new ScanImageTask());
        break;
      case ONLY_VIDEO:
        singleThreadPool.execute(new ScanVideoTask());
        break;
      case PICTURE_AND_VIDEO:
        singleThreadPool.execute(new ScanImageTask());
        singleThreadPool.execute(new ScanVideoTask());
        break;
    }
    singleThreadPool.execute(new ScanFinishTask());
  }

  //扫描结束后回调
  private final class ScanFinishTask implements Runnable {
    @Override
    public void run() {
      // Without a callback the scanned lists are discarded.
      if (callback != null) {
        // Both keys are filled even when only one media type was scanned; the other list is then
        // empty, and type is passed along for the folder grouping.
        allMediaList.put(0, imageList);
        allMediaList.put(1, videoList);
        callback.onScanSucceed(Utils.obtainFolderList(allMediaList, type));
      }
    }
  }

  //扫描图片任务
  private final class ScanImageTask implements Runnable {
    @Override
    public void run() {
      Cursor cursor = CursorProvider.obtainCursor(context, 0);
      // A null cursor leaves the list empty; the finish task still reports.
      if (cursor == null) return;
      String path;
      String mime;
      int folderId;
      String folderName;
      long dateToken;
      while (cursor.moveToNext()) {
        // Column indexes are looked up by name on each row; DATE_TAKEN is stored through
        // setDateToken.
        path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        mime = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
        folderId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
        folderName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        dateToken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
        MediaBean bean = new MediaBean();
        bean.setPath(path);
        bean.setMime(mime);
        bean.setFolderId(folderId);
        bean.setFolderName(folderName);
        bean.setDateToken(dateToken);
        bean.setType(MediaType.ONLY_PICTURE);
        imageList.add(bean);
      }
      cursor.close();
    }
  }

  //扫描视频任务
  private final class ScanVideoTask implements Runnable {
    @Override
    public void run() {
      Cursor cursor = CursorProvider.obtainCursor(context, 1);
      if (cursor == null) return;
      String path;
      String mime;
      int folderId;
      String folderName;
      long duration;
      long dateToken;
      while (cursor.moveToNext()) {
        path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
        mime = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
        folderId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
        folderName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
        // Videos carry a duration that image beans never get.
        duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
        dateToken = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));

        MediaBean bean = new MediaBean();
        bean.setPath(path);
        bean.setMime(mime);
        bean.setFolderId(folderId);
        bean.setFolderName(folderName);
        bean.setDuration(duration);
        bean.setDateToken(dateToken);
        bean.setType(MediaType.ONLY_VIDEO);
        videoList.add(bean);
      }
      cursor.close();
    }
  }
}
