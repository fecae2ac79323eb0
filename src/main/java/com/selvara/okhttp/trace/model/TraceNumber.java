package com.selvara.okhttp.trace.model;

import java.io.Serializable;
import java.util.List;

/**
 * A trace number with its records (posted as a sticky event to the trace screens).
 */
public class TraceNumber implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String number;
    private List<TraceNumberRecord> traceNumberRecords;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public List<TraceNumberRecord> getTraceNumberRecords() {
        return traceNumberRecords;
    }

    public void setTraceNumberRecords(List<TraceNumberRecord> traceNumberRecords) {
        this.traceNumberRecords = traceNumberRecords;
    }
}
