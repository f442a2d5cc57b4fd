/*
 * Wraps an Activity so a picker request can start screens and get a Context from it; each call
 * goes straight to the held activity.
 */
package com.britelin.zhujiang.mvp.function.media.image_selector.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * An Activity as the host: the result comes back to its onActivityResult.
 */
public class ActivitySource extends Source {

    private Activity activity;

    public ActivitySource(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The activity gets this requestCode back with the result.
        activity.startActivityForResult(intent, requestCode);
    }
}
