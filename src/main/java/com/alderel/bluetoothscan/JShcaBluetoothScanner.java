/*
 * Runs one app-wide Bluetooth scan at a time, collects found device names and reports progress
 * through BluetoothScanCallback. startBluetoothScanner uses BLE scanning when the device supports
 * it, as decided once at construction. Otherwise it uses classic discovery through a broadcast
 * receiver. Both paths feed the same de-duplicating logic into two parallel lists.
 * stopBluetoothScanner undoes whichever path start took, guarded by the isScaning flag.
 */
package com.alderel.bluetoothscan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索蓝牙设备，并记录设备名称（S/N）
 */
public class JShcaBluetoothScanner {
	private static JShcaBluetoothScanner sdk = null;

	private static Context gContext = null;

	/**
	 * Set only in the constructor; start and stop both branch on it, so they take the same path.
	 */
	private static boolean isSupportBLE = false;
	
	/**
	 * Grows in step with deviceSnList: each accepted device adds its info here and its name there.
	 */
	private List<BluetoothDeviceInfo> deviceList = null;
	
	private List<String> deviceSnList = null;
	
	private BluetoothAdapter bluetoothAdapter = null;
	
	private BluetoothAdapter.LeScanCallback ScanCallback = null;
	
	private BluetoothManager bluetoothManager = null;
	
	private boolean isScaning = false;
	
	private BluetoothScanCallback gBtsCallback = null;

	/**
	 * BLE needs API 18 or later plus the platform feature; it reads gContext, so it works only
	 * after the constructor has stored it.
	 */
	public boolean isBELsupport() {// 判断该手机是否支持ble，安卓4.3版本支持

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return gContext.getApplicationContext().getPackageManager()
								.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		} else {
			return false;
		}
	}

	private JShcaBluetoothScanner(Context ctx, BluetoothScanCallback aCallback) {
		// Must come before isBELsupport below, which reads gContext.
		JShcaBluetoothScanner.gContext = ctx;

		bluetoothManager = ((BluetoothManager) ctx.getSystemService("bluetooth"));

		deviceList = new ArrayList<BluetoothDeviceInfo>();
		
		deviceSnList = new ArrayList<String>();

		isSupportBLE = isBELsupport();
		
		gBtsCallback = aCallback;
	}

	/**
	 *
	 * 返回蓝牙扫描器的唯一实例，第一次调用时创建＜code＞ getIntence（Context，Callback） ＜/code＞ .
	 * @param paramContext 应用程序的缺省运行环境
	 * @param aCallback 回调函数
	 * @return 蓝牙搜索的唯一实例
	 */
	public static JShcaBluetoothScanner getIntence(Context paramContext, BluetoothScanCallback aCallback) {
		
		// The context and callback of later calls are ignored.
		if (sdk == null) {
			sdk = new JShcaBluetoothScanner(paramContext, aCallback);
			return sdk;
		} else
			return sdk;
	}

	/**
	 * Does nothing while a scan runs. Each start empties both lists, so names from an earlier scan
	 * disappear.
	 */
	public void startBluetoothScanner() {
		if (!isScaning) {
			// 清空（每次开始搜索都是刷新新）
			deviceList.clear();
			
			deviceSnList.clear();
			
			if(isSupportBLE) {
				bluetoothAdapter = bluetoothManager.getAdapter();
				// A fresh callback for each start; stop passes this same instance to stopLeScan.
				ScanCallback = new BluetoothAdapter.LeScanCallback() {

					@Override
					public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
						BluetoothDeviceInfo info = new BluetoothDeviceInfo(
								device, scanRecord);
						// contains relies on BluetoothDeviceInfo.equals, so a device is listed
						// once per scan by address; a report with no name is skipped and may be
						// accepted on a later report.
						if (deviceList.contains(info)) {
							return;
						} else if (device.getName() != null
								&& device.getAddress() != null) {
							deviceList.add(info);
							deviceSnList.add(device.getName());
							gBtsCallback.onDevStateNotificate(BluetoothScanCallback.K_STATECODE_FOUNDDEVICE);
						}
					}
				};
				bluetoothAdapter.startLeScan(ScanCallback);
			} else {// 系统4.3以下 采用传统的搜索方式
				IntentFilter intentFilter = new IntentFilter(
						BluetoothDevice.ACTION_FOUND);
				intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
				// Registered before the adapter check so that the state-change action can start
				// discovery after the enable call below.
				gContext.registerReceiver(deviceReceiver, intentFilter);
				
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				
				if(bluetoothAdapter != null) {
					if(!bluetoothAdapter.isEnabled()) {
						bluetoothAdapter.enable();
					}
					
				} else {
					// No adapter: report UNKNOW, undo the registration and return with isScaning
					// still false.
					gBtsCallback.onDevStateNotificate(BluetoothScanCallback.K_STATECODE_UNKNOW);
					// 设备不支持蓝牙，无法开始搜索
					gContext.unregisterReceiver(deviceReceiver);
					return;
				}
				// Just after enable the adapter may not be on yet; discovery then starts from the
				// receiver once STATE_ON arrives.
				if (bluetoothAdapter.isEnabled()) {
					bluetoothAdapter.startDiscovery();
				}
				
			}	
			
			// Set after the branches; the receiver's STATE_ON check needs it to start discovery.
			isScaning = true;
			gBtsCallback.onDevStateNotificate(BluetoothScanCallback.K_STATECODE_DIDSTARTLISTEN);
		} 
	}
	
	public void stopBluetoothScanner() {
		if(isScaning) {
			if(isSupportBLE) {
				bluetoothAdapter.stopLeScan(ScanCallback);
			} else {
				bluetoothAdapter.cancelDiscovery();
				gContext.unregisterReceiver(deviceReceiver);
			}
			
			isScaning = false;
			gBtsCallback.onDevStateNotificate(BluetoothScanCallback.K_STATECODE_DIDENDLISTEN);
		}		
	}
	
	public boolean isBluetoothScaning() {
		return isScaning;
	}
	
	/**
	 * Returns the live list, not a copy; the next start clears it.
	 */
	public List<String> getDeviceSnList() {
		return deviceSnList;
	}
	//传统的广播接收器
	private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				BluetoothDeviceInfo info = new BluetoothDeviceInfo(device, null);

				if (deviceList.contains(info)) {
					return;
				} else if (device.getName() != null
						&& device.getAddress() != null) {
					deviceList.add(info);
					deviceSnList.add(device.getName());
					gBtsCallback.onDevStateNotificate(BluetoothScanCallback.K_STATECODE_FOUNDDEVICE);
				}
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
				// Starts discovery when the adapter turns on during a scan, which covers the
				// enable call in the classic start path.
				if (isScaning && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
					bluetoothAdapter.startDiscovery();
				}
			}

		}
	};
}
