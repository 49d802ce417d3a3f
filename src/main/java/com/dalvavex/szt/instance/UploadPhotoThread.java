/*
 * Runs on a worker thread that collects captured face frames from the native library, converts
 * them into rotated and downscaled images that go back to that library, reads a combined Base64
 * data blob, and posts it with the person's identity to a face recognition server. run prepares
 * the task GUID and the photo, then calls _GetBestPhotoResult in a loop until it reports a final
 * outcome. The shared PersonTask records the outcome code, message and signature, and the Handler
 * receives that code. The code is -5 for a request exception or two empty replies, -15 for an
 * unusable reply, and otherwise the server's result code. The task's reset flag chooses which
 * request and parse pair is used.
 */
package com.dalvavex.szt.instance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drabetec.so.InvokeSoLib;
import com.drabetec.so.struct.NV21PhotoBufParam;
import com.drabetec.so.struct.OFDataParam;
import com.dalvavex.szt.activity.ResultActivity;
import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.dalvavex.szt.util.GuidUtil;
import com.drabetec.util.BaseThread;
import com.drabetec.util.BmpUtil;
import com.drabetec.util.Check;
import com.drabetec.util.http.HttpConnection;
import com.alderel.umplus.model.FaceRecognitionResponse;
import com.alderel.umplus.util.WebClientUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadPhotoThread extends BaseThread {
	private PersonTask mPerson = null;
	private Handler mHandler = null;
	private HttpConnection mHttpUpConnection = null;
	
	// 临时Jpeg
	private ByteArrayOutputStream mOutStream;
	/**
	 * Scratch objects reused by _getBestPhotoFromBottom for each frame. Its finally block closes
	 * the stream, drops the YUV image and recycles the bitmap, so no frame's pixels outlive the
	 * call.
	 */
	private Bitmap mBMPTemp = null;
	private YuvImage mYuvImg = null;
	
	/**
	 * Counts empty server replies. run resets it to 0, so the second empty reply for a task ends
	 * it with -5.
	 */
	private int iTryCount;
	
	public UploadPhotoThread(PersonTask person, Handler handler) {
		mPerson = person;
		mHandler = handler;
	}

	@Override
	public void run() {
		if (mPerson == null)
			return;
		
		// A GUID is generated only when the task has none, so every attempt for this task sends
		// the same bizSN.
		if(Check.IsStringNULL(mPerson.getStrTaskGuid())) {
			mPerson.setStrTaskGuid(GuidUtil.CreateGuid());
		}
		
		if(mHttpUpConnection == null)
			mHttpUpConnection = new HttpConnection();
		
		iTryCount = 0;

		String strPhoto = null;
		
		// Photos are gathered only when the task reports body success. Otherwise strPhoto stays
		// null, and the request sends facePhoto as an empty string.
		if (mPerson.isbBodySuccess()) {
			NV21PhotoBufParam outImgParam;
			
			int iTotalCount = 0;
			if(InvokeSoLib.getInstance() != null)
				iTotalCount = InvokeSoLib.getInstance().getOFPhotoNum();

			// Each NV21 frame is converted and written back at its own index. The boolean result
			// is ignored, so a failure on one frame is logged and does not stop the others.
			for (int i = 0; i < iTotalCount; i++) {
				outImgParam = new NV21PhotoBufParam();
				_getBestPhotoFromBottom(outImgParam, i);
			}
			if (mPerson != null && InvokeSoLib.getInstance() != null) {
				// The task's own JPEG buffer is handed to the library before the combined data
				// buffer is read below.
				InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(mPerson.getJpgBuffer());
			}
			OFDataParam outParam = new OFDataParam();
			strPhoto = _getBestPhotoFromBottom(outParam);
			mPerson.setStrBestPhoto(strPhoto);
		}
		
		// Loops until the thread is told to exit. _GetBestPhotoResult returns false only after the
		// first empty reply, which gives exactly one retry.
		while (!IsExit()) {
			if (_GetBestPhotoResult(mPerson.isbBodySuccess(), strPhoto))// 上传服务器
			{
				// 任务结束
				ThreadEnd();
			}
		}
	}
	

	private boolean _GetBestPhotoResult(boolean bBodySuccess, String strPhoto) {
		// Once a final outcome is recorded, later calls only return true.
		if (mPerson.isbCompareFinish())
			return true;
		Log.i("CA2", "开始上传");
		FaceRecognitionResponse responseObj = null;
		FaceRecognitionResponse responseGenObj = null;
		String result;
		// Exceptions from posting and from parsing the JSON both land in the catch. It records -5
		// and notifies the handler at once, with no retry.
		if(!mPerson.isbReset()){
			// 请求异常时按超时处理
			try {
				result = PostregData(mPerson.getStrTaskGuid(), 
						mPerson.getStrPersonName(), 
						mPerson.getStrPersonId(), 
						bBodySuccess,
						strPhoto,
						mPerson.getStrCopyIDPhoto());
				if (!Check.IsStringNULL(result))
					responseObj = parsePostregData(result,mPerson.getStrCopyIDPhoto());
			}catch (Exception e) {
				e.printStackTrace();
				mPerson.setbCompareFinish(true);
				mPerson.setiCompareSucess(-5);
				mHandler.sendEmptyMessage(-5);
				return true;
			}
		}else {
			// 请求异常时按超时处理
			try {
				result = PostregDataReset(mPerson.getStrTaskGuid(), 
						mPerson.getStrPersonName(), 
						mPerson.getStrPersonId(), 
						mPerson.getStrAccountName(), 
						bBodySuccess,
						strPhoto,
						mPerson.getStrCopyIDPhoto());
				if (!Check.IsStringNULL(result))
					responseGenObj = parsePostregDataReset(result);
			}catch (Exception e) {
				e.printStackTrace();
				mPerson.setbCompareFinish(true);
				mPerson.setiCompareSucess(-5);
				mHandler.sendEmptyMessage(-5);
				return true;
			}
			
		}
		Message msg;
		// An empty reply is retried once. With iTryCount at 0 it becomes 1 and false is returned,
		// so run calls again. A second empty reply finishes the task with -5.
		if (Check.IsStringNULL(result)) {
			if (iTryCount == 1) {
				mPerson.setbCompareFinish(true);
				mPerson.setiCompareSucess(-5);
				mHandler.sendEmptyMessage(-5);
				Log.i("CA2", "ReceiveBestPhotoServlet超时");
				return true;
			} else {
				iTryCount++;
				return false;
			}
		} else {
			if(!mPerson.isbReset()){
				// Stores the code, message and signature. The best photo and the signature go into
				// ResultActivity's static fields before the message is sent, so the receiver can
				// read them. The message's what is the server code and obj is its message.
				if (_ParseCompareResult(responseObj))// 更新比对结果
				{
					Log.i("CA2", "上传成功");
					mPerson.setbCompareFinish(true);
	
					msg = new Message();
					msg.what = mPerson.getiCompareSucess();
					msg.obj = mPerson.getStrCompareResult();
					ResultActivity.strPhoto = mPerson.getStrBestPhoto();
					ResultActivity.strSignature = mPerson.getStrSignatureValue();
					mHandler.sendMessage(msg);
				} else// 返回出错
				{
					Log.i("CA2", "上传失败");
					mPerson.setbCompareFinish(true);
	
					mPerson.setiCompareSucess(-15);
	
					mHandler.sendEmptyMessage(-15);
				}
			}else {
				// The reset path copies no signature and leaves ResultActivity.strSignature as it
				// was.
				if (_ParseCompareGenResult(responseGenObj))// 更新比对结果
				{
					Log.i("CA2", "上传成功");
					mPerson.setbCompareFinish(true);
	
					msg = new Message();
					msg.what = mPerson.getiCompareSucess();
					msg.obj = mPerson.getStrCompareResult();
					ResultActivity.strPhoto = mPerson.getStrBestPhoto();
					mHandler.sendMessage(msg);
				} else// 返回出错
				{
					Log.i("CA2", "上传失败");
					mPerson.setbCompareFinish(true);
	
					mPerson.setiCompareSucess(-15);
	
					mHandler.sendEmptyMessage(-15);
				}
			}
		}
		
		return true;
	}
	
	/**
	 * 获取当前最佳照片(底层创建)
	 * 
	 * @param outParam
	 *            照片缓冲
	 * @param iIndex
	 *            照片序号
	 * @return 是否成功
	 */
	private boolean _getBestPhotoFromBottom(NV21PhotoBufParam outParam, int iIndex) {
		try {
			// 读取任务最佳照片
			if(InvokeSoLib.getInstance() != null)
				InvokeSoLib.getInstance().getPhotoNV21Buffer(iIndex, outParam);
			Log.i("CA2", "照片size:"+outParam.FeatureBuf.length);
			if (outParam.FeatureBuf != null) {
				mOutStream = new ByteArrayOutputStream();
				// The NV21 bytes are wrapped using the frame size reported by the library and
				// compressed to JPEG at quality 100. They are then decoded back into a Bitmap so
				// that it can be rotated and scaled.
				mYuvImg = new YuvImage(outParam.FeatureBuf, ImageFormat.NV21, outParam.iWidth, outParam.iHeight, null);
				mOutStream.reset();
				mYuvImg.compressToJpeg(new Rect(0, 0, outParam.iWidth, outParam.iHeight), 100, mOutStream);
				mBMPTemp = BitmapFactory.decodeByteArray(mOutStream.toByteArray(), 0, mOutStream.size());

				Matrix matrix = new Matrix();
				// Rotation is applied first, then a scale chosen from the height before rotation.
				// A 640x480 frame gets scale 240/480 = 0.5 and ends up 240 wide by 320 tall. A
				// frame 240 high or less is only rotated.
				matrix.postRotate(-90);
				if(mBMPTemp.getHeight() > 240) {
					float fScale = 240f/mBMPTemp.getHeight();
					matrix.postScale(fScale, fScale);
				}
				mBMPTemp = Bitmap.createBitmap(mBMPTemp, 0, 0, mBMPTemp.getWidth(), mBMPTemp.getHeight(), matrix, true);
				
				// The converted bytes replace the library's copy at the same index.
				byte[] JpgBuffer = BmpUtil.Bitmap2Bytes(mBMPTemp);
				// 设置最佳照片
				InvokeSoLib.getInstance().setPhotoJpgBuffer(iIndex, JpgBuffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
        	// Runs on success and on failure alike. If this call failed before assigning
        	// mOutStream, the stream closed here may be left over from an earlier call. Closing a
        	// ByteArrayOutputStream has no effect, so that does no harm.
        	try {
        		if(mOutStream != null)
        			mOutStream.close();
        		mYuvImg = null;
				if (mBMPTemp != null)
				{
					if(!mBMPTemp.isRecycled())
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
	 * 获取当前最佳照片(底层创建)
	 * 
	 * @param outParam
	 *            数据缓冲
	 * @return Base64编码的数据
	 */
	private String _getBestPhotoFromBottom(OFDataParam outParam) {
		String temp = null;
		// Any exception is logged and null is returned. run stores that null as the best photo,
		// and the request then sends facePhoto as an empty string.
		try {
			// 读取任务最佳照片
			if(InvokeSoLib.getInstance() != null)
				InvokeSoLib.getInstance().getDataBuffer(outParam);
			Log.i("CA2", "总size:"+outParam.DataBuf.length);
			if (outParam.DataBuf != null) {
				temp = Base64ImgUtil.GetImageStr(outParam.DataBuf);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return temp;
	}

	private boolean _SetOneBestPhoto(String strTaskGuid, String strPersonName, 
			String strPersonId, boolean isBodyCheckSussess, String strPhotoBase64 ) {
		boolean bRet = true;

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("strTaskGuid", strTaskGuid));
		nameValuePairs.add(new BasicNameValuePair("strPersonName", strPersonName));
		nameValuePairs.add(new BasicNameValuePair("strPersonId", strPersonId));
		nameValuePairs.add(new BasicNameValuePair("bAliveCheck", String.valueOf(isBodyCheckSussess)));
		nameValuePairs.add(new BasicNameValuePair("strPhotoBase64", strPhotoBase64));

		mHttpUpConnection.setNameValuePairs(nameValuePairs);
		bRet = mHttpUpConnection.setHttpEntity();

		return bRet;
	}

	private boolean _ParseCompareResult(FaceRecognitionResponse result) {

		try {
			// Integer.parseInt throws on a missing or non-numeric result code. That exception
			// becomes a false return, which the caller turns into -15.
			mPerson.setiCompareSucess(Integer.parseInt(result.getResult()));
			mPerson.setStrCompareResult(result.getReturn());
			mPerson.setStrSignatureValue(result.getSignatureValue());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private boolean _ParseCompareGenResult(FaceRecognitionResponse result) {

		try {
			mPerson.setiCompareSucess(Integer.parseInt(result.getResult()));
			mPerson.setStrCompareResult(result.getReturn());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private String PostregData(String strTaskGuid,String strPersonName,
			String strPersonId, boolean isBodyCheckSussess, 
			String strPhotoBase64,String strCopyIDPhoto) throws Exception {
		// The timeout string is parsed to 30000 and passed to the HTTP helper.
		String timeout = "30000";
		String encode = "UTF-8";
		String strClientType = "android";
		String strClientName = "UM";
		
		String urlPath =com.drabetec.instance.SharedPrefCfgInstance.getInstance().getFaceRecognitionUrl();
		
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("bizSN", strTaskGuid);
		postParams.put("clientName", strClientName);
		postParams.put("clientType", strClientType);
		postParams.put("personName", strPersonName);
		postParams.put("personID", strPersonId);
		postParams.put("facePhoto", strPhotoBase64);
		postParams.put("copyIDPhoto", strCopyIDPhoto);

		// The form body is built by hand, with each value URL-encoded as UTF-8. Only the photo is
		// swapped for an empty string when null. A null name, ID or copy photo therefore makes
		// URLEncoder throw, and the caller records -5.
		String postParam = "bizSN=" + URLEncoder.encode(strTaskGuid,encode) + "&"
				+ "clientName=" + URLEncoder.encode(strClientName,encode) + "&"
				+ "clientType=" + URLEncoder.encode(strClientType,encode) + "&"
				+ "personName=" + URLEncoder.encode(strPersonName,encode) + "&"
				+ "personID=" + URLEncoder.encode(strPersonId,encode) + "&"
				+ "facePhoto=" + URLEncoder.encode(strPhotoBase64 == null ? "" : strPhotoBase64,encode) + "&"
				+ "copyIDPhoto=" + URLEncoder.encode(strCopyIDPhoto,encode);
		String responseStr = WebClientUtil.getHttpClientPost(urlPath, postParam, Integer.parseInt(timeout));
		return responseStr;
	}

	private FaceRecognitionResponse parsePostregData(String result,String idPhoto){
		FaceRecognitionResponse req = new FaceRecognitionResponse();
		// Only returnCode "0" fills the response, from the nested result, which arrives as a
		// string and is parsed again. Any other code returns the object as newly built. A missing
		// key throws, and the caller records -5.
		JSONObject jb = JSONObject.fromObject(result);
		String resultStr = jb.getString("returnCode");
		String retMsg = jb.getString("returnMsg");
		if("0".equals(resultStr)){
			 JSONObject jbRet = JSONObject.fromObject(jb.getString("result"));
			 req.setResult(resultStr);
			 req.setReturn(retMsg);
			 req.setBizSN(jbRet.getString("BizSN"));
			 req.setPersonName(jbRet.getString("PersonName"));
			 req.setPersonID(jbRet.getString("PersonID"));
			 req.setIDPhoto(idPhoto);
			 req.setSignatureAlgorithm(jbRet.getString("SignatureAlgorithm"));
			 req.setSignatureValue(jbRet.getString("SignatureValue"));
		}
        return req;
         
	}
	
	private String PostregDataReset(String strTaskGuid,String strPersonName, 
			String strPersonId, String strAccountName, boolean isBodyCheckSussess, 
			String strPhotoBase64,String strCopyIDPhoto) throws Exception {
        
        String strLicence = "YOUR_LICENCE";
        String timeout = "30000";
		String encode = "UTF-8";

		String strClientType = "android";
		String strClientName = "UM";
        
		// Differs from PostregData in three ways. It uses the URL for requests without login, adds
		// a licence field, and posts through the umsp WebClientUtil.
		String urlPath = com.drabetec.instance.SharedPrefCfgInstance.getInstance().getFaceRecognitionWithoutLoginUrl();
		
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("bizSN", strTaskGuid);
		postParams.put("personName", strPersonName);
		postParams.put("personID", strPersonId);
		postParams.put("clientName", strClientName);
		postParams.put("clientType", strClientType);
		postParams.put("facePhoto", strPhotoBase64);
		postParams.put("copyIDPhoto",strCopyIDPhoto);
		postParams.put("licence", strLicence);

		String postParam = "bizSN=" + URLEncoder.encode(strTaskGuid,encode) + "&" + "personName=" + URLEncoder.encode(strPersonName,encode) + "&" + 
		"personID=" + URLEncoder.encode(strPersonId,encode) + "&" + "clientName=" + URLEncoder.encode(strClientName,encode) + "&" + 
		"clientType=" + URLEncoder.encode(strClientType,encode) + "&" + "facePhoto=" + URLEncoder.encode(strPhotoBase64 == null ? "" : strPhotoBase64,encode)+ "&"+
		"copyIDPhoto=" + URLEncoder.encode(strCopyIDPhoto,encode) + "&" + "licence=" + URLEncoder.encode(strLicence,encode);
		
		String responseStr = com.alderel.umplus.util.umsp.WebClientUtil.getHttpClientPost(urlPath, postParam, Integer.parseInt(timeout));
		return responseStr;
	}
	
	/**
	 * Same as parsePostregData, except that the ID photo is always set to an empty string.
	 */
	private FaceRecognitionResponse parsePostregDataReset(String result){
		FaceRecognitionResponse req = new FaceRecognitionResponse();
		JSONObject jb = JSONObject.fromObject(result);
		String resultStr = jb.getString("returnCode");
		String retMsg = jb.getString("returnMsg");
		if("0".equals(resultStr)){
			 JSONObject jbRet = JSONObject.fromObject(jb.getString("result"));
			 req.setResult(resultStr);
			 req.setReturn(retMsg);
			 req.setBizSN(jbRet.getString("BizSN"));
			 req.setPersonName(jbRet.getString("PersonName"));
			 req.setPersonID(jbRet.getString("PersonID"));
			 req.setIDPhoto("");
			 req.setSignatureAlgorithm(jbRet.getString("SignatureAlgorithm"));
			 req.setSignatureValue(jbRet.getString("SignatureValue"));
		}
        return req;
         
	}
}
