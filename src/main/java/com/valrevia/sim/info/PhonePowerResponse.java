/*
 * Always reports not ready with status 0, whatever the state.
 */
package com.valrevia.sim.info;

public class PhonePowerResponse {

    public final boolean isReady() {
        return false;
    }

    public final int getStatus() {
        return 0;
    }
}
