package com.mividex.slotapi;

/**
 * Receives the events of a connector (audio plug, passive Bluetooth).
 */
public interface EsEventListener {
    void onEvent(EsEvent event);
}
