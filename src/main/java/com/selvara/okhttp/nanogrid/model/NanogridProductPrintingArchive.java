package com.selvara.okhttp.nanogrid.model;

import java.io.Serializable;

/**
 * Printing archive of a product; decodePath is the path of its reference image.
 */
public class NanogridProductPrintingArchive implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String decodePath;

    public String getDecodePath() {
        return decodePath;
    }
}
