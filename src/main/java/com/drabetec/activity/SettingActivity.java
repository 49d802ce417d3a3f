/*
 * Builds the settings screen from a preference layout looked up by name at runtime, adds a header
 * row whose back button closes the screen, and fills in the preference summaries. onCreate loads
 * the layout. initPreference then finds each preference by its string-resource key, writes first
 * summaries from the shared configuration singleton and stored preferences, and registers this
 * activity as the change listener. The version lines come from the native library's version struct
 * and from the package manager. onPreferenceChange rewrites the matching summary whenever the user
 * picks a new value, and it accepts every change.
 */
package com.drabetec.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Toast;

import com.drabetec.instance.SharedPrefCfgInstance;
import com.drabetec.so.InvokeSoLib;
import com.drabetec.so.struct.OFVersionParam;
import com.drabetec.view.PreferenceHead;
import com.alderel.umplus.dao.MResource;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Set;

public class SettingActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	private Preference mVersionInfo;
	private Preference mAppVersion;

	MultiSelectListPreference mActionOptions;
	ListPreference mBestPhCount;
	ListPreference mIsOpenTick;
	ListPreference mActionCount;
	ListPreference mDiffictltLevel;
	EditTextPreference mUrl;
	EditTextPreference mProjectId;

	SharedPreferences mPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(MResource.getIdByName(this, "layout",
				"jy_activity_setting"));
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		PreferenceHead ph = new PreferenceHead(this);
		ph.setOnBackButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});
		// A negative order sorts the header ahead of every preference loaded from the layout.
		ph.setOrder(-1);

		PreferenceScreen preferenceScreen = getPreferenceScreen();

		preferenceScreen.addPreference(ph);
		
		// Must run after the layout is added, because it looks preferences up by key. It also sets
		// mVersionInfo and mAppVersion, which the lines below use.
		initPreference();

		// Without a native library instance, the version preference keeps the summary the layout
		// gives it.
		if (InvokeSoLib.getInstance() != null) {
			OFVersionParam param = new OFVersionParam();
			InvokeSoLib.getInstance().getVersion(param);
			String mDes = "";
			try {
				// The description arrives as raw bytes and is decoded as GB2312. If that charset
				// is unavailable, the summary shows only the number line.
				mDes = new String(param.strDescription, "gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String versionID = param.iVersion1 + "." + param.iVersion2 + "."
					+ param.iVersion3 + "." + param.iVersion4;
			mVersionInfo.setSummary(versionID + "\n" + mDes);
		}

		PackageInfo info = null;
		PackageManager manager = this.getPackageManager();
		try {
			// Flag 0 asks only for basic package data, which is enough to read versionName.
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mAppVersion.setSummary(info.versionName);
	}

	@SuppressLint("NewApi")
	private void initPreference() {
		// Each preference is found by its string-resource key and cast to the type the layout must
		// declare for that key. A key absent from the layout leaves the field null, and the next
		// call made on that field throws.
		mUrl = (EditTextPreference) findPreference(getResources().getString(
				MResource.getIdByName(this, "string",
						"server_address_key")));
		mProjectId = (EditTextPreference) findPreference(getResources().getString(
				MResource.getIdByName(this, "string",
						"project_id_key")));
		
		mBestPhCount = (ListPreference) findPreference(getResources().getString(
				MResource.getIdByName(this, "string",
						"bestphoto_count_key")));
		mBestPhCount.setOnPreferenceChangeListener(this);

		mIsOpenTick = (ListPreference) findPreference(getResources().getString(
				MResource.getIdByName(this, "string",
						"is_open_tick_key")));
		mIsOpenTick.setOnPreferenceChangeListener(this);

		mVersionInfo = findPreference(getResources().getString(
				MResource.getIdByName(this, "string",
						"version_info_key")));

		mAppVersion = findPreference(getResources().getString(
				MResource.getIdByName(this, "string", "app_version_key")));

		mActionCount = (ListPreference) findPreference(getResources().getString(
				MResource.getIdByName(this, "string",
						"action_count_options_key")));
		// The summary shows the configured action count followed by a fixed suffix, read from the
		// configuration singleton rather than from the preference.
		mActionCount.setSummary(SharedPrefCfgInstance.getInstance().getActionCount() + "\ufffd\ufffd");
		
		mDiffictltLevel = (ListPreference) findPreference(getResources().getString(
				MResource.getIdByName(this, "string",
						"difficulty_level_options_key")));
		String diff = "";
		// Levels 0, 1 and 2 map to the three difficulty labels. Any other value leaves the summary
		// empty.
		switch (SharedPrefCfgInstance.getInstance().getDiffLevel()) {
		case 0:
			diff = "简单";
			break;

		case 1:
			diff = "普通";
			break;

		case 2:
			diff = "困难";
			break;

		}
		mDiffictltLevel.setSummary(diff);
		
		mActionOptions = (MultiSelectListPreference) findPreference(getResources()
				.getString(
						MResource.getIdByName(this, "string",
								"action_options_key")));
		// Needs mActionOptions to be assigned first, because it reads that preference's entries.
		initTypeFromSharedPreferences();

		// Only the preferences registered here reach onPreferenceChange. mUrl and mProjectId get
		// no summary updates from this activity.
		mActionCount.setOnPreferenceChangeListener(this);;
		mDiffictltLevel.setOnPreferenceChangeListener(this);;
		mActionOptions.setOnPreferenceChangeListener(this);
	}

	/**
	 * @Title: initTypeFromSharedPreferences
	 * @Description: 对动作要求选项进行初始化
	 */
	@SuppressLint("NewApi")
	private void initTypeFromSharedPreferences() {
		String content = null;
		// Reads the stored selection straight from default shared preferences. Null means nothing
		// was ever saved, so the layout's own summary stays.
		Set<String> value = mPreferences.getStringSet(
				getResources().getString(
						MResource.getIdByName(this, "string",
								"action_options_key")), null);
		if (value != null) {
			CharSequence[] charSeq = mActionOptions.getEntries();
			for (String str : value) {
				// Each stored value is mapped by index to its display entry, and labels are joined
				// with a trailing space, e.g. two values give "A B ". The order follows the set's
				// iteration.
				int i = mActionOptions.findIndexOfValue(str);
				// content stays null for an empty stored set, so the summary is then set to null
				// rather than to an empty string.
				if(content == null) {
					content = "";
				}
				content = content + charSeq[i] + " ";
			}
			mActionOptions.setSummary(content);
		}
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		// Each key is tested separately, and at most one test matches.
		String key = preference.getKey();
		
		if(key.equals(getString(MResource.getIdByName(this, "string",
				"bestphoto_count_key")))) {
			// findIndexOfValue gives the position of newValue in the values array, and that
			// position indexes the parallel entries array. E.g. value "2" at position 1 shows
			// entries[1] as the summary.
			preference.setSummary(((ListPreference) preference).getEntries()[((ListPreference) preference)
			      				.findIndexOfValue((String) newValue)]);
		}
		if(key.equals(getString(MResource.getIdByName(this, "string",
				"is_open_tick_key")))) {
			preference.setSummary(((ListPreference) preference).getEntries()[((ListPreference) preference)
			      				.findIndexOfValue((String) newValue)]);
		}
		if(key.equals(getString(MResource.getIdByName(this, "string",
				"action_count_options_key")))) {
			preference.setSummary(((ListPreference) preference).getEntries()[((ListPreference) preference)
			      				.findIndexOfValue((String) newValue)]);
		}
		if(key.equals(getString(MResource.getIdByName(this, "string",
				"difficulty_level_options_key")))) {
			preference.setSummary(((ListPreference) preference).getEntries()[((ListPreference) preference)
			      				.findIndexOfValue((String) newValue)]);
		}
		if(key.equals(getString(MResource.getIdByName(this, "string",
				"action_options_key")))) {
			// This summary is built from the raw values through getActionTypeSum, not from the
			// preference's entries.
			@SuppressWarnings("unchecked")
			String intro = getActionTypeSum((Set<String>)newValue);
			@SuppressWarnings("unchecked")
			Set<String> set = (Set<String>)newValue;
			// An empty selection shows a short toast, but it is still stored and yields an empty
			// summary.
			if(((Set<?>)newValue).size() == 0) {
				Toast.makeText(getApplicationContext(), "不选默认为三个动作", Toast.LENGTH_SHORT).show();
			}
			
			((MultiSelectListPreference)preference).setValues(set);
			preference.setSummary(intro);
		}
		
		// Returning true lets the framework persist newValue for every key.
		return true;
	}

	/**
	 * @Title: getActionTypeSum
	 * @Description: 多选动作要求
	 */
	private String getActionTypeSum(Set<String> set) {
		// Each value must parse as an integer, or parseInt throws NumberFormatException. The
		// values 1, 2 and 4 each add a label plus a space, and other numbers add nothing. E.g.
		// {"1","4"} gives the blink label then the head-raise label, each followed by a space, in
		// the set's iteration order.
		String sum = "";
		Iterator<String> iterator =  set.iterator();
		String str = null;
		while(iterator.hasNext()) {
			str = iterator.next();
			switch (Integer.parseInt(str)) {
			case 1:
				sum = sum + "眨眼 ";
				break;

			case 2:
				sum = sum + "张嘴 ";
				break;

			case 4:
				sum = sum + "抬头 ";
				break;
			}
		}
		return sum;
	}

}
