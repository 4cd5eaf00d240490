/*
 * Callbacks for an ImageView, one for a loaded bitmap with its display config, one for a failed
 * load.
 */
package com.net.tsz.afinal.bitmap.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public interface Displayer {
	public void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config);

	public void loadFailDisplay(ImageView imageView, Bitmap bitmap);
}
