/*
 * Checks whether a service with exactly the given class name appears among the running services
 * the system reports.
 */
package com.baidu.mapapi.overlayutil.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 服务工具
 */
public class ServiceUtil {

	/**
	 * 判断服务是否在运行：true when a running service's class name equals className.
	 *
	 * @param context 上下文
	 * @param className 服务的完整类名
	 */
	public static boolean isServiceRun(Context context, String className) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// A missing activity manager and a missing list both count as not running.
		if (am == null) {
			return false;
		}
		// Integer.MAX_VALUE asks for every running service, so no cap hides the one sought.
		List<ActivityManager.RunningServiceInfo> services = am
				.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			// The comparison is exact and case-sensitive, so a simple class name without its
			// package never matches.
			if (info.service != null && info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

}
