/*
 * Keeps the negotiated packet length in a private SharedPreferences file and copies it into the
 * static fields of PacketConfig, using one process-wide instance. savePackLen parses and saves a
 * length sent by the peer, and loadPackLen restores it, falling back to 101.
 */
package com.valrevia.sim.ble;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppConfigStore {
    private static AppConfigStore appCfgStore;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    private AppConfigStore(Context context) {
        this.prefs = context.getSharedPreferences("valrevia_ble_sim", 0);
        this.editor = this.prefs.edit();
    }

    /**
     * A null context returns null without creating anything; otherwise the first non-null context
     * builds the single instance and later contexts are ignored.
     */
    public static synchronized AppConfigStore getInstance(Context context) {
        AppConfigStore appConfigStore;
        synchronized (AppConfigStore.class) {
            if (context == null) {
                appConfigStore = null;
            } else {
                if (appCfgStore == null) {
                    appCfgStore = new AppConfigStore(context);
                }
                appConfigStore = appCfgStore;
            }
        }
        return appConfigStore;
    }

    public final void loadPackLen() {
        // The body length is always recomputed as one less than the packet length, so the stored
        // pack_body_len key is never read back.
        PacketConfig.packLen = this.prefs.getInt("pack_len", 101);
        PacketConfig.packBodyLen = PacketConfig.packLen - 1;
    }

    /**
     * Reads a little-endian length from bytes 1 and 2, so data needs at least three bytes; bytes
     * 0xF4 and 0x00 give 244 and a body length of 243. commit writes synchronously.
     */
    public final void savePackLen(byte[] data) {
        PacketConfig.packLen = (data[2] & 255) << 8 | (data[1] & 255);
        PacketConfig.packBodyLen = PacketConfig.packLen - 1;
        this.editor.putInt("pack_len", PacketConfig.packLen);
        this.editor.putInt("pack_body_len", PacketConfig.packBodyLen);
        this.editor.commit();
    }
}
