package com.velvetec.client;

/**
 * Receives each line the SDK logs.
 */
public interface VelveTecClientLogListener {
    enum LogLevel {
        INFO,
        WARNING,
        ERROR
    }

    void onLogUpdated(LogLevel level, String message);
}
