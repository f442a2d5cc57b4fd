/*
 * Declares, for each list item position, whether a divider is drawn, which divider to create, and
 * its start and end margins.
 */
package com.britelin.zhujiang.mvp.function.decoration.provider;

import com.britelin.zhujiang.mvp.function.decoration.divider.IDivider;

public interface ILinearProvider extends IProvider {

    IDivider createDivider(int position);

    boolean isDividerNeedDraw(int position);
    int marginStart(int position);
    int marginEnd(int position);
}
