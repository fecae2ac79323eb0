package com.selvara.okhttp.nanogrid.model;

import java.io.Serializable;

/**
 * A shooting (scan) mode; the id selects the mode class (1 Macro, 2 Lupe, 3 QR, 9 Seal ...).
 */
public class ShootingMode implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;

    public long getId() {
        return id;
    }
}
