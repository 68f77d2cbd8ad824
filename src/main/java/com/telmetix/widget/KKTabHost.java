package com.telmetix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

/**
 * The hub's TabHost: counts its tabs and, when the open animation is on, fades in the content of
 * the tab that is switched to.
 */
public class KKTabHost extends TabHost {

	private boolean openAnimation = false;

	public KKTabHost(Context context) {
		super(context);
	}

	public KKTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOpenAnimation(boolean openAnimation) {
		this.openAnimation = openAnimation;
	}

	public int getTabCount() {
		// The tab widget is null until setup has run, so the count is 0 then.
		return getTabWidget() == null ? 0 : getTabWidget().getTabCount();
	}

	@Override
	public void setCurrentTab(int index) {
		// This is compared before super changes the tab, so reselecting the current tab plays no
		// animation.
		boolean changed = index != getCurrentTab();
		super.setCurrentTab(index);
		View content = getCurrentView();
		if (openAnimation && changed && content != null) {
			content.startAnimation(AnimationUtils.loadAnimation(getContext(),
					android.R.anim.fade_in));
		}
	}
}
