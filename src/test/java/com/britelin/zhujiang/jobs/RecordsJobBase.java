package com.britelin.zhujiang.jobs;

import android.app.Activity;
import android.app.Dialog;

import com.britelin.zhujiang.AppTest;
import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.ui.activity.MainActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.ChangeJiuZhenPersonActivity;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;

/** Helpers of the records, reports, queue and record-copy job tests: tap what a user sees (on a tall screen, so lists show whole). */
@Config(qualifiers = "h2000dp")
public abstract class RecordsJobBase extends AppTest {

    /** Logs in and taps a service of the home page (首页服务), e.g. "检查检验". */
    protected MainActivity openHomeService(String name) {
        MainActivity main = startAppLoggedIn();
        click(main, R.id.fl_home);
        // The service label can appear only once the home page has loaded.
        waitFor(() -> find(main.getWindow().getDecorView(), name) != null);
        tap(main, name);
        return main;
    }

    /** Taps an entry of the newest dialog. */
    protected static void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        tap(dialog.getWindow().getDecorView(), text);
    }

    /** Waits until the screen shows every one of these texts (as parts of its texts). */
    protected static void waitForText(Activity activity, String... texts) {
        try {
            // On timeout the failure is rethrown with the expected texts and the whole screen
            // text, in place of a bare timeout.
            waitFor(() -> {
                String screen = screenText(activity);
                for (String text : texts) {
                    // Substring match: a text counts if any shown text contains it.
                    if (!screen.contains(text)) return false;
                }
                return true;
            });
        } catch (AssertionError e) {
            throw new AssertionError("expected " + String.join(", ", texts) + " on " + screenText(activity));
        }
    }

    /** Switches the screen's patient card through 切换就诊人 to the card of {@code name}. */
    protected static void switchCard(Activity activity, String name) {
        click(activity, R.id.ll_jiuzhen_card_switch);
        ChangeJiuZhenPersonActivity picker = next(ChangeJiuZhenPersonActivity.class);
        waitForText(picker, name);
        tap(picker, name);
        // Delivers the chosen card back to the screen, which then reloads for that card.
        returnResult(activity, picker);
    }

}
