/*
 * Sends debug messages under one fixed tag and can add the calling line's location to a message.
 */
package com.ximalaya.subting.android.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "subting";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	/** The caller's file and line, as " at File.java:42". */
	public static String getLineInfo() {
		// Element 0 is this method itself, so 1 is whoever called it; call it directly where the
		// location is wanted.
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		return " at " + caller.getFileName() + ":" + caller.getLineNumber();
	}
}
