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

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
