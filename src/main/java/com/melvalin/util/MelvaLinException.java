package com.melvalin.util;

/**
 * An exception for use within the application with methods specific to Auto
 * Motion TV errors.
 * 
 */
public class MelvaLinException extends Exception {

    private static final long serialVersionUID = -4593806426558528826L;

    /**
     * Instantiates a new auto motion tv exception.
     * 
     * @param message the message
     * @param exception the exception
     */
    public MelvaLinException(String message, Exception exception) {
        super(message, exception);
    }

    /**
     * Instantiates a new auto motion tv exception.
     * 
     * @param message the message
     */
    public MelvaLinException(String message) {
        super(message);
    }

}
