/*
 * Each of the three images opens its screen from the host activity. The notice image reuses
 * InfoListActivity, passing the notice type and title as extras; education and live video need no
 * extras.
 */
package com.cyvato.ivideo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvato.ivideo.R;
import com.cyvato.ivideo.setting.Setting;

/**
 * The home tab: notices, education and live video.
 */
public class MainFragment extends Fragment implements View.OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so no container applies the layout root's size attributes.
		View view = inflater.inflate(R.layout.main_fragment, null);
		view.findViewById(R.id.imageViewNotice).setOnClickListener(this);
		view.findViewById(R.id.imageViewEducation).setOnClickListener(this);
		view.findViewById(R.id.imageViewLive).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.imageViewNotice:
			intent = new Intent(getActivity(), InfoListActivity.class);
			intent.putExtra("type", Setting.NOTICE_ITEM_TYPE);
			intent.putExtra("title", getResources().getString(R.string.notice));
			break;
		case R.id.imageViewEducation:
			intent = new Intent(getActivity(), EducationActivity.class);
			break;
		case R.id.imageViewLive:
			intent = new Intent(getActivity(), LiveVideoActivity.class);
			break;
		default:
			// Other ids return here, so intent is never null when the activity is started.
			return;
		}
		getActivity().startActivity(intent);
	}
}
