/*
 * Contract for views that show and hide loading and expose a Context.
 */
package com.britelin.zhujiang.mvp.view;

import android.content.Context;

public interface BaseView {

    void showLoading();

    void hideLoading();

    Context getContext();

}
