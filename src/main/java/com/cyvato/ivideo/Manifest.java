/*
 * Holds the app's custom permission name as a string constant.
 */
package com.cyvato.ivideo;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String ivideo="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.cyvato.ivideo";
	}
}
