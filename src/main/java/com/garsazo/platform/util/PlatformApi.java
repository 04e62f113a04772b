/*
 * Declares the platform-dependent services, such as math, string matching, hashing, AES, URL
 * opening, timing, process, wake-lock and memory queries, that PlatformFacade forwards to and
 * PlatformServices implements.
 */
package com.garsazo.platform.util;

public interface PlatformApi {

	double power( final double base, final double exponent);

	String getVersion();

	String replace( final String text,  final String search,  final String replacement);

	boolean matches( final String text,  final String regex, final boolean ignoreCase);

	byte[] sha1( final byte[] data);

	byte[] aesEncrypt( final byte[] data,  final byte[] key);

	double atan2(final double y, final double x);

	void openUrl(final String url, final String title, final String text);

	boolean isDebugBuild();

	byte[] aesDecrypt(final byte[] data, final byte[] key);

	String getKeyServiceUrl();

	long getElapsedRealtime();

	long getElapsedCpuTime();

	int getProcessId();

	/**
	 * PlatformServices counts these calls against releaseWakeLock.
	 */
	void acquireWakeLock();

	void releaseWakeLock();

	long getMaxMemory();

	long getAvailableMemory();
	
}
