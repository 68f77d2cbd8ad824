/*
 * Serves the pages of a view pager from a fixed list of fragments; getItem returns the fragment at
 * the same index and getCount the list size, so the order of the list is the order of the pages.
 */
package com.telmetix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the home screen: recommend, custom station, music library.
 */
public class RecommendViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;

	public RecommendViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int i) {
		return list.get(i);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
