/*
 * addLoading and removeLoading pair up around a request; removal finds the indicator by its
 * LoadingUI type, so callers keep no reference to it.
 */
package com.cyvato.ivideo.common;

import android.content.Context;
import android.widget.RelativeLayout;

import com.cyvato.ivideo.R;

/**
 * Puts a LoadingUI in the centre of a layout while a request runs, and takes it away again.
 */
public class LoadingUtility {
	public static void addLoading(Context context, RelativeLayout layout) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(new LoadingUI(context, context.getString(R.string.loading_string)), lp);
	}

	public static void removeLoading(RelativeLayout layout) {
		// Walking from the last child down keeps removeViewAt from shifting children not yet
		// checked, and every LoadingUI is removed, so two addLoading calls are both undone by one
		// removal.
		for (int i = layout.getChildCount() - 1; i >= 0; i--) {
			if (layout.getChildAt(i) instanceof LoadingUI) {
				layout.removeViewAt(i);
			}
		}
	}
}
