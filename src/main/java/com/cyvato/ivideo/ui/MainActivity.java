/*
 * The pager and the radio group each follow the other: a swipe checks the matching button, and a
 * checked button moves the pager, both by child index.
 */
package com.cyvato.ivideo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.RadioGroup;

import com.cyvato.ivideo.R;

/**
 * The main screen: the home, info and more tabs in a pager, kept in step with the radio buttons
 * below it.
 */
public class MainActivity extends FragmentActivity {
	private ViewPager viewPager;
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tab);

		radioGroup = (RadioGroup) findViewById(R.id.main_radio_group);
		viewPager = (ViewPager) findViewById(R.id.main_view_pager);
		// A limit of 2 keeps both neighbours of any page alive, so with three pages none is torn
		// down when tabs change.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				if (position == 0) {
					return new MainFragment();
				} else if (position == 1) {
					return new InfoFragment();
				}
				return new MoreFragment();
			}

			@Override
			public int getCount() {
				return 3;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Page i maps to radio child i, so the group must hold only its buttons, in page
				// order. The check then calls setCurrentItem on the page already shown, which does
				// not fire onPageSelected again, so the two listeners do not loop.
				radioGroup.check(radioGroup.getChildAt(position).getId());
			}
		});
		// Set before the listener exists, so only the button state changes.
		radioGroup.check(radioGroup.getChildAt(0).getId());
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < radioGroup.getChildCount(); i++) {
					if (radioGroup.getChildAt(i).getId() == checkedId) {
						viewPager.setCurrentItem(i, true);
						break;
					}
				}
			}
		});
	}
}
