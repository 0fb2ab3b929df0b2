/*
 * Supplies the main pager's pages in the order dashboard, backgrounds, settings, each fragment
 * from its class's getInstance(). Their titles come from TITLES, read as strings of the activity.
 */
package org.peldelia.momona.view.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import org.peldelia.momona.view.fragment.DashboardFragment;
import org.peldelia.momona.view.fragment.SettingFragment;
import org.peldelia.momona.view.fragment.ThemeFragment;
import org.sorce.momona.R;

class MainPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Its length sets getCount, so a page added here also needs its own case in getItem, where
	 * every position past 1 goes to the settings screen.
	 */
	private static final int[] TITLES = { R.string.dashboard, R.string.backgrounds, R.string.settings };

	final FragmentActivity activity;

	MainPagerAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case 0:
				return DashboardFragment.getInstance();
			case 1:
				return ThemeFragment.getInstance();
			default:
				return SettingFragment.getInstance();
		}
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return activity.getString(TITLES[position]);
	}
}
