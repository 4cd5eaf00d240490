/*
 * Stand-in for the Vitamio player library's CenterLayout (served by no registry here): a layout
 * that centres each child in itself.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CenterLayout extends FrameLayout {
	public CenterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int l = (right - left - child.getMeasuredWidth()) / 2;
			int t = (bottom - top - child.getMeasuredHeight()) / 2;
			child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
		}
	}
}
