package com.britelin.zhujiang.mvp.ui.widget.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu items of one side of a row, filled by a {@link SwipeMenuCreator}.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> menuItems = new ArrayList<>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        // The live list, not a copy. Its order is the order of items in the menu, and an item's
        // index is the position SwipeMenuBridge reports.
        return menuItems;
    }
}
