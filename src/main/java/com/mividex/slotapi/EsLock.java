/*
 * Monitor-based gate where lock() parks the caller on this object until another thread calls
 * unlock(), and lock(int) also returns after timeout milliseconds. locked is true only while a
 * thread is parked, and unlock wakes every parked thread. unlock must come after lock has begun
 * waiting, since an earlier unlock is not remembered.
 */
package com.mividex.slotapi;

import com.mividex.util.LogUtil;

/**
 * EsLock blocks the calling thread until it is unlocked
 * or the optional timeout expires
 */
public class EsLock {
    private static final String TAG = EsLock.class.getSimpleName();
    private boolean locked;

    public boolean isLocked() {
        return locked;
    }

    public void lock() {
        synchronized (this) {
            setLocked(true);
            try {
                this.wait();
            } catch (Exception e) {
                LogUtil.w(TAG, e.getLocalizedMessage());
            }
            setLocked(false);
        }
    }

    public void lock(int timeout) {
        synchronized (this) {
            setLocked(true);
            try {
                // A timeout of 0 waits without limit, as Object.wait(0) does.
                this.wait(timeout);
            } catch (Exception e) {
                LogUtil.w(TAG, e.getLocalizedMessage());
            }
            setLocked(false);
        }
    }

    protected void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void unlock() {
        synchronized (this) {
            try {
                this.notifyAll();
            } catch (Exception e) {
                LogUtil.w(TAG, e.getLocalizedMessage());
            }
        }
    }
}
