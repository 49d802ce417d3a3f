/*
 * Persists an IFAA token and a device ID as strings in a private SharedPreferences file named
 * after this class's package. The token key is rebuilt on every get and save from the application
 * ID, user ID, transaction type and auth type, so one token is kept per combination of these; the
 * device ID uses one fixed key.
 */
package com.valmeza.etas.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valmeza.etas.IfaaBaseInfo;

public class IfaaSharedPreferences {
    private SharedPreferences sharedPreferences = null;
    private Context mContext;
    private   IfaaBaseInfo ifaaBaseInfo= null;
    private  String sharedPreferencesName =  IfaaSharedPreferences.class.getPackage().getName();
    private  String KEY_IFAA_TOKEN ;
    private  String KEY_IFAA_DEVICE_ID = "KEY_IFAA_DEVICE_ID";
    public IfaaSharedPreferences(IfaaBaseInfo ifaaBaseInfo){
        this.ifaaBaseInfo =ifaaBaseInfo;
        sharedPreferences = ifaaBaseInfo.getContext().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
    }

    /**
     * Leaves ifaaBaseInfo null, so only the device ID methods work on an instance built this way.
     */
    public IfaaSharedPreferences(Context context){
        this.mContext = context;
        sharedPreferences = mContext.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
    }

    private boolean save(String key,String data){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,data);
        // commit writes synchronously and returns false if the write fails, and both save methods
        // pass that result back to their callers.
        boolean isComplete = editor.commit();
        return isComplete;
    }

    public String getIfaaToken() {
        KEY_IFAA_TOKEN = "KEY_IFAA_TOKEN_"+IfaaCommonUtils.getApplicationID(ifaaBaseInfo.getContext())+ifaaBaseInfo.getUserID()+ifaaBaseInfo.getTransactionType()+ifaaBaseInfo.getAuthType();
        // Null when nothing has been saved under the current key.
        String ifaaToken = sharedPreferences.getString(KEY_IFAA_TOKEN,null);
        MyLog.error("key:"+KEY_IFAA_TOKEN);
        MyLog.info("获取ifaaToken : "+(ifaaToken != null));
        return ifaaToken;
    }

    public boolean saveIfaaToken(String ifaaToken) {
        KEY_IFAA_TOKEN = "KEY_IFAA_TOKEN_"+IfaaCommonUtils.getApplicationID(ifaaBaseInfo.getContext())+ifaaBaseInfo.getUserID()+ifaaBaseInfo.getTransactionType()+ifaaBaseInfo.getAuthType();
        MyLog.debug("保存 ifaaToken");
        boolean isComplete = save(KEY_IFAA_TOKEN,ifaaToken);
        if (!isComplete){
            MyLog.error("ifaaToken 保存失败");
        }
        return isComplete;
    }

    public String getDeviceId(){
        String deviceId = sharedPreferences.getString(KEY_IFAA_DEVICE_ID,null);
        MyLog.error("getDeviceId: " + deviceId);
        return deviceId;
    }

    public boolean saveDeviceId(String deviceId){
        MyLog.error("saveDeviceId: " + deviceId);
        return save(KEY_IFAA_DEVICE_ID,deviceId);
    }
}
