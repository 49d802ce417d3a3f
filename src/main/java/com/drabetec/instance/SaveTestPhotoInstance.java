/*
 * Lazily created singleton that owns a PhotoCache folder under the SD card root and writes test
 * byte arrays and bitmaps into it. Creating the instance deletes any existing folder and makes it
 * again empty, so earlier files are lost. Init and Release only flip a flag, which the save
 * methods do not check.
 */
package com.drabetec.instance;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.drabetec.util.BaseModuleInterface;
import com.drabetec.util.BmpUtil;
import com.drabetec.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class SaveTestPhotoInstance implements BaseModuleInterface {
    private SaveTestPhotoInstance(Context context) {
        mContext = context;
        // Without an SD card only a toast is shown and mDir stays null, so getDir returns null.
        if (FileUtil.getSDCardRootPath() == null) {
            Toast.makeText(mContext, "SD卡不存在，无法保存照片！", Toast.LENGTH_SHORT).show();
        } else {
            mDir = FileUtil.getSDCardRootPath() + "/PhotoCache/";
            Log.i("test", mDir);
            File file = new File(mDir);
            if (file.exists()) {
                FileUtil.del(mDir);
            }
            file.mkdirs();
        }
    }

    public static SaveTestPhotoInstance getInstance() {
        return mInstance;
    }

    /**
     * The Context is used only on the first call; later calls return the existing instance and
     * ignore their argument, while getInstance() returns null until this has run.
     */
    public static BaseModuleInterface getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SaveTestPhotoInstance(context);
        }
        return mInstance;
    }

    @Override
    public boolean Init() {
        mInit = true;
        return mInit;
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

    public String getDir() {
        return mDir;
    }

    /**
     * Always returns true: an IOException is only printed. The file name is appended directly to
     * mDir, which already ends in a slash.
     */
    public boolean saveTestData(byte[] bytes, String strFileName) {
        try {
            FileUtil.byteArrayToFile(bytes, getDir() + strFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Also returns true whatever BmpUtil.saveBmpFile does.
     */
    public boolean saveTestBmpFile(Bitmap bmp, String strFileName) {
        BmpUtil.saveBmpFile(bmp, getDir() + strFileName);
        return true;
    }

    private Context mContext;

    private boolean mInit = false;

    private String mDir = null;

    public static SaveTestPhotoInstance mInstance = null;
}
