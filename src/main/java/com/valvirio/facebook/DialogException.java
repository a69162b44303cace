/*
 * Checked error carrying a description, a numeric error code and the URL that failed to load.
 */
package com.valvirio.facebook;

public class DialogException extends Throwable {
    private int 	errorCode;
    private String 	failingUrl;
    
    public DialogException(String description, int errorCode, String failingUrl) {
        super(description);
        this.errorCode = errorCode;
        this.failingUrl = failingUrl;
    }
    
}
