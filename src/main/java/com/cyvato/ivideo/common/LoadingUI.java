/*
 * Builds a vertical, centered loading panel with a spinning progress indicator above a white
 * caption. The panel uses a loading background and a custom drawable for the spinner. It swallows
 * every touch it receives, so the panel can block the controls it covers while work runs.
 */
package com.cyvato.ivideo.common;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvato.ivideo.R;

public class LoadingUI extends LinearLayout{
	private String noticeStr="";
	TextView noticeTV;
	public LoadingUI(Context context) {
		super(context);
	}
	
	/**
	 * Only this constructor creates the child views; with the one-argument constructor noticeTV
	 * stays null, so setTextColor needs an instance built here.
	 */
	public LoadingUI(Context context,String info){
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER);
		this.setBackgroundResource(R.drawable.loading);		
		noticeStr=info;
		
		ProgressBar pb=new ProgressBar(context);
		// One wrap-content params object is shared by the spinner, the panel itself and the
		// caption, so all three size to their content.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pb.setLayoutParams(lp);
		pb.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progerssbar_bg));
		this.setLayoutParams(lp);
        this.addView(pb);

        noticeTV=new TextView(context);
        noticeTV.setText(noticeStr);
        noticeTV.setTextColor(Color.WHITE);
        noticeTV.setTextSize(14);
        noticeTV.setLayoutParams(lp);
        this.addView(noticeTV);
	}

	/**
	 * Returning true marks each touch as handled, so taps on the panel stop here instead of
	 * reaching views beneath it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        Log.v("onTouchEvent","onTouchEvent");		
		return true;
	}
		
	public void setTextColor(int color){
		noticeTV.setTextColor(color);
	}
}
