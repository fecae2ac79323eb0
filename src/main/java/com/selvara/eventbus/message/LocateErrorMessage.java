/*
 * An event payload that reports a location error code, optionally paired with an HMS
 * ResolvableApiException that the receiver can act on.
 */
package com.selvara.eventbus.message;

import com.huawei.hms.common.ResolvableApiException;

public class LocateErrorMessage {
    /**
     * This stays 0 when the no-argument constructor is used and setErrorCode is never called.
     */
    private int errorCode;
    /**
     * Null unless given via constructor or setException; receivers check before use.
     */
    private ResolvableApiException exception;

    public LocateErrorMessage() {
    }

    public ResolvableApiException getException() {
        return exception;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setException(ResolvableApiException exception) {
        this.exception = exception;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public LocateErrorMessage(int errorCode){
        this.errorCode = errorCode;
    }
    public LocateErrorMessage(int errorCode, ResolvableApiException e){
        this.errorCode = errorCode;
        exception = e;
    }
}
