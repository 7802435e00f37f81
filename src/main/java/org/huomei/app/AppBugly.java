package org.huomei.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

/**
 * The SDK reads BUGLY_APPID, BUGLY_APP_VERSION and BUGLY_ENABLE_DEBUG from the manifest. Reports
 * are uploaded only from the main process, the one named after the package.
 */
public class AppBugly {

	public static void initBuglyAddProcessName(Context context) {
		String processName = getProcessName(context);
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
		strategy.setUploadProcess(processName == null || processName.equals(context.getPackageName()));
		CrashReport.initCrashReport(context, strategy);
	}

	private static String getProcessName(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == Process.myPid()) {
					return info.processName;
				}
			}
		}
		return null;
	}
}
