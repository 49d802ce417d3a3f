/*
 * Wraps the app's default SharedPreferences in a lazily created process-wide singleton that saves
 * login details and reads configuration values. getInstance(Context) must run first to build the
 * instance; the no-argument getInstance() only returns what was built and gives null before that.
 * Most configuration getters look up both their preference key and their fallback value by
 * resource name through MResource, so the keys live in string resources rather than in this class.
 * Numeric settings are stored as strings and converted with Check.IsNum. Init, IsInit and Release
 * only toggle a flag and never touch the preferences.
 */
package com.drabetec.instance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drabetec.util.BaseModuleInterface;
import com.drabetec.util.Check;
import com.alderel.umplus.dao.MResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public class SharedPrefCfgInstance implements BaseModuleInterface {
    public static final String SP_KEY_RE_LOGININFO = "RE_LOGININFO";
    public static final String SP_KEY_NAME = "NAME";
    public static final String SP_KEY_IDCARD = "IDCARD";
    /**
     * Key for the login history, which is stored as one comma-joined string built by
     * convertToString.
     */
    public static final String SP_KEY_LOGINHISTROY = "LOGINHISTROY";

    /**
     * Created by the first getInstance(Context) call; Release does not clear it.
     */
    private static SharedPrefCfgInstance mInstance = null;
    /**
     * Set by Init and cleared by Release; only IsInit reads it.
     */
    private boolean mInit = false;
    private Context mContext;
    private SharedPreferences mPreferences;
    /**
     * Kept in memory only and starts at 3; it is separate from getActionCount, which reads the
     * stored preference.
     */
    private int actionNum = 3;

    public int getActionNum() {
        return this.actionNum;
    }

    public void setActionNum(int actionNum) {
        this.actionNum = actionNum;
    }

    /**
     * Private so that instances come only from getInstance(Context); the preferences object is
     * fetched once here and reused by every getter.
     */
    private SharedPrefCfgInstance(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public static SharedPrefCfgInstance getInstance() {
        return SharedPrefCfgInstance.mInstance;
    }

    /**
     * Builds the instance with the given context on the first call and ignores the context on
     * later calls. The result is typed as the interface, so callers cast it to reach the getters.
     */
    public static BaseModuleInterface getInstance(Context context) {
        if (SharedPrefCfgInstance.mInstance == null) {
            SharedPrefCfgInstance.mInstance = new SharedPrefCfgInstance(
                    context);
        }
        return SharedPrefCfgInstance.mInstance;
    }

    /**
     * @param //保存的是否记住密码的信息
     */
    public void setRemLogin(Boolean isRemLogin) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(SP_KEY_RE_LOGININFO, isRemLogin);
            // commit writes synchronously, so the value is stored by the time this method returns.
            editor.commit();
        }
    }

    /**
     * Adds a login name to the saved history, keeping at most five entries.
     */
    @SuppressLint("CommitPrefEdits")
    public void setLoginHis(String loginName) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            ArrayList<String> tempArray = null;
            // The saved history is read back as one string and split on commas into a mutable
            // list.
            String temp = getLoginHis();
            boolean isReHis = false;
            if (temp == null) {
                tempArray = new ArrayList<String>();
            } else {
                String[] temp2 = temp.split(",");
                tempArray = new ArrayList<String>(Arrays.asList(temp2));
            }

            // A name that is already present is not added again and keeps its position, so logging
            // in again does not move it to the end.
            for (int i = 0; i < tempArray.size(); i++) {
                if (tempArray.get(i).equals(loginName)) {
                    isReHis = true;
                }
            }
            if (!isReHis) {
                tempArray.add(loginName);
            }
            // Drops the oldest entry once the list exceeds five. For example, a history of
            // a,b,c,d,e plus a new name f becomes b,c,d,e,f.
            if (tempArray.size() > 5) {
                tempArray.remove(0);
            }
            temp = convertToString(tempArray);
            editor.putString(SP_KEY_LOGINHISTROY, temp);
            editor.commit();
        }
    }

    /**
     * Returns the comma-separated login history, or null if none is saved.
     */
    public String getLoginHis() {
        if (mPreferences != null) {
            return mPreferences.getString(SP_KEY_LOGINHISTROY, null);
        }
        return null;
    }

    public Boolean isRemLogin() {
        if (mPreferences != null) {
            // Gives false when the key was never written; the boxed null applies only when there
            // is no preferences object.
            return mPreferences.getBoolean(SP_KEY_RE_LOGININFO, false);
        }
        return null;
    }

    /**
     * Joins entries with commas and no trailing separator, so [a, b, c] gives "a,b,c" and an empty
     * list gives an empty string.
     */
    private String convertToString(ArrayList<String> list) {
        StringBuilder sb = new StringBuilder();
        String prefix = "";
        for (String tmp : list) {
            sb.append(prefix);
            sb.append(tmp);
            prefix = ",";
        }
        return sb.toString();
    }

    /**
     * @param //获取保存的姓名
     */
    public String getUserName() {
        if (mPreferences != null) {
            // Unlike getLoginHis, an unsaved value comes back as an empty string, not null.
            return mPreferences.getString(SP_KEY_NAME, "");
        }
        return null;
    }

    /**
     * @param //获取保存的身份证号
     */
    public String getUserIdcard() {
        if (mPreferences != null) {
            return mPreferences.getString(SP_KEY_IDCARD, "");
        }
        return null;
    }

    /**
     * @param //保存用户的登录信息
     */
    public void setLoginInfo(String strName, String strIdCard) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(SP_KEY_NAME, strName);
            editor.putString(SP_KEY_IDCARD, strIdCard);
            editor.commit();
        }
    }

    /**
     * The stored address wins when present; otherwise the resource default is used. The upload
     * threads append their request paths directly to this value.
     */
    public String getServHttpProjectUrl() {
        if (mPreferences != null) {
            return mPreferences
                    .getString(mContext.getString(MResource.getIdByName(
                                    mContext, "string", "server_address_key")),
                            mContext.getString(MResource.getIdByName(mContext,
                                    "string", "server_address_defvalue")));
        }
        return mContext.getString(MResource.getIdByName(mContext, "string",
                "server_address_defvalue"));
    }

    public int getBestPhotoCount() {
        if (mPreferences != null) {
            // The stored text is turned into an int by Check.IsNum; without preferences the
            // resource default is converted the same way.
            return Check.IsNum(mPreferences.getString(mContext.getString(MResource.getIdByName(
                            mContext, "string", "bestphoto_count_key")),
                    mContext.getString(MResource.getIdByName(mContext, "string", "auto_bestphoto_count_defvalue"))));
        }
        return Check.IsNum(mContext.getString(MResource.getIdByName(mContext, "string", "auto_bestphoto_count_defvalue")));
    }

    public String getFaceRecognitionUrl() {

        // Read only from resources, so no stored preference can change this address.
        return mContext.getString(MResource.getIdByName(mContext, "string",
                "UMSP_Service_FaceRecognition"));
    }

    public String getFaceRecognitionWithoutLoginUrl() {

        return mContext.getString(MResource.getIdByName(mContext, "string",
                "UMSP_Service_FaceRecognitionWithoutLogin"));
    }

    /**
     * UploadPhotoThread sends this value as the project number with each photo upload.
     */
    public String getProjectLicense() {
        if (mPreferences != null) {
            return mPreferences.getString(mContext.getString(MResource.getIdByName(
                    mContext, "string", "project_id_key")), mContext.getString(MResource.getIdByName(mContext, "string", "project_id_defvalue")));
        }
        return mContext.getString(MResource.getIdByName(mContext, "string", "project_id_defvalue")
        );
    }

    public boolean isOpenTick() {
        String result = null;
        if (mPreferences != null) {
            result = mPreferences.getString(mContext.getString(MResource.getIdByName(
                    mContext, "string", "is_open_tick_key")), mContext.getString(MResource.getIdByName(mContext, "string", "is_open_tick_default_value")));
        }
        // Returns true only when the stored or default value equals this fixed text; any other
        // value counts as off.
        if (result.equals("开启")) {
            return true;
        } else {
            return false;
        }
    }

    public int getActionCount() {
        if (mPreferences != null) {
            // Same lookup pattern as getBestPhotoCount, with its own key and default resource.
            return Check.IsNum(mPreferences.getString(
                    mContext.getString(MResource.getIdByName(mContext, "string", "action_count_options_key")), mContext.getString(MResource.getIdByName(
                            mContext, "string", "action_count_default_value"))));
        }
        return Check.IsNum(mContext.getString(MResource.getIdByName(mContext, "string", "action_count_default_value")));
    }

    public int getDiffLevel() {
        if (mPreferences != null) {
            return Check.IsNum(mPreferences.getString(
                    mContext.getString(MResource.getIdByName(mContext, "string", "difficulty_level_options_key")), mContext.getString(MResource.getIdByName(
                            mContext, "string", "difficulty_level_default_value"))));
        }
        return Check.IsNum(mContext.getString(MResource.getIdByName(mContext, "string", "difficulty_level_default_value")));
    }

    /**
     * Combines the selected action option values into one bit mask.
     */
    @SuppressLint("NewApi")
    public int getActionOptions() {
        // Each selected option is a numeric string, and the values are OR-ed together. For
        // example, {"1","4"} gives 5. A non-numeric entry makes Integer.parseInt throw
        // NumberFormatException.
        int actiontype = 0;
        if (mPreferences != null) {
            Set<String> acttoinset = mPreferences.getStringSet(mContext.getString(MResource.getIdByName(
                    mContext, "string", "action_options_key")),
                    null);
            if (acttoinset != null) {
                Iterator temp_iterator = acttoinset.iterator();
                while (temp_iterator.hasNext()) {
                    String temp_str = (String) temp_iterator.next();
                    actiontype |= Integer.parseInt(temp_str);
                }
            } else {
                // With no stored selection the mask is 0.
                return actiontype;
            }
        } else {
            // Without a preferences object all three low bits are set.
            return 0x7;
        }

        return actiontype;
    }

    @Override
    public boolean Init() {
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
        // Always null; this module records no errors.
        return null;
    }

}
