/*
 * Runs one photo upload for a collection session. It converts the native library's best face
 * frames to JPEGs and reads the combined data buffer as Base64. It then posts that buffer, the
 * person's name and ID number, and the front ID image to the server's ReceiveBestPhotoServlet. The
 * outcome is stored in the CollectInfoInstance and reported to the caller's Handler, with what
 * holding the compare code. Photos are prepared only when the body check succeeded. Upload
 * attempts repeat while _GetBestPhotoResult returns false, and breakOff stops the connection and
 * suppresses any further Handler message.
 */
package com.drabetec.instance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drabetec.bean.CollectInfoInstance;
import com.drabetec.so.InvokeSoLib;
import com.drabetec.so.struct.NV21PhotoBufParam;
import com.drabetec.so.struct.OFDataParam;
import com.drabetec.util.BaseThread;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.drabetec.util.BmpUtil;
import com.drabetec.util.Check;
import com.drabetec.util.http.HttpConnection;
import com.drabetec.util.http.HttpConnectionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotoThread extends BaseThread {
    /**
     * Scratch objects for one frame conversion; the finally block of the frame converter closes or
     * clears them after each frame.
     */
    private ByteArrayOutputStream mOutStream;
    private Handler mHandler = null;
    /**
     * Volatile because breakOff, which may be called from another thread, reads it while run uses
     * it here.
     */
    private volatile HttpConnection mHttpUpConnection = null;
    private Bitmap mBMPTemp = null;
    private YuvImage mYuvImg = null;
    private CollectInfoInstance mInfoInstance;
    /**
     * Set by breakOff; once true, _sendFinishMsg sends nothing.
     */
    private volatile boolean bForceBreak;
    /**
     * Counts upload attempts in this run, starting at 1; the third empty reply ends the retries.
     */
    private int iTryCount;

    public UploadPhotoThread(CollectInfoInstance info, Handler handler) {
        mInfoInstance = info;
        this.mHandler = handler;
        bForceBreak = false;
    }

    @Override
    public void run() {
        // Without session data there is nothing to upload, and no message is sent to the Handler.
        if (mInfoInstance == null)
            return;

        if (mHttpUpConnection == null) {
            mHttpUpConnection = new HttpConnection(
                    HttpConnectionManager.getHttpClient());
        }
        iTryCount = 1;
        String strDataPhoto = null;
        String strIDPhoto=null;
        // When the body check failed, both photo strings stay null, so the request carries only
        // the name, ID number, check flag and project number.
        if (mInfoInstance.isBodySuccess()) {
            int iTotalCount = 0;
            if (InvokeSoLib.getInstance() != null) {
                iTotalCount = InvokeSoLib.getInstance().getOFPhotoNum();
                Log.i("LWH2", "最优人脸照片数量:" + iTotalCount);
            }

            // Each frame is converted and written back, and the self photo is set, before
            // getDataBuffer is called below.
            for (int i = 0; i < iTotalCount; i++) {
                NV21PhotoBufParam outImgParam = new NV21PhotoBufParam();
                _getBestPhotoFromBottom(outImgParam, i);
            }

            if (mInfoInstance != null && InvokeSoLib.getInstance() != null) {
                InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(
                        mInfoInstance.getSelBuffer());
            }

            OFDataParam outParam = new OFDataParam();
            strDataPhoto = _getBestPhotoFromBottom(outParam);
            if (mInfoInstance.getFrontId() != null) {
                strIDPhoto = Base64ImgUtil.GetImageStr(mInfoInstance
                        .getFrontId());
            }

        }
        // Repeats the upload while it reports that another attempt is needed, with no pause
        // between attempts.
        while (!this.IsExit()) {
            if (_GetBestPhotoResult(strDataPhoto,strIDPhoto)) {
                this.ThreadEnd();
            }
        }
    }

    /**
     * Acts only once a connection exists. The flag is set before the connection is broken, so no
     * later outcome reaches the Handler.
     */
    public void breakOff() {
        if (mHttpUpConnection != null) {
            bForceBreak = true;
            mHttpUpConnection.breakOff();
        }

    }

    /**
     * Uploads the photos once; returns false only when another attempt should be made.
     */
    private boolean _GetBestPhotoResult(String strDataPhoto, String strIDPhoto) {
        // The servlet path is appended to the stored server address without adding a separator.
        mHttpUpConnection.InitHttpUrl(SharedPrefCfgInstance.getInstance().getServHttpProjectUrl()+"servlet/ReceiveBestPhotoServlet"
        		);
        Log.i("LWH2","开始上传");
        // If the form body cannot be set, the method returns true without posting or sending a
        // message, which ends the attempts.
        if (_SetOneBestPhoto(mInfoInstance.getName(), mInfoInstance.getIdcard(),
                mInfoInstance.isBodySuccess(), strDataPhoto,strIDPhoto)) {
            String result = mHttpUpConnection.PostandResponse();
            if (Check.IsStringNULL(result)) {
                // Example: the first and second empty replies raise the count to 2 and then 3 and
                // ask for another attempt; the third empty reply records -5 and reports it.
                if (iTryCount == 3) {
                    mInfoInstance.setiCompareSucess(-5);
                    _sendFinishMsg(true);
                    Log.i("LWH2","ReceiveBestPhotoServlet超时");
                    return true;
                } else {
                    iTryCount++;
                    return false;
                }
            } else if (_ParseCompareResult(result)) {
                Log.i("LWH2","上传成功");
                Message msg=new Message();
                msg.what=mInfoInstance.getiCompareSucess();
                msg.obj=mInfoInstance.getStrCompareResult();
                _sendFinishMsg(false);
            } else {
                Log.i("LWH2","上传失败");
                // -15 marks a reply that could not be parsed as the expected JSON.
                mInfoInstance.setiCompareSucess(-15);
                _sendFinishMsg(true);
            }
        }
        return true;
    }

    private void _sendFinishMsg(boolean bEmptyMsg) {
        // After breakOff, every outcome is dropped here, including timeouts and parse failures.
        if (bForceBreak) {
            return;
        }

        if (mInfoInstance != null) {
            // Failure paths send only the compare code; the success path also attaches the compare
            // result text as obj.
            if (bEmptyMsg) {
                mHandler.sendEmptyMessage(mInfoInstance.getiCompareSucess());
            } else {
                Message msg = mHandler.obtainMessage();
                msg.what = mInfoInstance.getiCompareSucess();
                msg.obj = mInfoInstance.getStrCompareResult();
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Converts one NV21 photo to a rotated, downscaled JPEG and hands it back to the native library.
     */
    private boolean _getBestPhotoFromBottom(NV21PhotoBufParam outParam,
                                            int iIndex) {
        try {
            if (InvokeSoLib.getInstance() != null)
                InvokeSoLib.getInstance()
                        .getPhotoNV21Buffer(iIndex, outParam);
            Log.i("LWH2","照片size:"+outParam.FeatureBuf.length);
            if (outParam.FeatureBuf != null) {
                mOutStream = new ByteArrayOutputStream();

                // The raw NV21 frame is encoded as a full-quality JPEG so that BitmapFactory can
                // decode it into a Bitmap for rotating and scaling.
                mYuvImg = new YuvImage(outParam.FeatureBuf,
                        ImageFormat.NV21, outParam.iWidth, outParam.iHeight,
                        null);
                mOutStream.reset();
                mYuvImg.compressToJpeg(new Rect(0, 0, outParam.iWidth,
                        outParam.iHeight), 100, mOutStream);
                mBMPTemp = BitmapFactory.decodeByteArray(
                        mOutStream.toByteArray(), 0, mOutStream.size());
                Matrix matrix = new Matrix();
                // Rotates a quarter turn counterclockwise and scales by the unrotated height. For
                // example, a 640x480 frame has height 480, gets scale 0.5, and comes out 240 wide
                // and 320 tall.
                matrix.postRotate(-90);
                if (mBMPTemp.getHeight() > 240) {
                    float scale = (float) 240 / (float) mBMPTemp.getHeight();
                    matrix.postScale(scale, scale);
                }
                mBMPTemp = Bitmap.createBitmap(mBMPTemp, 0, 0,
                        mBMPTemp.getWidth(), mBMPTemp.getHeight(), matrix,
                        true);
                byte[] JpgBuffer = BmpUtil.Bitmap2Bytes(mBMPTemp);
                // The JPEG goes back to the native library under the same index it was read from.
                InvokeSoLib.getInstance().setPhotoJpgBuffer(iIndex, JpgBuffer);

            }

        } catch (Exception e) {
            // Any exception is logged and turns into a false result.
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both success and failure, closing the stream and recycling the bitmap so
            // that each frame's memory is released before the next.
            try {
                if (mOutStream != null)
                    mOutStream.close();
                mYuvImg = null;
                if (mBMPTemp != null) {
                    if (!mBMPTemp.isRecycled())
                        mBMPTemp.recycle();
                    mBMPTemp = null;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;

    }

    /**
     * Returns the native data buffer as Base64 text, or null when no buffer comes back or any step
     * throws. A null result leaves the photo field out of the request, and a test copy is saved
     * only when SaveTestPhotoInstance exists.
     */
    private String _getBestPhotoFromBottom(OFDataParam outParam) {
        String temp = null;
        try {
            if (InvokeSoLib.getInstance() != null)
                InvokeSoLib.getInstance().getDataBuffer(outParam);
            Log.i("LWH2","总size:"+outParam.DataBuf.length);
            if (outParam.DataBuf != null) {
                temp = Base64ImgUtil.GetImageStr(outParam.DataBuf);
                if (SaveTestPhotoInstance.getInstance() != null) {
                    SaveTestPhotoInstance.getInstance().saveTestData(
                            outParam.DataBuf, "test.data");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    private boolean _SetOneBestPhoto(String strPersonName, String strPersonId,
                                     boolean isBodyCheckSussess, String strDataPhotoBase64, String strIDPhotoBase64) {
        // Each value is URL-encoded with the platform default charset. The name, ID number, check
        // flag and project number always go in; the two photo fields go in only when present.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("strPersonName", URLEncoder
                .encode(strPersonName)));
        nameValuePairs.add(new BasicNameValuePair("strPersonId", URLEncoder
                .encode(strPersonId)));
        nameValuePairs.add(new BasicNameValuePair("bAliveCheck", URLEncoder
                .encode(String.valueOf(isBodyCheckSussess))));
        if (strDataPhotoBase64 != null) {
            nameValuePairs.add(new BasicNameValuePair("strPhotoBase64",
                    URLEncoder.encode(strDataPhotoBase64)));
        }
        if(strIDPhotoBase64!=null){
            nameValuePairs.add(new BasicNameValuePair("strIDPhotoBase64",
                    URLEncoder.encode(strIDPhotoBase64)));
        }
        nameValuePairs.add(new BasicNameValuePair("strProjectNum", URLEncoder
                .encode(SharedPrefCfgInstance.getInstance().getProjectLicense()
                )));
        mHttpUpConnection.setNameValuePairs(nameValuePairs);
        // The return value tells the caller whether the entity could be built; a false result
        // skips the post entirely.
        return mHttpUpConnection.setHttpEntity();
    }

    /**
     * Fills the session object from the reply. result becomes the compare code, each optional
     * block from response_l1 to response_l3 supplies a code and info, and the top-level info
     * becomes the result text. Missing keys are skipped; malformed JSON or a value of the wrong
     * type makes it return false.
     */
    private boolean _ParseCompareResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (mInfoInstance != null) {
                if (jsonObject.has("result")) {
                    mInfoInstance.setiCompareSucess(jsonObject.getInt("result"));
                    if (jsonObject.has("o_response")) {
                        JSONObject o_response = jsonObject
                                .getJSONObject("o_response");
                        if (o_response.has("response_l1")) {
                            JSONObject detail = o_response
                                    .getJSONObject("response_l1");
                            if (detail.has("code")) {
                                mInfoInstance.setResponse_l1_code(detail
                                        .getInt("code"));
                            }
                            if (detail.has("info")) {
                                mInfoInstance.setResponse_l1_info(detail
                                        .getString("info"));
                            }
                        }
                        if (o_response.has("response_l2")) {
                            JSONObject detail = o_response
                                    .getJSONObject("response_l2");
                            if (detail.has("code")) {
                                mInfoInstance.setResponse_l2_code(detail
                                        .getInt("code"));
                            }
                            if (detail.has("info")) {
                                mInfoInstance.setResponse_l2_info(detail
                                        .getString("info"));
                            }
                        }
                        if (o_response.has("response_l3")) {
                            JSONObject detail = o_response
                                    .getJSONObject("response_l3");
                            if (detail.has("code")) {
                                mInfoInstance.setResponse_l3_code(detail
                                        .getInt("code"));
                            }
                            if (detail.has("info")) {
                                mInfoInstance.setResponse_l3_info(detail
                                        .getString("info"));
                            }
                        }
                    }

                }
                if (jsonObject.has("info")) {
                    mInfoInstance.setStrCompareResult(jsonObject
                            .getString("info"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
