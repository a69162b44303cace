/*
 * Unchecked error carrying only a message; handed to FacebookDialogListener.onError.
 */
package com.valvirio.facebook;

public class FacebookException extends RuntimeException {
    private int errorCode = 0;
    
    public FacebookException(String message) {
        super(message);
    }
}
