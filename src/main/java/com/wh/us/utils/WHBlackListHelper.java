/*
 * Finds installed packages whose names contain any entry of a supplied list. checkInstalledApps
 * gets every package name from getInstalledApps, tests each with isInList, and gathers the matches
 * into a message. A null result means there was no list, an empty list, or no match.
 */
package com.wh.us.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;
import java.util.ListIterator;

public class WHBlackListHelper {
    public static String checkInstalledApps(Context ctx, List<String> blackApps) {
        if (blackApps == null) {
            Log.w("checkInstalledApps", "blackApps null");
            return null;
        }
        final int listCount = blackApps.size();
        if (listCount < 1) {
            Log.i("checkInstalledApps", "blackApps empty " + listCount);
            return null;
        }
        // Stays null until the first match, so callers can tell "nothing found" apart from a
        // report. Each match adds a line such as "\n- com.example.tool".
        String returnError = null;
        String[] applicationList = getInstalledApps(ctx);
        int arraySize = applicationList.length;
        Log.i("checkInstalledApps", "Detected " + arraySize + " installed applications:");
        for (int i = 0; i < arraySize; i++) {
            String application = applicationList[i];
            if (isInList(application, blackApps)) {
                Log.w("checkInstalledApps", "  " + i + ". '" + application + "' is incompatible!");
                if (returnError == null) {
                    returnError = "";
                }
                returnError += "\n- " + application;
            } else {
                Log.i("checkInstalledApps", "  " + i + ". '" + application + "'");
            }
        }
        return returnError;
    }

    public static String[] getInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        // Flags 0 requests no extra metadata; only packageName is read.
        List<ApplicationInfo> appList = pm.getInstalledApplications(0);
        int appListCount = appList.size();
        Log.i("getInstalledApps", "Detected " + appListCount + " installed applications:");
        String[] appNames = new String[appListCount];

        int index = 0;
        // index advances in the loop update, which keeps appNames in the same order as the list.
        for (ListIterator<ApplicationInfo> iter = appList.listIterator(); iter.hasNext(); ++index) {
            ApplicationInfo ai = iter.next();
            appNames[index] = ai.packageName;
        }
        return appNames;
    }

    public static boolean isInList(String name, List<String> list) {
        if (WHUtility.isEmpty(name)) {
            Log.w("isInList", "name empty.");
            return false;
        }
        String TAG = "isInList(" + name + ")";
        if (list == null) {
            Log.w(TAG, "list null");
            return false;
        }
        final int count = list.size();
        if (count < 1) {
            Log.w(TAG, "list empty " + count);
            return false;
        }
        // Matching is a case-insensitive substring test: the entry "Tool" matches the package
        // "com.a.toolkit". Empty entries are skipped, and the first hit returns true.
        String nameLower = name.toLowerCase();
        for (int i = 0; i < count; i++) {
            String listItem = list.get(i);
            if (WHUtility.isEmpty(listItem)) {
                Log.w(TAG, i + ". listItem empty");
            } else {
                if (nameLower.contains(listItem.toLowerCase())) {
                    Log.i(TAG, i + ". '" + listItem + "' matches!");
                    return true;
                }
            }
        }
        return false;
    }

}
