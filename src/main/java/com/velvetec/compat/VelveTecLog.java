/*
 * Keeps a process-wide in-memory log of level-tagged lines, forwarding each line to a weakly held
 * listener and optionally appending it to an app-private file. Every static helper funnels into
 * logWithTag on the lazily created singleton, which formats, records, notifies and writes in that
 * order. clearLog and setFileLogName manage the shared list and the static file settings.
 */
package com.velvetec.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.velvetec.client.VelveTecClientLogListener;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class VelveTecLog {
	public enum Level {
		INFO,
		WARNING,
		ERROR,
		EXCEPTION,
		CRITICAL
	}
	
	private static volatile VelveTecLog instance;
	
	/**
	 * Held weakly so the log does not keep the listener alive; once it is collected, lines are
	 * still recorded but not forwarded.
	 */
	private WeakReference<VelveTecClientLogListener> logListener = null;
	
	private static String logFileSuffix;
	private static boolean fileLogEnabled;
	
	private List<String> logLines;
	
	public static synchronized VelveTecLog getInstance(){
		if ( instance == null){
			instance = new VelveTecLog();
		}
		return instance;
	}
	
	public synchronized static void clearLog(){
		try {
			// Empties the lines and turns off file logging, but leaves any listener registered.
			List<String> list = getInstance().logLines;
			if (list != null){
				list.clear();
			}
		}
		catch (Exception ex){}
		
		logFileSuffix = null;
		fileLogEnabled = false;
	}
	
	public synchronized static void setLogListener(VelveTecClientLogListener logListener) {
		// Passing null leaves the current listener in place.
		if (logListener != null)
		{
			getInstance().logListener = new WeakReference<VelveTecClientLogListener>(
					logListener);
		}
	}

	public synchronized static String getLogText()
	{
		StringBuilder buffer = new StringBuilder();

		for (String line : getInstance().logLines) {
			buffer.append(line);
			buffer.append('\n');
		}
		return buffer.toString();
	}
	
	public static void logInfo(String message){
		// A null args array makes logWithTag use the message verbatim, so braces in it are not
		// parsed as MessageFormat syntax.
		getInstance().logWithLevel(Level.INFO, true, message, (Object[]) null);
	}
	
	public static void logInfoWithTag(String tag, String message){
		getInstance().logWithTag(tag, Level.INFO, true, message, (Object[]) null);
	}
	
	public static void logInfoFormat(String format, Object...args){
		getInstance().logWithLevel(Level.INFO, true, format, args);
	}
	
	public static void logInfoIf(boolean condition, String message){
		// A false condition still records the line and writes it to file; it only keeps the
		// listener from seeing it.
		getInstance().logWithLevel(Level.INFO, condition, message, (Object[]) null);
	}
	
	public static void logError(String message){
		getInstance().logWithLevel(Level.ERROR, true, message, (Object[]) null);
	}

	public static void logErrorFormat(String format, Object... args){
		getInstance().logWithLevel(Level.ERROR, true, format, args);
	}

	public static void logWarning(String message){
		getInstance().logWithLevel(Level.WARNING, true, message, (Object[]) null);
	}

	public static void logWarningFormat(String format, Object... args){
		getInstance().logWithLevel(Level.WARNING, true, format, args);
	}

	public static void logCritical(String message){
		getInstance().logWithLevel(Level.CRITICAL, true, message, (Object[]) null);
	}

	public static void logExceptionText(String message){
		getInstance().logWithLevel(Level.EXCEPTION, true, message, (Object[]) null);
	}

	public static void logException(String format, Object...args){
		getInstance().logWithLevel(Level.EXCEPTION, true, format, args);
	}

	public static void logThrowable(Throwable t, String format, Object... args){
		logThrowableIf(t, true, format, args);
	}

	public static void logThrowableIf(Throwable t, boolean condition, String format, Object... args){
		getInstance().logWithLevel(Level.EXCEPTION, condition, format, args);
		// Writes two entries, the caller's message and then the throwable's class and message; a
		// null t throws NullPointerException after the first is written.
		getInstance().logWithLevel(Level.EXCEPTION, condition, "Exception: {0} - {1}", t.getClass().getName(), t.getMessage());
	}

	public static String valueOrEmpty(String value){	
		String returnValue = value;
		
		if(TextUtils.isEmpty(value))
		{
			// Both null and "" become the literal "EMPTY".
			returnValue = "EMPTY";
		}
		
		return returnValue;
	}
	
	@SuppressLint("NewApi")
	private synchronized void logWithLevel(Level level, boolean showExternally, String format, Object ...args){
		logWithTag(null, level, showExternally, format, args);
	}

	@SuppressLint("NewApi")
	private synchronized void logWithTag(String tag, Level level, boolean showExternally, String format, Object ...args){
		try {
			if (args != null){
				// A malformed pattern makes MessageFormat throw, and the whole message becomes an
				// empty string instead of propagating.
				format = MessageFormat.format(format, args);
			}
		} catch (Exception e) {
			format = "";
		}
		if (format == null){
			format = "";
		}

		String levelText = "";
		
		VelveTecClientLogListener.LogLevel logListenerLevel = VelveTecClientLogListener.LogLevel.INFO;
		// EXCEPTION gets an empty label and, like CRITICAL, reaches the listener as ERROR.
		switch (level){
		case INFO:
			levelText = "INFO";
			logListenerLevel = VelveTecClientLogListener.LogLevel.INFO;
			break;
		case WARNING:
			levelText = "WARN";
			logListenerLevel = VelveTecClientLogListener.LogLevel.WARNING;
			break;
		case ERROR:
			levelText = "ERRO";
			logListenerLevel = VelveTecClientLogListener.LogLevel.ERROR;
			break;
		case EXCEPTION:
			levelText = "";
			logListenerLevel = VelveTecClientLogListener.LogLevel.ERROR;
			break;
		case CRITICAL:
			levelText = "CRIT";
			logListenerLevel = VelveTecClientLogListener.LogLevel.ERROR;
			break;
		default:
			break;
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.getDefault());
		
		// timestamps are written in UTC
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		// A warning "disk low" becomes the bracketed timestamp followed by "WARN|disk low".
		String text = '[' + dateFormat.format(System.currentTimeMillis()) + "] "
				+ MessageFormat.format("{0}|{1}", levelText, format);
		
		logLines.add(text);

		if (showExternally && this.logListener != null && this.logListener.get() != null) {
			this.logListener.get().onLogUpdated(logListenerLevel, text);
		}
		
		if (fileLogEnabled){
			Context context = AppContextHolder.getContext();
			if (context != null){
				// A non-null tag names the file in place of the stored suffix; nothing is written
				// without an application context.
				FileUtil.writeLines(context, "geocomplylog_" + ((tag == null)?logFileSuffix:tag), new String[]{text});
			}
		}
	}
	
	public static void setFileLogName(boolean enableFileLog, String suffix){
		// enable or turn off only the same log
		if (enableFileLog){
			fileLogEnabled = true;
			logFileSuffix = suffix;
		}
		else{
			// Disabling applies only to the active suffix or when none is stored; a null suffix
			// with a stored one throws NullPointerException.
			if (logFileSuffix == null || suffix.equals(logFileSuffix)){
				fileLogEnabled = false;
			}
		}
	}
	
	private VelveTecLog(){
		logListener = null;
		
		logLines = new LinkedList<String>();
	}
}
