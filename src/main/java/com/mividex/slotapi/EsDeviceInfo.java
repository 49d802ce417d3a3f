/*
 * Holds what is known about a remote Bluetooth device: address, name, alias, RSSI, auth data, and
 * whether to talk to it over classic Bluetooth or BLE. The factories build it from a stored
 * DataWrapper, from a BluetoothDevice, or from a scan result. For a scan result, the advertisement
 * record picks the communicator type and decides auto-connect by comparing advertised bytes with a
 * hash of stored auth data. toDataWrapper writes the same keys that create(DataWrapper) reads.
 * Identity is by address alone.
 */
package com.mividex.slotapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.mividex.driver.util.BytesUtil;
import com.mividex.slotapi.ext.AuthDataUtil;
import com.mividex.slotapi.ext.DataWrapper;
import com.mividex.slotapi.ext.DeviceInfoDBService;
import com.mividex.util.AlgorithmUtils;
import com.mividex.util.LibUtil;
import com.mividex.util.LogUtil;

import java.lang.reflect.Method;
import java.util.Arrays;

public class EsDeviceInfo {

	public static final int TYPE_BLUETOOTH_CLASSIC = 8;
	public static final int TYPE_BLE = 0x10;

	protected static final int CONNECTION_TYPE_SCAN = 0;
	protected static final int CONNECTION_TYPE_QRCODE = 1;
	protected static final int CONNECTION_TYPE_DIRECTLY = 2;
	protected static final int CONNECTION_TYPE_SPP = 3;
	protected static final int CONNECTION_TYPE_PLAIN = -1;

	private static final String TAG = EsDeviceInfo.class.getSimpleName();

	protected String address;
	protected String alias;
	protected String name;
	protected int rssi;
	protected byte[] authData;
	private boolean canAutoConnect = false;
	protected int connectionType = CONNECTION_TYPE_SCAN;
	protected int communicatorType = TYPE_BLUETOOTH_CLASSIC;

	private EsScanRecord record;

	/**
	 * Reads the keys "auth_code", "adress", "alias" and "media_id", the same keys toDataWrapper
	 * writes. rssi, record and the type fields keep their defaults.
	 */
	static EsDeviceInfo create(DataWrapper wrapper) {
		EsDeviceInfo info = new EsDeviceInfo();
		info.authData = AuthDataUtil.dataByAuthString(wrapper.getString("auth_code"));
		info.address = wrapper.getString("adress");
		info.alias = wrapper.getString("alias");
		info.name = wrapper.getString("media_id");

		return info;
	}

	/**
	 * Only name and address are set. connectionType and communicatorType keep their defaults, scan
	 * and classic.
	 */
	public static EsDeviceInfo create(String name, String address, boolean isSpp) {
		EsDeviceInfo info = new EsDeviceInfo();
		info.name = name;
		info.address = address;
		return info;
	}

	/**
	 * True when the device database holds a record for this address. A new DeviceInfoDBService is
	 * opened on each call.
	 */
	public boolean canConnectDirectly() {
		DeviceInfoDBService dbService = new DeviceInfoDBService(LibUtil.getApplicationContext());
		DataWrapper wrapper = dbService.getDeviceInfo(address);
		return wrapper != null;
	}

	public static EsDeviceInfo create(BluetoothDevice device) {
		EsDeviceInfo info = new EsDeviceInfo();
		info.address = device.getAddress();
		info.name = device.getName();
		Method method = null;
		try {
			// Tries getAliasName first, then getAlias. If both fail, alias stays null and
			// getAlias() falls back to the name.
			method = device.getClass().getDeclaredMethod("getAliasName");
			method.setAccessible(true);
			info.alias = (String) method.invoke(device);
		} catch (Exception ex) {
			try {
				method = device.getClass().getDeclaredMethod("getAlias");
				method.setAccessible(true);
				info.alias = (String) method.invoke(device);
			} catch (Exception e) {
			}
		}

		// communicatorType stays classic unless a context is set and shouldUseBleMode says BLE.
		if(LibUtil.getApplicationContext() == null){
			LogUtil.e("application context not set, can not select ble");
		}else if(EsDeviceScanner.shouldUseBleMode(LibUtil.getApplicationContext()) ){
			info.communicatorType = EsDeviceInfo.TYPE_BLE;
		}

		return info;
	}

	public static EsDeviceInfo create(BluetoothDevice device, int rssi, byte[] scanRecord) {
		EsDeviceInfo info = EsDeviceInfo.create(device);
		info.rssi = rssi;

		info.record = new EsScanRecord(scanRecord);
		String deviceName = info.record.getAdvertisementName();
		// The advertised name replaces the device name only when it is non-empty.
		if (!TextUtils.isEmpty(deviceName)){
			info.name = deviceName;
		}

		LogUtil.i(TAG, info.address+" " + "isDoubleMode: " + info.record.isDoubleMode());

		// Classic is chosen only for a double-mode ESKey record when BLE connect is disabled or
		// the record prefers Classic. For example, a double-mode ESKey with BLE connect enabled
		// and no Classic preference gets BLE.
		boolean recommandUseBluetoothClassic = info.record.isESKey() && info.record.isDoubleMode()
				&& (!EsBluetoothMode.isEnableBleConnect() ||
				info.record.getPreferConnectionMode() == EsScanRecord.PreferConnectionMode.Classic);

		LogUtil.i(TAG, info.record.geKeyType()+" key recommandUseBluetoothClassic: " + recommandUseBluetoothClassic);

		if (info.record.isESKey() && recommandUseBluetoothClassic) {
			LogUtil.i(TAG, "device " + info.name + "'s rssi of device recommand use bluetooth classic mode");
			info.communicatorType = TYPE_BLUETOOTH_CLASSIC;
			// On switching to classic, the address is replaced by the record's converted address,
			// and the database lookup below uses that converted address.
			info.address = info.record.convertAddress(info.address);
			LogUtil.i(TAG, "device " + info.name + " after modify address: "+ info.address);
		} else {
			LogUtil.i(TAG, "device " + info.name + " use BLE");
			info.communicatorType = TYPE_BLE;
		}

		// canAutoConnect becomes true only when the record allows it, the advertisement carries at
		// least two auth bytes, and the database has an entry for this address. The first non-zero
		// byte pair of the stored auth data's SHA-1 must also equal those bytes. For example, a
		// hash starting 00 00 3A 7F gives {3A,7F}. An all-zero hash leaves {00,00}.
		if (info.record.canAutoConnect()) {
			LogUtil.i(TAG, "can auto connect");
			byte[] recordAuthData = info.record.getAutoConnectAuthData();

			if(recordAuthData != null && recordAuthData.length >= 2) {
				DeviceInfoDBService dbService = new DeviceInfoDBService(LibUtil.getApplicationContext());
				DataWrapper wrapper = dbService.getDeviceInfo(info.address);
				if (wrapper != null) {
					info.authData = AuthDataUtil.dataByAuthString(wrapper.getString("auth_code"));
					byte[] hashAuthData = AlgorithmUtils.SHA1Hash(info.authData, 0, 16);

					if(hashAuthData != null && hashAuthData.length >= 2) {
						byte[] usb = new byte[2];
						Arrays.fill(usb, (byte)0);

						// first non-zero pair of the hash is what the advertisement carries
						for(int i=0; i < hashAuthData.length; i+=2) {
							if(hashAuthData[i] == 0 && hashAuthData[i+1] == 0)
								continue;

							usb[0] = hashAuthData[i];
							usb[1] = hashAuthData[i+1];
							break;
						}

						LogUtil.i(TAG, "recordAuthData: " + BytesUtil.bytesToHexString(recordAuthData));
						// Arrays.equals also requires recordAuthData to be exactly two bytes long.
						info.canAutoConnect = Arrays.equals(usb, recordAuthData);
					}
				}
			}
		}

		return info;
	}

	public boolean canAutoConnect() {
		return canAutoConnect;
	}

	protected boolean isJustWorkMode() {
		boolean isJustWork = true;
		if (this.record != null) {
			isJustWork = this.record.geKeyType() == EsScanRecord.KeyType.Justwork;
		} else {
			// Without a record, characters 9 to 10 of the address are read as one hex octet. For
			// "AA:BB:CC:DD:EE:FF" that is "DD", and its high bit (0x80) is set, so the device is
			// not just-work. This needs an address of at least 11 characters.
			int scanAddress = Integer.parseInt(this.address.substring(9, 11), 16);
			isJustWork = (scanAddress&0x80) == 0;
		}

		return isJustWork;
	}

	protected boolean isSppMode() {
		boolean isSpp = false;
		if (this.record != null) {
			isSpp = this.record.geKeyType() == EsScanRecord.KeyType.SPP;
		} else {
			// Uses the same octet and bit as isJustWorkMode, so without a record the two methods
			// always return opposite results.
			int scanAddress = Integer.parseInt(this.address.substring(9, 11), 16);
			isSpp = (scanAddress&0x80) != 0;
		}

		return isSpp;
	}
	@Override
	public boolean equals(Object obj) {
		// An empty or null address is never equal to anything, not even this object.
		if (TextUtils.isEmpty(address))
			return false;

		if (obj instanceof EsDeviceInfo) {
			EsDeviceInfo deviceInfo = (EsDeviceInfo)obj;
			if (!TextUtils.isEmpty(deviceInfo.address)) {
				return this.address.equals(deviceInfo.address);
			}
		}

		return false;
	}

	public String getAddress() {
		return address;
	}

	public String getAlias() {
		if (alias != null)
			return alias;
		return getName();
	}

	public String getName() {
		return name;
	}

	EsScanRecord getRecord() {
		return this.record;
	}

	public int getRssi() {
		return rssi;
	}

	@Override
	public int hashCode() {
		// Matches equals: address hash when present, identity hash otherwise.
		if (TextUtils.isEmpty(address))
			return super.hashCode();

		return address.hashCode();
	}

	public boolean isBonded() {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		if(device == null)
			return false;

		return device.getBondState() == BluetoothDevice.BOND_BONDED;
	}

	protected DataWrapper toDataWrapper() {
		DataWrapper wrapper = new DataWrapper();
		wrapper.setObject("adress", address);
		wrapper.setObject("alias", getAlias());
		// Null auth data is stored as an empty string, and the alias is stored through getAlias,
		// so a null alias is saved as the name.
		wrapper.setObject("auth_code", authData != null ? AuthDataUtil.stringByAuthData(authData) : "");
		wrapper.setObject("media_id", name);
		return wrapper;
	}

	@Override
	public String toString() {
		return getName();
	}
}
