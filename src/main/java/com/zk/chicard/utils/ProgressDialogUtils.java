/*
 * Shows and dismisses a ProgressDialog, catching any exception either call throws and reporting it
 * through Bugly's CrashReport instead of letting it propagate to the caller.
 */
package com.zk.chicard.utils;

import android.app.ProgressDialog;

import com.tencent.bugly.crashreport.CrashReport;

public class ProgressDialogUtils {
    public static void show(ProgressDialog progressDialog) {
        try {
            progressDialog.show();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    public static void dismiss(ProgressDialog progressDialog) {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }
}
