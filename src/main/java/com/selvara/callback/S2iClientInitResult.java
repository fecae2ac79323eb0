package com.selvara.callback;

/**
 * Successful client init: the capture parameters the host's camera should use.
 */
public class S2iClientInitResult extends S2iClientInitBase {

    private S2iParam s2iParam;

    public S2iParam getS2iParam() {
        return s2iParam;
    }

    public void setS2iParam(S2iParam s2iParam) {
        this.s2iParam = s2iParam;
    }
}
