/*
 * Runs one background capture of 16-bit mono audio at 44100 Hz until told to stop. The creating
 * thread calls start and then waitReady, which polls the ready flag; later, stopRecording clears
 * running and polls finished. run sets ready once the recorder is set up or has failed, and sets
 * finished only after the recorder is stopped and released. Each wait therefore ends as soon as
 * its step is done, or after about a minute.
 */
package com.mividex.driver.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.mividex.driver.util.LogUtil;

public class AudioRecordThread extends Thread
{
    private static final String logTag = AudioRecordThread.class.getSimpleName();

    /**
     * Four sample buffers of bufferLength/2 shorts each, allocated in run.
     */
    private short[][] buffers = null;
    private int[] bufferStatus = null;
    private int bufferIndex = 0;
    private int sampleRate = 44100;

    private volatile boolean running = true;
    private volatile boolean finished = false;

    private boolean ready = false;

    public AudioRecordThread()
    {
        ready = false;
        sampleRate = 44100;
        bufferStatus = new int[4];
        buffers = new short[4][];
    }

    public final void waitReady()
    {
        int counter = 0;
        // Polls every 10 ms up to 6000 times, about 60 s, then returns whether or not the thread
        // is ready.
        while (!ready && counter < 60 * 100)
        {
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            counter++;
        }
    }

    public final void stopRecording()
    {
        LogUtil.d(logTag, "setStatus: stop");
        int counter = 0;
        // running is volatile, so the loop in run sees the request; this call then waits up to
        // about 60 s for finished.
        running = false;

        while (!finished && counter < 60 * 100)
        {
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            counter++;
        }
    }

    @Override
    public void run()
    {
        finished = false;
        do
        {
            short sampleBytes = 8192;
            short channelCount = 2;
            try
            {
            	LogUtil.d(logTag, "thread start");
                int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                LogUtil.d(logTag, "获取到最小的录音缓存为：" + minBufferSize);

                // Example: with a minimum of 3584 bytes, 8192 becomes (8192 + 3582) / 3584 = 3,
                // times 3584 = 10752 bytes. With a minimum of 10000 it stays 10000 and the next
                // check raises it to 20000, so the buffer is at least two minimum sizes.
                int bufferLength = sampleBytes > minBufferSize ? sampleBytes : minBufferSize;
                bufferLength = ((bufferLength + minBufferSize - channelCount)/ minBufferSize) * minBufferSize;
                if(minBufferSize * channelCount > bufferLength)
                	bufferLength = minBufferSize * channelCount;

                LogUtil.d(logTag, "录音缓存为：" + bufferLength);
                for (int index = 0; index < 4; index++)
                {
                    bufferStatus[index] = 0;
                    // Each buffer holds bufferLength/2 shorts, since a 16-bit sample takes two
                    // bytes.
                    buffers[index] = new short[bufferLength/2];
                }

                AudioRecord audioRecord = null;
                try
                {
                    audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                            sampleRate,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            bufferLength);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // ready is set even when construction or start failed, so waitReady returns
                // without running into its timeout.
                if (audioRecord != null)
                {
                    try
                    {
                        audioRecord.startRecording();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                ready = true;
                bufferIndex = 0;

                while (audioRecord != null && running)
                {
                    int numReadBytes;

                    bufferIndex %= 4;

                    // read returns a count of shorts or a negative error code; a non-positive
                    // count only logs and sleeps 50 ms before the next read.
                    numReadBytes = audioRecord.read(buffers[bufferIndex], 0, bufferLength/2);
                    if (numReadBytes <= 0)
                    {
                        // 标示返回有错
                        LogUtil.i(logTag, "recorder error! nLen = " + numReadBytes);
                        try
                        {
                            Thread.sleep(50);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                if (audioRecord != null)
                {
                    try
                    {
                        audioRecord.stop();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    finally
                    {
                        // release runs in finally, so the recorder is freed even if stop throws.
                        audioRecord.release();
                    }
                }
                LogUtil.d(logTag, "thread quit");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // Set again here so that an exception anywhere above still releases both waiting
            // callers.
            ready = true;
            finished = true;
        }while(false);
    }
}
