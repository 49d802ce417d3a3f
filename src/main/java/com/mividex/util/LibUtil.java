/*
 * Loads a native library once per name, preferring a copy bundled as an asset over the system
 * library path. loadLibrary records the application context, which also installs CrashHandler, and
 * builds a file name. It tries the asset manager and then the classpath, first for that name and
 * then for the name with ".so". A found copy is written into the app's files directory and loaded
 * from there. When all of these fail, or no context is given, it falls back to System.loadLibrary.
 */
package com.mividex.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LibUtil
{
    private final static String TAG = LibUtil.class.getSimpleName();

    private static Context applicationContext = null;
    /**
     * Library names loaded so far; read outside the lock as a fast path and checked again inside
     * it.
     */
    private static Set<String> sLibName = Collections.synchronizedSet(new HashSet<String>());
    private static final String DEFAULT_LIB_NAME = "slotapi";

    public static Context getApplicationContext()
    {
        return applicationContext;
    }

    public static void loadLibrary(Context context)
    {
        loadLibrary(context, DEFAULT_LIB_NAME);
    }

    public static void loadLibrary(Context context, String libName)
    {
        if (sLibName.contains(libName))
        {
            return;
        }

        setApplicationContext(context);

        synchronized (LibUtil.class)
        {
            // Second check under the lock, so two threads that both pass the first check load the
            // library only once.
            if (sLibName.contains(libName))
            {
                return;
            }

            if (context != null)
            {
                String fileName = "lib" + libName;

                // For "slotapi" on an x86 device the names tried are "libslotapi_x86" and then
                // "libslotapi_x86.so".
                if(!TextUtils.isEmpty(Build.CPU_ABI) && Build.CPU_ABI.contains("x86")) {
                    fileName += "_x86";
                }

                boolean isLoaded = loadLibraryFromAsset(context, fileName);

                if (!isLoaded)
                {
                    isLoaded = loadLibraryFromAsset(context, fileName + ".so");
                }

                if (isLoaded)
                {
                    sLibName.add(libName);
                    return;
                }
            }

            // Throws UnsatisfiedLinkError if the library is not found on the system path, in which
            // case the name is not recorded.
            System.loadLibrary(libName);
            sLibName.add(libName);
            LogUtil.i(TAG, libName + " load from /lib success");
        }
    }

    private static boolean loadLibraryFromAsset(Context context, String fileName)
    {
        // The same destination is rewritten on each attempt, so a copy left from an earlier run is
        // overwritten.
        String destPath = context.getFilesDir() + File.separator + fileName;
        
        try
        {
            loadLibraryFromInputStream(context.getAssets().open(fileName), destPath);
            LogUtil.i(TAG, fileName + " load from assets mgr success");
            return true;
        }
        catch (Exception | UnsatisfiedLinkError ex)
        {
            // UnsatisfiedLinkError is caught as well, so a copied file that fails to load falls
            // through to the classpath source instead of propagating.
            LogUtil.i(TAG, fileName + " load from assets mgr error");
        }

        try
        {
            String resUrl = File.separator + "assets" + File.separator + fileName;
            InputStream inputStream = LibUtil.class.getResourceAsStream(resUrl);

            if (inputStream != null)
            {
                loadLibraryFromInputStream(inputStream, destPath);
                LogUtil.i(TAG, fileName + " load from /assets/ success");
                return true;
            }

            LogUtil.i(TAG, fileName + " load from /assets/ error");
        }
        catch (Exception | UnsatisfiedLinkError ex)
        {
            LogUtil.i(TAG, fileName + " load from /assets/ error");
        }

        return false;
    }

    private static void loadLibraryFromInputStream(InputStream inputStream, String destPath) throws IOException {
        File dstSoFile = new File(destPath);

        try {
            FileOutputStream outputStream = new FileOutputStream(dstSoFile);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while((length=inputStream.read(buffer))!=-1) {
                    outputStream.write(buffer, 0, length);
                }
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }

        // Loading happens only after both streams are closed, so the file on disk is complete.
        System.load(dstSoFile.getAbsolutePath());
    }

    public static void setApplicationContext(Context context)
    {
        // Only the first non-null context is kept, stored as its application context.
        if (applicationContext == null && context != null)
        {
            applicationContext = context.getApplicationContext();
            CrashHandler.getInstance().init(applicationContext);
        }
    }
}
