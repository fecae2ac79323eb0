/*
 * An event holding one of four locating states, passed on when locating starts, stops or searches.
 */
package com.selvara.location.model;

/**
 * 定位状态改变事件
 */
public class LocateStateChangeMessage {
    private S2I_LOCATION_STATE state;

    public LocateStateChangeMessage(S2I_LOCATION_STATE state){
        this.state = state;
    }

    public S2I_LOCATION_STATE getState() {
        return state;
    }

    /**
     * NONE is a state separate from STOPPED.
     */
    public enum S2I_LOCATION_STATE {
        S2I_LOCATION_STATE_NONE,
        S2I_LOCATION_STATE_STARTED,
        S2I_LOCATION_STATE_STOPPED,
        S2I_LOCATION_STATE_SEARCHING
    }
}
