/*
 * Parses a raw BLE advertisement once, in the constructor, into copies of its flags,
 * manufacturer-specific and complete-local-name fields, then answers questions about the
 * advertising key from those copies. Each query goes through isDataValid, which needs the record,
 * the flags field and non-empty manufacturer data; when any is missing, the queries return null,
 * Unknown or false. Most answers come from bit flags in byte 4 and in the last byte of the
 * manufacturer data. The auto-connect auth bytes are captured during parsing by calling
 * canAutoConnect, so manufacturerData must be filled before that check runs.
 */
package com.mividex.slotapi;

import com.mividex.driver.util.BytesUtil;
import com.mividex.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

class EsScanRecord {
    public static enum KeyType{
        Unknown,
        SPP,
        Justwork,
        Transmission
    }
    public static enum PreferConnectionMode{
        Unknown,
        BLE,
        Classic
    }

    /**
     * Raw advertisement bytes as passed in; the three arrays below are copies of single AD
     * structures cut from it and stay null when the record has no such structure.
     */
    private byte[] scanRecordData;
    private byte[] flagData;
    private byte[] manufacturerData;
    private byte[] nameData;
    /**
     * Copy of manufacturer data bytes 5 and 6, set only when canAutoConnect held at the moment the
     * manufacturer structure was parsed.
     */
    private byte[] authData;

    public EsScanRecord(byte[] scanRecordData){
        this.scanRecordData = scanRecordData;
        parseScanRecord();
    }

    /**
     * Requires a recognised key, at least 7 manufacturer bytes and bit 0x01 of byte 4; the length
     * check guarantees that bytes 5 and 6, copied as auth data, exist.
     */
    public boolean canAutoConnect(){
        return isDataValid() && isESKey() && manufacturerData.length >= 7
                && (manufacturerData[4] & 0x01) != 0;
    }

    /**
     * Only addresses whose first octet has both top bits set (BLE static random) are rewritten;
     * others come back unchanged, and invalid data gives null. The first octet keeps its low six
     * bits and takes its top two from the last manufacturer byte, then the second octet is
     * replaced by its complement. Example: "C5:12:34:56:78:9A" with last byte 0x1F gives first
     * octet 0x05, then 0x12 becomes 0xED, so the result is "05:ED:34:56:78:9A".
     */
    public String convertAddress(String address){
        if (isDataValid()){
            if ((Integer.parseInt(address.substring(0, 2), 16) & 0xC0) != 0xC0){
                LogUtil.i("EsScanRecord", "address is not random address," +
                        " do not need to convertAddrss");
                return address;
            }

            byte b0 = manufacturerData[manufacturerData.length - 1];
            int n0 = Integer.parseInt(address.substring(0, 2), 16);
            b0 = (byte)((b0 & 0xC0) | (n0 & 0x3F));
            String result = new StringBuilder(String.format("%02X", b0))
                    .append(address.substring(2)).toString();

            n0 = ~(Integer.parseInt(result.substring(3, 5), 16)) & 0xFF;
            result = new StringBuilder(result.substring(0, 3))
                    .append(String.format("%02X", n0)).append(result.substring(5)).toString();
            return result;
        }
        return null;
    }

    /**
     * Uses the low nibble of the last manufacturer byte, so last byte 0x12 gives 2, Transmission;
     * values above 2 and invalid data give Unknown.
     */
    public KeyType geKeyType(){
        if (isDataValid()){
            switch (manufacturerData[manufacturerData.length - 1] & 0x0F){
                case 0:
                    return KeyType.Justwork;
                case 1:
                    return KeyType.SPP;
                case 2:
                    return KeyType.Transmission;
                default:
                    return KeyType.Unknown;
            }
        }
        return KeyType.Unknown;
    }

    /**
     * A serial number embedded in the manufacturer data wins when the key is recognised, has more
     * than 5 bytes and bit 0x02 of byte 4 is set. The name runs to the end of the data from offset
     * 7 when bit 0x01 is also set, skipping the auth bytes at 5 and 6, and from offset 5
     * otherwise. It is returned only if EsSerialNumber accepts it; otherwise the local-name field
     * is used, giving "" when that field is absent.
     */
    public String getAdvertisementName(){
        LogUtil.i("getAdvertisementName()");
        int offset = 0;
        if (isDataValid()){
            LogUtil.i("manufacturerData.length: " + manufacturerData.length);
            if (isESKey() && (manufacturerData.length > 5) && (manufacturerData[4] & 0x02) != 0){
                if ((manufacturerData[4] & 0x01) != 0){
                    offset = 7;
                }else {
                    offset = 5;
                }
                if (manufacturerData.length >= offset) {
                    byte[] name = new byte[manufacturerData.length - offset];
                    Arrays.fill(name, (byte)0);
                    System.arraycopy(manufacturerData, offset, name, 0, name.length);
                    String nameString;
                    try{
                        nameString = new String(name, "UTF-8");
                    }catch(UnsupportedEncodingException e){
                        nameString = new String(name);
                    }
                    LogUtil.i("use manufacturerData name, sn:" + nameString);
                    if(EsSerialNumber.isValidSerialNumber(nameString)) {
                        return nameString;
                    }
                }
            }
            LogUtil.i("use scan record name");
            try{
                return new String(nameData, "UTF-8");
            }catch(UnsupportedEncodingException e){
                return new String(nameData);
            }catch(NullPointerException e){

            }
            // Reached when nameData is null and the String constructor threw NullPointerException.
            return "";
        }
        return null;
    }

    public byte[] getAutoConnectAuthData(){
        if (canAutoConnect()){
            return authData;
        }
        return null;
    }

    /**
     * Bit 0x10 of the last manufacturer byte chooses the mode: clear means BLE, set means Classic,
     * so 0x12 gives Classic.
     */
    public PreferConnectionMode getPreferConnectionMode(){
        if (isDataValid()){
            if ((manufacturerData[manufacturerData.length - 1] & 0x10) == 0){
                return PreferConnectionMode.BLE;
            }else {
                return PreferConnectionMode.Classic;
            }
        }
        return PreferConnectionMode.Unknown;
    }

    public boolean isDataValid(){
        return (scanRecordData != null && flagData != null && manufacturerData != null
                && manufacturerData.length > 0);
    }

    /**
     * True when bit 0x20 of byte 3 is clear; fewer than 4 manufacturer bytes gives false.
     */
    public boolean isDoubleMode(){
        return isDataValid() && manufacturerData.length >= 4 && (manufacturerData[3] & 0x20) == 0;
    }

    /**
     * Checks a fixed value in byte 0 and zero in byte 1, the two bytes that lead the BLE
     * manufacturer-specific field.
     */
    public boolean isESKey(){
        return isDataValid() && manufacturerData.length >= 2
                && (manufacturerData[0] == -63) && (manufacturerData[1] == 0);
    }

    /**
     * Walks the AD structures, each a length byte counting the type byte plus payload. A zero
     * length or a structure running past the array end stops the walk. Types 0xFF, 1 and 9 are
     * copied without their type byte, others skipped, and a repeated type replaces the earlier
     * copy. Example: bytes 02 01 06 give length 2, type 1, flagData {06}, and offset ends at 3.
     */
    protected void parseScanRecord(){
        int offset = 0;
        int length = 0;

        if (scanRecordData == null){
            return;
        }
        while (offset < scanRecordData.length){
            // Masked so length bytes above 0x7F count up to 255 instead of going negative.
            length = scanRecordData[offset++] & 0xFF;
            if (length == 0){
                break;
            }
            // Offset now points at the type byte, so offset plus length is one past the
            // structure's last byte.
            if ((offset + length) > scanRecordData.length){
                break;
            }

            byte type = scanRecordData[offset++];
            if (type == (byte)0xFF){
                manufacturerData = new byte[length - 1];
                Arrays.fill(manufacturerData, (byte)0);
                System.arraycopy(scanRecordData, offset, manufacturerData, 0, manufacturerData.length);
                LogUtil.i("manufacturerData.length: " + manufacturerData.length + ", data: " +
                        BytesUtil.bytesToHexString(manufacturerData));
                // canAutoConnect also needs flagData, so auth data is captured only when the flags
                // structure precedes the manufacturer structure in the record.
                if (canAutoConnect()){
                    LogUtil.i("can auto connect");
                    authData = new byte[2];
                    System.arraycopy(manufacturerData, 5, authData, 0, authData.length);
                }
            }else if (type == 1){
                flagData = new byte[length - 1];
                Arrays.fill(flagData, (byte)0);
                System.arraycopy(scanRecordData, offset, flagData, 0, flagData.length);
            }else if (type == 9){
                nameData = new byte[length - 1];
                Arrays.fill(nameData, (byte)0);
                System.arraycopy(scanRecordData, offset, nameData, 0, nameData.length);
            }
            // The type byte was already consumed, so only length minus one payload bytes remain to
            // skip.
            offset += (length - 1);
        }
    }
}
