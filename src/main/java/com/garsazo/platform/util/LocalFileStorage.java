/*
 * Implements FileStorage with java.io on the local file system. The files and cache directory
 * paths come from the context stored in AppPermissions, which must be set before either is asked
 * for.
 */
package com.garsazo.platform.util;

import com.garsazo.platform.debug.DebugLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocalFileStorage implements FileStorage {

	/**
	 * Returns null rather than throwing when the file does not exist, so callers must check for
	 * null.
	 */
	@Override
	public InputStream openFile(String optPathName) throws FileNotFoundException {
		File f = new File(optPathName);
		InputStream is = null;
		if (f.exists()) {
			is = new FileInputStream(f);
		}

		return is;
		
	}

	/**
	 * The trailing separator lets callers append a file name directly.
	 */
	@Override
	public String getFilesDirectory() {
		return AppPermissions.getContext().getFilesDir().getAbsolutePath() + File.separator;
	}

	@Override
	public void writeFile(String filePathName, InputStream is) throws IOException {
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(filePathName));
		int oneByte = 0;
		if (is != null) {
			for(;; ) {
				oneByte = is.read();
				if (oneByte == -1)
					break;
				out.write(oneByte);
			}
		}
		out.close();

	}

	@Override
	public String getCacheDirectory() {
		return AppPermissions.getContext().getCacheDir().getAbsolutePath() + File.separator;
	}

	@Override
	public void deleteFile(String fileAbsPathName) {
		try {
			File f = new File(fileAbsPathName);
			if (f.exists())
				f.delete();
		} catch (Exception e) {
			DebugLog.logException("Exception deleting file '" + fileAbsPathName + "' - " + e.getMessage());
		}
	}

}
