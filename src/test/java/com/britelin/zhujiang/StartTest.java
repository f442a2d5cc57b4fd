/*
 * Drives a first and a second app start under Robolectric, from the launcher intent through
 * SplashActivity into MainActivity. On the first start the privacy dialog appears and is agreed
 * to, and the home tab loads its list from the server. The three bottom tabs are then switched and
 * checked, and a double back press closes the screen. The second start reuses the same launch
 * intent and relies on the agreement stored by the first, so the two halves of the test must run
 * in this order.
 */
package com.britelin.zhujiang;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.britelin.zhujiang.mvp.ui.activity.MainActivity;
import com.britelin.zhujiang.mvp.ui.activity.bottom_nav.healthy_records.HealthyRecordsFragment;
import com.britelin.zhujiang.mvp.ui.activity.bottom_nav.home.HomeFragment;
import com.britelin.zhujiang.mvp.ui.activity.bottom_nav.mine.MineFragment;
import com.britelin.zhujiang.mvp.ui.activity.start.SplashActivity;
import com.britelin.zhujiang.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start: launcher → SplashActivity → MainActivity with the privacy dialog and its three tabs. */
public class StartTest extends AppTest {

    @Test
    public void startsAtTheLauncherAndShowsTheThreeTabs() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher entry must resolve to SplashActivity; the same intent is reused
        // for the second start further down.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // The splash must request exactly these three config codes, joined by pipes in this order.
        assertEquals("ocridcard|face_api_key|face_api_secret", server.last("sys/config/valuesMap").param("codes"));

        MainActivity main = next(MainActivity.class);
        assertNotNull("the privacy dialog shows on the first start", dialogView(R.id.tv_confirm));
        click(dialogView(R.id.tv_confirm));
        // Confirming stores the agreement, and the second start below depends on it to skip the
        // dialog.
        assertTrue(SPUtil.getPrivacyPolicyAgreed());

        // the home tab shows the services the server returned
        waitFor(() -> screenText(main).contains("预约挂号"));
        assertNotNull(server.last("home/list"));
        assertShown(main, HomeFragment.class);

        click(main, R.id.fl_healthy_records);
        assertShown(main, HealthyRecordsFragment.class);
        click(main, R.id.fl_mine);
        assertShown(main, MineFragment.class);
        click(main, R.id.fl_home);
        assertShown(main, HomeFragment.class);

        // The first back press only shows the exit hint and keeps the activity; the second one
        // finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // a second start doesn't ask again
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        next(MainActivity.class);
        // With the agreement already stored, no privacy dialog is shown at all.
        assertNull(dialogView(R.id.tv_confirm));
    }

    /**
     * Each tab fragment must be visible exactly when it is an instance of the expected class, and
     * all other fragments are ignored. The count of three also fails if a tab switch adds a second
     * copy of a tab fragment.
     */
    private static void assertShown(MainActivity main, Class<? extends Fragment> shown) {
        int tabs = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment || fragment instanceof HealthyRecordsFragment || fragment instanceof MineFragment) {
                // The failure message is the fragment's simple name, so it tells which tab is in
                // the wrong state.
                assertEquals(fragment.getClass().getSimpleName(), shown.isInstance(fragment), !fragment.isHidden());
                tabs++;
            }
        }
        assertEquals(3, tabs);
    }
}
