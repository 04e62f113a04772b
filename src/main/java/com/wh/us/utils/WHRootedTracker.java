/*
 * Reports a device as rooted when any path in a caller-supplied list exists; a null list, empty
 * paths and file errors all count as not rooted.
 */
package com.wh.us.utils;

import java.io.File;
import java.util.List;

public class WHRootedTracker {

	public static final boolean isRooted(List<String> extraPathList) {
		if (extraPathList == null)
			return false;

		int count = extraPathList.size();
		for (int i=0; i<count; i++) {
			if (WHRootedTracker.doesExist(extraPathList.get(i))) {
				return true;
			}
		}
		
		return false;
	}

	static final boolean doesExist(String filePath) {
		if (WHUtility.isEmpty(filePath)) {
			return false;
		}
		try {
			File file = new File(filePath);
			return file.exists();
		}
		catch (Exception e) {
			// File errors, such as a SecurityException from exists(), read as absent.
			return false;
		}
	}
}
