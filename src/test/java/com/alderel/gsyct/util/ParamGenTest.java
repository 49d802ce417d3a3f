package com.alderel.gsyct.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alderel.umplus.util.WebUtil;

import java.net.URLDecoder;
import java.util.Map;

import org.junit.Test;

public class ParamGenTest {

	private static String value(Map<String, String> query, String key) throws Exception {
		assertTrue("missing " + key, query.containsKey(key));
		return URLDecoder.decode(query.get(key), "UTF-8");
	}

	@Test
	public void queriesCarryTheKeysTheUniTrustCallsRequireAndSurviveTheirParser() throws Exception {
		String token = "YXBw&SUQ=a+b/c";
		Map<String, String> reset = WebUtil.getURLRequest(ParamGen.resetCertPassWord(token, "7", "fEqN+Cco=="));
		assertEquals(token, value(reset, "tokenID"));
		assertEquals("7", value(reset, "certID"));
		assertEquals("fEqN+Cco==", value(reset, "newCertPWD"));

		Map<String, String> mac = WebUtil.getURLRequest(ParamGen.getValidationCodeParams("13800000000", "5"));
		assertEquals("13800000000", value(mac, "mobile"));
		assertEquals("5", value(mac, "MACType"));
		assertFalse(value(mac, "appID").isEmpty());

		Map<String, String> real = WebUtil.getURLRequest(ParamGen.getAccountVerification(token, "张三", "11010119900307001X"));
		assertEquals("张三", value(real, "commonName"));
		assertEquals("11010119900307001X", value(real, "paperNO"));
		assertFalse(value(real, "paperType").isEmpty());
		assertEquals(2, Integer.parseInt(value(real, "certification")));
	}

	@Test
	public void passwordRuleAndHash() {
		assertTrue(CommUtil.isPasswordValid("abc123"));
		assertTrue(CommUtil.isPasswordValid("abcdefgh12345678"));
		assertFalse(CommUtil.isPasswordValid("abc12"));
		assertFalse(CommUtil.isPasswordValid("abcdefgh123456789"));
		assertFalse(CommUtil.isPasswordValid("abc 123"));
		assertFalse(CommUtil.isPasswordValid("abc#123"));
		// Base64(SHA-1("123456"))
		assertEquals("fEqNCco3Yq9h5ZUglD3CZJT4lBs=", CommUtil.getPWDHash("123456"));
	}
}
