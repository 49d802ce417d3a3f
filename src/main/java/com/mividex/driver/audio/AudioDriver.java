/*
 * Drives the native audio protocol. open starts a background recorder, loads the protocol
 * configuration and marks the native driver ready. initialize (runProtocolInit) replaces the
 * recorder with the player/device pair and runs the native handshake, stopPlayback swaps back, and
 * close undoes open. The started flag makes open and close repeat-safe and gates initialize and
 * stopPlayback. The static busy flag is raised during the handshake and the playback stop, and the
 * static volumeController exposes this instance's VolumeController to adjustVolume only between
 * open and close.
 */
package com.mividex.driver.audio;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.mividex.driver.Native;
import com.mividex.driver.nativeHelper.esAudioProtocol;
import com.mividex.driver.util.LogUtil;
import com.mividex.driver.util.TimeUtil;

public class AudioDriver
{
    // result codes returned by the native audio protocol
    static final int EUSBCOMM_ERROR_AUDIO_BUSY = -530574070;
    static final int EUSBCOMM_ERROR_AUDIO_OUDATED = -530574071;
    static final int EUSBCOMM_ERROR_AUDIO_BUFFER_TOO_SMALL = -530574077;
    static final int EUSBCOMM_ERROR_AUDIO_CONNECT = -530574079;

    private static final String logTag = AudioDriver.class.getSimpleName();
    private VolumeController volumeCtrl = null;
    /**
     * Set by open and cleared by close, so adjustVolume does nothing while no driver is open.
     */
    private static VolumeController volumeController = null;
    /**
     * True while runProtocolInit or stopPlayback is working; read through isBusy.
     */
    private static boolean busy = false;

    private AudioDataThread
            player = null;

    private HandlerThread processThread = null;
    /**
     * Package-visible so AudioDataForwarder can post to it; null until initPlayerAndRecorder runs
     * and again after releasePlayerAndRecorder.
     */
    Handler handler = null;
    private boolean started = false;
    private boolean playerRecorderReady = false;

    /**
     * Starts at 1, is set to 1 or 2 by initPlayerAndRecorder depending on which AudioDevice.open
     * path it took, and is passed to Native.InitAudioProtocol.
     */
    private int protocolMode = 1;
    private int recordRate = 44100;
    private int playRate = 44100;
    private int clientId = 0;

    private Context context = null;
    private HeadsetPlug headsetPlug = null;
    private byte[] responseBuffer = new byte[8192];
    private int[] responseLength = new int[1];

    static boolean headsetPlugged = false;
    private AudioRecordThread recordThread = null;

    private static volatile AudioDriver instance = null;

    protected AudioDriver(Context context)
    {
        this.context = context.getApplicationContext();
        volumeCtrl = new VolumeController(this.context);
        headsetPlugged = volumeCtrl.isHeadsetOn();

        headsetPlug = new HeadsetPlug();
        headsetPlug.setOnHeadsetChangeListener(new HeadsetChangeHandler(this));

        // Gives the protocol layer the app's files directory as its config directory before any
        // config is loaded.
        esAudioProtocol.setConfigDir(context.getFilesDir().getAbsolutePath());
    }

    public static boolean isHeadsetPlugged()
    {
        return headsetPlugged;
    }

    public static boolean isBusy()
    {
        return busy;
    }

    public static void adjustVolume(int flags)
    {
        if(volumeController != null)
        {
            volumeController.applyVolume(flags);
        }
    }

    private void initPlayerAndRecorder(int recordRate, int playRate, int flags)
    {
        if(playerRecorderReady)
        {
            return;
        }

        LogUtil.i(logTag, "initPlayerAndRecorder ... @" + TimeUtil.GetTickCount());

        // The processing thread and handler are created before the player, so the forwarder has a
        // handler to post to once data arrives.
        processThread = new HandlerThread("audio_data_process_thread");
        processThread.setPriority(6);
        processThread.start();
        handler = new AudioDataHandler(this, processThread.getLooper());
        if(player == null)
        {
            player = new AudioDataThread(playRate);
            player.setPriority(10);
            player.setDataListener(new AudioDataForwarder(this));
            player.start();
            player.waitStarted();
        }
        // Flag 2 is always set and the caller's flags are ORed in; example: flags 4 gives 6. The
        // first attempt passes 3 and records protocolMode 2.
        int flag_temp = 2;
        protocolMode = 2;
        flag_temp |= flags;
        // fall back to mode 2 when mode 3 cannot be opened
        if(!AudioDevice.open(flag_temp, recordRate, 3))
        {
            flag_temp = 2;
            flag_temp |= flags;
            AudioDevice.open(flag_temp, recordRate, 2);
            // protocolMode 1 records that the fallback open with 2 was used.
            protocolMode = 1;
        }
        LogUtil.i(logTag, "initPlayerAndRecorder finish@" + TimeUtil.GetTickCount());

        playerRecorderReady = true;
    }

    private void releasePlayerAndRecorder()
    {
        if(!playerRecorderReady)
        {
            return;
        }

        LogUtil.i(logTag, "releasePlayerAndRecorder ...@" + TimeUtil.GetTickCount());
        if(player != null)
        {
            player.stopThread();
            player.waitStopped();
            player = null;
        }
        if(handler != null)
        {
            // Stops the processing thread's looper and discards queued data messages (what 1, as
            // posted by AudioDataForwarder).
            handler.getLooper().quit();
            handler.removeMessages(1);
            handler = null;
        }
        processThread = null;
        AudioDevice.close();
        try
        {
            // Pauses 100 ms after AudioDevice.close, so a following initPlayerAndRecorder does not
            // reopen the device at once.
            Thread.sleep(100);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        LogUtil.i(logTag, "releasePlayerAndRecorder finish@" + TimeUtil.GetTickCount());

        playerRecorderReady = false;
    }

    /**
     * Calls that match the current state do nothing; starting waits for the thread to be ready and
     * stopping waits for it to finish, each up to its timeout.
     */
    private void setRecording(boolean isRecording)
    {
        if(recordThread != null && isRecording == false)
        {
            recordThread.stopRecording();
            recordThread = null;
        }
        else if(recordThread == null && isRecording == true)
        {
            recordThread = new AudioRecordThread();
            recordThread.start();
            recordThread.waitReady();
        }
    }

    private int runProtocolInit()
    {
        // Without open nothing is probed and 0 is returned.
        if(!started)
        {
            return 0;
        }
        int rv = 0;
        byte[] bStatus = new byte[1];
        byte[] bCliendId = new byte[1];

        try
        {
            // busy is raised before recording stops and lowered after the catch, so it also covers
            // the exception path.
            busy = true;

            // The recorder is stopped and the player/device pair is rebuilt, so each handshake
            // starts from a fresh device open.
            setRecording(false);

            volumeCtrl.setSafeVolume();
            volumeCtrl.disableEffects();
            releasePlayerAndRecorder();
            esAudioProtocol.AudioLoadConfig();
            // The enable flag from the freshly loaded config chooses open flags 0 or 4 and sets
            // output mode 2 to match before the handshake.
            if( !esAudioProtocol.GetEnableAudioOutPutMode2Flag())
            {
                initPlayerAndRecorder(recordRate, playRate, 0);
                esAudioProtocol.EnableAudioOutPutMode2(false);
            }
            else{
                initPlayerAndRecorder(recordRate, playRate, 4);
                esAudioProtocol.EnableAudioOutPutMode2(true);
            }

            // protocolMode here is the value initPlayerAndRecorder just chose; volume and effects
            // are reset again once the protocol has started.
            Native.InitAudioProtocol(protocolMode, playRate, recordRate);
            volumeCtrl.setSafeVolume();
            volumeCtrl.disableEffects();

            Native.AudioSetAvailable(1);
            // bStatus and bCliendId are out-parameters filled by the wait; rv is 0 on success.
            rv = Native.AudioWaitStatus(false, bStatus, bCliendId);

            // After a successful handshake, output mode 2 follows the config's use flag instead of
            // its enable flag.
            if(rv == 0){
                 if( esAudioProtocol.GetUseAudioOutPutMode2Flag()) {
                     esAudioProtocol.EnableAudioOutPutMode2(true);
                 }
                 else{
                     esAudioProtocol.EnableAudioOutPutMode2(false);
                 }
            }

            // An outdated result resets the configuration to factory values; any other result,
            // failure included, saves the current one.
            if(rv == EUSBCOMM_ERROR_AUDIO_OUDATED){

                esAudioProtocol.AudioResetFactoryConfig();

            }else{
                esAudioProtocol.AudioSaveConfig();
            }

            if (0 == rv)
            {
                // Masked to read the byte as unsigned: byte -1 becomes 255. A nonzero status byte
                // turns success into the busy code.
                this.clientId = bCliendId[0] & 0xFF;
                if (0 != bStatus[0])
                {
                    rv = EUSBCOMM_ERROR_AUDIO_BUSY;
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // An exception keeps an error code already obtained and otherwise reports a connect
            // error.
            if (0 == rv)
            {
                rv = EUSBCOMM_ERROR_AUDIO_CONNECT;
            }
        }
        busy = false;
        return rv;
    }

    public final void open()
    {
        if(started)
        {
            return;
        }
        headsetPlug.registerReceiver(context);

        volumeController = volumeCtrl;
        volumeCtrl.setSafeVolume();
        volumeCtrl.disableEffects();

        Native.esAudioDriverInitProvider();

        recordRate = 44100;
        playRate = 44100;
        AudioDevice.bufferCount = 8;

        setRecording(true);

        // The protocol starts with the current protocolMode (1 before any handshake) at 44100 Hz
        // in both directions.
        Native.InitAudioProtocol(protocolMode, 44100, 44100);
        esAudioProtocol.AudioLoadConfig();
        if(!esAudioProtocol.GetEnableAudioOutPutMode2Flag()){
            esAudioProtocol.EnableAudioOutPutMode2(false);
        }
        else{
            esAudioProtocol.EnableAudioOutPutMode2(true);
        }

        // close and AudioComm.reset set this back to 0.
        Native.AUDIOSetDrvReady(1);

        esAudioProtocol.StartAudioConfigSaveThread();
        started = true;
    }

    public final void close()
    {
        if(!started)
        {
            return;
        }

        esAudioProtocol.StopAudioConfigSaveThread();

        volumeCtrl.restoreVolume();

        setRecording(false);
        headsetPlug.unregisterReceiver();
        releasePlayerAndRecorder();

        Native.AUDIOSetDrvReady(0);

        // The last config save comes after the save thread is asked to stop and before close waits
        // for it to end.
        esAudioProtocol.AudioSaveConfig();
        volumeController = null;
        esAudioProtocol.WaitAudioConfigSaveThreadStop();
        started = false;
    }

    public final int initialize()
    {
        return runProtocolInit();
    }

    /**
     * synchronized because responseBuffer and responseLength are shared between calls.
     */
    public final synchronized int sendApdu(byte[] sendBuffer, int sendLength, byte[] recvBuffer, int[] recvLength)
    {
        // responseLength is in-out: reset to the full 8192-byte capacity before every call, then
        // holding the response size. Example: a 300-byte response with a 256-byte recvBuffer
        // returns the too-small code and copies nothing; with recvBuffer null the call reports
        // success and copies nothing.
        responseLength[0] = responseBuffer.length;
        int result = esAudioProtocol.SendApdu(sendBuffer, sendLength, responseBuffer, responseLength);
        if (0 == result)
        {
            if (recvBuffer != null && recvLength != null && recvBuffer.length >= responseLength[0])
            {
                recvLength[0] = responseLength[0];
                System.arraycopy(responseBuffer, 0, recvBuffer, 0, responseLength[0]);
            }
            else if(recvBuffer != null && recvBuffer.length < responseLength[0])
            {
                result = EUSBCOMM_ERROR_AUDIO_BUFFER_TOO_SMALL;
            }
        }
        return result;
    }

    public final int getClientId()
    {
        return clientId;
    }

    public final synchronized void stopPlayback()
    {
        if(!started)
        {
            return;
        }
        // Restores the volume, tears down player and device, marks the protocol unavailable, saves
        // config and restarts the recorder; exceptions are swallowed, so busy is cleared even when
        // a step throws an exception.
        busy = true;
        try
        {
            volumeCtrl.restoreVolume();
            releasePlayerAndRecorder();
            Native.AudioSetAvailable(0);
            esAudioProtocol.AudioSaveConfig();
            setRecording(true);
        }
        catch (Exception e)
        {
        }
        busy = false;
    }
}
