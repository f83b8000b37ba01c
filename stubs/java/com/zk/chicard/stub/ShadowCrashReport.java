package com.zk.chicard.stub;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the crash-report service (Bugly), which can't be had under Robolectric: starting it
 * does nothing, and a caught exception the app reports is printed instead of sent.
 */
@Implements(CrashReport.class)
public class ShadowCrashReport {

	/**
	 * Unlike Bugly's real call, this installs no crash handler, so uncaught crashes go unreported.
	 */
	@Implementation
	protected static void initCrashReport(Context context, String appId, boolean isDebug) {
	}

	@Implementation
	protected static void postCatchedException(Throwable throwable) {
		throwable.printStackTrace();
	}
}
