/*
 * Exercises the photo picker, the camera screen and the photo preview against two real JPEG files
 * that are written and registered with the media store before each test. Each test starts the
 * picker, steps through its permission screen and waits for the grid to lay out from the media
 * query. It then taps cells by index and checks the counter 选择(n/max). The grid lists photos
 * newest first by DATE_TAKEN, so with no camera cell cell 0 is the newer file, and with one it is
 * cell 1. DecodingImageDecoder lets the preview decode content URIs from the files on disk.
 */
package com.britelin.zhujiang.jobs;

import com.britelin.zhujiang.MediaStoreStandIn;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.AppTest;
import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.function.media.PhotoTakerActivity;
import com.britelin.zhujiang.mvp.function.media.image_selector.MediaSelector;
import com.britelin.zhujiang.mvp.function.media.image_selector.bean.MediaBean;
import com.britelin.zhujiang.mvp.function.media.image_selector.view.MediaSelectorActivity;
import com.britelin.zhujiang.mvp.function.media.photo_preview.PhotoPreviewActivity;
import com.britelin.zhujiang.mvp.ui.activity.MainActivity;
import com.britelin.zhujiang.mvp.ui.activity.test.LubanCompressTestActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking photos (MediaSelector), taking one (PhotoTakerActivity), previewing them (PhotoPreviewActivity, ImagePreview). */
public class MediaTest extends AppTest {

    /**
     * Written by the setup: older is taken at 1000 and newer at 2000, which fixes their order in
     * the picker.
     */
    private File older;
    private File newer;

    /** Two real JPEG photos in the camera folder, visible to MediaStore queries; the user has allowed storage and camera. */
    @Before
    public void aGalleryWithTwoPhotos() throws Exception {
        MediaStoreStandIn.install();
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // mkdirs returns false when the folder already exists, so an existing directory is
        // accepted first.
        assertTrue(camera.isDirectory() || camera.mkdirs());
        // takenAt both orders the photos and seeds their noise, so the two files differ in content
        // and size.
        older = photo(new File(camera, "IMG_older.jpg"), 1000);
        newer = photo(new File(camera, "IMG_newer.jpg"), 2000);
        // Granted up front, but each test still calls allowPermissions and discards the activity
        // that the permission step starts.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void picksAPhotoCompressesItAndShowsItFullScreen() {
        MainActivity main = startApp();
        LubanCompressTestActivity.launch(main);
        LubanCompressTestActivity demo = next(LubanCompressTestActivity.class);
        click(demo, R.id.tv_choose);
        MediaSelectorActivity picker = next(MediaSelectorActivity.class);
        allowPermissions(picker);
        shadowOf(picker).getNextStartedActivityForResult();   // the permission dialog, done
        RecyclerView grid = picker.findViewById(R.id.rlv_content);
        // The adapter count alone is not enough: the clicks below address laid-out children by
        // index, so both rows must exist as views.
        waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
        assertEquals("选择(0/1)", text(picker, R.id.tv_send));

        // Here the limit is 1, as "选择(0/1)" shows, so the second pick is refused with a toast and
        // the count stays 1/1.
        click(grid.getChildAt(0));   // the newest first
        assertEquals("选择(1/1)", text(picker, R.id.tv_send));
        click(grid.getChildAt(1));
        assertEquals("已达到最大选择数量", toast());
        click(picker, R.id.tv_send);
        // returnResult delivers the picked path to the demo screen, which then compresses that
        // file.
        returnResult(demo, picker);

        // The compressed size appears only when compression ends, so the test waits for it before
        // reading either size.
        waitFor(() -> text(demo, R.id.tv_compressed_size).length() > 0);
        // The original size is whole kilobytes by integer division: a 150000-byte file shows
        // 150000 / 1024 = 146, "压缩前:146KB".
        assertEquals("压缩前:" + newer.length() / 1024 + "KB", text(demo, R.id.tv_original_size));
        assertTrue(text(demo, R.id.tv_compressed_size).startsWith("压缩后:"));
        // The image view's tag carries the path it shows, and it is the newer file, so the
        // newest-first cell was the one picked.
        assertEquals(newer.getPath(), demo.findViewById(R.id.iv_original).getTag(R.id.id));

        click(demo, R.id.iv_original);
        android.app.Dialog full = ShadowDialog.getLatestDialog();   // ImagePreview: a pager of the photo
        // The dialog's content view holds a layout whose first child is the ViewPager that pages
        // through the photos.
        assertTrue(full.isShowing() && ((ViewGroup) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0) instanceof ViewPager);
    }

    @Test
    public void takesAPhotoThatThePickerThenLists() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back-facing camera at index 0 gives the camera screen a device to open.
        ShadowCamera.addCameraInfo(0, back);
        MainActivity main = startApp();
        // showCamera puts a camera cell before the photos, so the two files make three cells.
        MediaSelector.with(main).showCamera(true).maxSelectNum(1).displayColumnNum(4).requestCode(7).start();
        MediaSelectorActivity picker = next(MediaSelectorActivity.class);
        allowPermissions(picker);
        shadowOf(picker).getNextStartedActivityForResult();   // the permission dialog, done
        RecyclerView grid = picker.findViewById(R.id.rlv_content);
        waitFor(() -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() == 3);

        click(grid.getChildAt(0));   // the camera cell
        PhotoTakerActivity taker = next(PhotoTakerActivity.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) taker.findViewById(R.id.surface_view_camera)).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that adds or removes itself during the
        // call cannot upset the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {   // the device makes the preview surface
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 1080, 1920);
        }
        // The opened Camera is held in a private field, read by reflection so its preview state
        // can be checked.
        Camera camera = ReflectionHelpers.getField(taker, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        click(taker, R.id.v_take);
        // Reporting focus success lets the shot be taken; idle then runs the posted work that
        // shows the send button.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);   // focused: the shot is taken
        idle();
        assertEquals(View.VISIBLE, taker.findViewById(R.id.tv_send).getVisibility());
        click(taker, R.id.tv_send);
        // obtainImage reads the saved file's path from the camera screen's result intent.
        String shot = PhotoTakerActivity.obtainImage(shadowOf(taker).getResultIntent());
        assertTrue(shot, new File(shot).isFile());
        returnResult(picker, taker);

        waitFor(() -> grid.getAdapter().getItemCount() == 4 && grid.getChildCount() == 4);   // rescanned: the new photo first
        // After the rescan, cell 0 is still the camera and the new shot is the newest, so it is
        // cell 1.
        click(grid.getChildAt(1));
        click(picker, R.id.tv_send);
        assertEquals(shot, MediaSelector.obtainSelectImages(shadowOf(picker).getResultIntent()).get(0).getPath());
    }

    @Test
    @Config(shadows = DecodingImageDecoder.class)
    public void previewsThePickedPhotosAndDropsOne() {
        MainActivity main = startApp();
        MediaSelector.with(main).isShowPreviewButton(true).maxSelectNum(9).displayColumnNum(4).requestCode(8).start();
        MediaSelectorActivity picker = next(MediaSelectorActivity.class);
        allowPermissions(picker);
        shadowOf(picker).getNextStartedActivityForResult();   // the permission dialog, done
        RecyclerView grid = picker.findViewById(R.id.rlv_content);
        // With no camera cell, the two photos are the only children.
        waitFor(() -> grid.getChildCount() == 2);
        View newest = grid.getChildAt(0);
        View oldest = grid.getChildAt(1);
        click(newest);
        click(oldest);
        // The numbering runs: newest 1, oldest 2; unpicking newest moves oldest to 1; picking
        // newest again gives it 2. The pick order is therefore older then newer.
        click(newest);   // unpicked: the other moves up to 1
        assertEquals("1", text(oldest, R.id.tv_select));
        click(newest);
        assertEquals("2", text(newest, R.id.tv_select));
        assertEquals("选择(2/9)", text(picker, R.id.tv_send));

        click(picker, R.id.tv_review);
        PhotoPreviewActivity preview = next(PhotoPreviewActivity.class);
        assertEquals("完成(2/9)", text(preview, R.id.tv_send));
        List<MediaBean> shown = preview.getIntent().getParcelableArrayListExtra("data");
        assertEquals(older.getPath(), shown.get(0).getPath());   // in pick order
        // The first page is on screen, so the older file is dropped and the counter goes from 2/9
        // to 1/9.
        click(preview, R.id.tv_select);   // drops the one on screen
        assertEquals("完成(1/9)", text(preview, R.id.tv_send));
        click(preview, R.id.iv_toolbar_back);
        // The preview hands back the remaining selection, and the picker renumbers the newer file
        // to 1 and clears the older one's badge.
        returnResult(picker, preview);

        assertEquals("选择(1/9)", text(picker, R.id.tv_send));
        assertEquals("1", text(newest, R.id.tv_select));
        assertEquals("", text(oldest, R.id.tv_select));
        click(picker, R.id.tv_send);
        ArrayList<MediaBean> picked = MediaSelector.obtainSelectImages(shadowOf(picker).getResultIntent());
        assertEquals(1, picked.size());
        assertEquals(newer.getPath(), picked.get(0).getPath());
    }

    /** Decodes a photo file for an ImageView as the device does (Robolectric's ImageDecoder reads no file descriptors). */
    @Implements(value = ImageDecoder.class, minSdk = 28, isInAndroidSdk = false)
    public static class DecodingImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static Drawable decodeDrawable(ImageDecoder.Source source, ImageDecoder.OnHeaderDecodedListener listener) {
            // Only content-resolver sources are rerouted; every other source goes to the real
            // ImageDecoder through directlyOn.
            if (!source.getClass().getSimpleName().equals("ContentResolverSource")) {
                return Shadow.directlyOn(ImageDecoder.class, "decodeDrawable", ClassParameter.from(ImageDecoder.Source.class, source),
                        ClassParameter.from(ImageDecoder.OnHeaderDecodedListener.class, listener));
            }
            Uri uri = ReflectionHelpers.getField(source, "mUri");
            // The URI's path is used as a file path, so this decodes only URIs whose path is the
            // file's own location on disk.
            return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), BitmapFactory.decodeFile(uri.getPath()));
        }
    }

    // ---------------------------------------------------------------------------------------------

    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        // Throws if the id is absent from the view or names a view that is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A real JPEG of noise (well over Luban's 100 KB threshold), taken at the given time. */
    private static File photo(File file, long takenAt) throws Exception {
        // 800 by 600 random RGB pixels compress poorly, which keeps the JPEG large; seeding Random
        // with takenAt makes each file the same on every run.
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(takenAt);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, random.nextInt(0xffffff));
        }
        // ImageIO.write returns false when no writer handles "jpg", and the assertion stops the
        // setup there.
        assertTrue(ImageIO.write(image, "jpg", file));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_TAKEN is the value the picker's newest-first order rests on; DATA gives the path
        // that MediaBean.getPath returns.
        values.put(MediaStore.Images.Media.DATE_TAKEN, takenAt);
        // insert returns null when the row is not stored, and without that row the picker would
        // not list the file.
        assertNotNull(RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        return file;
    }

}
