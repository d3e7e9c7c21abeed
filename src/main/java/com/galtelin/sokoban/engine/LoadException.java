package com.galtelin.sokoban.engine;

/**
 * Exception raised when a level collection (slc xml file) is invalid
 *
 */
public class LoadException extends Exception {

    /**
     * Leaves both message and cause null.
     */
    public LoadException() {
        super();
    }

    /**
     * Creates an exception with a given message.
     * 
     * @param msg the message
     * @param cause the cause exception
     */
    public LoadException(final String msg, final Throwable cause) {
        // Keeps the parser error as the cause for callers to inspect.
        super(msg, cause);
    }

}
