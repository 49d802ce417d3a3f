/*
 * Supplies configuration through one shared instance: server and recognition addresses come from
 * string resources looked up by name, while frame display, surface size and best-photo count are
 * read from the default SharedPreferences, with their defaults also taken from string resources.
 * The action count is kept only in memory, starting at 3. Init and Release just toggle a flag, and
 * none of the getters checks it.
 */
package com.dalvavex.szt.instance;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drabetec.util.BaseModuleInterface;
import com.drabetec.util.Check;
import com.alderel.umplus.dao.MResource;

/**
 * 1.活体检测参数设置<br/>
 * 2.配置参数设置<br/>
 */
public class SharedPrefCfgInstance implements BaseModuleInterface {

    /**
     * Public and set only by getInstance(ctx), which takes no lock; the no-argument getInstance
     * returns null until that call.
     */
    public static SharedPrefCfgInstance mInstance = null;
    private boolean mInit = false;
    private Context mContext;

    /**
     * Not saved to preferences, so it is back to 3 whenever a new instance is built.
     */
    private int actionNum = 3;

    private SharedPrefCfgInstance(Context ctx) {
        mContext = ctx;
        actionNum = 3;
    }

    public static SharedPrefCfgInstance getInstance() {
        return mInstance;
    }

    /**
     * The return type is the interface, so callers needing the config getters use the no-argument
     * getInstance or cast.
     */
    public static BaseModuleInterface
    getInstance(Context ctx) {
        if (mInstance == null)
            mInstance = new SharedPrefCfgInstance(ctx);
        return mInstance;
    }

    public String getServHttpProjectUrl() {
        return this.mContext.getString(MResource.getIdByName(mContext, "string", "server_address_defvalue"));
    }

    /**
     * 获取面部识别接口地址
     *
     * @return
     */
    public String getFaceRecognitionUrl() {
        return this.mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_FaceRecognition"));
    }

    /**
     * 获取面部识别免登陆接口地址
     *
     * @return
     */
    public String getFaceRecognitionWithoutLoginUrl() {
        return this.mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_FaceRecognitionWithoutLogin"));
    }

    public boolean
    IsFrameShow() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // A missing key falls back to the frame_show_defvalue resource read with
        // Boolean.parseBoolean, so only the text true, in any case, gives true.
        if (settings != null)
            return settings
                    .getBoolean(
                            mContext.getString(MResource.getIdByName(mContext,
                                    "string", "frame_show_key")),
                            Boolean.parseBoolean(mContext.getString(MResource
                                    .getIdByName(mContext, "string",
                                            "frame_show_defvalue"))));
        else
            return false;
    }

    public boolean getSurfaceSizeRate() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        if (settings != null) {
            String value = settings
                    .getString(
                            mContext.getString(MResource.getIdByName(mContext,
                                    "string", "surface_size_key")),
                            mContext.getString(MResource.getIdByName(mContext,
                                    "string", "surface_size_defvalue")));
            // True when the stored value matches the default ignoring case, which includes the
            // unset case since getString then returns the default; any other saved value gives
            // false.
            if (value
                    .equalsIgnoreCase(mContext.getString(MResource
                            .getIdByName(mContext, "string",
                                    "surface_size_defvalue"))))
                return true;
            else
                return false;
        }
        // With no preferences object the result matches an unset preference.
        return true;
    }

    public int getBestPhotoCount() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        if (settings != null) {
            String value = settings
                    .getString(
                            mContext.getString(MResource.getIdByName(mContext,
                                    "string", "bestphoto_count_key")),
                            mContext.getString(MResource.getIdByName(mContext,
                                    "string", "auto_bestphoto_count_defvalue")));
            // The stored text, or the default resource when the key is missing, is turned into the
            // count by Check.IsNum.
            return Check.IsNum(value);
        }
        return Check.IsNum(mContext.getString(MResource.getIdByName(mContext,
                "string", "auto_bestphoto_count_defvalue")));
    }

    @Override
    public boolean Init() {
        // Nothing is loaded here; the flag only records the call for IsInit.
        mInit = true;
        return true;
    }

    @Override
    public boolean IsInit() {
        return mInit;
    }

    @Override
    public boolean Release() {
        mInit = false;
        return true;
    }

    @Override
    public String getLastError() {
        return null;
    }

    /**
     * 获取多动作数量
     *
     * @return
     */
    public int getActionNum() {
        return actionNum;
    }

    public void setActionNum(int actionNum) {
        // Any int is accepted and held until changed or until the instance is rebuilt.
        this.actionNum = actionNum;
    }

}
