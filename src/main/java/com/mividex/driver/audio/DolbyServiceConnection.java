/*
 * Handles the connection made by VolumeController.DolbyBinder: once the effects service connects,
 * it switches the effect off and unbinds. The interface is obtained by calling the stub's
 * asInterface through reflection. The object's public methods are then scanned by name:
 * getEffectOn returning false ends the scan, and setEffectOn is invoked with false.
 */
package com.mividex.driver.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mividex.driver.util.LogUtil;

import java.lang.reflect.Method;

final class DolbyServiceConnection implements ServiceConnection
{
    final VolumeController.DolbyBinder connector;

    DolbyServiceConnection(VolumeController.DolbyBinder connector)
    {
        this.connector = connector;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder service)
    {
        LogUtil.d(VolumeController.logTag, "dolby service connected");
        if(service != null)
        {
            LogUtil.d(VolumeController.logTag, "try to close dolby effect");
            try
            {
                // obtain the Dolby interface through its AIDL stub by reflection
                Class<?> stubClass = Class.forName("android.media.dolby.IDolbyMobileSystemInterface$Stub");
                Method asInterface = stubClass.getMethod("asInterface", IBinder.class);
                if (!asInterface.isAccessible())
                {
                    asInterface.setAccessible(true);
                }
                Object dolby = asInterface.invoke(stubClass, service);
                if (dolby != null)
                {
                    Method[] methods = dolby.getClass().getMethods();
                    if (methods != null)
                    {
                        // getMethods returns methods in no fixed order, so the early break stops
                        // setEffectOn only if getEffectOn is reached first.
                        for (Method method : methods)
                        {
                            if (method.getName().equals("getEffectOn"))
                            {
                                // The result is unboxed to boolean; any reflection failure or
                                // exception lands in the catch below.
                                if (!(Boolean) method.invoke(dolby))
                                {
                                    LogUtil.d(VolumeController.logTag, "dolby effect is already off");
                                    break;
                                }
                            }
                            else if (method.getName().equals("setEffectOn"))
                            {
                                method.invoke(dolby, false);
                                LogUtil.d(VolumeController.logTag, "dolby effect is now off");
                            }
                        }
                    }
                }
                else
                {
                    LogUtil.d(VolumeController.logTag, "dolby service interface is null");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Unbinding sits outside the null check and the try, so the binding is released whether or
        // not the effect could be switched off.
        connector.context.unbindService(connector.connection);
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        LogUtil.d(VolumeController.logTag, "dolby service disconnected");
    }
}
