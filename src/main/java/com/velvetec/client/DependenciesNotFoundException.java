package com.velvetec.client;

/**
 * Thrown when a library the client needs is not in the application.
 */
public class DependenciesNotFoundException extends Exception {
    public DependenciesNotFoundException(String message) {
        super(message);
    }
}
