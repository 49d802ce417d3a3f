package com.mividex.slotapi;

import com.mividex.config.EsConfig;
import com.mividex.util.LibUtil;
import com.mividex.util.LogUtil;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Base for a device. It holds the connection state and notifies state listeners on the UI thread.
 */
public abstract class EsDevice extends EsSlotApiImpl implements EsTypeDef, EsSlotApi, EsCommunicator {
	public interface OnStateChangeListener {
		/**
		 * callback to onStateChanged
		 * @param state - device's current state, refer to constants STATE_XXX
		 * @param device - device
		 */
		void onStateChange(int state, EsDevice device);
	}
	
	public abstract static class EsPublicKey {
		protected int  algorithmType;
		protected int  modLength;
		
		public abstract byte[] getData();
		
		public int getAlgorithmType() {
			return algorithmType;
		}

		public int getModLength() {
			return modLength;
		}

		@Override
		public boolean equals(Object o) {
			boolean result = false;
			if (o instanceof EsPublicKey) {
				result = (modLength == ((EsPublicKey)o).modLength) && (algorithmType == ((EsPublicKey)o).algorithmType)
						&& Arrays.equals(this.getData(), ((EsPublicKey)o).getData());
			}
			return result;
		}
	}
	
	public static class EsKeyPair {
		protected int  keyPairIndex;
		protected int  keyPairType;
		protected int  usage;
		protected int  asymAlgorithm;
		protected EsPublicKey publicKey;
		
		public int getKeyPairIndex() {
			return keyPairIndex;
		}

		public int getKeyPairType() {
			return keyPairType;
		}

		public int getUsage() {
			return usage;
		}

		public int getAsymAlgorithm() {
			return asymAlgorithm;
		}

		public EsPublicKey getPublicKey() {
			return publicKey;
		}

	}

	protected static final int TYPE_NONE = 0;

	/**
	 * constants of device state, connecting state
	 */
	protected static final int STATE_CONNECTING = 1;

	/**
	 * constants of device state, connected state
	 */
	protected static final int STATE_CONNECTED = 2;

	/**
	 * constants of device state, disconnected state
	 */
	protected static final int STATE_DISCONNECTED = 0;

	protected HashSet<OnStateChangeListener> mDeviceListeners;
	
	private int curState = STATE_DISCONNECTED;
	
	String TAG = EsDevice.class.getSimpleName();
	
	protected EsDevice() {
		// The modes are read from config keyed by getType(). getType() is called from this
		// constructor before subclass fields are initialized, so it must not depend on them.
		EsConfig config = EsConfig.createInstance(LibUtil.getApplicationContext());
		this.setPinMode(config.getPinConvertMode(getType()), config.getPinExtAuthMode(getType()), config.getPinChangeMode(getType()));
		this.setApduSendMode(config.getApduMode(getType()));
		mDeviceListeners = new HashSet<OnStateChangeListener>();
	}
	
	/**
	 * get the type of device
	 * @return device type
	 */
	public abstract int getType();
	
	/**
	 * get the id of device
	 * @return device id
	 */
	public abstract int getId();
	
	/**
	 * get current state of the device
	 * @return value of the constants: STATE_*
	 */
	public int getState() {
		return curState;
	}
	
	protected int setState(int state) {
		int oldState = curState;
		curState = state;
		
		// The cache is cleared only on a transition into disconnected. Setting disconnected twice
		// clears it once.
		if(oldState != STATE_DISCONNECTED && state == STATE_DISCONNECTED) {
			clearCache();
		}
		LogUtil.i(TAG, this.toString() +" " + oldState + " -> " + state + "|" + curState);
		
		// Listeners hear only real changes; the previous state is returned either way.
		if (state != oldState) {
			dispatchState(state);
		}
		return oldState;
	}

	/**
	 * dispatch state to all observers
	 * @param state - device's current state, refer to constants STATE_XXX
	 */
	private void dispatchState(final int state) {
		// Each posted task reports the state passed to this call, even if curState has changed by
		// the time it runs.
		UI_THREAD_HANDLER.post(new Runnable() {
			@Override
			public void run() {
				// The lock guards iteration against other threads. Listeners are called from a copy,
				// so a listener may add or remove listeners inside onStateChange.
				synchronized (mDeviceListeners) {
					HashSet<OnStateChangeListener> listeners = new HashSet<OnStateChangeListener>(mDeviceListeners);
					for (OnStateChangeListener l: listeners) {
						l.onStateChange(state, EsDevice.this);
					}
				}
			}
		});
	}
	
	/**
	 * @param listener - device's status changed listener, add a device status listener
	 * @see OnStateChangeListener
	 */
	public void addStateListener(OnStateChangeListener listener) {
		// Null listeners are ignored. A listener already present by identity is not added again.
		boolean exist = false;
		synchronized (mDeviceListeners) {
			for (OnStateChangeListener l: mDeviceListeners) {
				if (l == listener) {
					exist = true;
					break;
				}
			}

			if (!exist && listener != null) {
				mDeviceListeners.add(listener);
			}
		}
	}

	/**
	 * remove an device's status changed listener from set
	 * @param listener - the device's status changed listener, refer to OnStateChangeListener
	 * @see OnStateChangeListener
	 */
	public void removeStateListener(OnStateChangeListener listener) {
		if (listener != null) {
			synchronized (mDeviceListeners) {
				mDeviceListeners.remove(listener);
			}
		}
	}
	
	/**
	 * @return if device has been connected
	 */
	@Override
	public boolean isConnected() {
		return curState == STATE_CONNECTED;
	}
	
	/**
	 * connect device with a new thread, make sure get STATE_XXX via getState() or
	 * get STATE_XXX via device listener callback onStateChage;
	 */
	public void connectAsync() {
		// The state becomes connecting synchronously, before the thread starts. The result of
		// connect() is only logged; this method sets no final state itself.
		setState(STATE_CONNECTING);
		LogUtil.i(TAG, this.toString()+" connectAsync called");
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean connected = connect();
				LogUtil.i(TAG, connected ? "connected" : "disconnected");
			}
		}).start();
	}
	
	@Override
	public String toString() {
		return "EsDevice[reference=" + super.toString() + ", type=" + this.getType() + ", id=" + this.getId() + ", curState=" + curState + "]";
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
