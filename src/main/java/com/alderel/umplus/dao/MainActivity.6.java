package com.alderel.umplus.dao;
import android.app.Activity;
import android.os.Handler;
import com.alderel.umplus.func.UniTrustFunc;
import java.util.HashMap;
import java.util.Map;
import net.sf.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

/**
 * Each show* method runs one certificate operation. It writes a JSON reply with returnCode and
 * returnMsg, plus a result object on success, through Result.setPayResult, then calls
 * ShowResultDlg.
 */
public class MainActivity extends Activity {
	
	private String strResult = "";
	private String strCertType = "";
	private String strCert = "";
	private String strUniCode = "";
	private String strAccName = "";
	private String strMsgWrapper = "";
	private String strSignAlg = "";
	private String strSignature = "";
	private String strTokenID = "";
	private String strCommonName = ""; 
	private String strValidity = "3";  
	private String strCertPwd = "";
	private String strDevType = "1";
	private String strCertID = "";
	private String strItemNo = "";
	private String strOCRFlag = "";
	private String strOCRKey = "";
	private String strAuthFlag="true";
	private String strCopyIDPhoto = "";
	private String strRequestNumber = "";
	
	private Boolean bNeedTip = true;  
	private Boolean bNeedFaceAuth = false; 
	
	
	private String strBGColor = "";
	private String strTextColor = "";
	
	/**
	 * The value 3 selects the full faceAuth path in showFaceAuthActivity; any other value uses
	 * faceAuthLogin.
	 */
	private int actionNumber = 3; 
	private Boolean bPwdHash = false; 
	private String strCertLevel = "";
	private UniTrustFunc uniTrustFunc = null;
	
	private int operateState;
	private void showGetCertItemActivity(){
		// Both the show and close posts go to this one Handler on the main looper, so the close
		// always runs after the show. The close is posted whether or not bNeedTip showed a dialog.
		final Handler handler = new Handler(getMainLooper());
		new Thread(){
			public void run(){
				if(bNeedTip){
					handler.post(new Runnable(){
						public void run(){
							showProgDlg("获取证书基本项中...");
						}
					});
				}
				//获取指定证书的基本项
				try{
					// A "-1" return means the certificate was not found (10009). Any other string
					// is returned under result.certItem.
					String strPemCert = uniTrustFunc.getCertItem(strCert, strItemNo);
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					if(!"-1".equals(strPemCert)){
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 0);
					    jo.put("returnMsg", "获取证书基本项成功");
					    Map<String,String> map = new HashMap<String,String>();  
			            map.put("certItem", strPemCert);              
			            JSONObject json = JSONObject.fromObject(map);
			            jo.put("result", json);
					    String strResult = jo.toString();
					    // The reply is stored before ShowResultDlg is called, in every branch of
					    // every operation.
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}else{
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 10009);
					    jo.put("returnMsg", "证书不存在");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}
				}
				catch(Exception e){
					e.printStackTrace();
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
				    jo.put("returnCode", 10019);
				    jo.put("returnMsg", "获取证书基本项失败:"+e.getMessage());
				    String strResult = jo.toString();
				    Result.setPayResult(strResult);
			    	ShowResultDlg(operateState); 
				}
			}
		}.start();
	}
	private void showGetCertExtActivity(){
		final Handler handler = new Handler(getMainLooper());
		new Thread(){
			public void run(){
				if(bNeedTip){
					handler.post(new Runnable(){
						public void run(){
							showProgDlg("获取证书扩展项中...");
						}
					});
				}
				//获取指定证书的扩展项
				try{
					// The same "-1" not-found rule as getCertItem; the value is returned under
					// result.certExt, and exceptions become 10020.
					String strPemCert = uniTrustFunc.getCertExt(strCert, strItemNo);
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					if(!"-1".equals(strPemCert)){
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 0);
					    jo.put("returnMsg", "获取证书扩展项成功");
					    Map<String,String> map = new HashMap<String,String>();  
			            map.put("certExt", strPemCert);              
			            JSONObject json = JSONObject.fromObject(map);
			            jo.put("result", json);
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}else{
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 10009);
					    jo.put("returnMsg", "证书不存在");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}
				}
				catch(Exception e){
					e.printStackTrace();
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
				    jo.put("returnCode", 10020);
				    jo.put("returnMsg", "获取证书扩展项失败:"+e.getMessage());
				    String strResult = jo.toString();
				    Result.setPayResult(strResult);
			    	ShowResultDlg(operateState); 
				}
			}
		}.start();
	}
	private void showVerifyCertActivity(){
		final Handler handler = new Handler(getMainLooper());
		new Thread(){
			public void run(){
				if(bNeedTip){
					handler.post(new Runnable(){
						public void run(){
							showProgDlg("验证证书中...");
						}
					});
				}
				//验证证书
				try{
					String strVeriCert = uniTrustFunc.verifyCert(strCertID);
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					// verifyCert uses "1" for valid, "0" for expired and "-1" for missing; any
					// other value falls through to 10022.
					if("-1".equals(strVeriCert)){
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 10009);
					    jo.put("returnMsg", "证书不存在");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState);
					}else if("1".equals(strVeriCert)){
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 0);
					    jo.put("returnMsg", "验证证书成功");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState);
					}else if("0".equals(strVeriCert)){
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 10021);
					    jo.put("returnMsg", "证书已过期");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState);
					}else{
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 10022);
					    jo.put("returnMsg", "验证证书失败");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}
				}
				catch(Exception e){
					e.printStackTrace();
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
				    jo.put("returnCode", 10022);
				    jo.put("returnMsg", "验证证书失败:"+e.getMessage());
				    String strResult = jo.toString();
				    Result.setPayResult(strResult);
			    	ShowResultDlg(operateState); 
				}
			}
		}.start();
	}
	private void showVerifySignActivity(){
		final Handler handler = new Handler(getMainLooper());
		new Thread(){
			public void run(){
				if(bNeedTip){
					handler.post(new Runnable(){
						public void run(){
							showProgDlg("验证签名中...");
						}
					});
				}
				//验签
				try{
	
					// strResult here is still the field holding the input data; the local
					// strResult declared further down only shadows it inside its own block, so
					// moving those declarations up would send the JSON text instead.
					String strVeriSign = uniTrustFunc.verifySign(strResult,strMsgWrapper,  strSignAlg,  strSignature, strCertID);
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					// verifySign reports success as "0" and failure as "1", the reverse of
					// verifyCert; every other value is reported as certificate not found (10009).
					if("0".equals(strVeriSign)){
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 0);
					    jo.put("returnMsg", "验证签名成功");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}else if("1".equals(strVeriSign)){
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 10023);
					    jo.put("returnMsg", "验证签名失败");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}else{
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 10009);
					    jo.put("returnMsg", "证书不存在");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}
				}
				catch(Exception e){
					e.printStackTrace();
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
				    jo.put("returnCode", 10023);
				    jo.put("returnMsg", "验证签名失败:"+e.getMessage());
				    String strResult = jo.toString();
				    Result.setPayResult(strResult);
			    	ShowResultDlg(operateState); 
				}
			}
		}.start();
	}
	private void showEncryptActivity(){
		final Handler handler = new Handler(getMainLooper());
		new Thread(){
			public void run(){
				
				if(bNeedTip){
					handler.post(new Runnable(){
						public void run(){
							showProgDlg("数据加密中...");
						}
					});
				}
				
				//加密
				try{
					
					// Encrypts the field strResult with the certificate strCertID; an empty return
					// means failure (10027).
					String strPemDate = uniTrustFunc.encryptDate(strResult, strCertID);
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					if(!"".equals(strPemDate)){
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 0);
					    jo.put("returnMsg", "数据加密成功");
					    
					    Map<String,String> map = new HashMap<String,String>();  
			            map.put("encryptData", strPemDate);              
			            JSONObject json = JSONObject.fromObject(map);
			            jo.put("result", json);
					    
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}else{
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 10027);
					    jo.put("returnMsg", "数据加密失败");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}
				}
				catch(Exception e){
					e.printStackTrace();
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
				    jo.put("returnCode", 10027);
				    jo.put("returnMsg", "数据加密失败:"+e.getMessage());
				    String strResult = jo.toString();
				    Result.setPayResult(strResult);
			    	ShowResultDlg(operateState); 
				}
			}
		}.start();
	}
	private void showDecryptActivity(){
		final Handler handler = new Handler(getMainLooper());
		new Thread(){
			public void run(){
				
				if(bNeedTip){
					handler.post(new Runnable(){
						public void run(){
							showProgDlg("数据解密中...");
						}
					});
				}
				//解密
				try{
					
					// Decrypts the field strResult with strCertID and strCertPwd; an empty return
					// is treated as failure (10028).
					String strDate = uniTrustFunc.decryptDate(strResult, strCertID, strCertPwd);
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					if(!"".equals(strDate)){
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 0);
					    jo.put("returnMsg", "数据解密成功");
					    
					    Map<String,String> map = new HashMap<String,String>();  
			            map.put("message", strDate);              
			            JSONObject json = JSONObject.fromObject(map);
			            jo.put("result", json);
					    
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}else{
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 10028);
					    jo.put("returnMsg", "数据解密失败");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}
				}
				catch(Exception e){
					e.printStackTrace();
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
				    jo.put("returnCode", 10028);
				    jo.put("returnMsg", "数据解密失败:"+e.getMessage());
				    String strResult = jo.toString();
				    Result.setPayResult(strResult);
			    	ShowResultDlg(operateState); 
				}

			}
		}.start();
	}
	/**
	 * Unlike the other operations, this runs on the calling thread with no progress dialog. When
	 * bNeedFaceAuth is false, it writes 10029 without calling UniTrustFunc.
	 */
	private void showFaceAuthActivity(){
		try{
			if(bNeedFaceAuth){
				if(actionNumber == 3){
					uniTrustFunc.faceAuth(strOCRFlag, strOCRKey, strCopyIDPhoto, strAccName, strUniCode, strAuthFlag, strBGColor, strTextColor);
				}else{
					uniTrustFunc.faceAuthLogin(strAccName, strUniCode, strBGColor, strTextColor);
				}
			}else{
				JSONObject jo = new JSONObject();
			    jo.put("returnCode", 10029);
			    jo.put("returnMsg", "人脸识别审核失败");
			    String strResult = jo.toString();
			    Result.setPayResult(strResult);
		    	ShowResultDlg(operateState); 
			}
		}catch(Exception ex){
			JSONObject jo = new JSONObject();
		    jo.put("returnCode", 10029);
		    jo.put("returnMsg", "人脸识别审核失败:"+ex.getMessage());
		    String strResult = jo.toString();
		    Result.setPayResult(strResult);
	    	ShowResultDlg(operateState); 
		}
	}
	private void showGetCertInfoListActivity(){
		final Handler handler = new Handler(getMainLooper());
		new Thread(){
			public void run(){
				
				if(bNeedTip){
					handler.post(new Runnable(){
						public void run(){
							showProgDlg("正在获取证书列表中...");
						}
					});
				}

				//获取证书列表
				try{

					// A non-empty return must be JSON object text. If JSONObject.fromObject
					// rejects it, the exception is caught below and reported as 10031.
					String strCertLists = uniTrustFunc.getCertInfoList(strTokenID);
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					if(!"".equals(strCertLists)){
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 0);
					    jo.put("returnMsg", "获取证书下载列表成功");
					    JSONObject jbCertLists = JSONObject.fromObject(strCertLists);
					    jo.put("result", jbCertLists);
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}else{
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 10031);
					    jo.put("returnMsg", "获取证书列表失败");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}
				}
				catch(Exception e){
					e.printStackTrace();
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
				    jo.put("returnCode", 10031);
				    jo.put("returnMsg", "获取证书列表失败:"+e.getMessage());
				    String strResult = jo.toString();
				    Result.setPayResult(strResult);
			    	ShowResultDlg(operateState); 
				}
			}
		}.start();
	}
	
	private void showDownloadCertActivity(){
		final String strToken = new String(Base64.decode(strTokenID)); 
		strToken.substring(0,strToken.indexOf("&")); 
		// The worker thread only posts back to the main looper, so downloadCertByList itself runs
		// on the main thread. bNeedTip is passed through rather than used to show a dialog here.
		final Handler handler = new Handler(getMainLooper());
		new Thread(){
			public void run(){
				try{
					handler.post(new Runnable(){
						public void run(){
							try{
								uniTrustFunc.downloadCertByList(strTokenID, strCommonName, strRequestNumber, strCertType, strCertPwd, strDevType, 
										bNeedTip, strCertLevel, strValidity, bPwdHash);
							}
							catch(Exception e){
								e.printStackTrace();
								closeProgDlg();
								JSONObject jo = new JSONObject();
							    jo.put("returnCode", 10032);
							    jo.put("returnMsg", "下载证书失败:"+e.getMessage());
							    String strResult = jo.toString();
							    Result.setPayResult(strResult);
						    	ShowResultDlg(operateState); 
							}
						}
					});
				}
				catch(Exception e){
					e.printStackTrace();
					closeProgDlg();
					JSONObject jo = new JSONObject();
				    jo.put("returnCode", 10032);
				    jo.put("returnMsg", "下载证书失败:"+e.getMessage());
				    String strResult = jo.toString();
				    Result.setPayResult(strResult);
			    	ShowResultDlg(operateState); 
				}
			}
		}.start();
	}

}
