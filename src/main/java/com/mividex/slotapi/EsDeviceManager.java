/*
 * Lazily built process-wide singleton that loads the native library on first creation. It turns
 * device descriptors into EsDevice objects stored by id, and owns one audio and one passive
 * bluetooth connector. Listener, start and stop calls reach those connectors through a type bit
 * mask. getDeviceInfoByData blocks while it scans for a device whose advertised name equals the
 * given string, and retrieveDeviceInfoByData runs that search on a new thread and posts the result
 * to the main thread.
 */
package com.mividex.slotapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.mividex.slotapi.ext.DataWrapper;
import com.mividex.slotapi.ext.DeviceInfoDBService;
import com.mividex.util.LibUtil;
import com.mividex.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * EsDeviceManager creates and keeps track of EsDevice instances,
 * manages the audio and bluetooth connectors and provides
 * functions to search for a device by its data
 * 
 * @see EsDevice
 */
public class EsDeviceManager {
    static final String TAG = EsDeviceManager.class.getSimpleName();
    /**
     * Set only by getInstance and never cleared, so the Context passed on any later call is
     * ignored.
     */
    private static EsDeviceManager bthManager = null; // singleton instance
    /**
     * Both connectors are made on first use by getConnector, which gives at most one of each kind.
     */
    private EsConnector esAudioConnector = null;
    private EsConnector esBluetoothConnector = null;
    /**
     * Keyed by EsDevice.getId(); registering another device with the same id replaces the earlier
     * one.
     */
    private SparseArray<EsDevice> deviceList = new SparseArray<EsDevice>();

    public interface EsRetrieveListener{
    	void onRetrieveSuccess(EsDeviceManager dev, EsDeviceInfo info);
    	void onRetrieveFailure(EsDeviceManager dev, int errorCode);
    }
    
    /**
     * Bound to the main looper so the callbacks from retrieveDeviceInfoByData run on the UI
     * thread.
     */
    Handler mUiHandler = new Handler(Looper.getMainLooper());

    private EsDeviceManager(Context context) {
    	LibUtil.loadLibrary(context.getApplicationContext());
    }

    private void enqueueDevice(EsDevice device) {
        if (device != null) {
            deviceList.put(device.getId(), device);
        }
    }

    /**
     * Synchronized so concurrent first calls share one instance of each connector; any type other
     * than 1 or 2 falls back to audio, e.g. getConnector(3) returns the same object as
     * getConnector(1).
     */
    private synchronized EsConnector getConnector(int connectorType) {
        switch (connectorType) {
        case 1: // audio connector
            if (esAudioConnector == null) {
            	esAudioConnector = new EsAudioConnector();
            }
            return esAudioConnector;
        case 2: // bluetooth passive connector
        	if(esBluetoothConnector == null) {
        		esBluetoothConnector = new EsBluetoothPassiveConnector();
        	}
        	return esBluetoothConnector;
        default:
        	if(esAudioConnector == null) {
        		esAudioConnector = new EsAudioConnector();
        	}
        	return esAudioConnector;
        }
    }

    private SparseArray<EsDevice> getDeviceList() {
        return deviceList;
    }

    public static synchronized EsDeviceManager getInstance(Context context) {
        if (bthManager == null) {
            bthManager = new EsDeviceManager(context);
        }
        return bthManager;
    }

    /**
     * create a device instance for user
     * 
     * @param descriptor
     *            description of the device to create
     * @return instance of EsDevice, or null if the descriptor type is unknown
     */
    public EsDevice createDevice(EsDeviceDescriptor descriptor) {
    	// EsDeviceBuilder descriptors build themselves and skip the switch; otherwise type 1 gives
    	// the shared EsAudioDevice, type 2 a classic or BLE device chosen by communicatorType, and
    	// any other type returns null without registering anything.
    	EsDevice device = null;
    	if(descriptor instanceof EsDeviceBuilder){
    		device = ((EsDeviceBuilder)descriptor).build();
    	}else{
	        switch (descriptor.getType()) {
	        case 1: // audio
	        	device = EsAudioDevice.getInstance();
	            break;
	        case 2: // bluetooth
	            // A type 2 descriptor must carry an EsDeviceInfo, or this cast throws
	            // ClassCastException.
	            EsDeviceInfo info = (EsDeviceInfo)descriptor.getInfo();
	            if(info.communicatorType == 8) { // classic bluetooth communicator
	            	LogUtil.i(TAG, "work as classic bluetooth mode");
	            	device = new EsBluetoothClassicDevice(info);
	            } else {
	            	LogUtil.i(TAG, "work as ble mode");
	            	device = new EsBleDevice(info);
	            }
	            break;
	        default:
	            return null;
	        }
    	}

        // Registering by id is what lets getDevice find the device later; the shared audio device
        // is put again on each call.
        enqueueDevice(device);
        return device;
    }
    
	protected Context getApplicationContext(){
		return LibUtil.getApplicationContext();
	}

    /**
     * get a device instance through a device id
     *
     * @param deviceId
     *            device id
     * @return instance of EsDevice which represents the device with id
     */
    public EsDevice getDevice(int deviceId) {
        return deviceList.get(deviceId);
    }
    
    /**
     * Blocks for at least one second and up to about eleven; returns null for null data, or when
     * the scan stops, times out or is interrupted without a match.
     */
    public EsDeviceInfo getDeviceInfoByData(String data){
    	if(data == null){
    		return null;
    	}
    	LogUtil.i(TAG, "Data received, length:"+data.length());
    	String deviceName = data;
    	// skip leading spaces; more than 4 of them mark a media id of the second connection type
    	int index = 0;
    	while(index < deviceName.length() && deviceName.charAt(index) == ' '){
    		index++;
    	}
    	// Five leading spaces give index 5 and type 0x01; four give type 0x00, and the name is
    	// then kept whole, spaces included.
    	final int connectionType  = index > 4?0x01:0x00;
    	if(connectionType == 0x01){
    		// Keeps the characters after the spaces up to position 20, e.g. 5 spaces plus 30
    		// letters gives positions 5 to 19; Math.max keeps the end at index when there are more
    		// than 20 spaces.
    		deviceName = deviceName.substring(index, Math.max(index, Math.min(20, deviceName.length())));
    	}
    	final String mediaId = deviceName;
    	byte[] dataBytes;
    	try{
    		// authData is the whole original string, spaces included; the default charset is used
    		// if UTF-8 encoding throws.
    		dataBytes = data.getBytes("UTF-8");
    	}catch(Exception e){
    		dataBytes = data.getBytes();
    	}
    	final byte[] authData = dataBytes;
    	LogUtil.i(TAG, "nativeScanDeviceInfo mediaId:"+mediaId);
    	
    	// One-element arrays let the listener hand back results; deviceInfo is also the
    	// wait/notify monitor, and scanStopped lets onScanStop end the wait early.
    	final EsDeviceInfo[] deviceInfo = new EsDeviceInfo[1];
    	final boolean[] scanStopped = new boolean[1];

		EsDeviceScanner scanner = EsDeviceScanner.createScanner(getApplicationContext());

		scanner.setScanListener(new EsDeviceScanner.EsBluetoothScanListener(){
			@Override
			public void onBluetoothStateChange(EsDeviceScanner mgr, int state) {

			}
			@Override
			public void onScanStart(EsDeviceScanner mgr) {
				LogUtil.i(TAG, "getDeviceInfoFromMediaId scanStart");
			}
			
			@Override
			public void onDeviceFound(EsDeviceScanner mgr, EsDeviceInfo devInfo) {
				LogUtil.i(TAG, "getDeviceInfoFromMediaId onDeviceScan:"+devInfo.name+"; param:"+mediaId);
				
				// Exact, case-sensitive match; the info is tagged with this request's authData and
				// connectionType before the waiter wakes.
				if(devInfo.getName() != null && devInfo.getName().equals(mediaId)){
					//found
					devInfo.authData = authData;
					devInfo.connectionType = connectionType;
					LogUtil.i(TAG, "mediaId found, getDeviceInfoFromMediaId scanStop");
					synchronized(deviceInfo){
						deviceInfo[0] = devInfo;
						try{
							deviceInfo.notifyAll();
						} catch (Exception e) {
							LogUtil.w(TAG, e.getLocalizedMessage());
						}
					}
				}
			}
			@Override
			public void onScanStop(EsDeviceScanner mgr) {
				LogUtil.i(TAG, "getDeviceInfoFromMediaId scanStop");
				synchronized(deviceInfo){
					scanStopped[0] = true;
					try{
						deviceInfo.notifyAll();
					} catch (Exception e) {
						LogUtil.w(TAG, e.getLocalizedMessage());
					}
				}
			}
		});
		
		scanner.stopScan();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			LogUtil.w(TAG, e.getLocalizedMessage());
		}
		
		int timeout = 10000;
		synchronized (deviceInfo) {
			// Cleared after the pause so an onScanStop caused by the earlier stopScan cannot end
			// the wait before the new scan starts.
			scanStopped[0] = false;
		}
		scanner.startScan(timeout);
		synchronized (deviceInfo) {
			// Measured against a fixed deadline so empty wakeups do not extend the wait, e.g.
			// woken at 3000 ms with nothing found, it waits the remaining 7000 ms.
			long deadline = System.currentTimeMillis() + timeout;
			long remaining = timeout;
			while (deviceInfo[0] == null && !scanStopped[0] && remaining > 0) {
				try {
					deviceInfo.wait(remaining);
				} catch (Exception e) {
					LogUtil.w(TAG, e.getLocalizedMessage());
					// Any exception from wait ends the search with deviceInfo[0] as it stands.
					break;
				}
				remaining = deadline - System.currentTimeMillis();
			}
		}
		
		// Removing the listener first keeps this stop's callback away from this request's arrays.
		scanner.setScanListener(null);
		scanner.stopScan();

    	
    	LogUtil.i(TAG, "nativeScanDeviceInfo start finish,obj="+deviceInfo[0]);
    	return deviceInfo[0];
    }
    
    /**
     * Converts every record from listAll with connectionType 2; a null listing gives an empty
     * list.
     */
    List<EsDeviceInfo> getDirectlyConnectingDeviceInfo(){
    	DeviceInfoDBService service = new DeviceInfoDBService(getApplicationContext());
    	List<DataWrapper> infos = service.listAll();
    	LogUtil.i(TAG, "getDirectlyConnectingDeviceInfo last device info:"+infos);
    	List<EsDeviceInfo> esDevInfos = new ArrayList<EsDeviceInfo>();
		if(infos != null){
			for(DataWrapper info : infos){
				EsDeviceInfo dev = EsDeviceInfo.create(info);
				dev.connectionType = 2;
				esDevInfos.add(dev);
			}
			return esDevInfos;
		}else{
			return esDevInfos;
		}
    	
    }
    
    /**
     * Null data or listener returns at once with no callback; otherwise one listener method is
     * posted to the main looper once the lookup ends.
     */
    public void retrieveDeviceInfoByData(final String data, final EsRetrieveListener listener){
    	if(data == null || listener == null){
    		return;
    	}
    	new Thread(new Runnable(){
    		public void run(){
    			final EsDeviceInfo info = getDeviceInfoByData(data);
    			Runnable callback = info==null?new Runnable(){
    				public void run(){
    					// error code for a media that was not found
    					listener.onRetrieveFailure(EsDeviceManager.this, -530486648);
    				}
    			}:new Runnable(){
    				public void run(){
    					listener.onRetrieveSuccess(EsDeviceManager.this, info);
    				}
    			};
    			EsDeviceManager.this.mUiHandler.post(callback);
    		}
    	}).start();
    }

	/**
	 * The type bits are checked audio first, so 1 or 3 affects only the audio connector, 2 the
	 * bluetooth one, and neither bit does nothing; existing listeners on that connector are
	 * replaced.
	 */
	public void setListener(int type, EsEventListener listener) {
		if ((type & 1) == 1) {
			getConnector(1).removeAllListeners();
			((EsConnector)getConnector(1))
			.addListener(listener);
		}else if ((type & 2) == 2) {
			getConnector(2).removeAllListeners();
			((EsConnector)getConnector(2))
			.addListener(listener);
		}
	}
    
	/**
	 * Routes to one connector by the same bits as setListener, audio taking precedence.
	 */
	public void start(int type){
		if ((type & 1) == 1) {
			((EsConnector)getConnector(1)).start();
		}else if ((type & 2) == 2) {
			((EsConnector)getConnector(2)).start();
		}
	}
	
	public void start(int type, int param){
		if ((type & 1) == 1) {
			((EsConnector)getConnector(1)).start(param);
		}else if ((type & 2) == 2) {
			((EsConnector)getConnector(2)).start(param);
		}
	}

	/**
	 * Same routing as start, so type 3 stops the audio connector only.
	 */
	public void stop(int type) {
		if ((type & 1) == 1) {
			((EsConnector)getConnector(1)).stop();
		}else if ((type & 2) == 2) {
			((EsConnector)getConnector(2)).stop();
		}

	}
}
