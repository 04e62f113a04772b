/*
 * Exposes the PlatformApi operations as static methods, each forwarding unchanged to one instance
 * created by PlatformHolder when the class is initialised. Callers reach the platform without
 * holding a reference, and every call goes to the same implementation, so any state it keeps, such
 * as the wake-lock count in PlatformServices, is shared by all of them.
 */
package com.garsazo.platform.util;

import com.garsazo.platform.PlatformHolder;

public class PlatformFacade {

	/**
	 * If PlatformHolder fails here, the class fails to initialise and every later call into it
	 * fails as well.
	 */
	private static final PlatformApi platform = PlatformHolder.getInstance().createPlatformApi();

	public static double power(final double base, final double exponent) {
		return platform.power(base, exponent);
	}

	public static String getVersion() {
		return platform.getVersion();
	}

	public static String replace(final String text, final String search, final String replacement) {
		return platform.replace(text, search, replacement);
	}

	/**
	 * In PlatformServices the whole text must match the pattern, not just a part of it.
	 */
	public static boolean matches(final String text, final String regex, final boolean ignoreCase) {
		return platform.matches(text, regex, ignoreCase);
	}

	public static byte[] sha1(final byte[] data) {
		return platform.sha1(data);
	}

	public static byte[] aesEncrypt(final byte[] data, final byte[] key) {
		return platform.aesEncrypt(data, key);
	}

	public static double atan2(final double y, final double x) {
		return platform.atan2(y, x);
	}

	public static void openUrl(final String url, final String title, final String text) {
		platform.openUrl(url, title, text);
	}

	public static boolean isDebugBuild() {
		return platform.isDebugBuild();
	}

	/**
	 * Returns whatever the implementation gives; PlatformServices returns null on any cipher
	 * failure, so results need a null check.
	 */
	public static byte[] aesDecrypt(final byte[] data, final byte[] key) {
		return platform.aesDecrypt(data, key);
	}

	public static String getKeyServiceUrl() {
		return platform.getKeyServiceUrl();
	}

	public static long getElapsedRealtime() {
		return platform.getElapsedRealtime();
	}

	public static long getElapsedCpuTime() {
		return platform.getElapsedCpuTime();
	}

	public static int getProcessId() {
		return platform.getProcessId();
	}

	public static void acquireWakeLock() {
		platform.acquireWakeLock();
	}

	public static void releaseWakeLock() {
		platform.releaseWakeLock();
	}

	public static long getMaxMemory() {
		return platform.getMaxMemory();
	}

	public static long getAvailableMemory() {
		return platform.getAvailableMemory();
	}
}
