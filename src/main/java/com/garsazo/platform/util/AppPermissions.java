/*
 * Keeps a process-wide application context and handler, and checks or requests runtime permissions
 * through the package manager. setContext must run first: hasPermission and checkPermissions read
 * the stored context and return false while it is null, and LocalFileStorage and PlatformServices
 * also read it through getContext. requestPermissions instead takes an activity and uses that
 * activity's application context, so it does not depend on the stored state.
 */
package com.garsazo.platform.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.garsazo.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppPermissions {
	
	private static Context appContext = null;
	/**
	 * Only stored and returned here through setHandler and getHandler; nothing in this class posts
	 * to it.
	 */
	private static Handler appHandler = null;

	
	public static Context getContext() {
		return appContext;
	}

	public static void setContext(Context context) {
		appContext = context;
	}

	public static void setHandler(Handler handler) {
		appHandler = handler;
	}

	/**
	 * Returns true only when the package manager reports PERMISSION_GRANTED for this package; a
	 * missing context, empty package name, missing manager or any exception all give false.
	 */
	public static boolean hasPermission(String requiredPermission) {
		boolean hasIt = false;

		try {
			if (getContext() == null)
				return false;

			String packageName = getContext().getPackageName();
			PackageManager packMan = getContext().getPackageManager();

			if (StringUtils.isEmpty(packageName))
				return false;

			if (packMan == null)
				return false;

			if (packMan.checkPermission(requiredPermission, packageName) == PackageManager.PERMISSION_GRANTED)
				hasIt = true;

		} catch (Exception e) {
			Log.d("ZDA", "Exception checking permission - " + e.getMessage());
			return false;
		}
		return hasIt;
	}

	/**
	 * Returns whether a permission dialog was started. Below API 23 permissions are granted at
	 * install, so it returns true without checking. Every permission not yet granted is collected
	 * and all are asked for in one call with request code 222, which the activity's result
	 * callback receives. Example: given {A, B} with only A granted, reqs becomes {B}, B is
	 * requested and true is returned.
	 */
	public static boolean requestPermissions(String[] requiredPermissions, Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;
		if (activity == null) {
			Log.e("ZDA", "checkPermissions: no activity passed. Possible integration bug. If permissions have not been requested from the user - ZDA will not be able to track. ");
			return true;
		}
		List<String> reqs = new ArrayList<String>();
		try {
			Context acontext = activity.getApplicationContext();
			if (acontext == null) {
				Log.e("ZDA", "checkPermissions: no app context ");
				return true;
			}
			String packageName = acontext.getPackageName();
			PackageManager packMan = acontext.getPackageManager();

			if (StringUtils.isEmpty(packageName) || packMan == null) {
				Log.e("ZDA", "checkPermissions: cannot check permissions");
				return true;
			}

			for (int i = 0; i < requiredPermissions.length; i++) {
				if (packMan.checkPermission(requiredPermissions[i], packageName) != PackageManager.PERMISSION_GRANTED) {
					Log.d("ZDA", "checkPermissions: " + requiredPermissions[i] + " not granted yet");
					reqs.add(requiredPermissions[i]);
				}
			}
			if (reqs.size() > 0) {
				ActivityCompat.requestPermissions(activity, reqs.toArray(new String[reqs.size()]), 222);
			}
		} catch (Exception e) {
			Log.e("ZDA", "checkPermissions: exception checking permissions - " + e.getMessage());
		}
		return reqs.size() > 0;
	}
	
	/**
	 * Returns false when any denied permission is not listed in optionalPermissions, or when any
	 * is denied below API 23. Example: required {A, B, C}, optional {B}, A granted, B and C denied
	 * on API 23: logbuf gets "B,C" and the result is false because of C. An empty package name or
	 * missing manager returns true unchecked.
	 */
	public static boolean checkPermissions(String[] requiredPermissions, String[] optionalPermissions, StringBuffer logbuf) {
		boolean passedCheck = true;
		try {
			if (getContext() == null) {
				Log.e("ZDA", "checkPermissions - cannot check without application context");
				return false;
			}
			String packageName = getContext().getPackageName();
			PackageManager packMan = getContext().getPackageManager();

			if (StringUtils.isEmpty(packageName) || packMan == null) {
				return passedCheck;
			}

			for (int i = 0; i < requiredPermissions.length; i++) {
				if (packMan.checkPermission(requiredPermissions[i], packageName) != PackageManager.PERMISSION_GRANTED) {
					if (Arrays.asList(optionalPermissions).contains(requiredPermissions[i]) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// On 6.0 and above an optional dangerous permission may be revoked; only the others fail the check.
						Log.e("ZDA", requiredPermissions[i] + " - this dangerous permission is currently revoked. ZDA will still run.");
					} else {
						passedCheck = false;
						Log.e("ZDA", requiredPermissions[i] + " - revoked");
					}
					// Every denied permission is logged here, optional or not; if the caller's
					// buffer already holds text, a comma goes before the first name too.
					if (logbuf != null) {
						if (logbuf.length() > 0)
							logbuf.append(",");
						logbuf.append(requiredPermissions[i]);
					}
				}
			}
		} catch (Exception e) {
			Log.d("zda", "Exception checking permissions - " + e.getMessage());
		}
		return passedCheck;
	}
	
	public static Handler getHandler() {
		return appHandler;
	}

}
