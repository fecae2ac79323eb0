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

    public List<TraceNumberRecord> getTraceNumberRecords() {
        return traceNumberRecords;
    }
}
