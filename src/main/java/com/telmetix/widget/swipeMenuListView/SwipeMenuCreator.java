package com.telmetix.widget.swipeMenuListView;

/** 
 * the swipe menu creator
 * 
 */
public interface SwipeMenuCreator {

    /**
     * Called with the menu to fill in before it is shown.
     */
    public void create(SwipeMenu menu);
}
