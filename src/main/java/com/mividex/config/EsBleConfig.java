/*
 * Singleton that keeps BLE write type, post-write delay, service-discovery delay and connection
 * intervals in the private SharedPreferences file "BleParam", and mirrors each change into the
 * static BleParams. Construction loads the stored write type, delay and discovery delay into
 * BleParams, then parses a bundled XML asset of phone models with a write type and delay for each.
 * configBLE applies the entry matching the running device's model. Getters read preferences and
 * fall back to BleParams' current value when a key was never stored. GetBleParam packs effective
 * and default settings into 11 bytes.
 */
package com.mividex.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.mividex.driver.ble.BleParams;
import com.mividex.util.FileUtil;
import com.mividex.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class EsBleConfig {


    /**
     * Set once under the class lock by getInstance; volatile so the double-checked null test sees
     * a fully built instance.
     */
    private static volatile EsBleConfig mInstance = null;
    private static final String CONFIG_FILE_NAME = "bleConfig.xml";
    private Context mContext = null;
    private final String TAG = EsBleConfig.class.getSimpleName();

    private static final String ELEM_PHONE = "phone";
    private static final String ATTR_MODEL = "model";
    private static final String ATTR_WRITE_DEFAULT_TYPE = "write_default_type";
    private static final String ATTR_DELAY = "delay";
    /**
     * Parsed asset root; stays null if an IOException ends the read before assignment, and
     * getPhoneList then returns null.
     */
    private static XMLElement xml = null;

    private static final int DEFAULT_DELAY = 0;
    private static final int DEFAULT_WRITE_TYPE = 0;


    /**
     * One phone entry from the asset: defaultWriteType is true only when write_default_type parses
     * to 1, and delay falls back to 0 when absent or not numeric.
     */
    public class SpecialPhone {
        public String model;
        public boolean defaultWriteType;
        public int delay;
    }

    /**
     * The context passed on the first call fixes the application context for the process; later
     * context arguments are ignored.
     */
    public static EsBleConfig getInstance(Context context) {
        if (mInstance == null) {
            synchronized (EsBleConfig.class) {
                if (mInstance == null) {
                    mInstance = new EsBleConfig(context);
                }
            }
        }
        return mInstance;
    }

    private EsBleConfig(Context context) {
        mContext = context.getApplicationContext();
        // Runs before the asset is read, so a missing or unreadable asset still leaves the saved
        // settings applied to BleParams.
        setDefaultParam();
        try {
            InputStream in = FileUtil.openAssetsFile(mContext, CONFIG_FILE_NAME);
            xml = new XMLElement(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.i(TAG, "read bleConfig file failed");
            return;
        }

    }

    /**
     * Returns null rather than an empty list when there is no XML, no phone element, or no entry
     * was built, so callers need only a null check.
     */
    private List<SpecialPhone> getPhoneList() {
        if (xml == null) {
            return null;
        }
        List<XMLElement> phones = xml.getChildrenByName(ELEM_PHONE);
        if (phones == null) {
            return null;
        }
        List<SpecialPhone> list = new ArrayList<SpecialPhone>(phones.size());
        for (XMLElement e : phones) {
            SpecialPhone phone = new SpecialPhone();
            phone.model = e.getAttribute(ATTR_MODEL);
            // Example: "1" gives true; "0", "2", blank or unparseable text give false, because the
            // default 0 is used.
            phone.defaultWriteType = parseInt(e.getAttribute(ATTR_WRITE_DEFAULT_TYPE), DEFAULT_WRITE_TYPE) == 1;
            phone.delay = parseInt(e.getAttribute(ATTR_DELAY), DEFAULT_DELAY);
            list.add(phone);
        }

        if (list.size() > 0) {
            return list;
        } else {
            LogUtil.i("there is no model in bleConfig file");
            return null;
        }
    }

    /**
     * Trims before parsing, so " 5 " gives 5; null, empty, whitespace-only or non-numeric text
     * yields defaultValue.
     */
    private int parseInt(String str, int defaultValue) {
        int value = defaultValue;
        if (TextUtils.isEmpty(str)) {
            return value;
        }
        try {
            value = Integer.parseInt(str.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * commit writes synchronously, so the caller waits until both keys are saved.
     */
    private void updateParam(boolean bWriteType, int delay) {
        SharedPreferences sp = mContext.getSharedPreferences("BleParam", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("writeType", bWriteType);
        editor.putInt("sendDatadelay", delay);
        editor.commit();
    }

    /**
     * Byte 0 is the effective write type (1/0), bytes 1-4 the effective delay, byte 5 the default
     * write type, bytes 6-9 the default delay, byte 10 whether the model is in BleParams' built-in
     * list. getParams re-runs the model check first. Example: delay 5 gives bytes 1-4 as 00 00 00
     * 05.
     */
    public byte[] GetBleParam() {
        boolean[] bUseWriteType = new boolean[1];
        int[] nSendDataDelay = new int[1];
        boolean[] defaultWriteType = new boolean[1];
        int[] defaultDelay = new int[1];
        boolean[] specialPhone = new boolean[1];

        BleParams.getParams(bUseWriteType, nSendDataDelay, defaultWriteType, defaultDelay, specialPhone);
        byte[] strParam = new byte[11];
        strParam[0] = bUseWriteType[0] ? (byte) 0x01 : (byte) 0x00;

        // Unsigned shift with & 0xff takes the most significant byte first; a negative delay is
        // written as its two's-complement bytes.
        strParam[1] = (byte) ((nSendDataDelay[0] >>> 24) & 0xff);
        strParam[2] = (byte) ((nSendDataDelay[0] >>> 16) & 0xff);
        strParam[3] = (byte) ((nSendDataDelay[0] >>> 8) & 0xff);
        strParam[4] = (byte) ((nSendDataDelay[0]) & 0xff);

        //默认配置
        strParam[5] = defaultWriteType[0] ? (byte) 0x01 : (byte) 0x00;

        strParam[6] = (byte) ((defaultDelay[0] >>> 24) & 0xff);
        strParam[7] = (byte) ((defaultDelay[0] >>> 16) & 0xff);
        strParam[8] = (byte) ((defaultDelay[0] >>> 8) & 0xff);
        strParam[9] = (byte) ((defaultDelay[0]) & 0xff);

        //是否是白名单机型
        strParam[10] = specialPhone[0] ? (byte) 0x01 : (byte) 0x00;

        return strParam;
    }

    /**
     * setWriteTypeAndDelay marks both values overridden in BleParams, so its per-model defaults
     * stop applying to getWriteType and getDelay.
     */
    public void SetBleParam(boolean bWriteType, int nSendDatadelay) {
        BleParams.setWriteTypeAndDelay(bWriteType, nSendDatadelay);
        updateParam(bWriteType, nSendDatadelay);
    }


    /**
     * Compares Build.MODEL case-insensitively and applies only the first matching entry to
     * BleParams; the match is not written to preferences, so it holds only for this process or
     * until a setter replaces it.
     */
    public void configBLE() {
        List<SpecialPhone> phones = getPhoneList();
        if (phones == null) {
            return;
        }
        String myModel = android.os.Build.MODEL;
        for (SpecialPhone phone : phones) {
            if (myModel.equalsIgnoreCase(phone.model)) {
                LogUtil.i("special phone: " + myModel);
                BleParams.setWriteTypeAndDelay(phone.defaultWriteType, phone.delay);
                return;
            }
        }
    }

    /**
     * Each getter below reads its key and uses the BleParams value only when that key was never
     * stored.
     */
    public int getDelayAfterWrite() {
        SharedPreferences sp = mContext.getSharedPreferences("BleParam", Context.MODE_PRIVATE);
        int result = sp.getInt("sendDatadelay", BleParams.getDelay());
        return result;
    }

    public int getDiscoverServiceDelay() {
        SharedPreferences sp = mContext.getSharedPreferences("BleParam", Context.MODE_PRIVATE);
        int result = sp.getInt("discoverServiceDelay", BleParams.getDiscoverServiceDelay());
        return result;
    }

    /**
     * Interval keys are not reloaded into BleParams at construction, so until a setter runs in
     * this process BleParams keeps 6 and 16 while these getters return the stored values.
     */
    public int getMaxInterval() {
        SharedPreferences sp = mContext.getSharedPreferences("BleParam", Context.MODE_PRIVATE);
        int result = sp.getInt("MaxInterval", BleParams.getMaxInterval());
        return result;
    }

    public int getMinInterval() {
        SharedPreferences sp = mContext.getSharedPreferences("BleParam", Context.MODE_PRIVATE);
        int result = sp.getInt("MinInterval", BleParams.getMinInterval());
        return result;
    }

    public boolean getWriteTye() {
        SharedPreferences sp = mContext.getSharedPreferences("BleParam", Context.MODE_PRIVATE);
        boolean result = sp.getBoolean("writeType", BleParams.getWriteType());
        return result;
    }

    /**
     * Uses false and 0 for absent keys, and through SetBleParam also writes write type and delay
     * back to preferences.
     */
    public void setDefaultParam() {
        SharedPreferences sp = mContext.getSharedPreferences("BleParam", Context.MODE_PRIVATE);

        boolean bWriteType = sp.getBoolean("writeType", false);
        int nSendDelay = sp.getInt("sendDatadelay", 0);

        BleParams.setDiscoverServiceDelay(sp.getInt("discoverServiceDelay", 0));

        // Because construction always runs this, BleParams reports the stored or false/0 values
        // rather than its per-model defaults; GetBleParam still exposes those defaults in bytes
        // 5-10.
        SetBleParam(bWriteType, nSendDelay);
    }

    /**
     * Each setter updates BleParams first, then commits the value under the key its matching
     * getter reads.
     */
    public void setDelayAfterWrite(int delay) {
        BleParams.setDelay(delay);
        SharedPreferences sp = mContext.getSharedPreferences("BleParam", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("sendDatadelay", delay);
        editor.commit();
    }

    public void setDiscoverServiceDelay(int delay) {
        BleParams.setDiscoverServiceDelay(delay);
        SharedPreferences sp = mContext.getSharedPreferences("BleParam", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("discoverServiceDelay", delay);
        editor.commit();
    }

    public void setMaxInterval(int interval) {
        BleParams.setMaxInterval(interval);
        SharedPreferences sp = mContext.getSharedPreferences("BleParam", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("MaxInterval", interval);
        editor.commit();
    }

    public void setMinInterval(int interval) {
        BleParams.setMinInterval(interval);
        SharedPreferences sp = mContext.getSharedPreferences("BleParam", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("MinInterval", interval);
        editor.commit();
    }

    /**
     * Marks only the write type as overridden in BleParams; the delay override flag is left as it
     * was.
     */
    public void setWriteTye(boolean type) {
        BleParams.setWriteType(type);
        SharedPreferences sp = mContext.getSharedPreferences("BleParam", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("writeType", type);
        editor.commit();
    }

}
