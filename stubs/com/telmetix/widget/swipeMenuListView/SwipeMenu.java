// Replacement for the outside swipe-menu widget's menu: the app only names this type (in
// SwipeMenuCreator.create) and puts nothing in it.
package com.telmetix.widget.swipeMenuListView;

public class SwipeMenu {
}
