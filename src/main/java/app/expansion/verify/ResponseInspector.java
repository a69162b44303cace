/*
 * Reports success and result code for a RequestHolder. Both methods fetch the request through
 * getRequestFor(BaseRequest.class), so a null holder, or a holder whose class does not extend
 * BaseRequest, reads as "not ready" and -1.
 */
package app.expansion.verify;

import app.request.BaseRequest;

/**
 * Reads the state of a held request.
 */
public abstract class ResponseInspector {

    /**
     * True once the held request was answered with success.
     */
    public boolean isReady(RequestHolder holder){
        BaseRequest request = holder == null ? null : holder.getRequestFor(BaseRequest.class);
        return request != null && request.isSuccess();
    }

    /**
     * The result code of the held request (0 when it succeeded), or -1 when none is held.
     */
    public int getErrorCode(RequestHolder holder){
        BaseRequest request = holder == null ? null : holder.getRequestFor(BaseRequest.class);
        return request != null ? request.getResponseCode() : -1;
    }
}
