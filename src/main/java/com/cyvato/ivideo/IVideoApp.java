/*
 * Application subclass that hands the app context to Setting at startup and registers lifecycle
 * callbacks. The callbacks count activities started but not yet stopped, and store each resumed
 * activity in Config. When that count rises from zero, the starting activity triggers a check of
 * the stored last login time. If the time is too old and the activity is not LoginActivity, the
 * package's launch intent is started again.
 */
package com.cyvato.ivideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.push.example.Config;
import com.cyvato.ivideo.setting.Setting;
import com.cyvato.ivideo.ui.LoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IVideoApp extends Application {
	
	/**
	 * Activities started and not yet stopped; zero means none is in the started state.
	 */
	private int visibleActivityCount;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Setting receives the context before any activity starts, so later reads such as
		// getLastLoginTime have it.
		Setting.setAppContext(getApplicationContext());
		this.registerActivityLifecycleCallbacks(new ActivityCallbacks());
	}
	
	private class ActivityCallbacks implements ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
			Config.currentActivity = activity;
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity,
				Bundle outState) {
		}

		// Restarts the app at the login screen when the last login is more than ten minutes old
		@SuppressLint("SimpleDateFormat")
		private void reloginIfLongTime(Activity activity) {
			if(activity.getClass() != LoginActivity.class) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date lastTime = null;
				try {
					lastTime = df.parse(Setting.getLastLoginTime());
				} catch (ParseException e) {
					e.printStackTrace();
					// A stored time that cannot be parsed skips the relogin check entirely.
					return;
				}
				Date now = new Date();
				// For example, a login stored at 10:00:00 checked at 10:10:01 gives 601000 ms,
				// above 600000, so the app relaunches.
				if(now.getTime() - lastTime.getTime() > 1000 * 60 * 10) {
					Intent i = getBaseContext().getPackageManager()
		            .getLaunchIntentForPackage( getBaseContext().getPackageName() );
		            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            LoginActivity.firstCreate = true;
		            startActivity(i);
				}
			}
		}
		@Override
		public void onActivityStarted(Activity activity) {
			// Only the start that ends a zero count runs the check; later starts while others are
			// visible just increment.
			if(visibleActivityCount == 0) {
				++visibleActivityCount;
				reloginIfLongTime(activity);
			} else {
				++visibleActivityCount;
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			--visibleActivityCount;
		}
		
	}
}
