package com.alderel.umplus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.JShcaCciStd.JShcaCciStd;
import com.alderel.javasafeengine;
import com.alderel.jshcaesstd.JShcaEsStd;
import com.alderel.sm2utils.JSm2Utils;
import com.alderel.sm2utils.shcaP7structure;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.func.UniTrustFunc;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.util.CommonConst;
import com.alderel.umplus.util.PKIUtil;

import org.spongycastle.crypto.engines.SM2Engine;
import org.spongycastle.crypto.params.ParametersWithRandom;
import org.spongycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Certificate login, signing, batch signing, seal signing and envelope decryption for the caller
 * (the SDK's MainActivity, DaoScanActivity, and other apps by the name
 * com.alderel.umandroid.DaoActivity). Shows what is to be done and the certificates of the
 * logged-in account that can do it, takes the certificate password when none came, and returns
 * the result extras.
 * A phone certificate (savetype 1) keeps its private key as Base64 PKCS#8 (privatekey; the
 * encryption key of a double certificate in enckeystore) and the hash of its password in
 * certhash; a key or SIM certificate is used through JShcaEsStd / JShcaCciStd with the PIN.
 */
public class DaoActivity extends Activity {

	public static boolean bCreated = false;
	//证书申请已提交人工审核
	public static boolean bManualChecked = false;
	public static String strAccountName = "";
	public static String strAccountPwd = "";

	public static final String ERR_CERT_PWD = "证书密码错误";

	private static final int OPERATE_LOGIN = 1;
	private static final int OPERATE_SIGN = 2;
	private static final int OPERATE_SIGN_EX = 3;
	private static final int OPERATE_DECRYPT = 4;
	private static final int OPERATE_SEAL = 5;

	private int operateState = 0;
	private String strOriginInfo = "";
	private String strServiecNo = "";
	private String strAppName = "";
	private String strMsgWrapper = "0";
	private String strCertPwd = null;

	private List<Cert> mCerts = new ArrayList<Cert>();
	private RadioGroup mCertGroup = null;
	private EditText mPwdView = null;

	static {
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "alderel_dao_activity"));

		bCreated = true;
		bManualChecked = false;

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		try {
			operateState = Integer.parseInt(extras.getString("OperateState"));
		} catch (Exception e) {
			showFailure("参数错误");
			return;
		}
		strOriginInfo = value(extras.getString("OriginInfo"));
		strServiecNo = value(extras.getString("ServiecNo"));
		strAppName = value(extras.getString("AppName"));
		if (extras.getString("MsgWrapper") != null && !"".equals(extras.getString("MsgWrapper"))) {
			strMsgWrapper = extras.getString("MsgWrapper");
		}
		if (extras.getString("CertPwd") != null && !"".equals(extras.getString("CertPwd"))) {
			strCertPwd = extras.getString("CertPwd");
		}
		if (extras.getString("AccountName") != null) {
			strAccountName = extras.getString("AccountName");
		}
		if (extras.getString("AccountPwd") != null) {
			strAccountPwd = extras.getString("AccountPwd");
		}

		Account act = new AccountDao(this).getLoginAccount();
		if (act == null) {
			showFailure("账户未登录");
			return;
		}

		// 候选证书：指定证书ID、指定证书序列号，或账户的全部证书
		CertDao certDao = new CertDao(this);
		List<Cert> certs = new ArrayList<Cert>();
		String strCertID = value(extras.getString("CertID"));
		String strCertSN = value(extras.getString("CertSN"));
		if (!"".equals(strCertID)) {
			Cert cert = certDao.getCertByID(Integer.parseInt(strCertID));
			if (cert != null) {
				certs.add(cert);
			}
		} else if (!"".equals(strCertSN)) {
			Cert cert = certDao.getCertByCertsn(strCertSN, act.getName());
			if (cert != null) {
				certs.add(cert);
			}
		} else {
			certs = certDao.getAllCerts(act.getName());
		}

		// 算法类型：1 RSA，2 SM2
		String strAlgType = value(extras.getString("AlgType"));
		boolean bApplied = false;
		for (Cert cert : certs) {
			if (cert.getStatus() == Cert.STATUS_APPLY_CERT) {
				bApplied = true;
			}
			if (cert.getStatus() != Cert.STATUS_DOWNLOAD_CERT || "".equals(value(cert.getCertificate()))) {
				continue;
			}
			if (("1".equals(strAlgType) && isSM2(cert)) || ("2".equals(strAlgType) && !isSM2(cert))) {
				continue;
			}
			mCerts.add(cert);
		}

		if (mCerts.size() == 0) {
			if (bApplied) {
				bManualChecked = true;
				Intent resultIntent = new Intent();
				resultIntent.putExtra("ServiecNo", strServiecNo);
				resultIntent.putExtra("Code", 2);
				setResult(RESULT_OK, resultIntent);
				finish();
			} else {
				showFailure("没有可用的证书,请先下载证书");
			}
			return;
		}

		showScreen();

		// 已给出证书密码且证书唯一时直接完成
		if (strCertPwd != null && mCerts.size() == 1) {
			doOperate();
		}
	}

	private void showScreen() {
		String strTitle;
		String strLabel;
		if (operateState == OPERATE_LOGIN) {
			strTitle = "数字证书登录";
			strLabel = "登录随机数：";
		} else if (operateState == OPERATE_SIGN_EX) {
			strTitle = "批量数字签名";
			strLabel = "签名原文：";
		} else if (operateState == OPERATE_DECRYPT) {
			strTitle = "数字信封解密";
			strLabel = "数字信封：";
		} else if (operateState == OPERATE_SEAL) {
			strTitle = "扫码签章";
			strLabel = "签章摘要：";
		} else {
			strTitle = "数字签名";
			strLabel = "签名原文：";
		}
		((TextView) findViewById(MResource.getIdByName(this, "id", "tv_dao_title"))).setText(strTitle);
		((TextView) findViewById(MResource.getIdByName(this, "id", "tv_dao_app"))).setText("应用：" + strAppName);
		String strContent = strOriginInfo;
		if (operateState == OPERATE_SIGN_EX) {
			strContent = strOriginInfo.replace(",", "\n");
		}
		((TextView) findViewById(MResource.getIdByName(this, "id", "tv_dao_content"))).setText(strLabel + strContent);

		mCertGroup = (RadioGroup) findViewById(MResource.getIdByName(this, "id", "rg_dao_certs"));
		for (int i = 0; i < mCerts.size(); i++) {
			Cert cert = mCerts.get(i);
			RadioButton rb = new RadioButton(this);
			rb.setId(i + 1);
			String strName = value(cert.getCertname());
			rb.setText(("".equals(strName) ? value(cert.getCerttype()) : strName) + " " + cert.getCertsn());
			mCertGroup.addView(rb);
		}
		mCertGroup.check(1);

		mPwdView = (EditText) findViewById(MResource.getIdByName(this, "id", "et_dao_pwd"));
		if (strCertPwd != null) {
			mPwdView.setVisibility(View.GONE);
		}

		((Button) findViewById(MResource.getIdByName(this, "id", "btn_dao_ok"))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doOperate();
			}
		});
		((Button) findViewById(MResource.getIdByName(this, "id", "btn_dao_cancel"))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFailure("操作取消");
			}
		});
	}

	@Override
	public void onBackPressed() {
		showFailure("操作取消");
	}

	private void doOperate() {
		Cert cert = mCerts.get(Math.max(mCertGroup.getCheckedRadioButtonId(), 1) - 1);
		String strPwd = strCertPwd != null ? strCertPwd : mPwdView.getText().toString();
		if ("".equals(strPwd)) {
			Toast.makeText(this, "请输入证书密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// 输入的密码错误时可重新输入，调用方给出的密码错误时返回错误
		if (!isCertPwdRight(cert, strPwd)) {
			if (strCertPwd != null) {
				showFailure(ERR_CERT_PWD);
			} else {
				mPwdView.setText("");
				Toast.makeText(this, ERR_CERT_PWD, Toast.LENGTH_SHORT).show();
			}
			return;
		}

		final Cert fCert = cert;
		final String fPwd = strPwd;
		Runnable job = new Runnable() {
			@Override
			public void run() {
				final String strSign;
				try {
					strSign = operate(fCert, fPwd);
				} catch (final Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showFailure(e.getMessage() == null ? "证书操作失败" : e.getMessage());
						}
					});
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showResult(fCert, strSign);
					}
				});
			}
		};
		// key的调用要等待经由主线程的设备回调：在工作线程中进行，结果回到主线程
		if (cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_BLUETOOTH || cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_AUDIO) {
			new Thread(job).start();
		} else {
			job.run();
		}
	}

	private String operate(Cert cert, String strPwd) throws Exception {
		String strSign = "";
		if (operateState == OPERATE_DECRYPT) {
			strSign = new String(decrypt(this, cert, strPwd, Base64.decode(strOriginInfo)), "UTF-8");
		} else if (operateState == OPERATE_SIGN_EX) {
			for (String strItem : strOriginInfo.split(",")) {
				if (!"".equals(strItem)) {
					strSign += new String(Base64.encode(sign(this, cert, strPwd, strItem.getBytes("UTF-8")))) + ",";
				}
			}
		} else {
			strSign = new String(Base64.encode(sign(this, cert, strPwd, strOriginInfo.getBytes("UTF-8"))));
		}
		return strSign;
	}

	private void showResult(Cert cert, String strSign) {
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("Sign", strSign);
		bundle.putString("Cert", cert.getCertificate());
		bundle.putString("CertSN", cert.getCertsn());
		bundle.putInt("Code", 0);
		bundle.putString("UniqueID", getPersonID(cert.getCertificate()));
		bundle.putString("CertType", value(cert.getCerttype()));
		bundle.putString("ContainerID", value(cert.getContainerid()));
		bundle.putString("SaveType", String.valueOf(cert.getSavetype()));
		bundle.putString("ServiecNo", strServiecNo);
		bundle.putString("OriginInfo", strOriginInfo);
		bundle.putString("AppID", strAppName);
		bundle.putString("MsgWrapper", strMsgWrapper);
		resultIntent.putExtras(bundle);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	private void showFailure(String strErr) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("ServiecNo", strServiecNo);
		resultIntent.putExtra("Code", 1);
		resultIntent.putExtra("errMsg", strErr);
		setResult(RESULT_CANCELED, resultIntent);
		finish();
	}

	private static String value(String str) {
		return str == null ? "" : str;
	}

	public static boolean isSM2(Cert cert) {
		return value(cert.getCerttype()).toUpperCase().contains("SM2");
	}

	//身份证号：证书扩展项，去掉"SF"前缀
	private String getPersonID(String strCert) {
		try {
			javasafeengine jse = new javasafeengine();
			X509Certificate oCert = (X509Certificate) jse.getCertFromBuffer(Base64.decode(strCert));
			String sUnicode = "";
			if (oCert.getExtensionValue("1.2.156.10260.4.1.1") != null) {
				sUnicode = jse.getCertExtInfo("1.2.156.10260.4.1.1", oCert);
			} else if (oCert.getExtensionValue("1.2.156.1.8888.148") != null) {
				sUnicode = jse.getCertExtInfo("1.2.156.1.8888.148", oCert);
			}
			if (sUnicode == null) {
				return "";
			}
			return sUnicode.indexOf("SF") != -1 ? sUnicode.substring(2) : sUnicode;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Whether pwd opens the certificate: a phone certificate compares it with the password hash it
	 * keeps; a key or SIM checks its PIN itself when used.
	 */
	public static boolean isCertPwdRight(Cert cert, String pwd) {
		if (cert.getSavetype() != CommonConst.SAVE_CERT_TYPE_PHONE || "".equals(value(cert.getCerthash()))) {
			return true;
		}
		try {
			return cert.getCerthash().equals(UniTrustFunc.getPWDHash(pwd));
		} catch (Exception e) {
			return false;
		}
	}

	private static PrivateKey phoneKey(Cert cert, String strKey, String pwd) throws Exception {
		if (!isCertPwdRight(cert, pwd)) {
			throw new Exception(ERR_CERT_PWD);
		}
		return loadKey(cert, strKey);
	}

	private static PrivateKey loadKey(Cert cert, String strKey) throws Exception {
		if ("".equals(value(strKey))) {
			throw new Exception("证书私钥不存在");
		}
		return KeyFactory.getInstance(isSM2(cert) ? "EC" : "RSA", BouncyCastleProvider.PROVIDER_NAME)
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(strKey)));
	}

	//手机私钥签名：SM2为SM3withSM2（用户ID 1234567812345678，DER编码），RSA为SHA256withRSA
	private static byte[] signWithKey(PrivateKey key, boolean bSM2, byte[] data) throws Exception {
		if (!bSM2) {
			return new javasafeengine().sign(data, key, "SHA256withRSA", "");
		}
		return PKIUtil.sm2Sign(key, data);
	}

	/**
	 * Signs with the phone key of the certificate without asking its password: for the further
	 * rounds of a seal signed once with the password (SealSignUtil).
	 */
	public static byte[] signWithPhoneKey(Cert cert, byte[] data) throws Exception {
		return signWithKey(loadKey(cert, cert.getPrivatekey()), isSM2(cert), data);
	}

	private static JShcaEsStd connectKey(Context ctx, Cert cert) throws Exception {
		JShcaEsStd es = JShcaEsStd.getIntence(ctx);
		// 蓝牙key连接类型2，音频key连接类型1
		int nRet = es.connect(cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_BLUETOOTH ? 2 : 1, value(cert.getDevicesn()));
		if (nRet != 0) {
			throw new Exception("连接证书设备失败(" + nRet + ")");
		}
		return es;
	}

	/**
	 * Signs data with the key of the certificate: SM3withSM2 (DER) for an SM2 certificate;
	 * SHA256withRSA for a phone RSA certificate, SHA1withRSA on a key.
	 */
	public static byte[] sign(Context ctx, Cert cert, String pwd, byte[] data) throws Exception {
		boolean bSM2 = isSM2(cert);
		byte[] bSign;
		int nErr = 0;
		if (cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_BLUETOOTH || cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_AUDIO) {
			JShcaEsStd es = connectKey(ctx, cert);
			try {
				bSign = bSM2 ? es.doSM2SignMessage(data, pwd) : es.doRSASignature(es.digest(data, "SHA-1", "SUN"), pwd);
				nErr = es.getLastErrorCode();
			} finally {
				es.disconnect();
			}
		} else if (cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_SIM) {
			if (!bSM2) {
				throw new Exception("SIM卡证书仅支持SM2算法");
			}
			JShcaCciStd cci = UniTrustFunc.simStd(ctx);
			bSign = cci.doSM2Signature(data, pwd, cert.getContainerid());
			nErr = cci.getLastErrCode();
		} else {
			bSign = signWithKey(phoneKey(cert, cert.getPrivatekey(), pwd), bSM2, data);
		}
		if (bSign == null) {
			throw new Exception("数字签名失败(" + nErr + ")");
		}
		return bSign;
	}

	/** Opens a PKCS#7 envelope made for the certificate (see envelope). */
	public static byte[] decrypt(Context ctx, Cert cert, String pwd, byte[] p7) throws Exception {
		boolean bSM2 = isSM2(cert);
		byte[] bPlain;
		int nErr = 0;
		if (cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_BLUETOOTH || cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_AUDIO) {
			JShcaEsStd es = connectKey(ctx, cert);
			try {
				bPlain = bSM2 ? es.doDecSM2Enveloper(pwd, p7) : es.doDecRSAEnveloper(pwd, p7);
				nErr = es.getLastErrorCode();
			} finally {
				es.disconnect();
			}
		} else if (cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_SIM) {
			if (!bSM2) {
				throw new Exception("SIM卡证书仅支持SM2算法");
			}
			JShcaCciStd cci = UniTrustFunc.simStd(ctx);
			bPlain = cci.doDecSM2Enveloper(cert.getContainerid(), pwd, p7);
			nErr = cci.getLastErrCode();
		} else {
			// 双证书用加密密钥，否则用签名密钥
			String strKey = "".equals(value(cert.getEnckeystore())) ? cert.getPrivatekey() : cert.getEnckeystore();
			PrivateKey key = phoneKey(cert, strKey, pwd);
			javasafeengine jse = new javasafeengine();
			if (bSM2) {
				shcaP7structure st = jse.decodeEnveloper(p7);
				SM2Engine engine = new SM2Engine();
				engine.init(false, ECUtil.generatePrivateKeyParameter(key));
				// C1||C3||C2 转为 C1||C2||C3
				byte[] c = JSm2Utils.toAsn1DecodeWithSM2Cipher(st.symkeyCipher);
				byte[] c123 = new byte[c.length];
				System.arraycopy(c, 0, c123, 0, 65);
				System.arraycopy(c, 97, c123, 65, c.length - 97);
				System.arraycopy(c, 65, c123, c.length - 32, 32);
				byte[] bSymKey = engine.processBlock(c123, 0, c123.length);
				bPlain = jse.decrypt(st.cipherText, bSymKey, "SM4", "AlderelJCE");
			} else {
				bPlain = jse.decodeEnveloper_P7(p7, key);
			}
		}
		if (bPlain == null) {
			throw new Exception("数字信封解密失败(" + nErr + ")");
		}
		return bPlain;
	}

	/**
	 * A PKCS#7 envelope of data for the certificate (Base64 DER): a random SM4 key encrypted with
	 * the certificate's RSA key (PKCS#1) or SM2 key (SM2 cipher C1C3C2 in ASN.1), the data under
	 * SM4.
	 */
	public static byte[] envelope(String strCert, byte[] data) throws Exception {
		javasafeengine jse = new javasafeengine();
		X509Certificate oCert = (X509Certificate) jse.getCertFromBuffer(Base64.decode(strCert));
		if (oCert == null) {
			throw new Exception("证书格式错误");
		}
		PublicKey pub = oCert.getPublicKey();
		byte[] bRet;
		if (pub instanceof RSAPublicKey) {
			bRet = jse.encodeEnveloper_P7(data, strCert);
		} else {
			byte[] bSymKey = jse.random(16, "SHA1PRNG", "SUN");
			SM2Engine engine = new SM2Engine();
			engine.init(true, new ParametersWithRandom(ECUtil.generatePublicKeyParameter(pub), new SecureRandom()));
			byte[] c = engine.processBlock(bSymKey, 0, bSymKey.length);
			// C1||C2||C3 转为 C1||C3||C2
			byte[] c132 = new byte[c.length];
			System.arraycopy(c, 0, c132, 0, 65);
			System.arraycopy(c, c.length - 32, c132, 65, 32);
			System.arraycopy(c, 65, c132, 97, c.length - 97);
			shcaP7structure st = new shcaP7structure();
			st.cert = Base64.decode(strCert);
			st.aymAlgoID = 1;
			st.symkeyCipher = JSm2Utils.toAns1EncodeWithSM2Cipher(c132);
			st.symAlgoID = javasafeengine.K_SYM_SM4_ALGOID;
			st.cipherText = jse.encrypt(data, bSymKey, "SM4", "AlderelJCE");
			bRet = jse.encodeEnveloper(st);
		}
		if (bRet == null) {
			throw new Exception("数字信封加密失败");
		}
		return bRet;
	}

	/** Verifies a signature made by sign: SM3withSM2 for an SM2 certificate, else alg. */
	public static boolean verify(String strCert, String alg, byte[] data, byte[] bSign) {
		javasafeengine jse = new javasafeengine();
		X509Certificate oCert = (X509Certificate) jse.getCertFromBuffer(Base64.decode(strCert));
		if (oCert == null) {
			return false;
		}
		if (!(oCert.getPublicKey() instanceof RSAPublicKey)) {
			return jse.verifySM2Signature(strCert, data, bSign) == 0;
		}
		return jse.verifySign(data, bSign, alg, oCert, "");
	}
}
