/*
 * Reads and writes single string values in named private SharedPreferences files, with the file,
 * key and fallback chosen by the caller on each call.
 */
package com.cyvato.ivideo.common;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareInfo {
    
	public static String getSharedPreferencesValue(Context context, String Name, String key, String defaultValue) {
    	SharedPreferences shareInfo = context.getSharedPreferences(Name, Context.MODE_PRIVATE);
    	
    	return shareInfo.getString(key, defaultValue);
    }
    
    public static void saveSharedPreferencesValue(Context context, String Name, String key, String value){
    	SharedPreferences sharedPreferences = context.getSharedPreferences(Name, Context.MODE_PRIVATE);
    	
    	SharedPreferences.Editor editor = sharedPreferences.edit();
    	editor.putString(key, value);
    	
    	// commit writes synchronously before returning, so a read straight after this call sees
    	// the new value; its boolean result is ignored.
    	editor.commit();
    }
    
}
