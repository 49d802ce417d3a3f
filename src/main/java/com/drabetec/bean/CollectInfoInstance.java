/*
 * Holds one capture session's data in a process-wide singleton: identity fields, image buffers,
 * liveness flags, three stages of response codes and messages, and the upload thread.
 * getInstance(Context) creates the instance on its first call, and the no-argument getInstance
 * returns null until then. Init and clearResult reset parts of the state between sessions.
 * beginHelperThread and endHelperThread start and stop the upload thread the instance holds. All
 * callers share the same mutable fields, and no getter or setter synchronizes on them.
 */
package com.drabetec.bean;

import android.content.Context;
import android.util.Base64;

import com.drabetec.instance.UploadHelperThread;

import java.io.Serializable;

/**
 * @ClassName: CollectInfoInstance 
 * @Description: 人脸采集信息实例
 *
 */
public class CollectInfoInstance implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept separate from bBodySuccess: Init resets this flag but never touches bBodySuccess.
	 */
	private boolean bodySuccess;

	private boolean bBodySuccess = false; // 是否活体检测

	private boolean bReset = false; // 标志是否为重置所上传的流程

	private boolean bCompareFinish = false; // 标志比对过程线程是否结束

	/**
	 * The four integer codes start at -123, and clearResult puts them back to that value.
	 */
	private int iCompareSucess = -123; // 第一次比对是否通过

	private int response_l1_code = -123; // 临时联网操作, 返回码

	private int response_l2_code = -123; // 联网获取特征值操作, 返回码

	private int response_l3_code = -123; // 特征比对操作, 返回码

	private String strCompareResult = ""; // 比对信息

	private String response_l1_info = "";

	private String response_l2_info = "";

	private String response_l3_info = "";

	private String idcard;// 身份证号

	private String name;// 名字

	private int sWidth; // 照片宽

	private int sHeight; // 照片高

	private String strTaskGuid;// 提交最优帧时待审核服务器生成的id

	private String strAccountName;// 操作员

	private String strCopyIDPhoto; // 身份证照片Base64代码

	private String strSignatureValue; // 无防篡改签名

	private String strSignatureAlgorithm; // 签名算法

	private String strBestPhoto; // 最优帧Base64代码

	/**
	 * frontId and JpgBuffer survive Init. Among the buffers, only selBuffer is cleared there.
	 */
	private byte[] frontId; // 最初身份证照片
	private byte[] selBuffer; // 选取最优帧

	private byte[] JpgBuffer; // 人脸照片

	/**
	 * Not reset by Init. Only endHelperThread or the setter changes it back to null.
	 */
	private UploadHelperThread mHelperThread; // 提交数据线程

	/**
	 * Created lazily by getInstance(Context) and never replaced afterwards.
	 */
	private static CollectInfoInstance mInstance = null;

	/**
	 * Private, so the static getters are the only way to obtain an instance.
	 */
	private CollectInfoInstance() {
		Init();
	}

	/**
	 * @Description: 初始化数据
	 */
	public void Init() {

		// Resets identity, the selected frame and bodySuccess, then every result through
		// clearResult. Task GUID, account, photos, signatures, dimensions, the thread and the
		// other flags are kept.
		idcard = null;
		name = null;
		selBuffer = null;
		bodySuccess = false;
		clearResult();
	}

	/**
	 * Restores all four codes to -123 and empties all four message strings. clearResultInfo does
	 * only the messages.
	 */
	public void clearResult() {
		iCompareSucess = -123;
		response_l1_code = -123;
		response_l2_code = -123;
		response_l3_code = -123;
		strCompareResult = "";
		response_l1_info = "";
		response_l2_info = "";
		response_l3_info = "";
	}

	/**
	 * Empties the message strings only, leaving the codes as they are.
	 */
	public void clearResultInfo() {
		strCompareResult = "";
		response_l1_info = "";
		response_l2_info = "";
		response_l3_info = "";
	}

	/**
	 * Returns null until getInstance(Context) has run once.
	 */
	public static CollectInfoInstance getInstance() {
		return mInstance;
	}

	/**
	 * The Context argument is not used. The second null check inside the class lock keeps threads
	 * racing on the first call from each constructing an instance.
	 */
	public static CollectInfoInstance getInstance(Context ctx) {
		if (mInstance == null) {
			synchronized (CollectInfoInstance.class) {
				if (mInstance == null) {
					mInstance = new CollectInfoInstance();
				}
			}
		}
		return mInstance;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public byte[] getFrontId() {
		return frontId;
	}

	public void setFrontId(byte[] frontId) {
		this.frontId = frontId;
	}

	public byte[] getSelBuffer() {
		return selBuffer;
	}

	public void setSelBuffer(byte[] selBuffer) {
		this.selBuffer = selBuffer;
	}

	public boolean isBodySuccess() {
		return bodySuccess;
	}

	public void setBodySuccess(boolean bodySuccess) {
		this.bodySuccess = bodySuccess;
	}

	public int getiCompareSucess() {
		return iCompareSucess;
	}

	public void setiCompareSucess(int iCompareSucess) {
		this.iCompareSucess = iCompareSucess;
	}

	public String getStrCompareResult() {
		return strCompareResult;
	}

	public void setStrCompareResult(String strCompareResult) {
		this.strCompareResult = strCompareResult;
	}

	public int getResponse_l1_code() {
		return response_l1_code;
	}

	public void setResponse_l1_code(int response_l1_code) {
		this.response_l1_code = response_l1_code;
	}

	public int getResponse_l2_code() {
		return response_l2_code;
	}

	public void setResponse_l2_code(int response_l2_code) {
		this.response_l2_code = response_l2_code;
	}

	public int getResponse_l3_code() {
		return response_l3_code;
	}

	public void setResponse_l3_code(int response_l3_code) {
		this.response_l3_code = response_l3_code;
	}

	public String getResponse_l1_info() {
		return response_l1_info;
	}

	public void setResponse_l1_info(String response_l1_info) {
		this.response_l1_info = response_l1_info;
	}

	public String getResponse_l2_info() {
		return response_l2_info;
	}

	public void setResponse_l2_info(String response_l2_info) {
		this.response_l2_info = response_l2_info;
	}

	public String getResponse_l3_info() {
		return response_l3_info;
	}

	public void setResponse_l3_info(String response_l3_info) {
		this.response_l3_info = response_l3_info;
	}

	public int getsHeight() {
		return sHeight;
	}

	public void setsHeight(int sHeight) {
		this.sHeight = sHeight;
	}

	public int getsWidth() {
		return sWidth;
	}

	public void setsWidth(int sWidth) {
		this.sWidth = sWidth;
	}

	public String getStrTaskGuid() {
		return strTaskGuid;
	}

	public void setStrTaskGuid(String strTaskGuid) {
		this.strTaskGuid = strTaskGuid;
	}

	public String getStrAccountName() {
		return strAccountName;
	}

	public void setStrAccountName(String strAccountName) {
		this.strAccountName = strAccountName;
	}

	public String getStrCopyIDPhoto() {
		return strCopyIDPhoto;
	}

	public void setStrCopyIDPhoto(String strCopyIDPhoto) {
		this.strCopyIDPhoto = strCopyIDPhoto;
	}

	public String getStrSignatureValue() {
		return strSignatureValue;
	}

	public void setStrSignatureValue(String strSignatureValue) {
		this.strSignatureValue = strSignatureValue;
	}

	public String getStrSignatureAlgorithm() {
		return strSignatureAlgorithm;
	}

	public void setStrSignatureAlgorithm(String strSignatureAlgorithm) {
		this.strSignatureAlgorithm = strSignatureAlgorithm;
	}

	public String getStrBestPhoto() {
		return strBestPhoto;
	}

	public void setStrBestPhoto(String strBestPhoto) {
		this.strBestPhoto = strBestPhoto;
	}

	public boolean isbBodySuccess() {
		return bBodySuccess;
	}

	public void setbBodySuccess(boolean bBodySuccess) {
		this.bBodySuccess = bBodySuccess;
	}

	public byte[] getJpgBuffer() {
		return JpgBuffer;
	}

	public void setJpgBuffer(byte[] jpgBuffer) {
		JpgBuffer = jpgBuffer;
	}

	/**
	 * 人脸照片Base64代码
	 */
	public String getStrPhotoBase64() {
		// Encodes on every call with NO_WRAP, so the string has no line breaks. Returns null when
		// no photo bytes are set.
		return JpgBuffer == null ? null : Base64.encodeToString(JpgBuffer, Base64.NO_WRAP);
	}

	public boolean isbCompareFinish() {
		return bCompareFinish;
	}

	public void setbCompareFinish(boolean bCompareFinish) {
		this.bCompareFinish = bCompareFinish;
	}

	public boolean isbReset() {
		return bReset;
	}

	public void setbReset(boolean bReset) {
		this.bReset = bReset;
	}

	public UploadHelperThread getmHelperThread() {
		return mHelperThread;
	}

	public void setmHelperThread(UploadHelperThread mHelperThread) {
		this.mHelperThread = mHelperThread;
	}

	/**
	 * @Title:beginHelperThread
	 * @Description: 开启上传数据线程
	 */
	public void beginHelperThread() {
		// Starts a fresh thread on each call. Any earlier thread held here is replaced without
		// ThreadEnd, so each call needs a matching endHelperThread.
		mHelperThread = new UploadHelperThread();
		mHelperThread.start();
	}

	/**
	 * @Title:endHelperThread
	 * @Description: 结束上传数据线程
	 */
	public void endHelperThread() {
		// Calls ThreadEnd on the current thread and drops the reference. A second call finds null
		// and does nothing.
		if (mHelperThread != null) {
			mHelperThread.ThreadEnd();
			mHelperThread = null;
		}
	}

}
