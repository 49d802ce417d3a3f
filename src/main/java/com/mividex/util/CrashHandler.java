/*
 * Logs diagnostic details for an uncaught exception, then hands the exception on to the default
 * handler that was installed before. init must run first: it stores the context and puts this
 * handler in front of the previous one, and only its first call does so. When a thread dies,
 * uncaughtException gathers the stack trace, package version and the fields declared by Build into
 * an ordered map. It writes each entry as an error log line and then delegates to the previous
 * handler.
 */
package com.mividex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler  
{ 
    public static final String TAG = "CrashHandler";

    private static CrashHandler instance =null;
    private static Context mContext;
    /**
     * Previous default handler captured in init; uncaughtException forwards to it after logging.
     */
    private static Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler(){} 

    public static CrashHandler getInstance(){  
        if (instance == null) { 
        	instance = new CrashHandler(); 
        } 
        return instance; 
    } 

    @Override
    public void uncaughtException(Thread thread, Throwable ex){  
        handleException(ex);

        // Delegating after logging means the exception still reaches the handler that was active
        // before init.
        mDefaultHandler.uncaughtException(thread, ex);
    } 

    private boolean handleException(Throwable ex) {  
        // A null throwable records nothing and reports false.
        if (ex == null) { 
            return false;  
        } 
         
        recordCrashInfo(collectCrashInfo(mContext, ex)); 
        
        return true; 
    } 
    
    private void recordCrashInfo(Map<String, String> crashInfo) {
        LogUtil.e("**************************************************");
        LogUtil.e("             application crashed!!!");
        LogUtil.e("**************************************************");

        for (String key : crashInfo.keySet()) {
            // Keys are left-justified in a 16-character column, so the version code prints as
            // "versionCode     : 7".
            LogUtil.e(String.format("%-16s: %s", key, crashInfo.get(key)));
        }
    }

    public Map<String, String> collectCrashInfo(Context context, Throwable ex) {
        // LinkedHashMap keeps insertion order, so the log shows exception, app and version first,
        // then the Build fields.
        Map<String, String> infos = new LinkedHashMap<String, String>(); 
        
        infos.put("exception", Log.getStackTraceString(ex));
        infos.put("app", context.getPackageName());
        
        try { 
            PackageManager  pm = context.getPackageManager();  
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),  PackageManager.GET_ACTIVITIES); 

            if(pi != null) { 
                String versionName = pi.versionName == null ? "null" : pi.versionName; 
                String versionCode = pi.versionCode +""; 

                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
            } 
        } catch (PackageManager.NameNotFoundException e) { 
            // A missing package only skips the two version entries; collection continues.
            LogUtil.e(TAG, "an error occured when collect package info", ex); 
        } 
        
        //手机info信息
        Field[] fields = Build.class.getDeclaredFields(); 
        for(Field field : fields) { 
            try { 
                field.setAccessible(true); 
                Object obj = field.get(null);
                
                // Array fields are joined with a space after each element, so {"a","b"} becomes "a
                // b ".
                if(obj instanceof Object[]) {
                	String value="";  
                    for(Object str : (Object[])obj) { 
                    	value=value+str.toString()+" "; 
                    }
                    infos.put(field.getName(), value);
                }
                else {
                	infos.put(field.getName(), obj.toString()); 
                }
            } catch(Exception e) { 
                // A field that cannot be read, or whose value is null and so fails toString, is
                // logged and left out of the map.
                LogUtil.e(TAG, "an error occured when collect crash info" , e); 
            } 
        } 
        
        return infos;
    } 
    
    public void init(Context context){  
        // Only the first call takes effect; later calls with another context are ignored, so the
        // handler is never installed in front of itself.
        if(mContext==null) {
        	mContext = context; 
        	mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        	Thread.setDefaultUncaughtExceptionHandler(this); 
        	
        	LogUtil.i(TAG+" init, app: " + mContext.getPackageName());
        }
    }  
}
