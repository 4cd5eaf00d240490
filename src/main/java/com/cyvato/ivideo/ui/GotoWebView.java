/*
 * Opens WebViewActivity on a server page, adding the current organisation id, user and password,
 * each AES-encrypted, as query parameters, with the given string resource as the title. If any
 * encryption throws, nothing is opened.
 */
package com.cyvato.ivideo.ui;

import android.app.Activity;
import android.content.Intent;

import com.cyvato.ivideo.common.AES;
import com.cyvato.ivideo.setting.Setting;

public class GotoWebView {
	public static void gotoWeb(Activity activity,String path,int nameid) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		int orgIndex = Setting.getCurOrgIndex();
		String orgid = Setting.getOrgId(orgIndex);		
		String usr = Setting.user();
		String psw = Setting.password();	
		try {
			orgid = AES.encrypt(orgid, "AES_KEY_PLACEHOLDER");
			usr = AES.encrypt(usr, "AES_KEY_PLACEHOLDER");
			psw = AES.encrypt(psw, "AES_KEY_PLACEHOLDER");
		} catch (Exception e) {
			e.printStackTrace();
			return ;
		}
		// path must already hold a query string, because every parameter is appended with "&&".
		String url = "http://"+Setting.serverAddr() + path;
		url += "&&orgid="+orgid;
		url += "&&code="+usr;
		url += "&&pwd="+psw;
		// The current time makes each URL distinct.
		url += "&&t=" + System.currentTimeMillis();
		intent.putExtra("url", url);
		intent.putExtra("name", activity.getResources().getString(nameid));
		activity.startActivity(intent); 
	}
}
