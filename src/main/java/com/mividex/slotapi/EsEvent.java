/*
 * Value passed to event listeners, carrying an event type from the constants below, a device id
 * and an error code. Instances are made only within the package and have no setters.
 */
package com.mividex.slotapi;

public class EsEvent {
	/**
	 * device disconnected 表示设备拔出
	 */
	public final static int TYPE_DEVICE_DISCONNECTED = 0;
	/**
	 * device connecting 表示设备插入，正在进行连接
	 */
	public final static int TYPE_DEVICE_CONNECTING = 1;
	/**
	 * device connected 已与device相连接，可进行通信
	 */
	public final static int TYPE_DEVICE_CONNECTED = 2;
	public final static int TYPE_ERROR = 4;

	private int mTypeId = 0;
	private int mDeviceId = 0;
	private int mErrorCode = 0;

	/**
	 * For events that are not errors; the error code is 0.
	 */
	EsEvent(int type, int id) {
		this(type, id, 0);
	}

	EsEvent(int type, int id, int errorCode) {
		mTypeId = type;
		mDeviceId = id;
		mErrorCode = errorCode;
	}

	public int getDeviceId() {
		return mDeviceId;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public int getType() {
		return mTypeId;
	}
}
