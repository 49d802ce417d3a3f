package com.mividex.slotapi;

/**
 * Delivers the final sign result to the listener. It is posted to the main looper, and its values
 * are fixed when it is built.
 */
class EsSlotApiImpl$3 implements Runnable {
    private final EsSlotApiImpl slotApi;
    private final EsSignListener signListener;
    private final byte[] retData;
    private final int errNo;

    EsSlotApiImpl$3(EsSlotApiImpl slotApi, EsSignListener esSignListener, int errorCode, byte[] abyFinalData) {
        this.slotApi = slotApi;
        this.signListener = esSignListener;
        this.errNo = errorCode;
        this.retData = abyFinalData;
    }

    public void run() {
        // The cast requires slotApi to be an EsDevice. Otherwise ClassCastException is thrown on
        // the UI thread.
        this.signListener.onSignResult((EsDevice) this.slotApi, this.errNo, this.retData);
    }
}
