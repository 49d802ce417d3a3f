/*
 * Checks the payment calls on one BizSession: a WeChat unified order for a certificate application
 * request, then AliPay and WXPay orders keyed by orderUID. Every order reports NOTPAY until
 * setPaid marks it paid. Only the two orders marked then report SUCCESS, while ORDER-B stays
 * NOTPAY.
 */
package com.alderel.umplus.dao;

import static org.junit.Assert.assertEquals;

import net.sf.json.JSONObject;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UmspBizServer;

/** The payment calls: orders the stand-in makes stay unpaid until the test itself pays one. */
@RunWith(RobolectricTestRunner.class)
public class UniTrustPayTest {

	/**
	 * result holds JSON text, so it is parsed into an object.
	 */
	private static JSONObject result(JSONObject reply) {
		return JSONObject.fromObject(reply.getString("result"));
	}

	@Test
	public void ordersStayUnpaidUntilPaid() throws Exception {
		BizSession s = new BizSession();
		String requestNumber = s.call("getApplyCertRequest", "authKeyID", "K1", "commonName", "张三", "paperType", "1",
				"paperNo", BizSession.ID_NO, "certType", "1").getJSONObject("result").getString("requestNumber");
		JSONObject order = result(s.call("weChatPayUnifiedorder", "requestNumber", requestNumber));
		// The order for this certType "1" request comes back with total_fee 5000.
		assertEquals(5000, order.getInt("total_fee"));
		String tradeNo = order.getString("out_trade_no");
		// A second unified order for the same requestNumber returns the same out_trade_no instead
		// of a new order.
		assertEquals(tradeNo, result(s.call("weChatPayUnifiedorder", "requestNumber", requestNumber))
				.getString("out_trade_no"));
		assertEquals("NOTPAY", result(s.call("weChatPayQueryOrder", "out_trade_no", tradeNo)).getString("trade_state"));
		// An unknown requestNumber gets 10059.
		assertEquals(10059, s.call("weChatPayUnifiedorder", "requestNumber", "no-such-request").getInt("returnCode"));

		assertEquals("NOTPAY", result(s.call("AliPay", "orderUID", "ORDER-A", "amount", "12.5")).getString("status"));
		// WXPay reports the amount with two decimals.
		assertEquals("12.50", result(s.call("WXPay", "orderUID", "ORDER-B", "amount", "12.50")).getString("amount"));
		// Reusing ORDER-A with another amount gets 10084, as does a negative amount.
		assertEquals(10084, s.call("AliPay", "orderUID", "ORDER-A", "amount", "13").getInt("returnCode"));
		assertEquals(10084, s.call("WXPay", "orderUID", "ORDER-C", "amount", "-1").getInt("returnCode"));
		assertEquals("NOTPAY", result(s.call("QueryPay", "orderUID", "ORDER-A")).getString("status"));

		setPaid(tradeNo);
		setPaid("ORDER-A");
		assertEquals("SUCCESS", result(s.call("weChatPayQueryOrder", "out_trade_no", tradeNo)).getString("trade_state"));
		assertEquals("SUCCESS", result(s.call("QueryPay", "orderUID", "ORDER-A")).getString("status"));
		assertEquals("NOTPAY", result(s.call("QueryPay", "orderUID", "ORDER-B")).getString("status"));
		// QueryPay without orderUID gets 10001.
		assertEquals(10001, s.call("QueryPay").getInt("returnCode"));
	}

	/** The stand-in's payment, which only a test may make (UmspBizServer.setPaid is not public). */
	private static void setPaid(String order) throws Exception {
		// setPaid is static, so invoke gets null as its target once setAccessible lifts the access
		// check.
		Method setPaid = UmspBizServer.class.getDeclaredMethod("setPaid", String.class);
		setPaid.setAccessible(true);
		setPaid.invoke(null, order);
	}
}
