/*
 * Lazily created singleton that drives AudioComm for the audio device. Construction sets the
 * client id from config and registers a plug listener that disconnects and clears the cache on
 * unplug. It also posts a call-state listener to the UI thread that flags AudioComm as interrupted
 * while the phone rings or is off-hook, and clears the flag on idle. connect sets state 0 or 2
 * from AudioComm's connect state, and disconnect and fastDisconnect set it back to 0. APDUs go
 * straight to AudioComm under this object's lock, so they cannot overlap connect or disconnect.
 */
package com.mividex.slotapi;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.mividex.config.EsConfig;
import com.mividex.driver.audio.AudioComm;
import com.mividex.driver.audio.HeadsetPlug;
import com.mividex.util.LibUtil;
import com.mividex.util.LogUtil;
import com.mividex.util.ThreadUtil;
import com.mividex.util.ToggleAudioKeyUtil;

class EsAudioDevice extends EsDevice{

    /**
     * volatile is needed so that the unlocked first check in getInstance never sees a partly built
     * instance.
     */
    private static volatile EsAudioDevice sAudioKey = null;
    private static final int DEFAULT_AUDIO_DEVICE_ID = 0x01000001;
    static final String TAG = EsAudioDevice.class.getSimpleName();

    protected EsAudioDevice(){
        final EsConfig config = EsConfig.createInstance(LibUtil
                .getApplicationContext());
        LogUtil.d(TAG, "ClientId: " + config.getClientId(getType()));
        AudioComm.getInstance().setClientId(config.getClientId(getType()));

        HeadsetPlug headset = new HeadsetPlug();
        headset.setOnHeadsetChangeListener(new HeadsetPlug.OnHeadsetChangeListener() {

            public void onHeadsetChange(String device, boolean plugIn,
                    boolean hasMicrophone) {
                if (!plugIn) {
                    // Runs on a new thread so the broadcast callback does not wait on the
                    // synchronized disconnect.
                    new Thread() {
                        @Override
                        public void run() {
                            disconnect();
                            clearCache();
                        }
                    }.start();
                }
            }
        });
        headset.registerReceiver(LibUtil.getApplicationContext());
        

        // The listener is built and registered on the UI thread.
        ThreadUtil.UI_THREAD_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                TelephonyManager tm = (TelephonyManager) LibUtil
                        .getApplicationContext().getSystemService(
                                Context.TELEPHONY_SERVICE);
                tm.listen(new PhoneStateListener() {

                    @Override
                    public void onCallStateChanged(int state, String arg1) {
                        // Ringing and off-hook both set the interrupt flag, idle clears it, and
                        // other values change nothing.
                        switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            LogUtil.i(TAG, "call state idle");
                            AudioComm.getInstance().cleanPhoneStateInterrupted();
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            LogUtil.i(TAG, "call state offhook");
                            AudioComm.getInstance().setPhoneStateInterrupted();
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:
                            LogUtil.i(TAG, "call state ringing");
                            AudioComm.getInstance().setPhoneStateInterrupted();
                            break;
                        default:
                            break;
                        }
                        super.onCallStateChanged(state, arg1);
                    }
                }, PhoneStateListener.LISTEN_CALL_STATE);

            }
        });
    }

    static EsAudioDevice getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two racing threads from each building one.
        if (null == sAudioKey)
            synchronized (EsAudioDevice.class) {
                if (null == sAudioKey)
                    sAudioKey = new EsAudioDevice();
            }
        return sAudioKey;
    }

    @Override
    public synchronized boolean connect() {
        AudioComm.getInstance().init(LibUtil.getApplicationContext());
        // A connect state of 0 sets state 0 and returns false. Any other value sets state 2 and
        // goes on.
        if (AudioComm.getInstance().getConnectState() == 0) {
            setState(0);
            return false;
        } else
            setState(2);

        // A failure to read the media id or to toggle the screen is only logged. connect still
        // returns true once state is 2.
        try {
            getMediaId();
            if (ToggleAudioKeyUtil.needToggle()) {
                LogUtil.i(TAG, "detect audio com at the bottom, toggle it");
                // reverseScreen runs on its own thread, so connect returns without waiting for it.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            reverseScreen(2);
                        } catch (EsException e) {
                            LogUtil.w(TAG, e.getLocalizedMessage());
                        }

                    }
                }.start();
            }
        } catch (EsException ex) {
            LogUtil.w(TAG, ex.getLocalizedMessage());
        }

        return true;
    }

    @Override
    public synchronized void disconnect() {
        AudioComm.getInstance().stopAudio();
        AudioComm.getInstance().release();
        setState(0);
    }

    /**
     * Uses reset rather than stop and release. It is not synchronized, so it does not wait for a
     * connect or sendApdu that is in progress.
     */
    public void fastDisconnect() {
        AudioComm.getInstance().reset();
        setState(0);
    }

    @Override
    protected int getCommunicatorType() {
        return 1;
    }

    @Override
    public int getId() {
        // EsAudioConnector.getDevice compares ids against this value.
        return hashCode();
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public synchronized int sendApdu(byte[] sendBuffer, int sendLength,
            byte[] resultBuffer, int[] recvLength) {

        return AudioComm.getInstance().sendApdu(sendBuffer, sendLength,
                resultBuffer, recvLength);
    }

}
