/*
 * Stores one static Platform; getInstance returns null until setInstance runs.
 */
package com.garsazo.platform;

public class PlatformHolder
{
    private static Platform instance;

    public synchronized static Platform getInstance()
    {
        return instance;
    }

    public synchronized static void setInstance(Platform aInstance)
    {
        instance = aInstance;
    }
}
