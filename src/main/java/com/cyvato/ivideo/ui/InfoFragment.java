/*
 * Menu fragment of school information tiles, wired to one click handler that switches on the view
 * id. Three tiles open InfoListActivity lists: news, plus actions and tasks, which share the
 * activity type and differ only by subtype. The other tiles open server pages in WebViewActivity
 * through GotoWebView, each with its own request path and a string resource used as the title.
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

public class InfoFragment extends Fragment implements View.OnClickListener {
	View fragmentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root view's own layout parameters are not applied
		// against the container.
		fragmentView = inflater.inflate(R.layout.info_fragment, null);
		fragmentView.findViewById(R.id.news_layout).setOnClickListener(this);
		fragmentView.findViewById(R.id.action_layout).setOnClickListener(this);
		fragmentView.findViewById(R.id.addr_book_layout).setOnClickListener(this);
		fragmentView.findViewById(R.id.cook_book_layout).setOnClickListener(this);
		fragmentView.findViewById(R.id.study_layout).setOnClickListener(this);
		fragmentView.findViewById(R.id.school_layout).setOnClickListener(this);
		fragmentView.findViewById(R.id.signup_layout).setOnClickListener(this);
		fragmentView.findViewById(R.id.task_layout).setOnClickListener(this);
		return fragmentView;
	}

	@Override
	public void onClick(View v) {
		// Only the list tiles build an intent here; the web tiles build theirs inside GotoWebView.
		Intent intent = null;
		int id = v.getId();
		switch (id) {
		case R.id.news_layout:
			intent = new Intent(getActivity(),
					InfoListActivity.class);
			// No subtype is passed, so InfoListActivity falls back to its -1 default.
			intent.putExtra("type", Setting.NEWS_ITEM_TYPE);
			intent.putExtra("title", getResources().getString(R.string.school_news));
			getActivity().startActivity(intent);
			break;
		case R.id.action_layout:
			intent = new Intent(getActivity(),
					InfoListActivity.class);
			intent.putExtra("type", Setting.ACTIVITY_ITEM_TYPE);
			// Subtype 1 selects actions within the activity type; the task tile uses 0 for the
			// same type.
			intent.putExtra("subtype", 1);
			intent.putExtra("title", getResources().getString(R.string.school_action));
			getActivity().startActivity(intent);
			break;
		case R.id.task_layout:
			intent = new Intent(getActivity(),
					InfoListActivity.class);
			intent.putExtra("type", Setting.ACTIVITY_ITEM_TYPE);
			intent.putExtra("subtype", 0);
			intent.putExtra("title", getResources().getString(R.string.school_task));
			getActivity().startActivity(intent);
			break;
		case R.id.addr_book_layout:
			// Each path already carries a query string, so GotoWebView can add the credentials
			// with "&&".
			GotoWebView.gotoWeb(getActivity(),"/VDSS/servlet/showpage?eventID=62010&&print_res=appstudent.addressbook.list",R.string.school_addr_book);
			break;
		case R.id.cook_book_layout:
			GotoWebView.gotoWeb(getActivity(),"/VDSS/servlet/showpage?eventID=62008&&print_res=appstudent.menu.list",R.string.school_cook_book);
			break;
		case R.id.study_layout:
			GotoWebView.gotoWeb(getActivity(),"/VDSS/servlet/showpage?eventID=62009&&print_res=appstudent.course.list",R.string.school_study);
			break;
		case R.id.school_layout:
			GotoWebView.gotoWeb(getActivity(),"/VDSS/servlet/showpage?eventID=61001&&print_res=app_index.xygk",R.string.school_introduce);
			break;
		case R.id.signup_layout:
			GotoWebView.gotoWeb(getActivity(),"/VDSS/servlet/showpage?eventID=62003&&print_res=app_index.students",R.string.school_signup);
			break;
		}
	}
}
