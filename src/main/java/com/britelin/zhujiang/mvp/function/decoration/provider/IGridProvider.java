/*
 * Declares, for each grid item position, whether its column and row dividers are drawn and which
 * divider objects to create.
 */
package com.britelin.zhujiang.mvp.function.decoration.provider;

import com.britelin.zhujiang.mvp.function.decoration.divider.IDivider;

public interface IGridProvider extends IProvider {

    boolean isColumnNeedDraw(int position);
    boolean isRowNeedDraw(int position);

    IDivider createColumnDivider(int position);
    IDivider createRowDivider(int position);
}
