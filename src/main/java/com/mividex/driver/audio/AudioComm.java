/*
 * Shares one AudioComm that owns a single AudioDriver and reduces its handshake results to three
 * connection states. init and release open and close the driver, with the initialized flag making
 * repeat calls no-ops, and stopAudio and release do nothing before init. The driver-facing methods
 * are synchronized, so they run one at a time.
 */
package com.mividex.driver.audio;

import android.content.Context;

import com.mividex.driver.Native;
import com.mividex.driver.util.LogUtil;

public class AudioComm
{
    private static final String logTag = AudioComm.class.getSimpleName();

    static public final int STATE_NONE = 0;
    static public final int STATE_CONNECTED = 1;
    static public final int STATE_ELSE = 2;

    private AudioDriver driver = null;
    private boolean initialized = false;
    private static AudioComm instance = null;
    private int clientId = 0;

    private AudioComm()
    {
    }

    /**
     * Creates the instance lazily with a check, a lock on the class and a second check, so
     * concurrent first callers get one instance.
     */
    public static AudioComm getInstance()
    {
        if (instance == null)
        {
            synchronized (AudioComm.class)
            {
                if (instance == null)
                {
                    instance = new AudioComm();
                }
            }
        }
        return instance;
    }

    /**
     * 0 means no client filter; any other value makes getConnectState reject a device whose
     * reported client id differs.
     */
    public final void setClientId(int id) { clientId = id; }

    public final synchronized void init(Context context)
    {
        if (initialized)
        {
            return;
        }
        // The driver is created once and kept after release, so a later init reopens the same
        // object.
        if (driver == null)
        {
            driver = new AudioDriver(context.getApplicationContext());
        }
        driver.open();

        initialized = true;
        LogUtil.i(logTag, "AudioComm init");
    }

    public final synchronized void release()
    {
        if (!initialized)
        {
            return;
        }
        driver.close();

        initialized = false;
        LogUtil.i(logTag, "AudioComm release");
    }

    public final synchronized int getConnectState()
    {
        if (!initialized)
        {
            return STATE_NONE;
        }

        int state = STATE_NONE;
        // Maps 0 to STATE_CONNECTED, the busy code to STATE_ELSE and every other result to
        // STATE_NONE.
        int retValue = driver.initialize();
        if (retValue == 0)
        {
            state = STATE_CONNECTED;
        }
        else if (AudioDriver.EUSBCOMM_ERROR_AUDIO_BUSY == retValue)
        {
            state = STATE_ELSE;
        }
        // a device answered, but it belongs to another client
        if (STATE_CONNECTED == state)
        {
            // Example: with clientId 5 and a device reporting 7, playback is stopped and
            // STATE_NONE is returned; with clientId 0 the check is skipped.
            if (clientId != 0 && clientId != driver.getClientId())
            {
                stopAudio();
                state = STATE_NONE;
            }
        }
        LogUtil.d(logTag, "ClientId: " + driver.getClientId());
        LogUtil.d(logTag, "Connect State:" + state);
        return state;
    }

    public final synchronized void stopAudio()
    {
        if (!initialized)
        {
            return;
        }
        driver.stopPlayback();
    }

    public final synchronized int sendApdu(byte[] sendBuffer, int sendLength, byte[] recvBuffer, int[] recvLength)
    {
        return driver.sendApdu(sendBuffer, sendLength, recvBuffer, recvLength);
    }

    public static void setPhoneStateInterrupted()
    {
        Native.SetPhoneStateInterrupted();
    }
    public static void cleanPhoneStateInterrupted()
    {
        Native.CleanPhoneStateInterrupted();
    }

    /**
     * Marks the native driver not ready first, then stops playback and closes the driver; those
     * two steps are no-ops unless init ran.
     */
    public final void reset() {
        Native.AUDIOSetDrvReady(0);
        stopAudio();
        release();
    }
}
