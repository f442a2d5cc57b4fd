/*
 * Runs MediaStore queries over external storage for the media scanner: 0 returns images limited to
 * JPEG, PNG and GIF, 1 returns all videos, both sorted newest first by date taken.
 */
package com.britelin.zhujiang.mvp.function.media.image_selector;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class CursorProvider {
  /**
   * 获取指定媒体类型的指标资源
   */
  public static Cursor obtainCursor(Context context, int witch) {
    Utils.checkNotNull(context, "context is must not be null");
    Cursor cursor = null;
    // Any other value leaves cursor null, and ContentResolver.query may itself return null, so
    // callers check the result.
    switch (witch) {
      case 0: // 获取图片
        cursor = context.getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[] { MediaStore.Images.Media.DATA, // 图片路径
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, // 文件夹名字
                MediaStore.Images.Media.DATE_TAKEN
            },
            MediaStore.Images.Media.MIME_TYPE+"=? or "+
                MediaStore.Images.Media.MIME_TYPE+"=? or "+
                MediaStore.Images.Media.MIME_TYPE+"=?",
            new String[] { "image/jpeg", "image/png", "image/gif" },
            MediaStore.Images.Media.DATE_TAKEN+" desc");
        break;
      // No selection here, so every video MIME type is returned; DURATION is added to the columns.
      case 1: // 获取视频
        cursor = context.getContentResolver().query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            new String[] { MediaStore.Video.Media.DATA, // 视频路径
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_TAKEN
            },
            null,
            null,
            MediaStore.Video.Media.DATE_TAKEN+" desc");
        break;
    }
    return cursor;
  }
}
