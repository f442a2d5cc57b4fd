package com.britelin.zhujiang.mvp.function.media.image_selector.source;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * A support Fragment as the host: the result comes back to the fragment's own onActivityResult,
 * not only to its activity's.
 */
public class FragmentSource extends Source {

    private Fragment fragment;

    public FragmentSource(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Context getContext() {
        // Null while the fragment is not attached.
        return fragment.getContext();
    }

    @Override
    public void startActivity(Intent intent) {
        fragment.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Started through the fragment so the support library routes the result back to it. This
        // needs requestCode to fit in the lower 16 bits.
        fragment.startActivityForResult(intent, requestCode);
    }
}
