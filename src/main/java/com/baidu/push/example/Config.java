/*
 * Holds a static Activity reference that IVideoApp updates whenever an activity resumes.
 */
package com.baidu.push.example;

import android.app.Activity;

public class Config {
	public static Activity currentActivity;

}
