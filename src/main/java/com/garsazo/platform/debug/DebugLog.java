/*
 * A static front end that forwards every log call to one shared Logger, which the platform holder
 * creates when the class loads. Each method catches any exception, so a log call does not throw to
 * its caller.
 */
package com.garsazo.platform.debug;

import com.garsazo.common.util.EventReporter;
import com.garsazo.platform.PlatformHolder;

public class DebugLog
{
	/**
	 * Created once at class load, and every method below uses this same instance.
	 */
	private static Logger logger = PlatformHolder.getInstance().createDebugLogger();

	public static Logger getLogger()
	{
		return logger;
	}

	public static void logVerbose(Object arg0)
	{
         // This also catches a null argument, because its toString call throws inside the try.
         try
         {
             logger.logVerbose(arg0.toString());
         }
         catch (Exception e) {}
	}

	/**
	 * Wraps the message as an exception-type event with a fresh event id and the 'S' marker, then
	 * logs it at error level.
	 */
	public static void logException(Object arg0)
	{
         try
         {
        	 logger.logError(EventReporter.formatEvent(EventReporter.nextId(),
        	                                           EventReporter.EventType.EXCEPTION,
        	                                           'S',
        	                                           arg0.toString()));
         }
         catch (Exception e) {}
	}

	public static void logInfo(Object arg0)
	{
         try
         {
             logger.logInfo(arg0.toString());
         }
         catch (Exception e) {}
	}

	public static void logWarn(Object arg0)
	{
         try
         {
             logger.logWarn(arg0.toString());
         }
         catch (Exception e) {}
	}

	/**
	 * Any failure from the logger while clearing is silently dropped.
	 */
	public static void clearLog()
  	{
          try
          {
              logger.clearLog();
          }
          catch (Exception e) {}
  	}
}
