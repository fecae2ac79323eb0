package com.selvara.okhttp.nanogrid.model;

import java.io.Serializable;

/**
 * Answer of the client init request (POST /clientInit), kept in S2iClientManager.mClientInit.
 */
public class ClientinitResponseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private UniqueDevice uniqueDevice;
    private Software software;

    public UniqueDevice getUniqueDevice() {
        return uniqueDevice;
    }

    public Software getSoftware() {
        return software;
    }
}
