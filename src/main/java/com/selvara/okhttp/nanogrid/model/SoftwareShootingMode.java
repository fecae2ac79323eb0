package com.selvara.okhttp.nanogrid.model;

import java.io.Serializable;

/**
 * Link between the software and a shooting mode it offers.
 */
public class SoftwareShootingMode implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private ShootingMode shootingMode;

    public ShootingMode getShootingMode() {
        return shootingMode;
    }
}
