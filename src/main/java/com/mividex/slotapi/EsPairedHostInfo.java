/*
 * Parses a device's paired-host list into entries holding a host name, APDU bytes and whether the
 * host is this phone. A first byte of 0x00 selects V5, where each segment states its own name
 * length, encoding and own-host flag. Any other first byte selects V4: fixed-size segments whose
 * length is that byte, with ownership decided by comparing the name with the local Bluetooth
 * adapter name.
 */
package com.mividex.slotapi;

import android.bluetooth.BluetoothAdapter;

import com.mividex.util.LogUtil;
import com.mividex.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EsPairedHostInfo {
	
	private static final String TAG = EsPairedHostInfo.class.getSimpleName();
	
	public static final int ENCODE_UTF8= 0;
	public static final int ENCODE_GBK= 1;
	public static final int ENCODE_UNICODE = 2;
	
	/**
	 * Indexed by the ENCODE_ constants; a V5 segment picks one with the low two bits of byte 3,
	 * and value 3 is rejected.
	 */
	private static final String[] ENCODE_LIST = new String[]{
		"utf-8", "gbk", "unicode"
	};
	
	protected byte[] apduBytes;
	protected String hostName;
	protected boolean isOwnHost = false;
	
	private EsPairedHostInfo(String hostName, byte[] apduBytes, boolean isOwnHost){
		this.hostName = hostName;
		this.apduBytes = apduBytes;
		this.isOwnHost = isOwnHost;
	}
	
	/**
	 * Returns null for a malformed segment, and the parser adds that null to its list.
	 */
	private static EsPairedHostInfo createEsPairedHostInfo(boolean isV5, byte[] segment){
		byte[] apduBytes = segment;
		byte[] hostNameBytes = null;
		String hostName;
		String encodingName = ENCODE_LIST[EsPairedHostInfo.ENCODE_UTF8];
		boolean isOwnHost = true;
		if(!isV5){
			int i = 0;
			do{
				// The name ends at the first zero byte or after 31 bytes, e.g. bytes A B C 0 leave
				// i = 4 and a 3-byte name, while reaching i = 32 keeps bytes 0 to 30.
				if(segment[i++] == 0 || i >= 32){
					int length = i-1;
					hostNameBytes = new byte[length];
					System.arraycopy(segment, 0, hostNameBytes, 0, hostNameBytes.length);
					try{
						hostName = new String(hostNameBytes, encodingName);
					} catch(UnsupportedEncodingException e) {
						LogUtil.w(TAG, e.getLocalizedMessage());
						hostName = new String(hostNameBytes);
					}
					break;
				}
				// A segment shorter than 32 bytes with no zero byte yields null.
				if(i>=segment.length){
					return null;
				}
			}while(true);
			String localName = BluetoothAdapter.getDefaultAdapter().getName();
			byte[] localNameBytes = null;
			try {
				localNameBytes = localName.getBytes(encodingName);
			} catch(UnsupportedEncodingException e) {
				localNameBytes = localName.getBytes();
				LogUtil.w(TAG, e.getLocalizedMessage());
			}
			// the stored host name may be a truncated prefix of a long local name
			String quotedHostName = Pattern.quote(hostName);
			// && binds before ||, so a local name over 32 bytes matches when it starts with the
			// stored name and any other only when equal; Pattern.quote makes regex symbols
			// literal.
			if(localNameBytes.length > 32 && localName.matches("^"+quotedHostName+".*$") || localName.matches("^"+quotedHostName+"$")){
				isOwnHost = true;
			}else{
				isOwnHost = false;
			}
		}else{
			if(segment.length < 5){
				return null;
			}
			// Byte 3 holds the encoding in its low two bits and the own-host flag in 0x04, byte 4
			// holds the name length, the name starts at byte 5, and only byte 1 is kept as
			// apduBytes.
			int encodeIndex = segment[3]&0x03;
			int hostNameLength = segment[4]&0xFF;
			if(encodeIndex >= ENCODE_LIST.length || 5 + hostNameLength > segment.length){
				return null;
			}
			apduBytes = new byte[]{segment[1]};
			encodingName = ENCODE_LIST[encodeIndex];
			hostNameBytes = new byte[hostNameLength];
			System.arraycopy(segment, 5, hostNameBytes, 0, hostNameBytes.length);
			try{
				hostName = new String(hostNameBytes, encodingName);
			} catch(UnsupportedEncodingException e) {
				LogUtil.w(TAG, e.getLocalizedMessage());
				hostName = new String(hostNameBytes);
			}
			if((segment[3]&0x04)==0){
				isOwnHost = false;
			}else{
				isOwnHost = true;
			}
		}
		return new EsPairedHostInfo(hostName, apduBytes, isOwnHost);
	}
	
	/**
	 * availableSize bounds the scan along with the array length, and an incomplete trailing
	 * segment is dropped; null or empty input gives an empty list.
	 */
	protected static List<EsPairedHostInfo> parseEsPairedHostInfo(byte[] listBytes, int availableSize) {
		List<EsPairedHostInfo> hostInfoList = new ArrayList<EsPairedHostInfo>();
		if(listBytes == null || listBytes.length == 0){
			return hostInfoList;
		}
		LogUtil.i(TAG, Utils.bytesToHexString(listBytes));
		boolean isV5 = listBytes[0] == (byte)0x00;
		if(isV5){
			LogUtil.i(TAG, "isV5");
			int i = 0;
			while(i < availableSize-1){
				if(i + 4 >= listBytes.length){
					break;
				}
				// A length byte of 6 gives an 11-byte segment: the 5 header bytes plus the name.
				int segmentLength = (listBytes[i + 4] & 0xFF) + 5;
				LogUtil.i(TAG, String.format("segmentLength: %d", segmentLength));
				if(i + segmentLength > listBytes.length){
					break;
				}
				byte[] segment = new byte[segmentLength];
				System.arraycopy(listBytes, i, segment, 0, segment.length);
				hostInfoList.add(createEsPairedHostInfo(isV5, segment));
				i += segmentLength;
			}
		}else{
			LogUtil.i(TAG, "isV4");
			// Each segment follows a one-byte prefix, so a first byte of 32 puts segments at
			// offsets 1, 34, 67.
			int segmentLength = listBytes[0] & 0xFF;
			int i=0;
			while(i < availableSize-1){
				if(i + 1 + segmentLength > listBytes.length){
					break;
				}
				byte[] segment = new byte[segmentLength];
				System.arraycopy(listBytes, i + 1, segment, 0, segment.length);
				hostInfoList.add(createEsPairedHostInfo(isV5, segment));
				i += segmentLength+1;
			}
		}
		
		return hostInfoList;
	}

	public String getHostName() {
		return hostName;
	}

	public boolean isOwnHost() {
		return isOwnHost;
	}
}
