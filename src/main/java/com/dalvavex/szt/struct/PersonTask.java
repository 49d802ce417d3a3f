/*
 * Serializable holder of one check task's data: seven strings, a byte array, an int result code
 * and three booleans. Each is read and set through a plain accessor pair with no validation and no
 * copying.
 */
package com.dalvavex.szt.struct;

import java.io.Serializable;

/**
 * 人脸认证任务：人员信息、照片与比对结果，经 Intent 的 "person" 传递
 */
public class PersonTask implements Serializable {
	/**
	 * A fixed serialVersionUID keeps a serialized instance readable by a rebuilt class, as long as
	 * the field changes stay compatible with Java serialization.
	 */
	private static final long serialVersionUID = 1L;

	private String strPersonName;
	private String strPersonId;
	private String strTaskGuid;
	private String strAccountName;
	private String strCopyIDPhoto;
	private String strBestPhoto;
	private String strCompareResult;
	private String strSignatureValue;
	/**
	 * The getter and setter hand over this same array reference, so a caller that edits the
	 * returned bytes also changes the task's data.
	 */
	private byte[] jpgBuffer;
	/**
	 * Starts at -123 rather than 0, so a task whose result was never set can be told apart from
	 * one that was set to 0.
	 */
	private int iCompareSucess = -123;
	/**
	 * The three flags start false through Java's default field value.
	 */
	private boolean bReset;
	private boolean bBodySuccess;
	private boolean bCompareFinish;

	public String getStrPersonName() {
		return strPersonName;
	}

	public void setStrPersonName(String strPersonName) {
		this.strPersonName = strPersonName;
	}

	public String getStrPersonId() {
		return strPersonId;
	}

	public void setStrPersonId(String strPersonId) {
		this.strPersonId = strPersonId;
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

	public String getStrBestPhoto() {
		return strBestPhoto;
	}

	public void setStrBestPhoto(String strBestPhoto) {
		this.strBestPhoto = strBestPhoto;
	}

	public String getStrCompareResult() {
		return strCompareResult;
	}

	public void setStrCompareResult(String strCompareResult) {
		this.strCompareResult = strCompareResult;
	}

	public String getStrSignatureValue() {
		return strSignatureValue;
	}

	public void setStrSignatureValue(String strSignatureValue) {
		this.strSignatureValue = strSignatureValue;
	}

	public byte[] getJpgBuffer() {
		return jpgBuffer;
	}

	public void setJpgBuffer(byte[] jpgBuffer) {
		this.jpgBuffer = jpgBuffer;
	}

	public int getiCompareSucess() {
		return iCompareSucess;
	}

	public void setiCompareSucess(int iCompareSucess) {
		this.iCompareSucess = iCompareSucess;
	}

	public boolean isbReset() {
		return bReset;
	}

	public void setbReset(boolean bReset) {
		this.bReset = bReset;
	}

	public boolean isbBodySuccess() {
		return bBodySuccess;
	}

	public void setbBodySuccess(boolean bBodySuccess) {
		this.bBodySuccess = bBodySuccess;
	}

	public boolean isbCompareFinish() {
		return bCompareFinish;
	}

	public void setbCompareFinish(boolean bCompareFinish) {
		this.bCompareFinish = bCompareFinish;
	}
}
