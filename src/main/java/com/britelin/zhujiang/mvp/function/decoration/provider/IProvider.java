/*
 * Base contract shared by the grid and linear divider providers, with a single release method.
 */
package com.britelin.zhujiang.mvp.function.decoration.provider;

public interface IProvider {

    void release();
}
