/*
 * Sets the loaded or the failure bitmap straight on the view, with no transition; FinalBitmap
 * calls both on the main thread after its tag check.
 */
package com.net.tsz.afinal.bitmap.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class SimpleDisplayer implements Displayer {
	@Override
	public void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config) {
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void loadFailDisplay(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}
}
