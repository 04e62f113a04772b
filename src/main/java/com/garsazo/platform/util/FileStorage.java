/*
 * Abstracts file access by path so callers need not depend on one storage implementation;
 * LocalFileStorage implements it.
 */
package com.garsazo.platform.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public interface FileStorage {

	InputStream openFile(final String s) throws FileNotFoundException;

	String getFilesDirectory();

	void writeFile(final String s, final InputStream is) throws IOException;

	String getCacheDirectory();

	void deleteFile(final String s);

}
