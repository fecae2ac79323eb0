package com.selvara.callback;

/**
 * Answer of the module's client init for the host app: result 1 = success, 0 = failure.
 */
public class S2iClientInitBase {

    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
