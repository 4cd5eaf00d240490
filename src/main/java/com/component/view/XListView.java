/*
 * Wraps a ListView with two TextViews made by newHintView: a header row added first and a footer
 * row added last. Both are unselectable, so taps on them never reach the item click listener.
 * Touch handling only watches a gesture's down and up points, then hands every event to ListView,
 * so scrolling is unchanged. The owner registers an IXListViewListener, receives onRefresh or
 * onLoadMore, and calls stopRefresh or stopLoadMore to put the hint text back.
 */
package com.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvato.ivideo.R;

/**
 * A ListView with a header that refreshes when pulled down and a footer that loads more when
 * tapped. The header is always there, so adapter rows start at position 1.
 */
public class XListView extends ListView {
	/** How far, in pixels, the list must be pulled down from its top to refresh. */
	private static final float PULL_DISTANCE = 120;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener listener;
	private final TextView headerView;
	private final TextView footerView;
	private boolean pullRefreshEnable = true;
	/**
	 * Raw Y of the last ACTION_DOWN, or -1 when none is pending; it is reset after every
	 * ACTION_UP, so a later up without its own down cannot trigger a refresh.
	 */
	private float downY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = newHintView(context);
		addHeaderView(headerView, null, false);
		footerView = newHintView(context);
		footerView.setText(R.string.xlistview_footer_hint_normal);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLoadMore();
				}
			}
		});
		footerView.setVisibility(View.GONE);
		addFooterView(footerView, null, false);
		// Sets the header's idle hint, which otherwise stays empty until the first stopRefresh.
		stopRefresh();
	}

	private static TextView newHintView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 24, 0, 24);
		return view;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		headerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setIXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		headerView.setText(R.string.xlistview_header_hint_normal);
	}

	public void stopLoadMore() {
		footerView.setText(R.string.xlistview_footer_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// The pull counts only when the list shows its first row at release. For example, down
			// at 300 and up at 450 is 150 pixels, above 120, so it refreshes; up at 400 is only
			// 100 and does not.
			if (pullRefreshEnable && downY >= 0 && getFirstVisiblePosition() == 0
					&& ev.getRawY() - downY > PULL_DISTANCE && listener != null) {
				headerView.setText(R.string.xlistview_header_hint_loading);
				listener.onRefresh();
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
