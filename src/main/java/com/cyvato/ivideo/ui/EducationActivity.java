/*
 * Shows five education lists side by side as swipeable pages, with a radio-button tab bar kept in
 * step with the pager. A LocalActivityManager starts one embedded InfoListActivity per page, and
 * each child's decor view becomes that page. This activity passes its own lifecycle events on to
 * the manager, so the embedded lists are resumed, paused and destroyed along with it. The pager
 * listener and the radio listener both map a page position to the radio child at the same index,
 * so the layout's radio buttons must be in page order.
 */
package com.cyvato.ivideo.ui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.cyvato.ivideo.R;
import com.cyvato.ivideo.setting.Setting;

import java.util.ArrayList;

public class EducationActivity extends Activity implements View.OnClickListener {
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	
	
	/**
	 * Decor views of the child activities; index i is both the pager position and the radio child
	 * index, filled once in onCreate.
	 */
	ArrayList<View> viewlist = new ArrayList<View>();
	LocalActivityManager localActivityManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.education_activity);

		localActivityManager = new LocalActivityManager(this, true);
		// Must run before any child is started so the manager can hand the saved state on to its
		// children.
		localActivityManager.dispatchCreate(savedInstanceState);
		
		// The count of five matches getCount and the offscreen limit; subtypes run 1 to 5, and
		// embed=1 makes InfoListActivity hide its own top bar.
		for(int i=0;i<5;i++){
			Intent intent = new Intent(this, InfoListActivity.class);
			intent.putExtra("embed", 1);
			intent.putExtra("subtype", i+1);
			intent.putExtra("type", Setting.EDU_ITEM_TYPE);
			// Each child needs its own id because the manager tracks started activities by id.
			viewlist.add(getActivityView("Education"+i, intent));
		}
		
		radioGroup = (RadioGroup) findViewById(R.id.education_radio_group);
		viewPager = (ViewPager) findViewById(R.id.education_view_pager);

		viewPager.setOnPageChangeListener(new InfoOnPageChangeListener());
		// A limit of five keeps every page attached, so no page view is removed and then added
		// back.
		viewPager.setOffscreenPageLimit(5);
		// Checked before the change listener is attached, so this first check does not move the
		// pager.
		radioGroup.check(radioGroup.getChildAt(0).getId());

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Finds the index of the checked button; RadioGroup ignores a check on an already
				// checked id, so the page-selected callback this causes does not loop back.
				for (int i = 0; i < radioGroup.getChildCount(); i++) {

					if (radioGroup.getChildAt(i).getId() == checkedId) {
						viewPager.setCurrentItem(i, true);
						break;
					}
				}
			}
		});

		InfoPagerAdapter adapter = new InfoPagerAdapter();
		viewPager.setAdapter(adapter);
		
		findViewById(R.id.top_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_back:
			finish();
			break;
		}
	}
	
	/**
	 * The child window's root view is what the pager shows as a page.
	 */
	private View getActivityView(String id, Intent intent) {
		return localActivityManager.startActivity(id, intent).getDecorView();
	}
	
	
	protected void onResume() {
		super.onResume();
		if(localActivityManager!=null){
			localActivityManager.dispatchResume();
		}
	}

	protected void onPause() {
		if(localActivityManager!=null){
			// Tells the children whether the host is finishing, so they pause with the same state.
			localActivityManager.dispatchPause(isFinishing());
		}
		super.onPause();
	}

	protected void onStop() {
		if(localActivityManager!=null){
			localActivityManager.dispatchStop();
		}
		super.onStop();
		
	}

	protected void onDestroy() {
		if(localActivityManager!=null){
			localActivityManager.dispatchDestroy(isFinishing());
		}
		super.onDestroy();
	}


	/**
	 * instantiateItem adds the prebuilt view and returns that view as the page key, which
	 * isViewFromObject matches by identity.
	 */
	private class InfoPagerAdapter extends PagerAdapter {
		public int getCount() {
			return 5;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public Object instantiateItem(View container, int position) {

			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.addView(viewlist.get(position));
			
			return viewlist.get(position);

		}
	}

	public class InfoOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageSelected(int position) {
			// Keeps the tab bar in step when the user swipes; position maps directly to the radio
			// child index.
			radioGroup.check(radioGroup.getChildAt(position).getId());
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}
	}
	
}
