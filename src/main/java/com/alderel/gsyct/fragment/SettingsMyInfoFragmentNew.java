/*
 * A settings screen for the logged-in account, built on the host activity's title bar. Both
 * onCreateView and onResume fill it from the account and certificate tables and bind a click
 * listener to each settings row. Certificates count only if they pass chain verification, match
 * this device and are in the downloaded state. Logout asks for confirmation, then posts to a
 * logout service on a worker thread and hands the result back to the main looper. Every server
 * outcome ends in the same local logout. A call-permission helper is shared between the hotline
 * row and the permission callback.
 */
package com.alderel.gsyct.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetec.util.CheckPermServer;
import com.zenletra.sdk.api.AuthenticatorManager;
import com.alderel.gsyct.LaunchActivity;
import com.alderel.gsyct.LoginActivity;
import com.alderel.gsyct.MainActivity;
import com.alderel.gsyct.PasswordActivity;
import com.alderel.gsyct.R;
import com.alderel.gsyct.SettingCertTypeActivity;
import com.alderel.gsyct.SettingFingerTypeActivity;
import com.alderel.gsyct.SettingLogUploadTypeActivity;
import com.alderel.gsyct.dao.CertDao;
import com.alderel.gsyct.util.PKIUtil;
import com.alderel.gsyct.util.WebClientUtil;
import com.alderel.javasafeengine;
import com.alderel.sm2utils.JSm2Utils;
import com.alderel.umplus.activity.DaoActivity;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.Cert;
import com.tencent.android.tpush.XGPushManager;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.sf.json.JSONObject;

import org.spongycastle.util.encoders.Base64;

public class SettingsMyInfoFragmentNew extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback {
	private View temp;
	private View view = null;
	private Context context = null;
	private Activity activity = null;
	private ProgressDialog progDialog = null;
	private AccountDao accountDao = null;
	private CertDao certDao = null;
	private String mStrAccount = "";
	private String mActIndenyityCode = "";
	/**
	 * Holds the list from the most recent getData call: one map per certificate that passed every
	 * filter. It is reassigned on each refresh.
	 */
	private List<Map<String, String>> mData = null;
	/**
	 * Shared engine used by getData to read certificate details and by verifyDevice to parse
	 * certificates. The SM2 branches of verifyCert build their own local engine instead.
	 */
	private javasafeengine jse = null;

	private TextView mAccountView;
	private SharedPreferences sharedPrefs;
	/**
	 * Null until onCreateView finds an account or callTelphone builds it.
	 * onRequestPermissionsResult reads it without a null check, so a permission request must first
	 * have gone through one of those paths.
	 */
	private CheckPermServer mCheckPermServer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The activity is cached before anything else runs, because every later lookup of
		// title-bar views, the logout label and dialogs goes through it.
		this.activity=getActivity();
		view = inflater.inflate(R.layout.activity_my_info_settings, container, false);
		context = view.getContext();
		jse = new javasafeengine();
		this.certDao = new CertDao(activity);
		this.accountDao = new AccountDao(activity);
		this.sharedPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// These views live in the host activity's layout, not in this fragment's view, so any
		// activity hosting this fragment must provide iv_unitrust, ib_account, tv_title and
		// logout_text.
		ImageView iv_unitrust = (ImageView) activity.findViewById(R.id.iv_unitrust);
		ImageButton ib_account = (ImageButton) activity.findViewById(R.id.ib_account);
		TextView tv_title = (TextView) activity.findViewById(R.id.tv_title);
		tv_title.setText("我");
		iv_unitrust.setVisibility(View.GONE);
		ib_account.setVisibility(View.GONE);
		tv_title.setVisibility(View.VISIBLE);

		// With no account, fields are cleared and login opens. mCheckPermServer is created in the
		// else branch, and callTelphone creates it if the view was built without an account.
		if (this.accountDao.count() == 0) {
			clearAccountInfo();
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		} else {
			// The dialog callback given to the permission helper sets result code 1 and finishes
			// the host activity. callTelphone installs the same callback.
			mCheckPermServer = new CheckPermServer(context, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					activity.setResult(1);
					activity.finish();
				}
			});
			showAccountInfo();
		}
		return view;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onResume() {
		super.onResume();
		// showAccountInfo also runs from onCreateView, so it runs twice on first display. It must
		// stay repeatable: it re-reads the database and replaces the listeners each time. With no
		// account onCreateView has opened login, and there is nothing to show.
		if (this.accountDao.count() != 0) {
			showAccountInfo();
		}
	}

	private void showAccountInfo() {
		// Only the logout label is found on the activity. The account text fields are in the
		// fragment's own view.
		activity.findViewById(R.id.logout_text).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.textAct)).setText(this.accountDao
				.getLoginAccount().getName());
		((TextView) view.findViewById(R.id.textActName)).setText(this.accountDao
				.getLoginAccount().getIdentityName());
		TextView logout = (TextView) activity
				.findViewById(R.id.logout_text);
		logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SettingsMyInfoFragmentNew.this.logoutAccount();
			}
		});
		// Refreshes the certificate counters before the rows are wired. A failure inside it only
		// shows "-" and never stops the rest of this method.
		getActAllCert();

		// Defaults to true when the key was never written, so the upload label reads as enabled on
		// a fresh install.
		final boolean isNotification = this.sharedPrefs.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true);
		// Captured once so the listener below passes the cert type that was current at bind time.
		// A change made elsewhere shows only after the next refresh.
		final Account curAct = this.accountDao.getLoginAccount();
		RelativeLayout rl1 = (RelativeLayout) view.findViewById(R.id.relativeLayout2);
		rl1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, SettingCertTypeActivity.class);
				i.putExtra("certType", curAct.getCertType());
				startActivity(i);
			}
		});
		// Type 1 shows RSA. Any other value, including 0 or unknown codes, shows SM2.
		if (1 == curAct.getCertType()) {
			((TextView) view.findViewById(R.id.textCertType)).setText("RSA");
		} else {
			((TextView) view.findViewById(R.id.textCertType)).setText("SM2");
		}
		// The row is filled and given a listener but then hidden, so the user can never click it.
		// The label text stays up to date anyway.
		rl1.setVisibility(View.GONE);

		if (!isNotification) {
			((TextView) view.findViewById(R.id.textLogType)).setText("不上传");
		} else {
			((TextView) view.findViewById(R.id.textLogType)).setText("上传");
		}
		RelativeLayout rl7 = (RelativeLayout) view.findViewById(R.id.relativeLayout7);
		rl7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, SettingLogUploadTypeActivity.class);
				// Passes the flag read at bind time. SettingLogUploadTypeActivity receives the
				// current setting, and onResume re-reads it when the user comes back.
				i.putExtra("logType", isNotification);
				startActivity(i);
			}
		});
		rl7.setVisibility(View.GONE);

		// Defaults to false, so the fingerprint label shows the off state until the setting is
		// written.
		boolean isNotificationFinger = this.sharedPrefs.getBoolean("SETTINGS_FINGER_ENABLED", false);
		if(isNotificationFinger) {
			((TextView) view.findViewById(R.id.textFingerType)).setText("开启");

		} else {
			((TextView) view.findViewById(R.id.textFingerType)).setText("关闭");

		}
		RelativeLayout rlFinger = (RelativeLayout) view.findViewById(R.id.relativeLayoutFinger);
		rlFinger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, SettingFingerTypeActivity.class);
				i.putExtra("fingerType", isNotificationFinger);
				startActivity(i);
			}
		});
		// The fingerprint row shows if LaunchActivity already recorded IFAA use. Only otherwise
		// does it ask AuthenticatorManager whether the device supports IFAA with argument 1, so
		// the static flag skips that query.
		if(LaunchActivity.isIFAAFingerUsed) {
			rlFinger.setVisibility(View.VISIBLE);
		}else {
			boolean supportIfaa = AuthenticatorManager.isSupportIFAA(activity,1);
			if(supportIfaa) {
				rlFinger.setVisibility(View.VISIBLE);
			}else {
				rlFinger.setVisibility(View.GONE);
			}
		}

		RelativeLayout rlChangePwd = (RelativeLayout) view.findViewById(R.id.relativeLayoutPwd);
		rlChangePwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The account count is checked again at click time, because the table can be
				// emptied after this listener was bound, for example by logout in another screen.
				if (accountDao.count() == 0) {
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(activity, PasswordActivity.class);
					intent.putExtra("Account", accountDao.getLoginAccount().getName());
					startActivity(intent);
				}
			}
		});

		RelativeLayout rlHotLine = (RelativeLayout) view.findViewById(R.id.relativeLayoutHotline);
		rlHotLine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callTelphone();
			}
		});
	}

	private void callTelphone() {
		try {
			// Built lazily here as well, because onCreateView only creates it when an account
			// existed at that moment.
			if (mCheckPermServer == null) {
				mCheckPermServer = new CheckPermServer(context, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						activity.setResult(1);
						activity.finish();
					}
				});
			}
			// The call intent fires only when permissionSet returns false. The true case is left
			// to the helper, and to onRequestPermissionsResult, which calls back here once the
			// grant arrives.
			if(!mCheckPermServer.permissionSet(activity, CheckPermServer.PERMISSION_CALL)) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+"021-5550100".replace("-", "")));
				startActivity(intent);
			}
		} catch (Exception e) {
			// Any failure, such as a denied ACTION_CALL, is printed and swallowed, so the click
			// does nothing visible.
			e.printStackTrace();
			String err = e.getMessage();
			err += "\n" + e.getLocalizedMessage();
		}
	}

	private void clearAccountInfo() {
		// The counters are reset to "-" rather than "0", which tells "no account" apart from
		// "account with no certificates" as set by getActAllCert.
		activity.findViewById(R.id.logout_text).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.textAct)).setText("");
		((TextView) view.findViewById(R.id.textActName)).setText("");
		((TextView) view.findViewById(R.id.textSignNum)).setText("-");
		((TextView) view.findViewById(R.id.textCertNum)).setText("-");
	}

	@SuppressLint("ShowToast")
	private void logoutAccount() {
		// The Handler is bound to the main looper, so the progress dialog and the toasts run on
		// the UI thread. The HTTP post runs on a worker thread.
		final Handler handler = new Handler(activity.getMainLooper());
		// With no stored account there is nothing to log out. The user sees a toast and goes to
		// MainActivity without any network call.
		if (this.accountDao.count() == 0) {
			activity.findViewById(R.id.logout_text).setVisibility(View.VISIBLE);
			Toast.makeText(activity, "账户已退出", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(activity, MainActivity.class);
			startActivity(intent);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setIcon(R.drawable.alert);
			builder.setTitle("提示");
			builder.setMessage("确定退出此账户？");
			// The negative-button slot carries the confirm label and runs the logout. The positive
			// slot below cancels.
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Posting to the main-looper handler lets the progress dialog
								// show, and the push unregister run, from a queued UI task rather
								// than inside the click callback.
								handler.post(new Runnable() {
									public void run() {
										showProgDlg("账户退出中...");
										// The push unregister happens before the network request
										// starts, so it takes effect even if the request later
										// fails.
										SettingsMyInfoFragmentNew.this.unregisterXGPush();
										new Thread(new Runnable() {
											public void run() {
										String response = null;
										try {
											// The timeout comes from a string resource and is
											// parsed as an int. A bad value throws into the catch
											// below and leaves response null.
											String timeout = activity.getString(R.string.WebService_Timeout);
											String urlPath = activity.getString(R.string.UMSP_Service_Logout);

											String postParam = "";
											Map<String, String> params = new HashMap();
											// Posts an empty body to the logout URL. The params
											// map is built but never sent.
											response = WebClientUtil.getHttpClientPost(urlPath, postParam, Integer.parseInt(timeout));
										} catch (Exception e) {
											e.printStackTrace();
										}
										// The response is copied into a final local so the next
										// runnable, which runs on the main thread, can capture it.
										final String responseStr = response;
										handler.post(new Runnable() {
											public void run() {
										try {
											// A null or malformed response makes parsing or
											// getString throw, and that lands in the catch block,
											// which performs the same local logout.
											JSONObject jb = JSONObject.fromObject(responseStr);
											String resultStr = jb.getString("returnCode");
											String message = jb.getString("returnMsg");
											// Code 0, code 10012, every other code and a parse
											// failure all do the same steps. Each sets status -1,
											// clears the ID photo copy, saves the account, closes
											// the progress dialog, shows the success toast and
											// opens MainActivity, so local logout never depends on
											// the server.
											if (resultStr.equals("0")) {
												Account curAct = accountDao.getLoginAccount();
												curAct.setStatus(-1);
												curAct.setCopyIDPhoto("");
												accountDao.update(curAct);
												closeProgDlg();
												activity.findViewById(R.id.logout_text).setVisibility(View.VISIBLE);
												Toast.makeText(activity, "账户退出成功", Toast.LENGTH_SHORT).show();
												Intent intent = new Intent(activity, MainActivity.class);
												startActivity(intent);
											} else {
												if (resultStr.equals("10012")) {
													Account curAct = accountDao.getLoginAccount();
													curAct.setStatus(-1);
													curAct.setCopyIDPhoto("");
													accountDao.update(curAct);
													closeProgDlg();
													activity.findViewById(R.id.logout_text).setVisibility(View.VISIBLE);
													Toast.makeText(activity, "账户退出成功", Toast.LENGTH_SHORT).show();
													Intent intent = new Intent(activity, MainActivity.class);
													startActivity(intent);
												} else {
													Account curAct = accountDao
															.getLoginAccount();
													curAct.setStatus(-1);
													curAct.setCopyIDPhoto("");
													accountDao.update(curAct);
													closeProgDlg();
													activity.findViewById(R.id.logout_text).setVisibility(View.VISIBLE);
													Toast.makeText(activity, "账户退出成功",
															Toast.LENGTH_SHORT).show();
													Intent intent = new Intent(activity, MainActivity.class);
													startActivity(intent);
												}
											}
										} catch (Exception e) {
											Account curAct = accountDao.getLoginAccount();
											curAct.setStatus(-1);
											curAct.setCopyIDPhoto("");
											accountDao.update(curAct);
											closeProgDlg();
											activity.findViewById(R.id.logout_text)
													.setVisibility(View.VISIBLE);
											Toast.makeText(activity, "账户退出成功",
													Toast.LENGTH_SHORT).show();
											Intent intent = new Intent(activity, MainActivity.class);
											startActivity(intent);
										}
											}
										});
											}
										}).start();
									}
								});
							} catch (Exception exc) {
								// This catch covers only exceptions thrown while posting the
								// runnable. The database update runs here on the current thread,
								// and only the UI steps are re-posted to the handler.
								Log.e("UniTrustMobile", exc.getMessage(), exc);
								Account curAct = accountDao.getLoginAccount();
								curAct.setStatus(-1);
								curAct.setCopyIDPhoto("");
								accountDao.update(curAct);
								handler.post(new Runnable() {
									public void run() {
										closeProgDlg();
										activity.findViewById(R.id.logout_text).setVisibility(View.VISIBLE);
										Toast.makeText(activity, "账户退出成功", Toast.LENGTH_SHORT).show();
										Intent intent = new Intent(activity, MainActivity.class);
										startActivity(intent);
									}
								});
							}
							// Runs right after the runnable is queued, not after the network
							// reply. The static credentials and the stored Bluetooth device are
							// cleared before the logout request has even started.
							dialog.dismiss();

							// Blanks the static login name and password in DaoActivity, so other
							// screens that read them see no cached credentials.
							DaoActivity.strAccountName = "";
							DaoActivity.strAccountPwd = "";
							SharedPreferences.Editor editor = sharedPrefs.edit();
							editor.putString("SETTINGS_BLUEBOOTH_DEVICE", "");
							// commit writes synchronously on the UI thread, so the cleared device
							// entry is on disk before the click handler returns.
							editor.commit();
						}
					});
			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// Nothing happens until the user picks a button, and "Cancel" only dismisses the
			// dialog.
			builder.show();
		}
	}

	/**
	 * textSignNum is always set to "0" here. textCertNum shows the size of getData's filtered
	 * list, for example "3" for three valid certificates. It shows "-" if loading or verifying
	 * throws, such as a date that does not parse.
	 */
	private void getActAllCert(){
		((TextView) view.findViewById(R.id.textSignNum)).setText("0");

		try {
			mData = getData("");
			if (mData.size() > 0) {
				((TextView) view.findViewById(R.id.textCertNum)).setText(String.valueOf(mData.size()));
			}else{
				((TextView) view.findViewById(R.id.textCertNum)).setText("0");
			}
		} catch (Exception e) {
			e.printStackTrace();
			((TextView) view.findViewById(R.id.textCertNum)).setText("-");
		}
	}

	/**
	 * Loads certificates for the logged-in account and keeps only valid, device-bound, downloaded
	 * ones. Each kept certificate becomes a map with the keys id, organization, commonname and
	 * validtime. An empty or null certsn selects all of the account's certificates. Any other
	 * value looks up just that one serial.
	 */
	private List<Map<String, String>> getData(String certsn) throws Exception {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	    List<Cert> certList = new ArrayList();
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    TimeZone tzChina = TimeZone.getTimeZone("UTC+8");
	    sdf.setTimeZone(tzChina);
	    String strActName = this.accountDao.getLoginAccount().getName();
	    // Accounts of type 2 store their certificates under the name plus "&" plus the AppIDInfo
	    // with hyphens removed. For example, name "alice" and AppIDInfo "ab-cd" give the key
	    // "alice&abcd". Other types use the plain name.
	    if (this.accountDao.getLoginAccount().getType() == 2) {
	      strActName = this.accountDao.getLoginAccount().getName() + "&" + this.accountDao.getLoginAccount().getAppIDInfo().replace("-", "");
	    }
	    if ((certsn != null) && (!"".equals(certsn))) {
	      certList.add(this.certDao.getCertByCertsn(certsn, strActName));
	    } else {
	      certList = this.certDao.getAllCerts(strActName);
	    }
	    // The checks short-circuit in order, so verifyDevice runs only on certificates whose chain
	    // already passed. Both are called with bShow false, so no toasts appear while the list is
	    // built.
	    for (Cert cert : certList) {
	      if ((cert.getCertificate() != null) && 
	        (!"".equals(cert.getCertificate())) && 
	        (verifyCert(cert, false)) && 
	        (verifyDevice(cert, false)) && (
	        (cert.getStatus() == Cert.STATUS_DOWNLOAD_CERT))) {
	        Map<String, String> map = new HashMap();
	        map.put("id", String.valueOf(cert.getId()));
	        // The stored certificate is Base64 text and is decoded once. The same bytes feed all
	        // four detail queries.
	        byte[] bCert = Base64.decode(cert.getCertificate());
	        String commonName = this.jse.getCertDetail(17, bCert);
	        String organization = this.jse.getCertDetail(14, bCert);
	        String strNotBeforeTime = this.jse.getCertDetail(11, bCert);
	        String strValidTime = this.jse.getCertDetail(12, bCert);
	        // The engine returns the validity bounds as compact yyyyMMddHHmmss text. A value in
	        // another form makes parse throw, which fails the whole getData call.
	        Date fromDate = sdf.parse(strNotBeforeTime);
	        Date toDate = sdf.parse(strValidTime);
	        map.put("organization", organization);

	         map.put("commonname", commonName);
	        
	        // Joins the two bounds as "yyyy-MM-dd HH:mm:ss ~ yyyy-MM-dd HH:mm:ss" for display.
	        map.put("validtime", sdf2.format(fromDate) + " ~ " + sdf2.format(toDate));
	        list.add(map);
	      }
	    }
	    return list;
	  }


	/**
	 * Checks the certificate chain according to cert type and returns true only on a valid result.
	 * When bShow is true, it shows an "expired" or "verification failed" toast otherwise.
	 * Certificate types outside the four handled strings fall through and return false.
	 */
	private boolean verifyCert(Cert cert, boolean bShow) {
		if ("个人移动证书_ALDEREL".equals(cert.getCerttype())) {
			// For the RSA types PKIUtil returns 1 when valid and 0 when expired, and any other
			// value means failure. Certificates whose envsn is "inputRSASign" are checked against
			// the embedded chain. All others use the chain stored with the certificate.
			int nRet = PKIUtil.verifyCertificate(
					cert.getCertificate(), "inputRSASign".equals(cert.getEnvsn()) ? "MIIHvgYJKoZIhvcNAQcCoIIHrzCCB6sCAQExADALBgkqhkiG9w0BBwGgggeTMIIDODCCAiCgAwIBAgIQRFKgsukFOUZ6U7BPI2qjwzANBgkqhkiG9w0BAQsFADA2MQswCQYDVQQGEwJDTjERMA8GA1UECgwIVW5pVHJ1c3QxFDASBgNVBAMMC1VDQSBSb290IEcyMB4XDTE2MDkwMTAwMDAwMFoXDTM2MTIzMTAwMDAwMFowNjELMAkGA1UEBhMCQ04xETAPBgNVBAoMCFVuaVRydXN0MRQwEgYDVQQDDAtVQ0EgUm9vdCBHMjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBANswIkZMROhLDsyUvUr0skfmjf1ekvEYYhuru2jVJ29fHSjoXqgYw4/h5LwAd051a+cLSjekY30nsWOLBsfIPPkrlV4DfJ9hXHkfzpf7haUFKSWxpMtvALLLUJynkXwZ8w7BXw9QSRkFyB9U5sKb9+UJ7w5fYl7D8LTDelqXPsQNtmVWdPrXxuPoMjm2QWEduUsF6brmLbBgDxor8RWAHXwAjqJXwsOdjd1L+R1HwGTKMpbf6Zx9oJ6Fg8zb0oXG1evzowq0NMuULrczHvb1zsNbXb2glfy0mUclu40/lZfEOsXGM08Uu4i70B+CQ4r6h1D5xSmKHgzdJHD3J+O1ABUCAwEAAaNCMEAwDgYDVR0PAQH/BAQDAgEGMA8GA1UdEwEB/wQFMAMBAf8wHQYDVR0OBBYEFOS7LJ+ytRyIMa9/y9z0BSvghfcBMA0GCSqGSIb3DQEBCwUAA4IBAQDMEeGod//fwhQcGmlqb03c/LO8a61Gv3Rf1GPtt4xDhO6oveBEVH5sPPcJSFB+nEiGHhntFADVnNY6tK9zde5M0CQpZlBu5/wG7JICDNa6tVvDffxkX5/ftwiEmdHVDuqhl1PguMVh3CJO9P22Pm8zVWXEPTdEHY7qqRnwocy5nFFtNoahO498z0CBX/rzlLayUrxFoNS0fgeR2n8IazplHov9QHIk7EHLIseTfltcnLhKz5CLkeYyBSGXUFZrKLYclpabl/udN22nAr9zsRjJz8SzeyZIrGlYmhXNKghNS0M2llu951BFkqsI+65Ws05La3PA9+adN0KrYCaezh00MIIEUzCCAzugAwIBAgIQTw61Q+oLwCB+3I5tigGMmjANBgkqhkiG9w0BAQsFADA2MQswCQYDVQQGEwJDTjERMA8GA1UECgwIVW5pVHJ1c3QxFDASBgNVBAMMC1VDQSBSb290IEcyMB4XDTE2MDkwNzAwMDAwMFoXDTI5MTIzMTAwMDAwMFowMzELMAkGA1UEBhMCQ04xETAPBgNVBAoMCFVuaVRydXN0MREwDwYDVQQDDAhTSEVDQSBHMjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAN6IIHj7qZIYrz466zxTGCPURSI6GZqbFCTtxBrPnTE5SKtCIyqRNwj/+3A9f/cCyWYHptLeGeY80WORDGuZBBHiVTEsIHSnXZvfqCnQf9KmAisVOOTIGCPWJvCRnfMWLdAcENNaZDIxpkc31ZejALBNPHJDDhxmt6PqyvdX5/cF6gkXO2OOzCa/EF5+x9LwWUKAGR/b+x5j5vt637AQjNmt5Xym63sQdwEaAHqTuPCbcwl+Y1eKXmWuFUXcMk+JdbOhXmjqbOIhup5yrx+hyXc+dtRBJzuSEpvC7WkXLJInR2dqb+Bc2ReJd6zM1deM1MPRmqdJQKEDyT7lEXST53UCAwEAAaOCAV4wggFaMD0GA1UdIAQ2MDQwMgYEVR0gADAqMCgGCCsGAQUFBwIBFhxodHRwOi8vd3d3LnNoZWNhLmNvbS9wb2xpY3kvMH0GCCsGAQUFBwEBBHEwbzA2BggrBgEFBQcwAYYqaHR0cDovL29jc3AzLnNoZWNhLmNvbS9vY3NwL3Jvb3Qvcm9vdC5vY3NwMDUGCCsGAQUFBzAChilodHRwOi8vbGRhcDIuc2hlY2EuY29tL3Jvb3QvdWNhZzJyb290LmRlcjAdBgNVHQ4EFgQUVoje4xhDgrdypCbrRKli0IfErCYwHwYDVR0jBBgwFoAU5Lssn7K1HIgxr3/L3PQFK+CF9wEwNgYDVR0fBC8wLTAroCmgJ4YlaHR0cDovL2xkYXAyLnNoZWNhLmNvbS9yb290L3VjYWcyLmNybDAOBgNVHQ8BAf8EBAMCAYYwEgYDVR0TAQH/BAgwBgEB/wIBADANBgkqhkiG9w0BAQsFAAOCAQEAhaqUxheQ0mh+vzyBR/mw4V1v7R3O58GEe+7LN2798JAcFmUVGa0WgO67ISerXbdQWRMOvnNf0A62WlWU0nXy01xxflZWFtoCgD8wV5CaTzMH6gYeqWb6Fy4D/6w3Jw14fWw0bPClocMYkBkmWbWCXG0bollekBcZYoTpWwxOKCzVzgBd4evSRQkNDhbT6EIDenOPZKLuuFEZkeqe5jFJDbdkWbpfkkA2ypr46sL2eW7mobNmrIp10O9esDZWSB7A0kAHjH2/W8Lz9b/NcT72f9fAYDGiq2OQ+F3LlGJK8aDrNAGRvXMbIJeZrIB8I/V8rZrQc5sqZf2rfj9VnECIsDEA" : 
								cert.getCertchain());
			if (nRet == 1) {
				return true;
			}
			if (nRet == 0) {
				if (bShow)
					Toast.makeText(this.context, "证书过期", Toast.LENGTH_SHORT).show();
			} else if (bShow) {
				Toast.makeText(this.context, "验证证书失败", Toast.LENGTH_SHORT).show();
			}

		} else if ("个人移动证书_ALDEREL_SM2".equals(cert.getCerttype())) {
			// SM2 records whose envsn contains "-e" or equals "inputSM2Enc" are rejected at once
			// without a toast, so only signing certificates can be counted.
			if ((cert.getEnvsn().indexOf("-e") != -1)
					|| ("inputSM2Enc".equals(cert.getEnvsn()))) {
				return false;
			}
			// An SM2 certificate with an empty container id skips verification and reaches the
			// final return false, again without a toast.
			if (!"".equals(cert.getContainerid())) {
				int nRet = -1;
				try {
					javasafeengine jse = new javasafeengine();
					String strSignCert = cert.getCertificate();
					// The SM2 engine uses other codes than the RSA branch: 0 means valid and
					// SE_ECC_ERROR_CERT_EXPIRED means expired. nRet starts at -1, so an exception
					// counts as a plain verification failure.
					nRet = "inputSM2Sign".equals(cert.getEnvsn()) ? jse
							.verifySM2Cert(
									cert.getCertificate(),
									"MIIEbgYJKoZIhvcNAQcCoIIEXzCCBFsCAQExADALBgkqhkiG9w0BBwGgggRDMIIBszCCAVegAwIBAgIIaeL+wBcKxnswDAYIKoEcz1UBg3UFADAuMQswCQYDVQQGEwJDTjEOMAwGA1UECgwFTlJDQUMxDzANBgNVBAMMBlJPT1RDQTAeFw0xMjA3MTQwMzExNTlaFw00MjA3MDcwMzExNTlaMC4xCzAJBgNVBAYTAkNOMQ4wDAYDVQQKDAVOUkNBQzEPMA0GA1UEAwwGUk9PVENBMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEMPCca6pmgcchsTf2UnBeL9rtp4nw+itk1Kzrmbnqo05lUwkwlWK+4OIrtFdAqnRTV7Q9v1htkv42TsIutzd126NdMFswHwYDVR0jBBgwFoAUTDKxl9kzG8SmBcHG5YtiW/CXdlgwDAYDVR0TBAUwAwEB/zALBgNVHQ8EBAMCAQYwHQYDVR0OBBYEFEwysZfZMxvEpgXBxuWLYlvwl3ZYMAwGCCqBHM9VAYN1BQADSAAwRQIgG1bSLeOXp3oB8H7b53W+CKOPl2PknmWEq/lMhtn25HkCIQDaHDgWxWFtnCrBjH16/W3Ezn7/U/Vjo5xIpDoiVhsLwjCCAogwggIsoAMCAQICEC2hpr0M52xiTmNLfWop0CowDAYIKoEcz1UBg3UFADAuMQswCQYDVQQGEwJDTjEOMAwGA1UECgwFTlJDQUMxDzANBgNVBAMMBlJPT1RDQTAeFw0xMzA5MTMwODEwMjVaFw0zMzA5MDgwODEwMjVaMDQxCzAJBgNVBAYTAkNOMREwDwYDVQQKDAhVbmlUcnVzdDESMBAGA1UEAwwJU0hFQ0EgU00yMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEfdEfkS0GSlQQ8ISEVSUdvKL7tcd3bsNssWlmmOhN5VCg1iLJgMDDqhO9TFt4EDsZuvECXz8uiU+BL4pddBcMgKOCASIwggEeMB8GA1UdIwQYMBaAFEwysZfZMxvEpgXBxuWLYlvwl3ZYMA8GA1UdEwEB/wQFMAMBAf8wgboGA1UdHwSBsjCBrzBBoD+gPaQ7MDkxCzAJBgNVBAYTAkNOMQ4wDAYDVQQKDAVOUkNBQzEMMAoGA1UECwwDQVJMMQwwCgYDVQQDDANhcmwwKqAooCaGJGh0dHA6Ly93d3cucm9vdGNhLmdvdi5jbi9hcmwvYXJsLmNybDA+oDygOoY4bGRhcDovL2xkYXAucm9vdGNhLmdvdi5jbjozODkvQ049YXJsLE9VPUFSTCxPPU5SQ0FDLEM9Q04wDgYDVR0PAQH/BAQDAgEGMB0GA1UdDgQWBBSJMQSRe0Oqqpq/hB2bhu7wuHCZoDAMBggqgRzPVQGDdQUAA0gAMEUCIQCKe/9772vmcRXjynapM3RqFchrHxh4Yiy0HiqwmUNkOQIgJjDnX9H9G/Aopa1VnYvKX2cjukamH56XCet/Jeyh3zQxAA==")
							: jse.verifySM2Cert(strSignCert,
									cert.getCertchain());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (nRet == 0) {
					return true;
				}
				if (nRet == JSm2Utils.SE_ECC_ERROR_CERT_EXPIRED) {
					if (bShow)
						Toast.makeText(this.context, "证书过期", Toast.LENGTH_SHORT)
								.show();
				} else if (bShow)
					Toast.makeText(this.context, "验证证书失败", Toast.LENGTH_SHORT)
							.show();
			}
		} else if ("单位移动证书_ALDEREL".equals(cert.getCerttype())) {
			// The organization RSA type follows exactly the same rules as the personal RSA branch
			// above: the same return codes and the same choice of chain based on envsn.
			int nRet = PKIUtil.verifyCertificate(
					cert.getCertificate(), "inputRSASign".equals(cert.getEnvsn()) ? "MIIHvgYJKoZIhvcNAQcCoIIHrzCCB6sCAQExADALBgkqhkiG9w0BBwGgggeTMIIDODCCAiCgAwIBAgIQRFKgsukFOUZ6U7BPI2qjwzANBgkqhkiG9w0BAQsFADA2MQswCQYDVQQGEwJDTjERMA8GA1UECgwIVW5pVHJ1c3QxFDASBgNVBAMMC1VDQSBSb290IEcyMB4XDTE2MDkwMTAwMDAwMFoXDTM2MTIzMTAwMDAwMFowNjELMAkGA1UEBhMCQ04xETAPBgNVBAoMCFVuaVRydXN0MRQwEgYDVQQDDAtVQ0EgUm9vdCBHMjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBANswIkZMROhLDsyUvUr0skfmjf1ekvEYYhuru2jVJ29fHSjoXqgYw4/h5LwAd051a+cLSjekY30nsWOLBsfIPPkrlV4DfJ9hXHkfzpf7haUFKSWxpMtvALLLUJynkXwZ8w7BXw9QSRkFyB9U5sKb9+UJ7w5fYl7D8LTDelqXPsQNtmVWdPrXxuPoMjm2QWEduUsF6brmLbBgDxor8RWAHXwAjqJXwsOdjd1L+R1HwGTKMpbf6Zx9oJ6Fg8zb0oXG1evzowq0NMuULrczHvb1zsNbXb2glfy0mUclu40/lZfEOsXGM08Uu4i70B+CQ4r6h1D5xSmKHgzdJHD3J+O1ABUCAwEAAaNCMEAwDgYDVR0PAQH/BAQDAgEGMA8GA1UdEwEB/wQFMAMBAf8wHQYDVR0OBBYEFOS7LJ+ytRyIMa9/y9z0BSvghfcBMA0GCSqGSIb3DQEBCwUAA4IBAQDMEeGod//fwhQcGmlqb03c/LO8a61Gv3Rf1GPtt4xDhO6oveBEVH5sPPcJSFB+nEiGHhntFADVnNY6tK9zde5M0CQpZlBu5/wG7JICDNa6tVvDffxkX5/ftwiEmdHVDuqhl1PguMVh3CJO9P22Pm8zVWXEPTdEHY7qqRnwocy5nFFtNoahO498z0CBX/rzlLayUrxFoNS0fgeR2n8IazplHov9QHIk7EHLIseTfltcnLhKz5CLkeYyBSGXUFZrKLYclpabl/udN22nAr9zsRjJz8SzeyZIrGlYmhXNKghNS0M2llu951BFkqsI+65Ws05La3PA9+adN0KrYCaezh00MIIEUzCCAzugAwIBAgIQTw61Q+oLwCB+3I5tigGMmjANBgkqhkiG9w0BAQsFADA2MQswCQYDVQQGEwJDTjERMA8GA1UECgwIVW5pVHJ1c3QxFDASBgNVBAMMC1VDQSBSb290IEcyMB4XDTE2MDkwNzAwMDAwMFoXDTI5MTIzMTAwMDAwMFowMzELMAkGA1UEBhMCQ04xETAPBgNVBAoMCFVuaVRydXN0MREwDwYDVQQDDAhTSEVDQSBHMjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAN6IIHj7qZIYrz466zxTGCPURSI6GZqbFCTtxBrPnTE5SKtCIyqRNwj/+3A9f/cCyWYHptLeGeY80WORDGuZBBHiVTEsIHSnXZvfqCnQf9KmAisVOOTIGCPWJvCRnfMWLdAcENNaZDIxpkc31ZejALBNPHJDDhxmt6PqyvdX5/cF6gkXO2OOzCa/EF5+x9LwWUKAGR/b+x5j5vt637AQjNmt5Xym63sQdwEaAHqTuPCbcwl+Y1eKXmWuFUXcMk+JdbOhXmjqbOIhup5yrx+hyXc+dtRBJzuSEpvC7WkXLJInR2dqb+Bc2ReJd6zM1deM1MPRmqdJQKEDyT7lEXST53UCAwEAAaOCAV4wggFaMD0GA1UdIAQ2MDQwMgYEVR0gADAqMCgGCCsGAQUFBwIBFhxodHRwOi8vd3d3LnNoZWNhLmNvbS9wb2xpY3kvMH0GCCsGAQUFBwEBBHEwbzA2BggrBgEFBQcwAYYqaHR0cDovL29jc3AzLnNoZWNhLmNvbS9vY3NwL3Jvb3Qvcm9vdC5vY3NwMDUGCCsGAQUFBzAChilodHRwOi8vbGRhcDIuc2hlY2EuY29tL3Jvb3QvdWNhZzJyb290LmRlcjAdBgNVHQ4EFgQUVoje4xhDgrdypCbrRKli0IfErCYwHwYDVR0jBBgwFoAU5Lssn7K1HIgxr3/L3PQFK+CF9wEwNgYDVR0fBC8wLTAroCmgJ4YlaHR0cDovL2xkYXAyLnNoZWNhLmNvbS9yb290L3VjYWcyLmNybDAOBgNVHQ8BAf8EBAMCAYYwEgYDVR0TAQH/BAgwBgEB/wIBADANBgkqhkiG9w0BAQsFAAOCAQEAhaqUxheQ0mh+vzyBR/mw4V1v7R3O58GEe+7LN2798JAcFmUVGa0WgO67ISerXbdQWRMOvnNf0A62WlWU0nXy01xxflZWFtoCgD8wV5CaTzMH6gYeqWb6Fy4D/6w3Jw14fWw0bPClocMYkBkmWbWCXG0bollekBcZYoTpWwxOKCzVzgBd4evSRQkNDhbT6EIDenOPZKLuuFEZkeqe5jFJDbdkWbpfkkA2ypr46sL2eW7mobNmrIp10O9esDZWSB7A0kAHjH2/W8Lz9b/NcT72f9fAYDGiq2OQ+F3LlGJK8aDrNAGRvXMbIJeZrIB8I/V8rZrQc5sqZf2rfj9VnECIsDEA" : 
								cert.getCertchain());
			if (nRet == 1)
				return true;
			if (nRet == 0) {
				if (bShow)
					Toast.makeText(this.context, "证书过期", Toast.LENGTH_SHORT).show();
			} else if (bShow) {
				Toast.makeText(this.context, "验证证书失败", Toast.LENGTH_SHORT).show();
			}

		} else if ("单位移动证书_ALDEREL_SM2".equals(cert.getCerttype())) {
			// The organization SM2 type repeats the personal SM2 rules: it rejects encryption
			// records, needs a container id and reads return codes the same way.
			if ((cert.getEnvsn().indexOf("-e") != -1)
					|| ("inputSM2Enc".equals(cert.getEnvsn()))) {
				return false;
			}
			if (!"".equals(cert.getContainerid())) {
				int nRet = -1;
				try {
					javasafeengine jse = new javasafeengine();
					String strSignCert = cert.getCertificate();
					nRet = "inputSM2Sign".equals(cert.getEnvsn()) ? jse
							.verifySM2Cert(
									cert.getCertificate(),
									"MIIEbgYJKoZIhvcNAQcCoIIEXzCCBFsCAQExADALBgkqhkiG9w0BBwGgggRDMIIBszCCAVegAwIBAgIIaeL+wBcKxnswDAYIKoEcz1UBg3UFADAuMQswCQYDVQQGEwJDTjEOMAwGA1UECgwFTlJDQUMxDzANBgNVBAMMBlJPT1RDQTAeFw0xMjA3MTQwMzExNTlaFw00MjA3MDcwMzExNTlaMC4xCzAJBgNVBAYTAkNOMQ4wDAYDVQQKDAVOUkNBQzEPMA0GA1UEAwwGUk9PVENBMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEMPCca6pmgcchsTf2UnBeL9rtp4nw+itk1Kzrmbnqo05lUwkwlWK+4OIrtFdAqnRTV7Q9v1htkv42TsIutzd126NdMFswHwYDVR0jBBgwFoAUTDKxl9kzG8SmBcHG5YtiW/CXdlgwDAYDVR0TBAUwAwEB/zALBgNVHQ8EBAMCAQYwHQYDVR0OBBYEFEwysZfZMxvEpgXBxuWLYlvwl3ZYMAwGCCqBHM9VAYN1BQADSAAwRQIgG1bSLeOXp3oB8H7b53W+CKOPl2PknmWEq/lMhtn25HkCIQDaHDgWxWFtnCrBjH16/W3Ezn7/U/Vjo5xIpDoiVhsLwjCCAogwggIsoAMCAQICEC2hpr0M52xiTmNLfWop0CowDAYIKoEcz1UBg3UFADAuMQswCQYDVQQGEwJDTjEOMAwGA1UECgwFTlJDQUMxDzANBgNVBAMMBlJPT1RDQTAeFw0xMzA5MTMwODEwMjVaFw0zMzA5MDgwODEwMjVaMDQxCzAJBgNVBAYTAkNOMREwDwYDVQQKDAhVbmlUcnVzdDESMBAGA1UEAwwJU0hFQ0EgU00yMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEfdEfkS0GSlQQ8ISEVSUdvKL7tcd3bsNssWlmmOhN5VCg1iLJgMDDqhO9TFt4EDsZuvECXz8uiU+BL4pddBcMgKOCASIwggEeMB8GA1UdIwQYMBaAFEwysZfZMxvEpgXBxuWLYlvwl3ZYMA8GA1UdEwEB/wQFMAMBAf8wgboGA1UdHwSBsjCBrzBBoD+gPaQ7MDkxCzAJBgNVBAYTAkNOMQ4wDAYDVQQKDAVOUkNBQzEMMAoGA1UECwwDQVJMMQwwCgYDVQQDDANhcmwwKqAooCaGJGh0dHA6Ly93d3cucm9vdGNhLmdvdi5jbi9hcmwvYXJsLmNybDA+oDygOoY4bGRhcDovL2xkYXAucm9vdGNhLmdvdi5jbjozODkvQ049YXJsLE9VPUFSTCxPPU5SQ0FDLEM9Q04wDgYDVR0PAQH/BAQDAgEGMB0GA1UdDgQWBBSJMQSRe0Oqqpq/hB2bhu7wuHCZoDAMBggqgRzPVQGDdQUAA0gAMEUCIQCKe/9772vmcRXjynapM3RqFchrHxh4Yiy0HiqwmUNkOQIgJjDnX9H9G/Aopa1VnYvKX2cjukamH56XCet/Jeyh3zQxAA==")
							: jse.verifySM2Cert(strSignCert,
									cert.getCertchain());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (nRet == 0) {
					return true;
				}
				if (nRet == JSm2Utils.SE_ECC_ERROR_CERT_EXPIRED) {
					if (bShow)
						Toast.makeText(this.context, "证书过期", Toast.LENGTH_SHORT)
								.show();
				} else if (bShow) {
					Toast.makeText(this.context, "验证证书失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
		// Reached by unknown types, by failed or expired results and by SM2 certificates without a
		// container id.
		return false;
	}

	/**
	 * Binds a certificate to a device. It reads a device identifier from a certificate extension
	 * and compares it with the expected identifier. It returns false and can show a mismatch toast
	 * when they differ.
	 */
	private boolean verifyDevice(Cert cert, boolean bShow) {
		boolean bFlag = false;
		String certificate = cert.getCertificate();
		byte[] bCert = Base64.decode(certificate);
		Certificate oCert = this.jse.getCertFromBuffer(bCert);
		X509Certificate oX509Cert = (X509Certificate) oCert;
		// The extension value is read by OID. If the extension is missing and this returns null,
		// the equals call below throws out of getData.
		String sDeciceID = this.jse.getCertExtInfo("1.2.156.112570.12.102", (X509Certificate) oX509Cert);
		String deviceID = Build.SERIAL;
		// Save types 2 and 4 compare against the device serial stored with the certificate. Every
		// other save type compares against this phone's Build.SERIAL.
		if (2 == cert.getSavetype() || 4 == cert.getSavetype()) {
			deviceID = cert.getDevicesn();
		}
		// The comparison is an exact, case-sensitive string match.
		if (sDeciceID.equals(deviceID)) {
			bFlag = true;
		} else {
			if (bShow) {
				Toast.makeText(this.context, "用户证书与当前设备不匹配", Toast.LENGTH_SHORT).show();
			}
		}
		return bFlag;
	}


	private void unregisterXGPush(){
		XGPushManager.unregisterPush(context);
	}

	/**
	 * Request code 0 with every permission granted retries the hotline call. Any other code or any
	 * denial shows the missing-permission dialog and finishes the host activity.
	 */
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 0 && mCheckPermServer.hasAllPermissionGranted(grantResults)) {
			callTelphone();
		} else {
			mCheckPermServer.showMissingPermissionDialog();
			activity.finish();
		}
	}

	/**
	 * Each call makes a new ProgressDialog and overwrites the field. Style 0 is the spinner style,
	 * and setCancelable(false) keeps the user from dismissing it while logout is running.
	 */
	private void showProgDlg(String strMsg) {
		this.progDialog = new ProgressDialog(activity);
		this.progDialog.setMessage(strMsg);
		this.progDialog.setProgressStyle(0);
		this.progDialog.setCancelable(false);
		this.progDialog.show();
	}

	/**
	 * The field is cleared only when the dialog was showing, so calling this twice, or before
	 * showProgDlg, does nothing.
	 */
	private void closeProgDlg() {
		if ((this.progDialog != null) && (this.progDialog.isShowing())) {
			this.progDialog.dismiss();
			this.progDialog = null;
		}
	}

}
