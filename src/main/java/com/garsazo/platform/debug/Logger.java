/*
 * Declares a leveled logger that keeps entries in a file. configure sets the level and buffer
 * size, openFile picks the file, and readLog and clearLog act on its contents.
 */
package com.garsazo.platform.debug;

public interface Logger
{
      public abstract void configure(int level, int capacity);

      public abstract void openFile(String filename);

      public abstract void setAlwaysLog(boolean value);

      public abstract String readLog();

      public abstract void logVerbose(String value);

      public abstract void logInfo(String value);

      public abstract void logWarn(String value);

      public abstract void logError(String value);

      public abstract void clearLog();
}
