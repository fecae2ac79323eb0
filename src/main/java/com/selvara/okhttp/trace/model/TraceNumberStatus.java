/*
 * Holds a trace record's status as a numeric id and a name, both read-only.
 */
package com.selvara.okhttp.trace.model;

import java.io.Serializable;

/**
 * Status of a trace record (6 = scanned).
 */
public class TraceNumberStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
