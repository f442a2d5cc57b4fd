package com.britelin.zhujiang.mvp.ui.widget.swipe;

/**
 * Passed to {@link OnItemMenuClickListener}: which menu (direction) and which item in it was
 * clicked, and a way to close the menu.
 */
public class SwipeMenuBridge {

    private final SwipeRecyclerView.SwipeMenuLayout menuLayout;
    private final int direction;
    private final int position;

    /**
     * Created for each click. position is the item's index within that side's menu; the row's
     * adapter position goes to the listener separately.
     */
    SwipeMenuBridge(SwipeRecyclerView.SwipeMenuLayout menuLayout, int direction, int position) {
        this.menuLayout = menuLayout;
        this.direction = direction;
        this.position = position;
    }

    /**
     * @return {@link SwipeRecyclerView#LEFT_DIRECTION} or {@link SwipeRecyclerView#RIGHT_DIRECTION}
     */
    public int getDirection() {
        return direction;
    }

    /**
     * @return 菜单项在该侧菜单中的位置
     */
    public int getPosition() {
        return position;
    }

    public void closeMenu() {
        // Animates the row closed and stops it counting as the open row.
        menuLayout.smoothCloseMenu();
    }
}
