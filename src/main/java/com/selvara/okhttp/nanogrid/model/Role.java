/*
 * Read-only user role holding an id and a name; only the id has a getter, returned as a long.
 */
package com.selvara.okhttp.nanogrid.model;

import java.io.Serializable;

/**
 * Role of a user.
 */
public class Role implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;

    public long getId() {
        return id;
    }
}
