package com.ellato.util;

public class TLVTools {
	/**
	 * 1-byte: 0x00‐0x7F (data less than 128byte)
	 * 2-byte: 0x81
	 * 3-byte: 0x82
	 * */
	public static short setLength(byte[] buff,short off, short len){
		short offset = off;
		if(len < 128){
			buff[ offset++ ] = (byte)len;

		}else if(len >= 128 && len < 256){
			buff[ offset++ ] = (byte)0x81; 
			buff[ offset++ ] = (byte)len;

		}else{
			buff[ offset++ ] = (byte)0x82;
			buff[ offset++ ] = (byte)(( len >>> 8 ) & 0xFF );                   
			buff[ offset++ ] = (byte)(len & 0xFF);
		}
		return offset;
	}
	/**
	 * return the number of data inside TLV object
	 * @param tlvBuff : input buffer as TLV object's buffer
	 * @param offset : the base offset of the TLV object in buffer
	 * @return : the length in short format;
	 */
	public static short getValueLength( byte[] tlvBuff, short offset ){
		short len = 0;
		if( tlvBuff[ (short)(offset+1) ] == (byte)0x81 ){
			len = StringUtil.byte2Short(tlvBuff[ (short)(offset+2) ]);
		}else if( tlvBuff[ (short)(offset+1) ] == (byte)0x82 ){
			len = (short)( StringUtil.byte2Short(tlvBuff[ (short)(offset+2) ])*256+StringUtil.byte2Short(tlvBuff[ (short)(offset+3)  ]) );
		}else{
			len = (short)tlvBuff[ (short)(offset+1) ];
		}
		return  len;
	}
	/**
	 * return the TL length in a TLV object
	 * @param tlvBuff : input buffer as TLV object's buffer
	 * @param offset : the base offset of the TLV object in buffer
	 * @return len in byte
	 */
	public static byte getTLWidth(byte[] tlvBuff, short offset) {
		byte width = 0;
		if (tlvBuff[(short) (offset + 1)] == (byte) 0x81) {
			width = (byte) 3;
		} else if (tlvBuff[(short) (offset + 1)] == (byte) 0x82) {
			width = (byte) 4;
		} else {
			width = (byte) 2;
		}
		return width;
	}
	/**
	 * set Value on a TLV object
	 * @param s : value to be appended
	 * @param s_off : offset of s
	 * @param s_len : length of s
	 * @param t : target
	 * @param t_off : the offset in t where the length is written
	 * 
	 * @return  the offset in t just past the appended value
	 */
	public static short appendLV( byte[] s, short s_off, short s_len,  byte[] t, short t_off ){
		short offset = setLength( t, t_off, s_len );
		StringUtil.byteArrayCopy(s, s_off, t, offset, s_len);
		return (short)( offset+s_len );
	}
	/**
	 * set Value on a TLV object & define it in one step
	 * @param tag : the tag of the TLV
	 * @param s : value to be appended
	 * @param s_off : offset of s
	 * @param s_len : length of s
	 * @param t : target
	 * @param t_off : offset in t
	 * @return  the offset in t just past the appended value
	 */
	public static short appendTLV( byte tag, byte[] s, short s_off, short s_len,  byte[] t, short t_off ){
		short offset = t_off;
		t[offset++] = tag;
		offset = setLength( t, offset, s_len );
		StringUtil.byteArrayCopy(s, s_off, t, offset, s_len);
		return (short)( offset+s_len );
	}

}
