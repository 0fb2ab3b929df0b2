/*
 * Sets up the main screen: a ViewPager filled by MainPagerAdapter with the dashboard, backgrounds
 * and settings fragments, all kept alive by the offscreen limit.
 */
package org.peldelia.momona.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import org.sorce.momona.R;

/**
 * 主界面：控制面板、背景管理与设置三个页面
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// All three pages stay alive, so each keeps its state while another is shown.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(new MainPagerAdapter(this));
	}
}
