/*
 * Checks, through real screens, the custom widgets the user flows depend on: the tab layout and
 * pager of the appointment records, LoadMoreRecyclerView paging, the swipe menu of the patient
 * list, and the media picker. Each test reaches its widget the way a user would, from a started or
 * logged-in MainActivity. It then checks the result both on screen and in the requests recorded by
 * the test server. pageRequests and withText are small lookups over the recorded calls and the
 * view tree.
 */
package com.britelin.zhujiang;

import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.mvp.function.media.image_selector.view.MediaSelectorActivity;
import com.britelin.zhujiang.mvp.ui.activity.MainActivity;
import com.britelin.zhujiang.mvp.ui.activity.appointment.AppointmentRecordActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.MyJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.activity.test.LubanCompressTestActivity;
import com.britelin.zhujiang.mvp.ui.adapter.TitleFragmentAdapter;
import com.britelin.zhujiang.mvp.ui.widget.load_more.LoadMoreRecyclerView;
import com.britelin.zhujiang.server.HospitalServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The widget behaviours the jobs rest on, each through a screen of the app that uses it. */
public class WidgetsTest extends AppTest {

    /**
     * Logs in, opens the records screen from the main screen, and returns it once it has started.
     */
    private AppointmentRecordActivity openAppointmentRecords() {
        MainActivity main = startAppLoggedIn();
        click(main, R.id.fl_register_records);
        return next(AppointmentRecordActivity.class);
    }

    /** Tapping a tab of XTabLayout shows its page, which loads its own records. */
    @Test
    public void tabClickSelectsItsPage() {
        AppointmentRecordActivity records = openAppointmentRecords();
        ViewPager pager = records.findViewById(R.id.view_pager);
        waitFor(() -> server.last("reg/getReservelist") != null);
        click(withText(records.findViewById(R.id.tab_layout), "已取消"));
        // "已取消" is the fourth tab, so selecting it must move the pager to index 3.
        assertEquals(3, pager.getCurrentItem());
        // The page loads its own records, and the status it sends for this tab is "3".
        waitFor(() -> "3".equals(server.last("reg/getReservelist").param("reserveStatus")));
        // The adapter's fragment for index 3 is the page just shown; one record must appear on it,
        // and one that belongs to another status must not.
        View page = ((TitleFragmentAdapter) pager.getAdapter()).getItem(3).getView();
        waitFor(() -> screenText(page).contains("黄伟强"));
        assertTrue(screenText(page), !screenText(page).contains("陈志明"));
    }

    /** LoadMoreRecyclerView asks for page 2 at the end of the list; the list then holds every record once. */
    @Test
    public void loadMoreFiresAtTheEndOfTheList() {
        AppointmentRecordActivity records = openAppointmentRecords();
        ViewPager pager = records.findViewById(R.id.view_pager);
        LoadMoreRecyclerView list = (LoadMoreRecyclerView) ((TitleFragmentAdapter) pager.getAdapter()).getItem(0).getView();
        // The first page holds ten records, and the adapter adds a footer row, giving eleven
        // items.
        waitFor(() -> list.getAdapter().getItemCount() == 11);   // 10 records and the "loading" footer
        assertEquals(0, pageRequests(2));
        // A scroll far past the content reaches the end of the list; idle() then lets the
        // load-more callback and its request run.
        list.scrollBy(0, 10000);   // the user scrolls to the end
        idle();
        waitFor(() -> list.getAdapter().getItemCount() == 12);   // 11 records and the "no more" footer
        assertEquals(1, pageRequests(2));
        // Scrolling back and down to the end again must not request page 2 a second time or go on
        // to page 3, because the footer now says there is no more.
        list.scrollBy(0, -200);
        list.scrollBy(0, 5000);
        idle();
        assertEquals(1, pageRequests(2));
        assertEquals(0, pageRequests(3));
    }

    /**
     * Counts the recorded record-list calls whose pageNum equals the given page, as a string.
     */
    private static long pageRequests(int page) {
        return server.calls().stream().filter(c -> c.path.equals("reg/getReservelist")
                && c.param("pageNum").equals(String.valueOf(page))).count();
    }

    /** A swiped row of SwipeRecyclerView opens its menu; its refresh item reaches the screen's listener for that row. */
    @Test
    public void swipeMenuItemClickReachesItsListener() {
        MainActivity main = startAppLoggedIn();
        click(main, R.id.fl_my_patient);
        MyJiuZhenPersonActivity patients = next(MyJiuZhenPersonActivity.class);
        RecyclerView list = patients.findViewById(R.id.rlv_content);
        waitFor(() -> screenText(list).contains("张小雨"));
        // The row at adapter position 1 is the second patient.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // y is the middle of the row's visible part, because the bottom is clipped to the list
        // height. For example, top 100, bottom 300 and list height 250 give (100 + 250) / 2 = 175.
        float y = (row.getTop() + Math.min(row.getBottom(), list.getHeight())) / 2f;
        // The drag starts 10 px inside the row's right edge.
        float x = row.getRight() - 10;   // a finger drags the row to the left
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 20 px each, 10 ms apart, drag the finger 200 px to the left; the UP at 120
        // ms lands at the same x - 200.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x - i * 20, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x - 200, y, 0));
        // A positive scrollX means the row has slid left and its menu is exposed.
        assertTrue(row.getScrollX() > 0);
        click(row.findViewById(R.id.iv_refresh));
        waitFor(() -> server.last("family/update") != null);
        HospitalServer.Call update = server.last("family/update");
        // The update names the swiped row's card number with status "1"; the toast then confirms
        // the server's reply reached the screen.
        assertEquals("1", update.param("status"));
        assertEquals("ZJ10000003", update.param("cardNo"));
        waitFor(() -> "更新成功".equals(toast()));
    }

    /** MediaSelector opens the picker over MediaStore's images and hands back the one the user picked. */
    @Test
    public void mediaSelectorReturnsThePickedImage() throws Exception {
        // The images go into the app's external DCIM folder, and MediaStoreStandIn is installed
        // before any file is added to it.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
        MediaStoreStandIn.install();
        List<File> files = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) {
            File file = new File(dir, name);
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
            // The first file gets 2000 - 1000 * 0 = 2000 and the second gets 1000, so sorting
            // newest first puts a.png at position 0 and b.png at position 1.
            MediaStoreStandIn.add(file, "image/png", 2000 - 1000 * files.size());   // newest first: a, b
            files.add(file);
        }
        MainActivity main = startApp();
        // Clears the starts queued by the app start, so that the next() calls below meet the Luban
        // screen and the picker.
        drainStartedActivities();
        LubanCompressTestActivity.launch(main);
        LubanCompressTestActivity luban = next(LubanCompressTestActivity.class);
        click(luban, R.id.tv_choose);
        MediaSelectorActivity picker = next(MediaSelectorActivity.class);
        // the user allows what the picker asks for
        allowPermissions(picker);
        RecyclerView grid = picker.findViewById(R.id.rlv_content);
        // Waits for both images and for the view holder at position 1 to be laid out, so that it
        // can be tapped.
        waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(1) != null);
        // Position 1 is b.png, the older image, so the result checked below must be files.get(1).
        click(grid.findViewHolderForAdapterPosition(1).itemView);
        click(picker, R.id.tv_send);
        assertTrue(picker.isFinishing());
        // Started intents without a component, such as the permission request, are skipped. The
        // loop stops at the picker's explicit intent.
        ShadowActivity.IntentForResult request;   // the picker's request, after the permission one
        do {
            request = shadowOf(luban).getNextStartedActivityForResult();
        } while (request.intent.getComponent() == null);
        // The picker's result code and intent are handed to the Luban screen by hand, as if the
        // picker had returned to it.
        shadowOf(luban).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // The Luban screen tags iv_original with the picked file's path under R.id.id.
        assertEquals(files.get(1).getPath(), luban.findViewById(R.id.iv_original).getTag(R.id.id));
        assertTrue(screenText(luban), screenText(luban).contains("压缩前:"));
    }

    /**
     * A depth-first search that returns the first TextView whose text equals the given text
     * exactly, or null. Unlike the finders in the job tests, it does not skip hidden views.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
