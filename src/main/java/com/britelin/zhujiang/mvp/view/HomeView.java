/*
 * View contract that adds no methods of its own to BaseView.
 */
package com.britelin.zhujiang.mvp.view;

public interface HomeView extends BaseView {
}
