package com.alderel.umplus.dao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.alderel.umplus.util.WebUtil;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends Activity {
	private String strTokenID = ""; 
	private boolean isJSONDate = false;
	private ProgressDialog progDialog = null;
	
	// 二维码
	private String getScanParam(String strContent, String strParam, boolean isArray) throws Exception {
		if("".equals(strContent)) {
			throw new Exception("二维码格式错误");
		}
		String strRet = "";
		// Content containing "?" is parsed as a URL query, anything else as JSON; isJSONDate
		// records which format was read.
		if(strContent.indexOf("?") != -1) {
			isJSONDate = false;
			Map<String, String> params = WebUtil.getParamURLRequest(strContent);
			if(strParam.equals("serviceUrl")) {
				// 从URL中得到请求的地址，并剥掉大括号
				strRet = WebUtil.getUrlPath(strContent);
				// Only one leading "{" and one trailing "}" are removed, so "{host/path}" becomes
				// "host/path".
				if(strRet.startsWith("{")==true) {
					strRet = strRet.substring(1);
				}
				if(strRet.endsWith("}")==true) {
					strRet = strRet.substring(0, strRet.length()-1);
				}
			}
			else if(strParam.equals("actionName")) {
				// Matched anywhere in the content, and QRLogin wins if both names appear; with
				// neither, the result stays "".
				if(strContent.indexOf("QRLogin")!=-1) {
					strRet = "QRLogin";
				}
				else if(strContent.indexOf("QRSign")!=-1) {
					strRet = "QRSign";
				}
			}
			else if(strParam.equals("msgWrapper")) {
				strRet = params.get(strParam);
				// msgWrapper is optional in both formats and defaults to "0" when absent or empty.
				if(params.get(strParam) == null || "".equals(params.get(strParam))) {
					strRet = "0";
				} else {
					strRet = params.get(strParam);
				}
				return strRet;
			}
			else {
				strRet = params.get(strParam);
			}
		}
		else {
			isJSONDate = true;
			JSONObject jb = JSONObject.fromObject(strContent);
			// Every JSON code must carry serviceUrl, actionName and bizSN, whichever parameter is
			// asked for.
			if(jb.containsKey("serviceUrl")==false ||
			   jb.containsKey("actionName")==false ||
			   jb.containsKey("bizSN")==false) {
				throw new Exception("二维码格式错误");
			}
			if(strParam.equals("msgWrapper")) {
				if(jb.containsKey(strParam)) {
					strRet = jb.getString(strParam);
				} else {
					strRet = "0";
				}
				return strRet;
			}
			// Apart from msgWrapper, a missing JSON key is a format error rather than an empty
			// result.
			if(jb.containsKey(strParam)==false) {
				throw new Exception("二维码格式错误");
			}
			if(isArray) {
				JSONArray transitListArray = jb.getJSONArray(strParam);
				for (int i=0; i<transitListArray.size(); i++) {
					// Each element gets a trailing comma, so ["a","b"] yields "a,b,".
					strRet += (transitListArray.getString(i) + ",");
				}
			} else {
				strRet = jb.getString(strParam);
			}
		}
		return strRet;
	}
	private void showLoadingView(String strLoading, boolean isDao) {
		if(!isDao) {
			GifImageView gifImageView = (GifImageView)findViewById(MResource.getIdByName(this, 
					"id", "launch_loading"));
			GifDrawable gifDrawable;
			// If the GIF cannot be loaded, the view is hidden and the text below still shows.
			try {
				gifDrawable = new GifDrawable(getResources(), MResource.getIdByName(this,"drawable", "launchloading"));
				gifImageView.setImageDrawable(gifDrawable);
				gifImageView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				gifImageView.setVisibility(View.GONE);
			}
			TextView tv = (TextView)findViewById(MResource.getIdByName(this, 
					"id", "loading_txt"));
			tv.setText("数据加载中,请耐心等待...");
		} else {
			showLoadingViewDao(strLoading);
		}
	}
	// 申请证书
	private void showLoadingApplyCertView(String strLoading) {
		GifImageView gifImageView = (GifImageView)findViewById(MResource.getIdByName(this, 
				"id", "launch_loading"));
		GifDrawable gifDrawable;
		try {
			gifDrawable = new GifDrawable(getResources(), MResource.getIdByName(this, "drawable", "cert_download_loading"));
			gifImageView.setImageDrawable(gifDrawable);
			gifImageView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			gifImageView.setVisibility(View.GONE);
		}
		TextView tv = (TextView)findViewById(MResource.getIdByName(this, 
				"id", "loading_txt"));
		tv.setText("申请证书中,请耐心等待...");
	}
	// 申请印章
	private void showLoadingApplySealView(String strLoading) {
		GifImageView gifImageView = (GifImageView)findViewById(MResource.getIdByName(this, 
				"id", "launch_loading"));
		GifDrawable gifDrawable;
		try {
			gifDrawable = new GifDrawable(getResources(), MResource.getIdByName(this, "drawable", "apply_seal_loading"));
			gifImageView.setImageDrawable(gifDrawable);
			gifImageView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			gifImageView.setVisibility(View.GONE);
		}
		TextView tv = (TextView)findViewById(MResource.getIdByName(this, 
				"id", "loading_txt"));
		tv.setText("申请印章中,请耐心等待...");
	}
	
	@SuppressLint("NewApi")
	private void showLoadingViewDao(String strLoading) {
		GifImageView gifImageView = (GifImageView)findViewById(MResource.getIdByName(this, 
				"id", "launch_loading"));
		GifDrawable gifDrawable;
		try {
			gifDrawable = new GifDrawable(getResources(), MResource.getIdByName(this, "drawable", "launchloading"));
			gifImageView.setImageDrawable(gifDrawable);
			if(!"".equals(strTokenID)) {
				gifImageView.setVisibility(View.GONE);
			} else {
				gifImageView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			gifImageView.setVisibility(View.GONE);
		}
		TextView tv = (TextView)findViewById(MResource.getIdByName(this, 
				"id", "loading_txt"));
		tv.setText("数据加载中,请耐心等待...");
		// With a token, the text is hidden and the bar is made fully transparent.
		if(!"".equals(strTokenID)) {
			tv.setVisibility(View.GONE);
			LinearLayout bgBar = (LinearLayout)findViewById(MResource.getIdByName(this, 
					"id", "bg_bar"));
			bgBar.setBackgroundColor(0);
			bgBar.getBackground().setAlpha(0);
		} else {
			tv.setVisibility(View.VISIBLE);
		}
	}
	private void showProgDlg(String strMsg) {
		progDialog = new ProgressDialog(this);
		progDialog.setMessage(strMsg);
		// The user cannot dismiss it; only closeProgDlg does.
		progDialog.setCancelable(false);
		progDialog.show();
	}
	private void closeProgDlg() {
		// The reference is cleared only after dismissing a dialog that is still showing.
		if(progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
			progDialog = null;
		}
	}
}
