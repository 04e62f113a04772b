/*
 * Implements PlatformApi on Android: the math and string helpers wrap Java library calls, sha1 and
 * the AES methods use JCA providers, openUrl starts a browser intent or posts a notification, and
 * timing, process and memory queries read android.os and Runtime. System services are reached
 * through AppPermissions.getContext, so that context must be set before openUrl or the wake-lock
 * methods run. One partial wake lock is shared by all instances through static fields guarded by
 * wakeLockLock.
 */
package com.garsazo.platform.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;

import com.garsazo.platform.debug.DebugLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PlatformServices implements PlatformApi {

	/**
	 * Created lazily on the first acquire or release and reused after that; a partial wake lock
	 * keeps the CPU running while the screen may turn off.
	 */
	private static PowerManager.WakeLock wakeLock = null;
	/**
	 * Acquire calls minus release calls, used only for the verbose log; it does not decide whether
	 * release is called.
	 */
	private static int wakeLockCount = 0;
	private static Object wakeLockLock = new Object();

	/**
	 * Java monitors are reentrant, so calling this while acquire or release already holds
	 * wakeLockLock is allowed; the null check ensures the lock is created only once.
	 */
	public static void initWakeLock() {
		synchronized (wakeLockLock) {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) AppPermissions.getContext().getSystemService((Context.POWER_SERVICE));
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ZDA");
			}
		}
	}

	@Override
	public double power(final double base, final double exponent) {
		return Math.pow(base, exponent);
	}

	@Override
	public String getVersion() {
		return "2.9.5";
	}

	@Override
	public String replace(final String txt, final String search, final String replace) {
		return txt.replace(search, replace);
	}

	@Override
	public boolean matches(final String sourceString, final String regex, final boolean isIgnoreCase) {
		String r = regex;
		if (isIgnoreCase)
			r = "(?i)" + regex;
		return sourceString.matches(r);
	}

	@Override
	public byte[] sha1( final byte[] input) {
		try {
			final MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.reset();
			md.update(input, 0, input.length);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}

	}

	@Override
	public byte[] aesEncrypt(final byte[] data, final byte[] key) {
		try {
			// Only the first 16 bytes of key are used, which gives AES-128; a shorter key throws,
			// and the exception is caught and logged and null is returned.
			final SecretKeySpec skeySpec = new SecretKeySpec(key, 0, 16, "AES");
			final Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			return cipher.doFinal(data);
		} catch (Exception e) {
			DebugLog.logException("AES exception: " + e.getMessage());
		}
		return null;
	}

	@Override
	public double atan2(final double y, final double x) {
		return Math.atan2(y, x);
	}

	@Override
	public void openUrl(final String optUrl, final String title, final String text) {
		try {
			DebugLog.logVerbose("Opening URL '" + optUrl + "'");
			final Context context = AppPermissions.getContext();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(optUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// With both title and text the URL is offered through a notification that opens it
			// when tapped; otherwise the browser starts at once. FLAG_ACTIVITY_NEW_TASK is needed
			// because the context need not be an activity.
			if ((title != null) && (text != null)) {
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// FLAG_IMMUTABLE is added from API 23, where it exists; newer releases refuse a
				// PendingIntent without a mutability flag.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
						| (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
				// The icon is looked up by name in the host app's own drawable resources;
				// getIdentifier returns 0 when no such resource exists.
				int iconId = context.getResources().getIdentifier("zda_notification", "drawable", context.getPackageName());
				if (iconId == 0) {
					iconId = -1;
				}
				Notification.Builder builder = new Notification.Builder(context)
						.setWhen(System.currentTimeMillis())
						.setSmallIcon(iconId)
						.setTicker(text)
						.setContentTitle(text)
						.setContentText(null)
						.setContentIntent(pendingIntent);
				builder.setAutoCancel(true);
				// Id 0 is reused, so a later call replaces the earlier notification instead of
				// adding another.
				notificationManager.notify(0, builder.build());
			} else {
				context.startActivity(intent);
			}
		} catch (Exception e) {
			DebugLog.logException("Error opening URL (" + optUrl + ") - " + e.getMessage());
		}
	}

	@Override
	public boolean isDebugBuild() {
		return false;
	}

	@Override
	public byte[] aesDecrypt(final byte[] data, final byte[] key) {
		try {
			final SecretKeySpec skeySpec = new SecretKeySpec(key, 0, 16, "AES");
			final Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			return cipher.doFinal(data);
		} catch (Exception e) {
			DebugLog.logException("AES exception: " + e.getMessage());
		}
		return null;
	}

	@Override
	public String getKeyServiceUrl() {
		return System.getProperty("garsazo.discovery.url", "https://discovery.platform.example/discovery-service/api/v1/keys/");
	}

	@Override
	public long getElapsedRealtime() {
		return SystemClock.elapsedRealtime();
	}

	@Override
	public long getElapsedCpuTime() {
		return android.os.Process.getElapsedCpuTime();
	}

	@Override
	public int getProcessId() {
		return android.os.Process.myPid();
	}

	@Override
	public void acquireWakeLock() {
		synchronized (wakeLockLock) {
			initWakeLock();
			wakeLock.acquire();
			wakeLockCount++;
			DebugLog.logVerbose("Wakelock count = " + wakeLockCount);
		}
	}

	@Override
	public void releaseWakeLock() {
		synchronized (wakeLockLock) {
			initWakeLock();
			// The isHeld check keeps release from throwing on an unheld lock; wake locks are
			// reference-counted by default, so each acquire needs its own release before the CPU
			// may sleep.
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			wakeLockCount--;
			DebugLog.logVerbose("Wakelock count = " + wakeLockCount);
		}
	}

	@Override
	public long getMaxMemory() {
		return java.lang.Runtime.getRuntime().maxMemory();
	}

	@Override
	public long getAvailableMemory() {
		// Memory the heap can still grow by plus what is free in the current heap
		long maxMemory = java.lang.Runtime.getRuntime().maxMemory();
		long totalMemory = java.lang.Runtime.getRuntime().totalMemory();
		long freeMemory = java.lang.Runtime.getRuntime().freeMemory();
		// Example: max 256 MB, total 64 MB and free 10 MB give 192 + 10 = 202 MB.
		return (maxMemory - totalMemory) + freeMemory;
	}

}
