/*
 * Classic Bluetooth scanner that turns the system's discovery broadcasts into callbacks on the
 * scan listener. The constructor builds a broadcast receiver and registers it for found,
 * discovery-started and discovery-finished actions. startScan starts adapter discovery and
 * stopScan cancels it. The receiver wraps each named classic device in an EsDeviceInfo and posts
 * it to mScanListener on UI_HANDLER. The receiver stays registered until finalize unregisters it.
 */
package com.mividex.slotapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mividex.util.LogUtil;

class EsBluetoothScanner extends EsDeviceScanner {
	static final String TAG = EsBluetoothScanner.class.getSimpleName();

	private BroadcastReceiver mReceiver;

	public EsBluetoothScanner(Context context) {
		super(context);

		// ready must run before registerReceiver, because registerReceiver passes mReceiver to the
		// context.
		ready();

		registerReceiver();
	}

	private void ready() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action == null) return;

				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// Devices with no name are skipped, as are broadcasts that carry no device.
					if (device == null || device.getName() == null)
						return;

					// Devices that fail isClassicDevice are only logged, never reported to the
					// listener.
					if (!isClassicDevice(device)) {
						LogUtil.i(TAG, "classic scaner find ble device: " + device.getName() + ", address: " + device.getAddress());
						return;
					}

					if (mScanListener == null)
						return;

					// Callbacks run on UI_HANDLER. Each runnable checks mScanListener again
					// because it may be cleared between posting and running.
					UI_HANDLER.post(new Runnable() {
						@Override
						public void run() {
							if (mScanListener != null) mScanListener.onDeviceFound(EsBluetoothScanner.this,
									EsDeviceInfo.create(device));
						}
					});
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
					if (mScanListener != null) {
						UI_HANDLER.post(new Runnable() {
							@Override
							public void run() {
								if (mScanListener != null) mScanListener.onScanStop(EsBluetoothScanner.this);
							}
						});
					}
				} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
					if (mScanListener != null) {
						UI_HANDLER.post(new Runnable() {
							@Override
							public void run() {
								if (mScanListener != null) mScanListener.onScanStart(EsBluetoothScanner.this);
							}
						});
					}
				}
			}
		};
	}

	private void registerReceiver() {
		IntentFilter dicoveryFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		dicoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		dicoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		mContext.registerReceiver(mReceiver, dicoveryFilter);
	}

	private void unregisterReceiver() {
		if (mReceiver != null) {
			try {
				mContext.unregisterReceiver(mReceiver);
			} catch (Exception e) {
				LogUtil.w(TAG, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Unregistering is tied to garbage collection. unregisterReceiver catches and logs the
	 * exception the context throws when the receiver is not registered.
	 */
	@Override
	protected void finalize() throws Throwable {
		unregisterReceiver();
		super.finalize();
	}

	@Override
	public void startScan(int timeout) {
		// Returns before super.startScan when discovery is already running, so the base scan logic
		// is not restarted.
		if (mBluetoothAdapter.isDiscovering()) {
			LogUtil.d(TAG, "discovering \uff0ccan't start again");
			return;
		}
		super.startScan(timeout);

		try {
			// The result of startDiscovery is only logged. Any exception is logged and swallowed,
			// so callers get no failure signal.
			boolean result = mBluetoothAdapter.startDiscovery();
			LogUtil.d(TAG, "startScan: " + result);
		} catch (Exception e) {
			LogUtil.w(TAG, e.getLocalizedMessage());
		}
	}

	@Override
	public void stopScan() {
		// super.stopScan runs first, so the base stop logic happens even when a check below
		// returns early.
		super.stopScan();
		if(mBluetoothAdapter == null){
			LogUtil.e(TAG, "bluetooth adapter null, system not support bluetooth");
			return;
		}

		// cancelDiscovery is tried only when the adapter is on and discovering; otherwise the
		// method logs and returns.
		if (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
			LogUtil.e(TAG, "bluetooth turn off, can't cancelDiscovery");
			return;
		}

		if (!mBluetoothAdapter.isDiscovering()) {
			LogUtil.w(TAG, "bluetooth not discovering, can't cancelDiscovery");
			return;
		}

		try {
			boolean result = mBluetoothAdapter.cancelDiscovery();
			LogUtil.d(TAG, "stopScan: " + result);
		} catch (Exception e) {
			LogUtil.w(TAG, e.getLocalizedMessage());
		}
	}
}
