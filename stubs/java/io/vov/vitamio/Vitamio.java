/*
 * Stand-in for the Vitamio player library (native code, served by no registry here): there is
 * nothing to unpack, so it is always ready.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
	public static boolean isInitialized(Context context) {
		return true;
	}
}
