/*
 * Checks that TLVTools encodes values of 5, 200 and 300 bytes with 2, 3 and 4 bytes of tag plus
 * length, and that appendTLV's end offset, getTLWidth and getValueLength all agree.
 */
package com.ellato.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TLVToolsTest
{
	@Test
	public void lengthsUseShortAndLongForms()
	{
		int[][] cases = { { 5, 2 }, { 200, 3 }, { 300, 4 } }; // value length, width of tag and length
		for (int[] c : cases)
		{
			byte[] value = new byte[c[0]];
			// The 4 spare bytes cover the widest header, which is 4 bytes for 300.
			byte[] tlv = new byte[c[0] + 4];
			short end = TLVTools.appendTLV((byte) 0xCB, value, (short) 0, (short) c[0], tlv, (short) 0);
			assertEquals(c[0] + c[1], end);
			assertEquals(c[1], TLVTools.getTLWidth(tlv, (short) 0));
			assertEquals(c[0], TLVTools.getValueLength(tlv, (short) 0));
		}
	}
}
