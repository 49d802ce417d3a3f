/*
 * Adjusts the music stream through AudioManager and tries to switch audio effects off. The volume
 * read at construction is kept as originalVolume for restoreVolume, while setSafeVolume and
 * applyVolume move the stream to the maximum or two steps below it. disableEffects unloads sound
 * effects, binds the effects service through DolbyBinder and sends a vendor broadcast asking for
 * effects off.
 */
package com.mividex.driver.audio;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;

import com.mividex.driver.util.LogUtil;

public class VolumeController
{
    static final String logTag = VolumeController.class.getSimpleName();

    private Context context = null;
    private AudioManager audioManager;
    private int originalVolume;

    public VolumeController(Context c)
    {
        context = c;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public final void applyVolume(int flags)
    {
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Bit 0x4000 selects full volume, otherwise two steps below maximum; example: with a
        // maximum of 15 the target is 15 or 13, set only when the current value differs.
        if((flags & 0x4000) != 0)
        {
            if(curVolume != maxVolume)
            {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }
        else
        {
            maxVolume -= 2;
            if(curVolume != maxVolume)
            {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }
    }

    public final boolean isHeadsetOn()
    {
        return audioManager.isWiredHeadsetOn();
    }

    public final void setSafeVolume()
    {
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: maximum 15 gives 13. If the stream reads back below 13 after the first set, it
        // is set again with FLAG_SHOW_UI instead of the quiet flag.
        int safeVolume = maxVolume - 2;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, safeVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(curVolume < safeVolume)
        {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, safeVolume, AudioManager.FLAG_SHOW_UI);
        }
    }

    public final void restoreVolume()
    {
        // Returns to the level read when this controller was built, not to any level seen later.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    public final void disableEffects()
    {
        audioManager.unloadSoundEffects();
        (new DolbyBinder(context)).bindDolby();
        Intent intent = new Intent("com.xiaomi.action_dolby_update");
        intent.putExtra("enable", 0);
        context.sendBroadcast(intent);
        // The mono parameter is set only on one manufacturer's devices, matched case-insensitively
        // against Build.MANUFACTURER.
        if ("samsung".compareToIgnoreCase(Build.MANUFACTURER) == 0)
        {
            audioManager.setParameters("toMono=0");
        }
    }

    static final class DolbyBinder
    {
        Context context = null;
        /**
         * Each binder owns its connection, which DolbyServiceConnection uses to unbind through
         * this binder's context after the service connects.
         */
        ServiceConnection connection = new DolbyServiceConnection(this);

        public DolbyBinder(Context ctx)
        {
            context = ctx.getApplicationContext();
        }

        public final void bindDolby()
        {
            try
            {
                Intent intent = new Intent("android.media.dolby.IDolbyMobileSystemInterface");
                // Binds by action name only; a false result or an exception from bindService is
                // just logged.
                boolean result = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                if(!result)
                {
                    LogUtil.d(VolumeController.logTag, "bind service failed");
                }
                else
                {
                    LogUtil.d(VolumeController.logTag, "bind service success");
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
