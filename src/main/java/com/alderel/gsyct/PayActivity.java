/*
 * Pays the certificate fee in two server steps and lets the user check the result. pay first
 * requests a certificate application for the verified name and ID number. It then places a payment
 * order with the returned request number and keeps the order's out_trade_no. queryPay asks for
 * that order's trade state. Each reply is parsed into a JSONObject in doinBack and shown in
 * postTask.
 */
package com.alderel.gsyct;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alderel.gsyct.util.AccountHelper;
import com.alderel.gsyct.util.MyAsycnTaks;
import com.alderel.gsyct.util.ParamGen;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umplus.model.Account;

import java.net.URLEncoder;

import net.sf.json.JSONObject;

/**
 * 证书费用支付：为实名核验过的姓名（loginAccount）、身份证号（loginId）申请个人证书，微信统一下单，
 * 再查询支付结果。
 */
public class PayActivity extends Activity {
	private TextView mTvStatus;
	/**
	 * Stays empty until an order succeeds, and queryPay refuses to run while it is empty, so an
	 * order must be placed first.
	 */
	private String mOutTradeNo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		((TextView) findViewById(R.id.header_text)).setText("证书费用支付");
		findViewById(R.id.btn_goback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		final String name = getIntent().getStringExtra("loginAccount");
		final String id = getIntent().getStringExtra("loginId");
		((TextView) findViewById(R.id.tv_pay_info)).setText("姓名：" + name + "\n身份证号：" + id);
		mTvStatus = (TextView) findViewById(R.id.tv_pay_status);
		((TextView) findViewById(R.id.btn_pay)).setText("微信支付");
		findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pay(name, id);
			}
		});
		((TextView) findViewById(R.id.btn_pay_query)).setText("查询支付结果");
		findViewById(R.id.btn_pay_query).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				queryPay();
			}
		});
	}

	/**
	 * URL-encodes each value for the query string and turns null into an empty value. If encoding
	 * throws, the value is sent as empty instead of failing the request.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private String tokenParam() {
		// The token is read again on each call.
		return "tokenID=" + encode(AccountHelper.getToken(this));
	}

	// 证书申请号，再以申请号下单
	private void pay(final String name, final String id) {
		new MyAsycnTaks() {
			private JSONObject mResp;

			@Override
			public void preTask() {
				mTvStatus.setText("下单中...");
			}

			@Override
			public void doinBack() {
				UniTrust uniTrust = new UniTrust(PayActivity.this, false);
				Account account = new AccountDao(PayActivity.this).getLoginAccount();
				// The certificate type follows the login account's setting. 1 stays 1 (RSA);
				// anything else, including having no account, becomes 2.
				String certType = account != null && account.getCertType() == 1 ? "1" : "2";
				mResp = JSONObject.fromObject(uniTrust.getApplyCertRequest(tokenParam() + "&authKeyID="
						+ ParamGen.APP_ID + "&commonName=" + encode(name) + "&paperType=" + ParamGen.PAPER_TYPE_ID_CARD
						+ "&paperNo=" + encode(id) + "&certType=" + certType));
				// A missing returnCode counts as -1, so only an explicit 0 goes on to ordering.
				// Otherwise mResp keeps the application error for postTask to show.
				if (mResp.optInt("returnCode", -1) == 0) {
					String requestNumber = mResp.getJSONObject("result").getString("requestNumber");
					// mResp is replaced by the order reply, so postTask sees the last reply
					// received: either the failed application or the order.
					mResp = JSONObject.fromObject(uniTrust.weChatPayUnifiedorder(tokenParam() + "&requestNumber="
							+ encode(requestNumber)));
				}
			}

			@Override
			public void postTask() {
				if (mResp.optInt("returnCode", -1) != 0) {
					mTvStatus.setText(mResp.optString("returnMsg"));
					return;
				}
				// result is read as a string and parsed again, because the order fields arrive as
				// JSON text inside the reply.
				JSONObject order = JSONObject.fromObject(mResp.getString("result"));
				mOutTradeNo = order.getString("out_trade_no");
				// total_fee is in hundredths of a yuan, so a total_fee of 1250 shows as 12.50.
				mTvStatus.setText("订单号：" + mOutTradeNo + "\n金额：" + String.format("%.2f", order.getInt("total_fee") / 100.0)
						+ " 元\n" + order.optString("body"));
			}
		}.execute();
	}

	private void queryPay() {
		if ("".equals(mOutTradeNo)) {
			mTvStatus.setText("请先下单");
			return;
		}
		new MyAsycnTaks() {
			private JSONObject mResp;

			@Override
			public void preTask() {
			}

			@Override
			public void doinBack() {
				mResp = JSONObject.fromObject(new UniTrust(PayActivity.this, false).weChatPayQueryOrder(tokenParam()
						+ "&out_trade_no=" + encode(mOutTradeNo)));
			}

			@Override
			public void postTask() {
				if (mResp.optInt("returnCode", -1) != 0) {
					mTvStatus.setText(mResp.optString("returnMsg"));
					return;
				}
				String state = JSONObject.fromObject(mResp.getString("result")).getString("trade_state");
				// Only the trade state SUCCESS counts as paid. Every other state shows as unpaid.
				mTvStatus.setText("订单号：" + mOutTradeNo + "\n" + ("SUCCESS".equals(state) ? "已支付" : "未支付"));
			}
		}.execute();
	}
}
