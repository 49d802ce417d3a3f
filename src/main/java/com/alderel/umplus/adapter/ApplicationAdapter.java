/*
 * Binds a list of string maps, one per certificate, to rows inflated from the revokecertitem
 * layout. getView reuses a recycled row when it gets one, looks up the row's text views and fills
 * them from the map at that position. Two known certType values are shortened to SM2 and RSA.
 */
package com.alderel.umplus.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alderel.umplus.dao.MResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationAdapter extends BaseAdapter {
	/**
	 * Static, so every constructor call replaces the inflater that all instances share.
	 */
	private static LayoutInflater inflater = null;
	private List<Map<String, String>> data;
	private Activity activity;
	/**
	 * ApplicationAdapter 的构造函数
	 */
	public ApplicationAdapter(Activity activity, List<Map<String, String>> d) {
		this.activity = activity;
		this.data = d;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 获取数据的大小
	 */
	public int getCount() {
		return data.size();
	}

	/**
	 * 获取某项数据
	 */
	public Object getItem(int position) {
		// Returns the position itself, not the map; a caller that wants row data indexes the list
		// it passed in.
		return position;
	}

	/**
	 * 获取该项的ID
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取列表项视图并填充证书信息
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		//为布局管理器设置布局资源文件
		if (convertView == null)
			vi = inflater.inflate(MResource.getIdByName(activity, "layout", "revokecertitem"), null);
		
		TextView tv_certsn = (TextView)vi.findViewById(MResource.getIdByName(activity, "id", "tv_certsn"));// 证书序列号
		TextView tv_certtype = (TextView)vi.findViewById(MResource.getIdByName(activity, "id", "tv_certtype"));//制证类型
		TextView tv_commonnme = (TextView)vi.findViewById(MResource.getIdByName(activity, "id", "tv_commonnme"));
		TextView tv_devnum = (TextView)vi.findViewById(MResource.getIdByName(activity, "id", "tv_devnum"));
		TextView tv_devsys = (TextView)vi.findViewById(MResource.getIdByName(activity, "id", "tv_devsys"));

		TextView tv_devsysdes = (TextView)vi.findViewById(MResource.getIdByName(activity, "id", "tv_devsysdes"));
		TextView tv_applytime = (TextView)vi.findViewById(MResource.getIdByName(activity, "id", "tv_applytime"));// 申请时间
		
		
		Map<String, String> certmap = new HashMap<String, String>();
		// With an empty list the row is returned without any text set.
		if(data.size()>0){
			certmap = data.get(position);
			tv_certsn.setText(certmap.get("certSN"));
			tv_certtype.setText(certmap.get("certType"));
			// These exact certType strings overwrite the text set just above; any other value is
			// shown as stored.
			if("个人移动证书_ALDEREL_SM2".equals(certmap.get("certType"))){
				tv_certtype.setText("SM2");
			}
			if("个人移动证书_ALDEREL".equals(certmap.get("certType"))){
				tv_certtype.setText("RSA");
			}
			
			tv_commonnme.setText(certmap.get("commonName"));
			tv_devnum.setText(certmap.get("deviceNumber"));
			tv_devsys.setText(certmap.get("deviceSys"));
			tv_devsysdes.setText(certmap.get("deviceSysDes"));
			tv_applytime.setText(certmap.get("applyTime"));
		}
		
		return vi;
	}
}
