/*
 * Wraps a single ValreviaSim Bluetooth SIM session. getInstance builds it once per process.
 * connect accepts only device names beginning with BLESIM and starts the link with a given or
 * name-derived PIN. onConnectionStateChange turns the SDK's numeric states into calls on the
 * registered BleStateListener. hasConnected and hasReceiveConnectResp are reset on each connect,
 * so connection loss is reported only after a success, and only the first authentication failure
 * or timeout is reported per attempt. transmitApdu sends a command synchronously and refuses to
 * send unless the state is 16, the value the callback treats as connected.
 */
package com.ellato.sdkShanghaiCA;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.ellato.util.Logz;
import com.ellato.util.StringUtil;
import com.valrevia.sim.sdk.ValreviaSim;
import com.valrevia.sim.sdk.ValreviaSimCallback;

import java.security.MessageDigest;

public class NzBleUtil implements ValreviaSimCallback
{
	private static final String TAG = "NzBleUtil";

	/**
	 * Static and null when the phone lacks BLE; connect, close and closeBle do nothing in that
	 * case.
	 */
	private static ValreviaSim mValreviaSim;

	private static NzBleUtil mNzBleUtil;

	private static Application mApp;

	private BleStateListener listener;

	private Object lock;

	/**
	 * Set on state 16 and cleared on state 18, so onConnectingLost fires only for a link that had
	 * succeeded.
	 */
	private boolean hasConnected = false;

	private boolean hasReceiveConnectResp = false;//是否已上报过认证失败或连接超时

	private byte[] SELECT_AID =
	{ 0x00, (byte) 0xA4, 0x04, 0x00, 0x06, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66 };

	/**
	 * Runs only from getInstance. initialize registers this object as the SDK callback, and the
	 * static SDK settings are applied before the null check that shows the toast.
	 */
	private NzBleUtil(Application app)
	{
		mApp = app;
		mValreviaSim = ValreviaSim.initialize(mApp, this);
		ValreviaSim.setSdkParams(true, true, 180);
		ValreviaSim.setConnectTimeout(30);//手机没有对应的Ble蓝牙时初始化 mValreviaSim 为 null
		if (mValreviaSim == null)
		{
			Toast.makeText(mApp, "您的手机不支持低功耗蓝牙功能", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * synchronized so that concurrent first calls create one instance; the app argument of any
	 * later call is ignored.
	 */
	public static synchronized NzBleUtil getInstance(Application app)
	{
		if (mNzBleUtil == null)
		{
			mNzBleUtil = new NzBleUtil(app);
		}
		return mNzBleUtil;
	}

	protected int getNzBleState()
	{
		return ValreviaSim.getConnectionState();
	}

	protected void setListener(BleStateListener listener)
	{
		this.listener = listener;
	}

	/**
	 * With no SDK instance this returns without any listener callback.
	 */
	protected void connect(String deviceName, String connectPassword, int timeout, BleStateListener listener)
	{
		if (mValreviaSim != null)
		{
			hasConnected = false;
			hasReceiveConnectResp = false;
			setListener(listener);
			//过滤掉非BleSim卡的蓝牙设备
			if (null != deviceName && deviceName.startsWith("BLESIM"))
			{
				// The timeout is set per attempt, replacing the 30 seconds from the constructor.
				ValreviaSim.setConnectTimeout(timeout);
				mValreviaSim.connect(deviceName, connectPassword);
			}
			else
			{
				this.listener.onConnectFailed("Not a BleSimCard！");
			}
		}
	}

	/**
	 * Only 12-character BLESIM names qualify. The six characters after the prefix are hex-decoded,
	 * MD5-hashed, and the first three digest bytes are read as a number and reduced mod 1000000.
	 * For example, 0xABCDEF = 11259375 gives 259375, which is then split by int2ArrayInRadix10 and
	 * hex-encoded.
	 */
	private String calculatePinByName(String deviceName)
	{
		if (deviceName.startsWith("BLESIM") && (deviceName.length() == 12))
		{
			String connectPassword = "";
			try
			{
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				byte[] name = StringUtil.hexStringToByteArray(deviceName.substring(6));
				byte[] md5Bytes = md5.digest(name);
				// Three bytes are at most 16777215, so this fits in an int.
				int hashPrefix = Integer.parseInt(StringUtil.byteArrayToHexString(md5Bytes, 0, 3), 16);
				int pinValue = hashPrefix % 1000000;
				byte[] pin0 = StringUtil.int2ArrayInRadix10(pinValue);
				byte[] pin = new byte[3];
				pin[0] = 0;
				pin[1] = 0;
				pin[2] = 0;
				// Shorter results are right-aligned, leaving leading zero bytes.
				if (pin0.length == 1)
				{
					pin[2] = pin0[0];
				}
				else if (pin0.length == 2)
				{
					pin[1] = pin0[0];
					pin[2] = pin0[1];
				}
				else
				{ // pin0.length == 3
					pin[0] = pin0[0];
					pin[1] = pin0[1];
					pin[2] = pin0[2];
				}
				connectPassword = StringUtil.byteArrayToHexString(pin);
			}
			catch (Exception ex)
			{
				System.out.println(ex.toString());
				ex.printStackTrace();
			}
			// On an exception the empty string is returned, not null.
			return connectPassword;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Same flow as the other connect, but the password comes from calculatePinByName. A null from
	 * it means the name is not 12 characters long.
	 */
	protected void connect(String deviceName, int timeout, BleStateListener listener)
	{
		if (mValreviaSim != null)
		{
			hasConnected = false;
			hasReceiveConnectResp = false;
			setListener(listener);
			//过滤掉非BleSim卡的蓝牙设备
			if (null != deviceName && deviceName.startsWith("BLESIM"))
			{
				ValreviaSim.setConnectTimeout(timeout);
				String password = calculatePinByName(deviceName);
				if (null == password)
				{
					this.listener.onConnectFailed("not a ble card");
				}
				else
				{
					mValreviaSim.connect(deviceName, password);
				}
			}
			else
			{
				this.listener.onConnectFailed("Not a BleSimCard！");
			}
		}
	}

	protected void close()
	{
		if (mValreviaSim != null)
		{
			mValreviaSim.close();
		}
	}

	protected void closeBle()
	{
		if (mValreviaSim != null)
		{
			mValreviaSim.closeBle();
		}
	}

	@Override
	public void onConnectionStateChange(int state)
	{
		// Until a connect sets a listener, every state is only logged and hasConnected is not
		// touched.
		Logz.e("onConnectionStateChange:", String.valueOf(state));
		/*
		 * 连接成功后，会返回状态16， 返回此状态后可以向接收器发送数据
		 */
		if (null != listener)
		{
			if (state == 16)
			{
				Logz.e("onConnectSuccess", "onConnectSuccess");
				hasConnected = true;
				listener.onConnectSuccess();
			}
			else if (state == 17)
			{
				listener.onConnectFailed("连接失败！");
			}
			else if (state == 18)
			{
				//已连接的蓝牙断开时通知连接丢失
				if (hasConnected)
				{
					listener.onConnectingLost();
				}
				hasConnected = false;
			}
			else if (state == 20) 
			{
				// Shared with state 27, so within one connect only the first authentication
				// failure or timeout reaches the listener.
				if (!hasReceiveConnectResp)
				{
					listener.onConnectFailed("认证失败！");
					hasReceiveConnectResp = true;
				}
			}
			else if (state == 21)
			{
				listener.onConnectFailed("手机不支持 BLE！");
			}
			else if (state == 22) 
			{
				listener.onConnectFailed("手机蓝牙未打开！");
			}
			else if (state == 27) 
			{//连接超时，关闭连接
				// The link is closed before the timeout is reported.
				if (mValreviaSim != null)
				{
					mValreviaSim.close();
				}
				if (!hasReceiveConnectResp)
				{
					listener.onConnectFailed("连接超时！");
					hasReceiveConnectResp = true;
				}
			}
		}

	}

	@Deprecated
	@Override
	public void onMsgBack(byte[] msgBack)
	{
	}

	@Deprecated
	@Override
	public void onMsgWrite(int state)
	{
	}

	@Override
	public void onMsgBack(String pacName, String appName)
	{
		Log.e(TAG, pacName + " " + appName + " 已连接");
		Toast.makeText(mApp, pacName + " " + appName + "已连接", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 操作蓝牙数据交换数据
	 * 
	 * @param apdu
	 * @return
	 * @throws Exception
	 */
	protected byte[] transmitApdu(byte[] apdu) throws Exception
	{
		// Any state other than 16 throws before anything is sent.
		byte[] res = null;
		if (ValreviaSim.getConnectionState() != 16)
		{
			throw new Exception("connection lost!");
		}
		Log.e(TAG, "APDU req: " + StringUtil.byteArrayToHexString(apdu));
		res = mValreviaSim.wirteSync(apdu);// 发送数据到client并等待应答
		Log.e(TAG, "APDU resp: " + StringUtil.byteArrayToHexString(res));
		return res;
	}

	/**
	 * Copies apduLength bytes starting at offset into a new buffer and sends that slice; offset
	 * plus length must stay within apdu.
	 */
	protected byte[] transmitApdu(byte[] apdu, short offset, short apduLength) throws Exception
	{
		byte[] apduBuff = new byte[apduLength];
		StringUtil.byteArrayCopy(apdu, offset, apduBuff, (short) 0, apduLength);
		return transmitApdu(apduBuff);
	}

}
