/*
 * Defines two device callbacks for signing: one when the message is shown on the key, one carrying
 * a result code and signature bytes.
 */
package com.mividex.slotapi;

public interface EsSignListener {
    public void onSignMessageShowOnKey(EsDevice device);

    public void onSignResult(EsDevice device, int retval, byte[] signatureData);
}
