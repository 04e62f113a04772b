/*
 * Writes log messages at four levels to a ring-buffer file in the cache directory and to Android's
 * logcat. Each call compares its level with the configured one, or checks the alwaysLog flag,
 * before appending a timestamped entry to the file. Logcat output happens only in debug builds
 * unless alwaysLog is set, while verbose output happens only in debug builds. Until openFile
 * succeeds, writes, reads, clears and capacity changes on the file do nothing. configure caps the
 * level at info outside debug builds.
 */
package com.garsazo.platform.debug;

import android.util.Log;

import com.garsazo.common.util.RingBufferFile;
import com.garsazo.common.util.TimeUtils;
import com.garsazo.platform.util.FileStorageFacade;
import com.garsazo.platform.util.PlatformFacade;

import java.io.IOException;

public class FileLogger implements Logger
{
    // log levels: 1 error, 2 warning, 3 info, 4 verbose
    private volatile int level = 0;
    /**
     * Holds the last capacity passed to configure. It is pushed to the file only at that moment,
     * so a file opened later is not given it here.
     */
    private volatile int capacity = 0;
    private volatile boolean alwaysLog = false;
    /**
     * Stays null until openFile succeeds, and every file operation checks it and skips when null.
     */
    private RingBufferFile logFile = null;

    /**
     * Builds one line as a bracketed timestamp and level id, then the message and CRLF. For
     * example, a warning gives "[<time> 2] disk low\r\n", and its bytes are appended to the ring
     * buffer.
     */
    private void writeEntry(String value, int levelId)
    {
        try
        {
            if (logFile != null)
            {
                StringBuilder sb = new StringBuilder();
                sb.append('[');
                TimeUtils.appendTimestamp(sb);
                sb.append(' ');
                sb.append(levelId);
                sb.append("] ");
                sb.append(value);
                sb.append("\r\n");
                logFile.append(sb.toString().getBytes());
            }
        }
        catch (IOException ex)
        {
            // A write failure is reported to logcat only in debug builds and is otherwise dropped.
            if (PlatformFacade.isDebugBuild()) Log.e("ZDA", "Exception writing to log - " + ex.getMessage());
        }
    }

    @Override
    public void clearLog()
    {
        try
        {
            if (logFile != null) logFile.clear();
        }
        catch (IOException ex)
        {
            Log.e("ZDA", "Exception clearing log - " + ex.getMessage());
        }
    }

    @Override
    public void openFile(String name)
    {
        try
        {
            // The name is joined to the cache directory string as-is, with no separator added.
            String path = FileStorageFacade.getCacheDirectory() + name;
            // If the constructor throws, any earlier file object stays in place.
            logFile = new RingBufferFile(path);
        }
        catch (IOException ex)
        {
            Log.e("ZDA", "Exception opening log file - " + ex.getMessage());
        }
    }

    @Override
    public void setAlwaysLog(boolean value)
    {
        alwaysLog = value;
    }

    @Override
    public String readLog()
    {
        // Stays null when no file is open or the read fails.
        String result = null;

        //read log file
        try
        {
            // Decodes the whole buffer with the platform default charset.
            if (logFile != null) result = new String(logFile.readAll());
        }
        catch (IOException ex)
        {
            Log.e("ZDA", "Exception retrieving log - " + ex.getMessage());
        }
        return result;
    }

    @Override
    public void configure(int value, int bytes)
    {
        //set logger in normal mode?
        if (!PlatformFacade.isDebugBuild() && (value > 3))
        {
            // Release builds cap the level at 3, so a requested 4 (verbose) becomes info.
            value = 3;
        }

        //set level and capacity
        level = value;
        capacity = bytes;

        //set capacity for ring buffer
        try
        {
            // The capacity reaches the file only if one is already open.
            if (logFile != null) logFile.setCapacity(capacity);
        }
        catch (IOException ex)
        {
            Log.e("ZDA", "Exception changing log file capacity - " + ex.getMessage());
        }
    }

    /**
     * Verbose output ignores alwaysLog and happens only in debug builds. It reaches the file only
     * at level 4.
     */
    @Override
    public void logVerbose(String value)
    {
        //are we in debug mode?
        if (PlatformFacade.isDebugBuild())
        {
            //log in file?
            if (level >= 4)
            {
                //write entry
                writeEntry(value, 4);
            }
            // Sends long text to logcat in 4000-character pieces, so a 9000-character message goes
            // out as 4000, 4000 and 1000.
            while (value.length() > 4000)
            {
                Log.d("ZDA", value.substring(0, 4000));
                value = value.substring(4000);
            }
            Log.d("ZDA", value);
        }
    }

    @Override
    public void logInfo(String value)
    {
        // alwaysLog forces the file entry even when the level is below 3.
        if ((level >= 3) || alwaysLog)
        {
            //write entry
            writeEntry(value, 3);
        }

        //are we in debug mode?
        if (PlatformFacade.isDebugBuild() || alwaysLog)
        {
            while (value.length() > 4000)
            {
                Log.i("ZDA", value.substring(0, 4000));
                value = value.substring(4000);
            }
            Log.i("ZDA", value);
        }
    }

    @Override
    public void logWarn(String value)
    {
        // At level 1 or 0, warnings reach the file only through alwaysLog.
        if ((level >= 2) || alwaysLog)
        {
            //write entry
            writeEntry(value, 2);
        }

        //are we in debug mode?
        if (PlatformFacade.isDebugBuild() || alwaysLog)
        {
            while (value.length() > 4000)
            {
                Log.w("ZDA", value.substring(0, 4000));
                value = value.substring(4000);
            }
            Log.w("ZDA", value);
        }
    }

    @Override
    public void logError(String value)
    {
        // At the default level 0, only alwaysLog sends errors to the file.
        if ((level >= 1) || alwaysLog)
        {
            //write entry
            writeEntry(value, 1);
        }

        //are we in debug mode?
        if (PlatformFacade.isDebugBuild() || alwaysLog)
        {
            while (value.length() > 4000)
            {
                Log.e("ZDA", value.substring(0, 4000));
                value = value.substring(4000);
            }
            Log.e("ZDA", value);
        }
    }
}
