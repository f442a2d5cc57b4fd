package com.britelin.zhujiang.jobs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.AppTest;
import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.ui.activity.MainActivity;

import static org.junit.Assert.assertNotNull;

/** Helpers of the bill and deposit job tests: find a shown text and tap it as a user would. */
public abstract class PayJobBase extends AppTest {

    /** Starts the app logged in and taps the home service {@code name} (e.g. "门诊缴费"). */
    protected MainActivity openHomeService(String name) {
        MainActivity main = startAppLoggedIn();
        click(main, R.id.fl_home);
        // The service label can appear only after the home page has loaded, and tapping earlier
        // would find nothing.
        waitFor(() -> find(main.getWindow().getDecorView(), name) != null);
        tap(main, name);
        return main;
    }

    /** Waits as a user does between two taps on one button (ClickIntervalListener drops taps within 500 ms). */
    protected static void pause() {
        try {
            // 600 ms leaves a 100 ms margin over the 500 ms window.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }


    /** The newest showing dialog whose texts contain {@code text}, or null. */
    protected static android.app.Dialog dialogWith(String text) {
        java.util.List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // Walks from the end so the newest dialog wins. Dismissed dialogs stay in the list, hence
        // the isShowing check.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && screenText(dialogs.get(i).getWindow().getDecorView()).contains(text)) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Taps {@code button} in the list row that shows {@code row} (e.g. a swipe menu item). */
    protected static void tapInRow(Activity activity, String row, String button) {
        View view = find(activity.getWindow().getDecorView(), row);
        assertNotNull("not on screen: " + row, view);
        // The button must be inside some ancestor of the row text below the window root. Otherwise
        // the climb runs off the view tree.
        while (find(view, button) == null) {
            view = (View) view.getParent();
        }
        tap(view, button);
    }
}
