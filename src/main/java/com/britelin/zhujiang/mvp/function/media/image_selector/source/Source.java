/*
 * Abstract host that supplies a Context and can start activities, either plainly or for a result
 * with a request code.
 */
package com.britelin.zhujiang.mvp.function.media.image_selector.source;

import android.content.Context;
import android.content.Intent;

public abstract class Source {

    public abstract Context getContext();

    public abstract void startActivity(Intent intent);

    public abstract void startActivityForResult(Intent intent, int requestCode);
}
