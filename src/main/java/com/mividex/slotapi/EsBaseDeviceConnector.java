package com.mividex.slotapi;

import com.mividex.util.LogUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Base connector that keeps a thread-safe list of event listeners and delivers events to them.
 * notifyListener copies the list into an array first, so delivery runs outside the list's lock.
 * Listeners added or removed during a round do not affect that round. start() with no argument
 * calls start(0).
 */
abstract class EsBaseDeviceConnector implements EsConnector {

    private static final String TAG = EsBaseDeviceConnector.class
            .getSimpleName();
    
    protected List<EsEventListener> observerList = null;

    protected EsBaseDeviceConnector() {
        observerList = Collections
                .synchronizedList(new LinkedList<EsEventListener>());
    }

    public void addListener(EsEventListener listener) {
        if (listener != null) {
            // Null is ignored, but duplicates are kept, so a listener added twice gets each event
            // twice.
            observerList.add(listener);
        }

    }

    /**
     * Notify all registered device event listeners, safe to call multithread
     * 
     * @param event
     *            event to notify
     */
    protected void notifyListener(EsEvent event) {
        LogUtil.d(TAG, "Event :" + event);

        // toArray on the synchronized list copies it atomically, which gives a stable snapshot to
        // iterate.
        EsEventListener[] observerListArray = observerList
                .toArray(new EsEventListener[] {});
        if (observerListArray == null)
            return;

        for (EsEventListener listener : observerListArray) {
            listener.onEvent(event);
        }

    }
    
    public void removeAllListeners() {
        observerList.clear();
    }

    public void removeListener(EsEventListener listener) {
        if (listener != null)
            observerList.remove(listener);

    }

    public void start() {
        start(0);

    }

}
