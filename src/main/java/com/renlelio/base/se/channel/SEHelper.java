/*
 * Owns one process-wide SEService, stored statically, and tracks whether its connection callback
 * has fired. connectService reuses a connected service, or shuts down a stale one and creates a
 * new service with this Application as context and callback. Binding finishes asynchronously, when
 * serviceConnected sets the flag. getService hands out the service only while it reports
 * connected, which SEChannel depends on, and disconnectService shuts the service down and clears
 * both static fields.
 */
package com.renlelio.base.se.channel;

import android.app.Application;
import android.util.Log;

import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;

/**
 * SE服务的连接管理类.
 * <p/>
 * 本类帮助用户建立与SE的连接.
 */
public class SEHelper extends Application implements SEService.CallBack {
    private static final String TAG = "SEHelper-TAG";

    /**
     * SE服务提供者.
     */
    private static SEService service = null;

    /**
     * 密码键盘SE服务的状态.
     */
    private static boolean connected = false;

    /**
     * Level 一级.
     */
    public static final int LEVEL_1 = 1;

    /**
     * Level 二级.
     */
    public static final int LEVEL_2 = 2;

    /**
     * Level 三级.
     */
    public static final int LEVEL_3 = 3;

    /**
     * Called by the SEService when binding completes; this callback is the only place connected
     * becomes true.
     */
    @Override
    public void serviceConnected(SEService service) {
        Log.i(TAG, "seviceConnected()");
        connected = true;
    }

    /**
     * 判断密码键盘服务是否已经连接.
     *
     * @return 键盘直连：true已连接;false未连接;
     */
    public boolean isServiceConnected() {
        // Reports the callback flag rather than service.isConnected(), so it stays true until
        // disconnectService clears it.
        return connected;
    }

    /**
     * 连接密码键盘服务.
     * <p/>
     * 用户需要自行编写启动服务失败的提示代码
     *
     * @throws ChannelException
     */
    public void connectService() throws ChannelException {
        try {
            if ((service != null) && service.isConnected()) {
                Log.i(TAG, "SEService object is exist");
            } else {
                if (service != null) {
                    service.shutdown();
                }
                Log.i(TAG, "creating SEService object");
                // The reader check below runs only if the new service already reports connected
                // when the constructor returns.
                service = new SEService(this, this);
                Log.i(TAG, "SEService object is connecting...");
                if (service.isConnected()) {
                    Reader[] readers = service.getReaders();
                    if (readers.length < 1) {
                        throw new Exception("SEservice Retrieve available readers failed!");
                    }
                }
            }

        } catch (SecurityException e) {
            // A SecurityException gets its own message, and the log hints at the SMARTCARD
            // permission.
            Log.e(TAG, "Binding not allowed, uses-permission org.simalliance.openmobileapi.SMARTCARD?");
            throw new ChannelException("SecurityException occured and connectService failed:" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            throw new ChannelException("Exception occured and connectService failed:" + e.getMessage());
        }
    }


    /**
     * 断开键盘服务.
     * <p/>
     * 若服务已连接则停止绑定服务并释放资源
     */
    public void disconnectService() {
        // A service that exists but is not connected is left in place, and the flag is left
        // unchanged.
        if ((service != null) && service.isConnected()) {
            service.shutdown();
            service = null;
            connected = false;
        }
    }

    /**
     * 获取当前密码键盘服务.
     *
     * @return 当前密码键盘服务.
     */
    public SEService getService() {
        // Returns null instead of a disconnected service, which SEChannel turns into its restart
        // message.
        if ((service != null) && service.isConnected()) {
            return service;
        }
        return null;
    }

}
