/*
 * Callback receiving a total count and the current position.
 */
package com.net.tsz.afinal.http.entityhandler;

public interface EntityCallBack {
	public void callBack(long count, long current);
}
