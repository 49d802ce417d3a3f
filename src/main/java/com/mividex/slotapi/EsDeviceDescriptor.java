package com.mividex.slotapi;

/**
 * What EsDeviceManager.createDevice should make: type 1 audio, 2 Bluetooth with an EsDeviceInfo
 * as info. A subclass that also implements EsDeviceBuilder builds its own device.
 */
public class EsDeviceDescriptor {
    private final int type;
    private final Object info;

    public EsDeviceDescriptor(int type) {
        this(type, null);
    }

    public EsDeviceDescriptor(int type, Object info) {
        this.type = type;
        this.info = info;
    }

    public int getType() {
        return type;
    }

    public Object getInfo() {
        return info;
    }
}
