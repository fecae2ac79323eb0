package com.selvara.eventbus.message;

import com.selvara.okhttp.trace.model.TraceNumber;

/**
 * Sticky message to the scan history screen: either the serial number and activation time to
 * query, or the trace number whose scan records are shown.
 */
public class S2iScanHistoryMessage {
    private String serialNumber;
    private String activationTime;
    private TraceNumber traceNumber;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getActivationTime() {
        return activationTime;
    }

    public void setActivationTime(String activationTime) {
        this.activationTime = activationTime;
    }

    public TraceNumber getTraceNumber() {
        return traceNumber;
    }

    public void setTraceNumber(TraceNumber traceNumber) {
        this.traceNumber = traceNumber;
    }
}
