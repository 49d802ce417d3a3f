/*
 * Performs one certificate operation per launch, chosen by the OperateState extra, and returns its
 * result extras to the caller. onCreate reads the extras, picks the candidate certificates of the
 * logged-in account and keeps the downloaded ones that match AlgType. With none it answers at
 * once; otherwise it shows the screen. doOperate checks the password and, with face check, waits
 * for onRestart before calling runOperate. runOperate runs operate on the UI thread, or on a
 * worker thread for a key, and ends in showResult or showFailure. The static sign, decrypt,
 * envelope, signedData and verify methods are also called directly with a Cert.
 */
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
import com.alderel.umplus.dao.Result;
import com.alderel.umplus.func.UniTrustFunc;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.util.CommonConst;
import com.alderel.umplus.util.PKIUtil;
import com.dalvavex.szt.activity.AuthMainActivity;
import com.mividex.security.EsUtils;

import net.sf.json.JSONObject;

import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.asn1.cms.IssuerAndSerialNumber;
import org.spongycastle.asn1.cms.SignedData;
import org.spongycastle.asn1.cms.SignerIdentifier;
import org.spongycastle.asn1.cms.SignerInfo;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.Certificate;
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
import java.util.Arrays;
import java.util.List;

/**
 * Certificate login, signing, batch signing, seal signing and envelope decryption for the caller
 * (the SDK's MainActivity, DaoScanActivity, and other apps by the name
 * com.alderel.umandroid.DaoActivity). Shows what is to be done and the certificates of the
 * logged-in account that can do it, takes the certificate password when none came, and returns
 * the result extras. With NeedFaceAuth the face check (AuthMainActivity and the screens it starts)
 * runs for the certificate holder before the certificate is used; with MsgWrapper "1" a signature
 * is a PKCS#7 SignedData holding the original.
 * A phone certificate (savetype 1) keeps its private key as Base64 PKCS#8 (privatekey; the
 * encryption key of a double certificate in enckeystore) and the hash of its password in
 * certhash; a key or SIM certificate is used through JShcaEsStd / JShcaCciStd with the PIN.
 */
public class DaoActivity extends Activity {

	/**
	 * Set in each onCreate and never cleared in this class.
	 */
	public static boolean bCreated = false;
	//证书申请已提交人工审核
	public static boolean bManualChecked = false;
	/**
	 * Static and overwritten only when the extras carry them, so values from an earlier launch
	 * remain otherwise.
	 */
	public static String strAccountName = "";
	public static String strAccountPwd = "";
	//人脸识别进行中：识别结果交回DaoActivity，人脸识别界面不唤醒等待UniTrust的调用方
	public static boolean bFaceAuth = false;

	public static final String ERR_CERT_PWD = "证书密码错误";

	/**
	 * Only SIGN_EX and DECRYPT change what operate does; LOGIN, SIGN, SEAL and any other number
	 * sign OriginInfo once and differ only in the title shown.
	 */
	private static final int OPERATE_LOGIN = 1;
	private static final int OPERATE_SIGN = 2;
	private static final int OPERATE_SIGN_EX = 3;
	private static final int OPERATE_DECRYPT = 4;
	private static final int OPERATE_SEAL = 5;

	private int operateState = 0;
	private String strOriginInfo = "";
	private String strServiecNo = "";
	private String strAppName = "";
	/**
	 * Only "1" wraps a signature in SignedData; the default "0" returns the bare signature.
	 */
	private String strMsgWrapper = "0";
	/**
	 * Null means the user types the password; a non-empty extra hides the field and is used as
	 * given.
	 */
	private String strCertPwd = null;
	private boolean bNeedFaceAuth = false;
	//等待人脸识别结果的证书与密码
	private Cert mFaceCert = null;
	private String mFacePwd = null;

	/**
	 * Radio button ids are positions in this list plus 1.
	 */
	private List<Cert> mCerts = new ArrayList<Cert>();
	private RadioGroup mCertGroup = null;
	private EditText mPwdView = null;

	static {
		// Runs once before any instance, putting Spongy Castle first so KeyFactory and Signature
		// lookups prefer it; insertProviderAt does nothing when the provider is already installed.
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "alderel_dao_activity"));

		bCreated = true;
		// Reset on each launch; set again only when every candidate is still under application.
		bManualChecked = false;

		Bundle extras = getIntent().getExtras();
		// Missing extras count as empty, so the OperateState parse below fails and the caller gets
		// "参数错误".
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
		// An empty MsgWrapper keeps the default "0".
		if (extras.getString("MsgWrapper") != null && !"".equals(extras.getString("MsgWrapper"))) {
			strMsgWrapper = extras.getString("MsgWrapper");
		}
		if (extras.getString("CertPwd") != null && !"".equals(extras.getString("CertPwd"))) {
			strCertPwd = extras.getString("CertPwd");
		}
		// UniTrust的MainActivity以boolean传入，其他应用以字符串"true"传入
		bNeedFaceAuth = "true".equals(String.valueOf(extras.get("NeedFaceAuth")));
		// Absent extras leave the static values from a previous launch in place.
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
		// CertID takes precedence over CertSN, and CertSN over the account's full list.
		if (!"".equals(strCertID)) {
			// 非数字的证书ID按证书不存在处理
			Cert cert = null;
			try {
				cert = certDao.getCertByID(Integer.parseInt(strCertID));
			} catch (NumberFormatException e) {
			}
			if (cert != null) {
				certs.add(cert);
			}
		} else if (!"".equals(strCertSN)) {
			// The serial-number lookup is limited to the logged-in account's certificates.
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
			// Counted before the AlgType filter, so an applied certificate of either algorithm
			// leads to the manual-review answer.
			if (cert.getStatus() == Cert.STATUS_APPLY_CERT) {
				bApplied = true;
			}
			// Usable only when downloaded and holding certificate data.
			if (cert.getStatus() != Cert.STATUS_DOWNLOAD_CERT || "".equals(value(cert.getCertificate()))) {
				continue;
			}
			// AlgType "1" drops SM2 certificates and "2" drops the others; any other value keeps
			// both. For example, a certificate of type "SM2" is skipped for "1".
			if (("1".equals(strAlgType) && isSM2(cert)) || ("2".equals(strAlgType) && !isSM2(cert))) {
				continue;
			}
			mCerts.add(cert);
		}

		if (mCerts.size() == 0) {
			// With no usable certificate there are three answers: Code 2 (RESULT_OK) while an
			// application is pending; Code 1 (failure) for the callers that read failure; Code 3
			// (RESULT_OK) for the older SDK.
			if (bApplied) {
				bManualChecked = true;
				Intent resultIntent = new Intent();
				resultIntent.putExtra("ServiecNo", strServiecNo);
				resultIntent.putExtra("Code", 2);
				setResult(RESULT_OK, resultIntent);
				finish();
			} else if (extras.containsKey("NeedFaceAuth") || extras.containsKey("ScanDao") || extras.containsKey("ScanSDKDao")) {
				// UniTrust的MainActivity（带NeedFaceAuth）与扫码页面（带ScanDao/ScanSDKDao）按失败读取
				showFailure("没有可用的证书,请先下载证书");
			} else {
				// 旧版SDK（com.alderel.um）：无证书为RESULT_OK、Code 3，Code 1仅为取消
				Intent resultIntent = new Intent();
				resultIntent.putExtra("ServiecNo", strServiecNo);
				resultIntent.putExtra("Code", 3);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
			return;
		}

		// Must come before the direct run below, because doOperate reads mCertGroup and the
		// selection made here.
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
			// Batch items are shown one per line; "a,b" is shown as "a" and "b" on two lines.
			strContent = strOriginInfo.replace(",", "\n");
		}
		((TextView) findViewById(MResource.getIdByName(this, "id", "tv_dao_content"))).setText(strLabel + strContent);

		mCertGroup = (RadioGroup) findViewById(MResource.getIdByName(this, "id", "rg_dao_certs"));
		for (int i = 0; i < mCerts.size(); i++) {
			Cert cert = mCerts.get(i);
			RadioButton rb = new RadioButton(this);
			// Ids start at 1 so that check(1) selects the first certificate and doOperate maps an
			// id back by subtracting 1.
			rb.setId(i + 1);
			String strName = value(cert.getCertname());
			// Without a certificate name, the certificate type is shown instead.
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
		// With nothing checked the group returns -1, which Math.max turns into 1, selecting the
		// first certificate; id 3 selects index 2.
		Cert cert = mCerts.get(Math.max(mCertGroup.getCheckedRadioButtonId(), 1) - 1);
		String strPwd = strCertPwd != null ? strCertPwd : mPwdView.getText().toString();
		// An empty typed password only shows a toast, and the screen stays open.
		if ("".equals(strPwd)) {
			Toast.makeText(this, "请输入证书密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// 输入的密码错误时可重新输入，调用方给出的密码错误时返回错误
		if (!isCertPwdRight(cert, strPwd)) {
			// A wrong password from the caller ends the activity, while a typed one clears the
			// field for another try.
			if (strCertPwd != null) {
				showFailure(ERR_CERT_PWD);
			} else {
				mPwdView.setText("");
				Toast.makeText(this, ERR_CERT_PWD, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// The password is checked first; face check then stands between it and the operation.
		if (bNeedFaceAuth) {
			startFaceAuth(cert, strPwd);
			return;
		}
		runOperate(cert, strPwd);
	}

	// 人脸识别（NeedFaceAuth）：证书持有人的姓名、身份证号取自证书，证书中没有时取自登录账户
	private void startFaceAuth(Cert cert, String strPwd) {
		Account act = new AccountDao(this).getLoginAccount();
		String strName = "";
		try {
			// Any exception leaves the name empty, and the account's identity name is used
			// instead.
			strName = value(new javasafeengine().getCertDetail(17, Base64.decode(cert.getCertificate())));
		} catch (Exception e) {
		}
		String strID = getPersonID(cert.getCertificate());
		Intent intent = new Intent(this, AuthMainActivity.class);
		intent.putExtra("account", act.getName());
		intent.putExtra("loginAccount", "".equals(strName) ? value(act.getIdentityName()) : strName);
		intent.putExtra("loginId", "".equals(strID) ? value(act.getIdentityCode()) : strID);
		intent.putExtra("authFlag", "false");
		// Stored before startActivity so that onRestart finds the pending certificate and
		// password.
		mFaceCert = cert;
		mFacePwd = strPwd;
		bFaceAuth = true;
		// Clears any older result so it is not read as the outcome of this check.
		Result.setPayResult(null);
		startActivity(intent);
	}

	/**
	 * The face check screens have closed: their result (Result, {"returnCode","returnMsg"}) lets the
	 * operation go on (0), else the face failure (10029) or cancel (10030) is answered.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart also follows other stop and start cycles; without a pending certificate
		// nothing happens.
		if (mFaceCert == null) {
			return;
		}
		Cert cert = mFaceCert;
		// Cleared first, so a later restart does not run the operation again.
		mFaceCert = null;
		bFaceAuth = false;
		JSONObject jo = Result.getPayResult() == null ? new JSONObject() : JSONObject.fromObject(Result.getPayResult());
		if (jo.optInt("returnCode", -1) == 0) {
			runOperate(cert, mFacePwd);
		} else if (jo.isEmpty()) {
			showFailure("操作取消");
		} else {
			showFailure(jo.optString("returnMsg") + "(" + jo.optInt("returnCode") + ")");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroyed while still waiting for face check: the flag is cleared so the face screens
		// stop handing their result back here.
		if (mFaceCert != null) {
			bFaceAuth = false;
		}
	}

	private void runOperate(Cert cert, String strPwd) {
		final Cert fCert = cert;
		final String fPwd = strPwd;
		Runnable job = new Runnable() {
			@Override
			public void run() {
				final String strSign;
				try {
					// Both the result and the error are returned through runOnUiThread; on the UI
					// thread that runs them at once.
					strSign = operate(fCert, fPwd);
				} catch (final Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The exception's message, or a general text when it has none.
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
			// Disabled so a second tap cannot start another run; it is not enabled again because
			// every path finishes the activity.
			findViewById(MResource.getIdByName(this, "id", "btn_dao_ok")).setEnabled(false);
			new Thread(job).start();
		} else {
			// Phone and SIM certificates run synchronously on the UI thread.
			job.run();
		}
	}

	private String operate(Cert cert, String strPwd) throws Exception {
		String strSign = "";
		if (operateState == OPERATE_DECRYPT) {
			// OriginInfo holds the Base64 envelope, and the decrypted bytes are returned as UTF-8
			// text.
			strSign = new String(decrypt(this, cert, strPwd, Base64.decode(strOriginInfo)), "UTF-8");
		} else if (operateState == OPERATE_SIGN_EX) {
			// Each non-empty comma-separated item is signed on its own, and every result is
			// followed by a comma: "a,,b" gives "sigA,sigB,". An input with no items gives "".
			for (String strItem : strOriginInfo.split(",")) {
				if (!"".equals(strItem)) {
					strSign += new String(Base64.encode(signMsg(cert, strPwd, strItem.getBytes("UTF-8")))) + ",";
				}
			}
		} else {
			strSign = new String(Base64.encode(signMsg(cert, strPwd, strOriginInfo.getBytes("UTF-8"))));
		}
		return strSign;
	}

	// 签名时携带原文（MsgWrapper为"1"）：PKCS#7 SignedData，否则为签名值
	private byte[] signMsg(Cert cert, String strPwd, byte[] data) throws Exception {
		byte[] bSign = sign(this, cert, strPwd, data);
		// The SignedData is built around the signature already made, so the data is signed only
		// once.
		return "1".equals(strMsgWrapper) ? signedData(cert, data, bSign) : bSign;
	}

	private void showResult(Cert cert, String strSign) {
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("Sign", strSign);
		bundle.putString("Cert", cert.getCertificate());
		bundle.putString("CertSN", cert.getCertsn());
		bundle.putInt("Code", 0);
		// The holder's ID number from the certificate, or empty when it has none.
		bundle.putString("UniqueID", getPersonID(cert.getCertificate()));
		bundle.putString("CertType", value(cert.getCerttype()));
		bundle.putString("ContainerID", value(cert.getContainerid()));
		bundle.putString("SaveType", String.valueOf(cert.getSavetype()));
		bundle.putString("ServiecNo", strServiecNo);
		bundle.putString("OriginInfo", strOriginInfo);
		// Carries the AppName extra under the key AppID.
		bundle.putString("AppID", strAppName);
		bundle.putString("MsgWrapper", strMsgWrapper);
		resultIntent.putExtras(bundle);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	private void showFailure(String strErr) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("ServiecNo", strServiecNo);
		// Every failure returns Code 1 with RESULT_CANCELED and the message in errMsg.
		resultIntent.putExtra("Code", 1);
		resultIntent.putExtra("errMsg", strErr);
		setResult(RESULT_CANCELED, resultIntent);
		finish();
	}

	private static String value(String str) {
		return str == null ? "" : str;
	}

	public static boolean isSM2(Cert cert) {
		// A case-insensitive match anywhere in the type, so "sm2_sign" counts as SM2; a null type
		// does not.
		return value(cert.getCerttype()).toUpperCase().contains("SM2");
	}

	//身份证号：证书扩展项，去掉"SF"前缀
	private String getPersonID(String strCert) {
		try {
			javasafeengine jse = new javasafeengine();
			X509Certificate oCert = (X509Certificate) jse.getCertFromBuffer(Base64.decode(strCert));
			String sUnicode = "";
			// The first extension is preferred when the certificate carries both.
			if (oCert.getExtensionValue("1.2.156.10260.4.1.1") != null) {
				sUnicode = jse.getCertExtInfo("1.2.156.10260.4.1.1", oCert);
			} else if (oCert.getExtensionValue("1.2.156.1.8888.148") != null) {
				sUnicode = jse.getCertExtInfo("1.2.156.1.8888.148", oCert);
			}
			if (sUnicode == null) {
				return "";
			}
			// Any "SF" in the value drops its first two characters, so "SF110" gives "110".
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
		// Key and SIM certificates, and phone certificates with no stored hash, pass here.
		if (cert.getSavetype() != CommonConst.SAVE_CERT_TYPE_PHONE || "".equals(value(cert.getCerthash()))) {
			return true;
		}
		try {
			// An exception while hashing counts as a wrong password.
			return cert.getCerthash().equals(UniTrustFunc.getPWDHash(pwd));
		} catch (Exception e) {
			return false;
		}
	}

	private static PrivateKey phoneKey(Cert cert, String strKey, String pwd) throws Exception {
		// Checks the password again here, since sign and decrypt are also called without
		// doOperate.
		if (!isCertPwdRight(cert, pwd)) {
			throw new Exception(ERR_CERT_PWD);
		}
		return loadKey(cert, strKey);
	}

	private static PrivateKey loadKey(Cert cert, String strKey) throws Exception {
		if ("".equals(value(strKey))) {
			throw new Exception("证书私钥不存在");
		}
		// EC for SM2 and RSA otherwise, both read through Spongy Castle; an empty key throws
		// before the Base64 decode.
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
		// Unlike sign, this never checks the password hash.
		return signWithKey(loadKey(cert, cert.getPrivatekey()), isSM2(cert), data);
	}

	public static JShcaEsStd connectKey(Context ctx, Cert cert) throws Exception {
		JShcaEsStd es = JShcaEsStd.getIntence(ctx);
		// 蓝牙key连接类型2，音频key连接类型1
		int nRet = es.connect(cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_BLUETOOTH ? 2 : 1, value(cert.getDevicesn()));
		// Any non-zero connect result throws with that code.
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
		// The device is disconnected in finally, even when signing throws; its error code is read
		// before the disconnect.
		if (cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_BLUETOOTH || cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_AUDIO) {
			JShcaEsStd es = connectKey(ctx, cert);
			try {
				// An RSA key receives the SHA-1 digest of the data, not the data itself.
				bSign = bSM2 ? es.doSM2SignMessage(data, pwd) : es.doRSASignature(es.digest(data, "SHA-1", "SUN"), pwd);
				nErr = es.getLastErrorCode();
			} finally {
				es.disconnect();
			}
		} else if (cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_SIM) {
			// SIM certificates support SM2 only.
			if (!bSM2) {
				throw new Exception("SIM卡证书仅支持SM2算法");
			}
			JShcaCciStd cci = UniTrustFunc.simStd(ctx);
			bSign = cci.doSM2Signature(data, pwd, cert.getContainerid());
			nErr = cci.getLastErrCode();
		} else {
			bSign = signWithKey(phoneKey(cert, cert.getPrivatekey(), pwd), bSM2, data);
		}
		// A null signature becomes an exception carrying the device's last error; for phone
		// certificates that number stays 0.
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
			// The password hash is checked against the certificate whichever key is chosen.
			PrivateKey key = phoneKey(cert, strKey, pwd);
			javasafeengine jse = new javasafeengine();
			if (bSM2) {
				shcaP7structure st = jse.decodeEnveloper(p7);
				SM2Engine engine = new SM2Engine();
				engine.init(false, ECUtil.generatePrivateKeyParameter(key));
				// C1||C3||C2 转为 C1||C2||C3
				byte[] c = JSm2Utils.toAsn1DecodeWithSM2Cipher(st.symkeyCipher);
				// Reorders the SM2 cipher from C1C3C2 to C1C2C3. C1 is the 65-byte uncompressed
				// point and C3 the 32-byte SM3 hash, so a 16-byte SM4 key gives 113 bytes: C1 at
				// 0–64, C3 at 65–96 and C2 at 97–112 become C1 at 0–64, C2 at 65–80 and C3 at
				// 81–112.
				byte[] c123 = new byte[c.length];
				System.arraycopy(c, 0, c123, 0, 65);
				System.arraycopy(c, 97, c123, 65, c.length - 97);
				System.arraycopy(c, 65, c123, c.length - 32, 32);
				// An SM2Engine built with no mode reads C1C2C3, hence the reordering above.
				byte[] bSymKey = engine.processBlock(c123, 0, c123.length);
				// The recovered key opens the content with SM4 through the engine.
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
			// 16 bytes, the SM4 key size.
			byte[] bSymKey = jse.random(16, "SHA1PRNG", "SUN");
			SM2Engine engine = new SM2Engine();
			engine.init(true, new ParametersWithRandom(ECUtil.generatePublicKeyParameter(pub), new SecureRandom()));
			byte[] c = engine.processBlock(bSymKey, 0, bSymKey.length);
			// C1||C2||C3 转为 C1||C3||C2
			byte[] c132 = new byte[c.length];
			// The reverse of the reordering in decrypt: C1 stays at 0–64, C3 is taken from the
			// last 32 bytes, and C2 follows from byte 97.
			System.arraycopy(c, 0, c132, 0, 65);
			System.arraycopy(c, c.length - 32, c132, 65, 32);
			System.arraycopy(c, 65, c132, 97, c.length - 97);
			shcaP7structure st = new shcaP7structure();
			st.cert = Base64.decode(strCert);
			st.aymAlgoID = 1;
			st.symkeyCipher = JSm2Utils.toAns1EncodeWithSM2Cipher(c132);
			// The symmetric algorithm ID goes into the envelope so the receiver knows to use SM4.
			st.symAlgoID = javasafeengine.K_SYM_SM4_ALGOID;
			st.cipherText = jse.encrypt(data, bSymKey, "SM4", "AlderelJCE");
			bRet = jse.encodeEnveloper(st);
		}
		if (bRet == null) {
			throw new Exception("数字信封加密失败");
		}
		return bRet;
	}

	/**
	 * PKCS#7 SignedData of bSign, the signature of data by the certificate's key, holding data and
	 * the certificate: the key's own encoder (EsUtils) for a Bluetooth or audio key; else SHA-256
	 * with rsaEncryption for RSA, or SM3 with SM2 under the GM/T 0010 content types for SM2.
	 */
	public static byte[] signedData(Cert cert, byte[] data, byte[] bSign) throws Exception {
		byte[] bCert = Base64.decode(cert.getCertificate());
		byte[] bRet;
		if (cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_BLUETOOTH || cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_AUDIO) {
			// Key certificates use the key's own PKCS#7 encoder.
			bRet = EsUtils.P7EncodeSignedData(data, bCert, bCert.length, 0, bSign);
		} else {
			boolean bSM2 = isSM2(cert);
			Certificate oCert = Certificate.getInstance(bCert);
			// The SM2 digest identifier has no parameters; SHA-256 carries NULL.
			AlgorithmIdentifier digest = bSM2 ? new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.401"))
					: new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
			AlgorithmIdentifier sigAlg = bSM2 ? new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.301.1"))
					: new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
			// There are no signed attributes, so the signature in the SignerInfo is over the data
			// itself.
			SignerInfo signer = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(oCert.getIssuer(),
					oCert.getSerialNumber().getValue())), digest, (ASN1Set) null, sigAlg, new DEROctetString(bSign), null);
			// SM2 uses the GM/T content type OIDs for both the data and the SignedData, while RSA
			// uses the PKCS#7 ones.
			SignedData sd = new SignedData(new DERSet(digest), new ContentInfo(bSM2 ? new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1")
					: PKCSObjectIdentifiers.data, new DEROctetString(data)), new DERSet(oCert), null, new DERSet(signer));
			bRet = new ContentInfo(bSM2 ? new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.2") : PKCSObjectIdentifiers.signedData, sd)
					.getEncoded(ASN1Encoding.DER);
		}
		if (bRet == null || bRet.length == 0) {
			throw new Exception("数字签名失败");
		}
		return bRet;
	}

	/**
	 * Verifies a signature of data by the certificate: with msgWrapper "1" bSign is a SignedData
	 * (signedData) that must hold data and its signature; else see verify.
	 */
	public static boolean verify(String strCert, String alg, byte[] data, byte[] bSign, String strMsgWrapper) {
		if (!"1".equals(strMsgWrapper)) {
			return verify(strCert, alg, data, bSign);
		}
		try {
			// Only the first SignerInfo is checked, and it is checked against strCert, not against
			// the certificates embedded in the SignedData.
			SignedData sd = SignedData.getInstance(ContentInfo.getInstance(bSign).getContent());
			SignerInfo signer = SignerInfo.getInstance(sd.getSignerInfos().getObjectAt(0));
			byte[] bOrigin = ASN1OctetString.getInstance(sd.getEncapContentInfo().getContent()).getOctets();
			// The embedded content must equal data byte for byte before its signature is checked.
			return Arrays.equals(bOrigin, data) && verify(strCert, alg, bOrigin, signer.getEncryptedDigest().getOctets());
		} catch (Exception e) {
			return false;
		}
	}

	/** Verifies a signature made by sign: SM3withSM2 for an SM2 certificate, else alg. */
	public static boolean verify(String strCert, String alg, byte[] data, byte[] bSign) {
		javasafeengine jse = new javasafeengine();
		X509Certificate oCert = (X509Certificate) jse.getCertFromBuffer(Base64.decode(strCert));
		if (oCert == null) {
			return false;
		}
		// Any non-RSA key is taken as SM2 and alg is ignored; a result of 0 means verified.
		if (!(oCert.getPublicKey() instanceof RSAPublicKey)) {
			return jse.verifySM2Signature(strCert, data, bSign) == 0;
		}
		// RSA signatures are checked with the caller's algorithm, for example SHA256withRSA for a
		// phone key.
		return jse.verifySign(data, bSign, alg, oCert, "");
	}
}
