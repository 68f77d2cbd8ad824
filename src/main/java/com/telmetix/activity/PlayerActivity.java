package com.telmetix.activity;

import android.view.View;

import com.telmetix.R;
import com.telmetix.activity.cat.PlayerNewActivity;

/**
 * The hub's "player" tab: the now-playing screen of the FM version (title, artist and cover of
 * the current track, play/pause and next on the same player engine).
 */
public class PlayerActivity extends PlayerNewActivity {

	/**
	 * Any other click, and the back arrow outside the hub, goes to the base screen, where the back
	 * arrow finishes.
	 */
	@Override
	public void onClick(View v) {
		// Inside the hub, finishing the tab would finish MainActivity, which ends the process:
		// the back arrow goes to the first tab instead.
		if (v.getId() == R.id.main_title_user && getParent() instanceof MainActivity) {
			((MainActivity) getParent()).tabHost.setCurrentTab(0);
			return;
		}
		super.onClick(v);
	}
}
