/*
 * Keeps the app's persistent settings as static accessors over ShareInfo, grouped into the files
 * "login", "org", "cache", "agent" and "video". Every accessor uses appContext, so setAppContext
 * must run before any other call. Organisations and caches are stored as flat keys built from a
 * prefix plus an index, not as lists; the org count and current index are kept alongside them as
 * numbers written as strings. Values are strings throughout, and reads fall back to empty or to
 * fixed defaults when a key was never written.
 */
package com.cyvato.ivideo.setting;

import android.annotation.SuppressLint;
import android.content.Context;

import com.cyvato.ivideo.common.ShareInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Setting {
	/**
	 * Shared by every accessor; it is only set by setAppContext and is passed unchecked to
	 * getSharedPreferences.
	 */
	private static Context appContext;
	
	public Setting() {
	}
	
	public static void setAppContext(Context context) {
		appContext = context;
	}
	
	/**
	 * Resets only the credentials and the org count and current index; per-index org entries,
	 * caches, url, userType, agent and video settings keep their stored values, and a later
	 * setOrgCount with a higher count exposes the old entries again.
	 */
	public static void clear() {
		ShareInfo.saveSharedPreferencesValue(appContext, "login", "user", "");
		ShareInfo.saveSharedPreferencesValue(appContext, "login", "password", "");
		ShareInfo.saveSharedPreferencesValue(appContext, "org", "curIndex", "-1");
		ShareInfo.saveSharedPreferencesValue(appContext, "org", "count", "0");
	}
	/**
	 * Reads the stored "addr" key; if none is saved, the value saved by setUrl is returned
	 * instead, and that is empty when no url was saved either.
	 */
	public static String serverAddr() {
		return ShareInfo.getSharedPreferencesValue(appContext, "login", "addr", Setting.getUrl());
	}
	/**
	 * This and serverAddr2 read the same "addr" key as serverAddr and differ only in the fallback
	 * returned when that key is absent.
	 */
	public static String serverAddr1() {
		return ShareInfo.getSharedPreferencesValue(appContext, "login", "addr", "www.server-one.example:8099");
	}	
	public static String serverAddr2() {
		return ShareInfo.getSharedPreferencesValue(appContext, "login", "addr", "www.server-two.example:8099");
	}	
	
	public static void setUrl(String videoUrl){
		ShareInfo.saveSharedPreferencesValue(appContext, "login", "url",videoUrl);
	}
	
	public static String getUrl(){
		return  ShareInfo.getSharedPreferencesValue(appContext, "login", "url", "");
	}
	public static String user() {
		return ShareInfo.getSharedPreferencesValue(appContext, "login", "user", "");
	}

	public static final String USER_TYPE_MANAGER = "1";
	public static final String USER_TYPE_GUEST = "2";

	public static String userType() {
		return ShareInfo.getSharedPreferencesValue(appContext, "login", "userType", "");
	}
	public static void setUser(String user) {
		ShareInfo.saveSharedPreferencesValue(appContext, "login", "user", user);
	}
	public static void setUserType(String userType) {
		ShareInfo.saveSharedPreferencesValue(appContext, "login", "userType", userType);
	}

	public static String password() {
		return ShareInfo.getSharedPreferencesValue(appContext, "login", "password", "");
	}
	public static void setPassword(String password) {
		ShareInfo.saveSharedPreferencesValue(appContext, "login", "password", password);
	}
	
	public static void setLastLogo(String logo) {
		ShareInfo.saveSharedPreferencesValue(appContext, "login", "logo", logo);
	}

	public static String lastLogo() {
		return ShareInfo.getSharedPreferencesValue(appContext, "login", "logo", "");
	}
	
	/**
	 * Parses the stored text with Integer.parseInt, so a value that is not a whole number throws
	 * NumberFormatException; an unset count gives 0.
	 */
	public static int getOrgCount() {
		String value = ShareInfo.getSharedPreferencesValue(appContext, "org", "count", "0");
		return Integer.parseInt(value);
	}
	
	public static void setOrgCount(int count) {
		ShareInfo.saveSharedPreferencesValue(appContext, "org", "count", String.valueOf(count));
	}
	
	public static void setCurOrgIndex(int index) {
		ShareInfo.saveSharedPreferencesValue(appContext, "org", "curIndex", String.valueOf(index));
	}
	
	/**
	 * -1 is the default when no organisation has been chosen, and clear writes the same -1 back.
	 */
	public static int getCurOrgIndex() {
		String value = ShareInfo.getSharedPreferencesValue(appContext, "org", "curIndex", "-1");
		return Integer.parseInt(value);
	}	
	
	/**
	 * Per-organisation fields use the index as a key suffix, so index 3 is stored under "OrgId3";
	 * the other org fields follow the same pattern with their own prefixes.
	 */
	public static void setOrgId(int index,String orgId) {
		String key = "OrgId" + index;
		ShareInfo.saveSharedPreferencesValue(appContext, "org", key, orgId);
	}

	public static String getOrgId(int index) {
		String key = "OrgId" + index;
		return ShareInfo.getSharedPreferencesValue(appContext, "org", key, "");
	}

	public static void setOrgName(int index,String orgName) {
		String key = "OrgName" + index;
		ShareInfo.saveSharedPreferencesValue(appContext, "org", key, orgName);
	}

	public static String getOrgName(int index) {
		String key = "OrgName" + index;
		return ShareInfo.getSharedPreferencesValue(appContext, "org", key, "");
	}

	public static void setOrgServerAddr(int index,String serverAddr) {
		String key = "ServerAddr" + index;
		ShareInfo.saveSharedPreferencesValue(appContext, "org", key, serverAddr);
	}

	public static String getOrgServerAddr(int index) {
		String key = "ServerAddr" + index;
		return ShareInfo.getSharedPreferencesValue(appContext, "org", key, "");
	}

	public static void setOrgAddr(int index,String addr) {
		String key = "OrgAddr" + index;
		ShareInfo.saveSharedPreferencesValue(appContext, "org", key, addr);
	}

	public static String getOrgAddr(int index) {
		String key = "OrgAddr" + index;
		return ShareInfo.getSharedPreferencesValue(appContext, "org", key, "");
	}

	public static void setOrgLogo(int index,String logo) {
		String key = "OrgLogo" + index;
		ShareInfo.saveSharedPreferencesValue(appContext, "org", key, logo);
	}

	public static String getOrgLogo(int index) {
		String key = "OrgLogo" + index;
		return ShareInfo.getSharedPreferencesValue(appContext, "org", key, "");
	}
	
	/**
	 * Live and demand caches are kept per organisation index in the "cache" file, e.g. index 0
	 * reads "LiveVideo0", with empty meaning nothing cached.
	 */
	public static String liveVideoCache(int orgIndex) {
		String key = "LiveVideo" + orgIndex;
		return ShareInfo.getSharedPreferencesValue(appContext, "cache", key, "");
	}
	public static void setLiveVideoCache(int orgIndex,String cache) {
		String key = "LiveVideo" + orgIndex;
		ShareInfo.saveSharedPreferencesValue(appContext, "cache", key, cache);
	}
	
	public static String demandVideoCache(int orgIndex) {
		String key = "DemandVideo" + orgIndex;
		return ShareInfo.getSharedPreferencesValue(appContext, "cache", key, "");
	}
	public static void setDemandVideoCache(int orgIndex,String cache) {
		String key = "DemandVideo" + orgIndex;
		ShareInfo.saveSharedPreferencesValue(appContext, "cache", key, cache);
	}

	public static final int INTRO_ITEM_TYPE = 1;
	public static final int REGISTRATION_ITEM_TYPE = 2;
	public static final int NEWS_ITEM_TYPE = 3;
	public static final int NOTICE_ITEM_TYPE = 4;
	public static final int EDU_ITEM_TYPE = 5;
	public static final int ACTIVITY_ITEM_TYPE = 6;
	public static final int ACTIVITY_ITEM_DEFAULT_SUB_TYPE = 0;
	public static final int ACTIVITY_ITEM_TASK_SUB_TYPE = 1;
	
	/**
	 * The key puts type before orgIndex: infoCache(2, ACTIVITY_ITEM_TYPE,
	 * ACTIVITY_ITEM_TASK_SUB_TYPE) reads "Info_6_2_1", and the same three values must be passed to
	 * setInfoCache to hit that entry.
	 */
	public static String infoCache(int orgIndex,int type,int sub_type) {
		String key = "Info_"+type+"_" + orgIndex+ "_"+ sub_type;
		return ShareInfo.getSharedPreferencesValue(appContext, "cache", key, "");
	}
	
	public static void setInfoCache(int orgIndex,int type,int sub_type,String cache) {
		String key = "Info_"+type+"_" + orgIndex+ "_"+ sub_type;
		ShareInfo.saveSharedPreferencesValue(appContext, "cache", key, cache);
	}
	
	public static String getAgentAddr(){
		return ShareInfo.getSharedPreferencesValue(appContext, "agent", "addr", "");	
	}
	
	public static String getAgentName(){
		return ShareInfo.getSharedPreferencesValue(appContext, "agent", "name", "");	
	}
	
	public static String getAgentTel(){
		return ShareInfo.getSharedPreferencesValue(appContext, "agent", "tel", "");	        
	}
	
	public static void setAgentAddr(String addr){
		ShareInfo.saveSharedPreferencesValue(appContext, "agent", "addr",addr);	
	}
	
	public static void setAgentName(String name){
		ShareInfo.saveSharedPreferencesValue(appContext, "agent", "name",name);        
	}
	
	public static void setAgentTel(String tel){
		ShareInfo.saveSharedPreferencesValue(appContext, "agent", "tel",tel);        
	}
	
	/**
	 * Stores the current device time as local-time text, so getLastLoginTime returns a string in
	 * this same pattern.
	 */
	@SuppressLint("SimpleDateFormat")
	public static void updateLastLoginTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ShareInfo.saveSharedPreferencesValue(appContext, "login", "time", df.format(new Date()));
	}
	/**
	 * A fixed early timestamp in the same pattern is returned when no login time has been saved.
	 */
	public static String getLastLoginTime(){
		return ShareInfo.getSharedPreferencesValue(appContext, "login", "time", "1900-01-01 00:00:00");
	}
	
	public static final String VIDEO_MODE_WEB = "0";
	public static final String VIDEO_MODE_PLAYER = "1";
	
	/**
	 * Returns VIDEO_MODE_WEB until setVideoMode saves another value; the stored string is returned
	 * as is.
	 */
	public static String getVideoMode() {
		return ShareInfo.getSharedPreferencesValue(appContext, "video", "mode", VIDEO_MODE_WEB);
	}
	public static void setVideoMode(String mode) {
		ShareInfo.saveSharedPreferencesValue(appContext, "video", "mode", mode);
	}
	public static void setchannelId(String channelId) {
		ShareInfo.saveSharedPreferencesValue(appContext, "login", "channelId", channelId);
	}
	public static String getchannelId() {
		return ShareInfo.getSharedPreferencesValue(appContext, "login", "channelId", "");
	}
	public static void settz(String tz) {
		ShareInfo.saveSharedPreferencesValue(appContext, "login", "tz", tz);
	}
	public static String gettz() {
		return ShareInfo.getSharedPreferencesValue(appContext, "login", "tz", "");		
	}
}
