package com.britelin.zhujiang.mvp.ui.widget.swipe;

/**
 * Fills the left and right swipe menus, chosen by the item's view type.
 */
public interface  SwipeMenuCreator {

    /**
     * According to the different view type to create menu for item.
     */
    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);

}
