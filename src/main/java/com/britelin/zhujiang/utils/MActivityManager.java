package com.britelin.zhujiang.utils;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Stack;

/**
 * MyActivityManager
 */
public class MActivityManager {
    /**
     * Created lazily on the first add, so it stays null until then and every reader checks for
     * null first.
     */
    private Stack<Activity> activityStack;

    private MActivityManager() {
    }

    public static MActivityManager getInstance() {
        return ClassHolder.INST;
    }

    public void add(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        // Activities that have finished since the last add are dropped, so the stack keeps no
        // destroyed screen.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity old = activityStack.get(i);
            if (old == null || old.isFinishing() || old.isDestroyed()) {
                activityStack.remove(i);
            }
        }
        activityStack.add(activity);
    }

    /**
     * Matches on each activity's class name, so every tracked activity of that class is
     * finished and removed.
     */
    public void finishByActivityName(String activityName) {
        if (TextUtils.isEmpty(activityName)) {
            return;
        }
        if (activityStack != null && activityStack.size() > 0) {
            for (int i = 0, l = activityStack.size(); i < l; i++) {
                Activity activity = activityStack.get(i);
                if (activity != null && activityName.equals(activity.getClass().getName())) {
                    activity.finish();
                    activityStack.remove(activity);
                    // the stack shrank, so stay on the same index
                    i--;
                    // The cached size shrinks with the stack so the loop never reads past the new
                    // end.
                    l--;
                }
            }
        }
    }

    /**
     * Holder idiom: INST is built when ClassHolder is first touched, which happens on the first
     * getInstance call.
     */
    private static final class ClassHolder {
        private static final MActivityManager INST = new MActivityManager();
    }
}
