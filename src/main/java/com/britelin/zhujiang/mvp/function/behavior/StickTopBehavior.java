/*
 * Declares no overrides, so it keeps every default of CoordinatorLayout.Behavior.
 */
package com.britelin.zhujiang.mvp.function.behavior;

import android.support.design.widget.CoordinatorLayout;

public class StickTopBehavior extends CoordinatorLayout.Behavior {
}
