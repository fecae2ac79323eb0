/*
 * Stand-in for com.huawei.hms.common.ResolvableApiException (Huawei HMS core), which no served
 * repository carries. The app uses it only as the type of the optional exception in
 * LocateErrorMessage: an error the user could resolve (e.g. by switching location on).
 */
package com.huawei.hms.common;

public class ResolvableApiException extends Exception {
    public ResolvableApiException(String message) {
        super(message);
    }
}
