/*
 * Turns headset plug and unplug broadcasts into connect and disconnect work for the single shared
 * audio device, and reports each step to listeners as events. The plug listener only posts
 * connectRunnable or disconnectRunnable to a dedicated worker thread, so the attempts run one at a
 * time and off the broadcast thread. notifyListener records the type of each event in preEventId,
 * and disconnectRunnable reads it so that a disconnect event follows only a successful connect.
 * start registers the plug receiver once, and stop unregisters it and queues a disconnect.
 */
package com.mividex.slotapi;

import android.os.Handler;
import android.os.HandlerThread;

import com.mividex.driver.audio.HeadsetPlug;
import com.mividex.util.LibUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class EsAudioConnector extends EsBaseDeviceConnector{

    private static final String TAG = EsAudioConnector.class.getSimpleName();
    
    EsAudioDevice esAudioDevice = null;
    private HeadsetPlug headsetPlug; 
    private boolean isStart = false;
    Handler workerHandler;
    
    /**
     * Type of the last event sent through notifyListener, or 0 before any event is sent.
     */
    int preEventId = 0;
    
    Runnable connectRunnable = new Runnable() {
        
        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            // Event type 1 goes out before the attempt, because connect() can take time on the
            // worker thread.
            notifyListener(new EsEvent(1, esAudioDevice.getId()));
            if (esAudioDevice.connect()) {
                notifyListener(new EsEvent(2, esAudioDevice.getId()));
            } else {
                // A failed attempt sends type 4 with a fixed extra code instead of type 2.
                notifyListener(new EsEvent(4, esAudioDevice.getId(), -530574079));
            }
        }
    };
    
    Runnable disconnectRunnable = new Runnable() {
        
        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            // Skipped unless the last event was type 2. An unplug after a failed connect (last
            // type 4), or a second unplug (last type 0), sends nothing.
            if (preEventId == 2) {
                esAudioDevice.disconnect();
                notifyListener(new EsEvent(0, esAudioDevice.getId()));
            }
        }
    };
    
    public EsAudioConnector() {

        HandlerThread workerThread = new HandlerThread("EsAudioConnector_worker_thread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        
        headsetPlug = new HeadsetPlug();
        headsetPlug.setOnHeadsetChangeListener(new HeadsetPlug.OnHeadsetChangeListener() {

            @Override
            public void onHeadsetChange(String deviceName, boolean isInsert, boolean hasMic) {
                if (isInsert) {
                    workerHandler.post(connectRunnable);
                } else {
                    workerHandler.post(disconnectRunnable);
                }
            }
        });
        
        // Every lookup method returns this same singleton, so there is never more than one audio
        // device.
        esAudioDevice = EsAudioDevice.getInstance();
    }
    
    @Override
    public EsDevice createDevice() {
        return esAudioDevice;
    }

    @Override
    public EsDevice getDevice(int id) {
        EsDevice physicalDevice = null;
        // Any other id gives null.
        if (esAudioDevice.getId() == id) {
            physicalDevice = esAudioDevice;
        }
        return physicalDevice;
    }

    @Override
    public List<EsDevice> getDeviceList() {
        List<EsDevice> result = new ArrayList<EsDevice>();
        // The list is empty until the device reports connected, and callers cannot modify it.
        if (esAudioDevice.isConnected()) {
            result.add(esAudioDevice);
        }
        
        return Collections.unmodifiableList(result);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void notifyListener(EsEvent event) {
        // Recorded before listeners run, so the next queued runnable sees this type.
        preEventId = event.getType();
        super.notifyListener(event);
    }

    @Override
    public synchronized void start(int flags) {
        // A second start does nothing, and synchronized keeps start and stop from interleaving.
        if (isStart)//It has been started already
            return;
        headsetPlug.registerReceiver(LibUtil.getApplicationContext());
        isStart = true;
    }

    @Override
    public synchronized void stop() {
        if (!isStart)
            return;
        headsetPlug.unregisterReceiver();
        // Queued behind any pending connect, so it runs after that connect finishes, and it still
        // acts only if that connect succeeded.
        workerHandler.post(disconnectRunnable);
        isStart = false;
    }

}
