/*
 * Offers only an empty start that ignores its context, whereas the real Crashlytics.start sets up
 * crash reporting.
 */
package com.crashlytics.android;

import android.content.Context;

/**
 * Stand-in for the Crashlytics crash-report service, which is not rebuilt here: it only lets
 * TitleActivity.onCreate run, and reports nothing.
 */
public class Crashlytics {

	public static void start(Context context) {
	}
}
