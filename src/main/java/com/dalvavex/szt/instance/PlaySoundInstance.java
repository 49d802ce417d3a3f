/*
 * Plays the prompt sounds through one shared instance: a SoundPool holds the short cues keyed by
 * the SUCCESS to SHAKE constants, and a looping MediaPlayer carries the tick. getInstance(ctx)
 * must run before Init, which loads both players and marks the module ready; the no-argument
 * getInstance returns null until then. Pool playback is refused until the load listener sets
 * isLoaded, and Release frees both players only after Init has run.
 */
package com.dalvavex.szt.instance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.widget.Toast;

import com.drabetec.util.BaseModuleInterface;
import com.alderel.umplus.dao.MResource;

import java.util.HashMap;

/**
 * 播放声音的实例
 *
 */
public class PlaySoundInstance implements BaseModuleInterface {

    /**
     * 滴答提醒声音
     */
    public static final int TICK = -1;
    /**
     * 通用识别成功声音
     */
    public static final int SUCCESS = 0;
    /**
     * 通用识别失败声音
     */
    public static final int FAIL = 1;
    /**
     * 检测提示音
     */
    public static final int CHECK = 2;
    /**
     * 靠近一点
     */
    public static final int ANEAR = 3;

    /**
     * 正对手机屏幕
     */
    public static final int FRONT = 4;
    /**
     * 嘴部动作提示音
     */
    public static final int MOUTH = 5;
    /**
     * 请眨眨眼
     */
    public static final int EYE = 6;
    /**
     * 点点头
     */
    public static final int UP = 7;
    /**
     * 摇摇头
     */
    public static final int SHAKE = 8;

    /**
     * Created once by getInstance(ctx); the context from that first call is kept for every later
     * resource lookup, toast and playback.
     */
    private static PlaySoundInstance mInstance = null;

    private boolean mInit = false;
    private Context mContext;
    private MediaPlayer mMediaPlayer;
    private SoundPool mSoundPool;
    private HashMap<Integer, Integer> mSoundPoolMap;
    private float mVolume;
    /**
     * Set by the load listener in initSoundPool; playSoundPoolById refuses to play while it is
     * false.
     */
    private boolean isLoaded = false;

    public static PlaySoundInstance getInstance() {
        return mInstance;
    }

    private PlaySoundInstance(Context ctx) {
        mContext = ctx;
    }

    public static PlaySoundInstance
    getInstance(Context ctx) {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (mInstance == null) {
            synchronized (PlaySoundInstance.class) {
                if (mInstance == null) {
                    mInstance = new PlaySoundInstance(ctx);
                }
            }
        }
        return mInstance;
    }

    @Override
    public boolean Init() {
        // Array position becomes the pool key, so this order must match the constants: succeed is
        // 0 (SUCCESS) through shake at 8 (SHAKE). TICK is not in the pool; it plays on the MediaPlayer.
        int[] soundReIds = new int[] {
                MResource.getIdByName(mContext, "raw", "succeed"),
                MResource.getIdByName(mContext, "raw", "failed"),
                MResource.getIdByName(mContext, "raw", "check"),
                MResource.getIdByName(mContext, "raw", "anear"),
                MResource.getIdByName(mContext, "raw", "front"),
                MResource.getIdByName(mContext, "raw", "mouth"),
                MResource.getIdByName(mContext, "raw", "eye"),
                MResource.getIdByName(mContext, "raw", "up"),
                MResource.getIdByName(mContext, "raw", "shake")};
        // Two streams lets at most two pool cues sound at once; a further play can stop one of
        // them.
        initSoundPool(2, soundReIds);
        // Looping is on, so once started the tick repeats until pauseMediaPlay or stopMediaPlay.
        initMediaPlayerSound(MResource.getIdByName(mContext, "raw", "tick"), true);
        mInit = true;
        return true;
    }

    @Override
    public boolean IsInit() {
        return mInit;
    }

    @Override
    public boolean Release() {
        // Guarded so a Release without a prior Init does not touch players that were never
        // created.
        if (mInit) {
            releaseMediaPlay();
            releaseSoundPool();
        }
        mInit = false;
        return true;
    }

    @Override
    public String getLastError() {
        return null;
    }

    public boolean initMediaPlayerSound(int resid, boolean isLoop) {
        mMediaPlayer = MediaPlayer.create(mContext, resid);
        // create returns null when the sound cannot be played; the other calls check for that.
        if (mMediaPlayer != null)
            mMediaPlayer.setLooping(isLoop);
        return mMediaPlayer != null;
    }

    public boolean startMediaPlay() {
        // Skipped while already playing, so repeated calls do not restart the tick from the
        // beginning.
        if (mMediaPlayer != null
                && !mMediaPlayer.isPlaying())
            mMediaPlayer.start();
        return true;
    }

    public boolean pauseMediaPlay() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying())
            mMediaPlayer.pause();
        return true;
    }

    public boolean IsMediaPlaying() {
        if (mMediaPlayer != null)
            return mMediaPlayer.isPlaying();
        else
            return false;
    }

    public boolean stopMediaPlay() {
        if (mMediaPlayer != null)
            mMediaPlayer.stop();
        return true;
    }

    public boolean releaseMediaPlay() {
        if (mMediaPlayer != null) {
            // Nulled after release so the other MediaPlayer methods find no player and do nothing.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        return true;
    }

    @SuppressLint({"NewApi", "UseSparseArrays"})
    public boolean initSoundPool(int iMaxStreams, final int[] resIds) {
        // An existing pool is reused, so a later call's stream count is ignored, while the
        // listener and key map below are still replaced.
        if (mSoundPool == null)
            mSoundPool = new SoundPool(iMaxStreams, AudioManager.STREAM_MUSIC, 0);

        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                // 最后一个声音加载完成即视为全部加载完毕
                if (sampleId == resIds.length && status == 0) {
                    isLoaded = true;
                }
            }
        });
        mSoundPoolMap = new HashMap<Integer, Integer>();
        if (resIds != null) {
            // Key i is the array position and the value is the sample ID from load;
            // playSoundPoolById looks the sample up through this key.
            for (int i = 0; i < resIds.length; ++i)
                mSoundPoolMap.put(i, mSoundPool.load(mContext, resIds[i], 1));
        }
        setSoundPoolVolume(mContext);
        return true;
    }

    public float setSoundPoolVolume(Context ctx) {
        AudioManager mgr = (AudioManager) ctx
                .getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = mgr
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Ratio of the music stream's level, for example current 5 of max 15 gives about 0.33,
        // used as the default left and right volume for pool playback.
        mVolume = streamVolumeCurrent / streamVolumeMax;
        return mVolume;
    }

    public float getmVolume() {
        return mVolume;
    }

    public int playSoundPoolById(int soundId, int loop, float volume) {
        // Sounds load asynchronously, so an early call shows a toast and returns 0 instead of a
        // stream ID.
        if (!isLoaded) {
            Toast.makeText(mContext, "正在加载声音文件，请稍后...", Toast.LENGTH_SHORT).show();
            return 0;
        }
        float curreninitVolume = mVolume;
        // Only a positive volume overrides; 0 or a negative value falls back to the ratio from
        // setSoundPoolVolume.
        if (volume > 0)
            curreninitVolume = volume;
        // Returns the stream ID from SoundPool.play, which pause and stop take; priority is 1 and
        // rate 1.0, and a loop of -1 repeats indefinitely while 0 plays once.
        if (mSoundPool != null)
            return mSoundPool.play(mSoundPoolMap.get(soundId), curreninitVolume,
                    curreninitVolume, 1, loop, 1.0f);
        else
            return 0;
    }

    /**
     * streamID is a value returned by playSoundPoolById, not one of the sound constants.
     */
    public boolean pauseSoundPoolById(int streamID) {
        if (mSoundPool != null)
            mSoundPool.pause(streamID);
        return true;
    }

    public boolean stopSoundPoolById(int streamID) {
        if (mSoundPool != null)
            mSoundPool.stop(streamID);
        return true;
    }

    @SuppressWarnings("deprecation")
    public boolean releaseSoundPool() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        return true;
    }
}
