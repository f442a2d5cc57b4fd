package com.britelin.zhujiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.britelin.zhujiang.mvp.ui.activity.MainActivity;
import com.britelin.zhujiang.mvp.ui.activity.login.LoginActivity;
import com.britelin.zhujiang.mvp.ui.activity.start.SplashActivity;
import com.britelin.zhujiang.server.HospitalServer;
import com.alipay.sdk.app.PayTask;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does, from the launcher, against the hospital server's stand-in (stubs/server).
 * A user's account in stubs/server/resources/hospital.json: {@link #PHONE} / {@link #PASSWORD}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    protected static HospitalServer server;

    /**
     * Runs once per class, before any screen is built. The server field is static and outlives
     * each test, so its recorded calls are reset in freshState.
     */
    @BeforeClass
    public static void pointTheAppAtTheStandIn() {
        server = HospitalServer.get();
        System.setProperty("zhujiang.api.url", server.baseUrl());
        System.setProperty("zhujiang.qiniu.host", server.uploadHost());
    }

    @Before
    public void freshState() throws Exception {
        server.reset();
        PayTask.setPaidForTest(false);
        // EventBus keeps its default instance (and the screens of an earlier test) in a static field.
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        // EventBus.getDefault() builds a new instance when this field is null. Without this,
        // subscribers from an earlier test's activities would still receive events.
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Launcher intent → SplashActivity → (after its timer) MainActivity; agrees to the privacy policy when asked. */
    protected MainActivity startApp() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        MainActivity main = next(MainActivity.class);
        // The privacy dialog may not be shown, so it is agreed to only when present.
        View agree = dialogView(R.id.tv_confirm);
        if (agree != null) {
            agree.performClick();
            idle();
        }
        return main;
    }

    /** Starts the app and logs in through the Mine tab and LoginActivity. */
    protected MainActivity startAppLoggedIn() {
        MainActivity main = startApp();
        click(main, R.id.fl_mine);
        for (android.support.v4.app.Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof com.britelin.zhujiang.mvp.ui.activity.bottom_nav.mine.MineFragment) {
                // The not-logged-in row of the Mine tab is what opens LoginActivity.
                click(tab.getView().findViewById(R.id.ll_not_login));
            }
        }
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.tv_login);
        // Login completes on a background call. The activity finishing marks its success.
        waitFor(login::isFinishing);
        // Drops the intents started around login so that later next() calls see only new screens.
        drainStartedActivities();
        return main;
    }

    /** Lets the main looper and the app's background calls run until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is checked after the condition, so a condition that turns true at the limit
        // still passes.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The pause lets background threads deliver responses between polls.
            sleep(10);
        }
    }

    /** Runs the main looper, waiting a little for calls in flight. */
    protected static void idle() {
        // Five rounds of idle with a 20 ms pause give results posted from background threads time
        // to arrive. The final idle runs whatever was posted during the last pause.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The next activity the app started (waiting for it), which must be {@code type}: created, started and resumed. */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent intent = nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The shadow only records started intents. The activity is built here, with the app's own
        // intent and extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent nextIntent() {
        // This is a one-element array so the lambda can store the intent it takes.
        // getNextStartedActivity removes the intent from the queue.
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return found[0];
    }

    protected static void drainStartedActivities() {
        idle();
        // The empty body is deliberate: each call removes one queued intent until none are left.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Answers the permission request the screen made last, as the system does for a user who allows it. */
    protected static void allowPermissions(Activity activity) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission asked", asked);
        // Grants in the shadow first, so later permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // as the system answers: the activity's request ends, so it may ask again
        Intent granted = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.requestedPermissions.length]);
        // The all-zero results array means every permission is PERMISSION_GRANTED, which is 0.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(Intent.class, granted));
        idle();
    }

    /** Hands the result that {@code callee} set (it has finished) back to {@code caller}, as Android does. */
    protected static void returnResult(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        // the caller's request for this screen (not, say, a permission request it made too)
        Intent request = callee.getIntent();
        org.robolectric.shadows.ShadowActivity.IntentForResult sent;
        // Entries before the match are consumed. With no match, the callee's own intent is used as
        // the request.
        while ((sent = shadowOf(caller).getNextStartedActivityForResult()) != null) {
            if (sent.intent.getComponent() != null && sent.intent.getComponent().equals(callee.getComponentName())) {
                request = sent.intent;
                break;
            }
        }
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), view);
        click(view);
    }

    protected static void click(View view) {
        // performClick returns true only when a click listener handled it, so a view with no
        // listener fails here.
        assertTrue(view.performClick());
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        EditText editText = activity.findViewById(id);
        editText.setText(text);
    }

    /** Taps the shown view whose text is {@code text} (or its nearest clickable parent), waiting for it to show. */
    protected static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    protected static void tap(View root, String text) {
        waitFor(() -> find(root, text) != null);
        View view = find(root, text);
        // Climbs the tree until the parent is no longer a View, which is the window root.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /** The first shown TextView whose text is {@code text}, or null. */
    protected static TextView find(View view, String text) {
        // isShown is false when any ancestor is hidden, so hidden subtrees are skipped entirely.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view with this id in the newest showing dialog that has one, or null. */
    protected static View dialogView(int id) {
        List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // Newest first. Dialogs that were dismissed are passed over.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The newest toast's text (ToastUtil posts its toasts to the main looper). */
    protected static String toast() {
        // Toasts are posted, so the looper must run before reading.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts a user sees on the screen, in layout order. */
    protected static String screenText(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return String.join(" | ", texts);
    }

    /** The page of a tab screen's ViewPager, as the user sees it after choosing that tab. */
    protected static View page(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The idle lets the pager attach the chosen page before its view is read.
        pager.setCurrentItem(position);
        idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    protected static String screenText(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return String.join(" | ", texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, so the " | " joins never produce blank entries.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
