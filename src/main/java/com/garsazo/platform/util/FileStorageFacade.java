/*
 * Forwards every static call to a single FileStorage obtained from PlatformHolder when this class
 * is first initialised. The instance is fixed from then on, so all callers share the same storage
 * implementation and whatever it holds.
 */
package com.garsazo.platform.util;

import com.garsazo.platform.PlatformHolder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileStorageFacade {

	private static final FileStorage storage = PlatformHolder.getInstance().createFileStorage();

	public static InputStream openFile(final String optPathName) throws FileNotFoundException {
		return storage.openFile(optPathName);
	}

	public static String getFilesDirectory() {
		return storage.getFilesDirectory();
	}

	public static void writeFile(final String filePathName, final InputStream is) throws IOException {
		storage.writeFile(filePathName, is);
	}

	public static String getCacheDirectory() {
		return storage.getCacheDirectory();
	}

	public static void deleteFile(final String filePathName) {
		storage.deleteFile(filePathName);
	}
	
}
