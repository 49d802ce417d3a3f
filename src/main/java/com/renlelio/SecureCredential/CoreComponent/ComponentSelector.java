/*
 * Hands out the CryptoComponent in use: getInstance logs, then returns the SoftMethods singleton
 * on every call. The public mode field, read by AlgorithmFactory, selects the Soft* (1) or Sim*
 * (2) algorithm classes.
 */
package com.renlelio.SecureCredential.CoreComponent;

import com.renlelio.SecureCredential.util.GetLog;

public class ComponentSelector {
    public static int mode = 1;
    private static String TAG = "CryptographicFactory";
    //获取算法组件
    public static CryptoComponent getInstance() {
        try {
            GetLog.ShowLog(TAG,"sim instance is null","E");
        }catch (Exception e){
            GetLog.ShowLog(TAG,e.getMessage(),"E");
        }
        GetLog.ShowLog(TAG,"return soft instance","I");
        return SoftMethods.getInstance();
    }

}
