/*
 * A plain bean holding a result code and a powered flag, which default to 0 and false. Its getters
 * are final, so subclasses cannot change what they return.
 */
package com.valrevia.sim.util.bean;

public class PhonePowerResponse {

    private int code;
    private boolean powered;

    public final boolean isPowered() {
        return powered;
    }

    public final int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPowered(boolean powered) {
        this.powered = powered;
    }
}
