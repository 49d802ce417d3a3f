/*
 * Maps the id of the checked bottom-tab radio button to a new fragment for that tab. Each call
 * builds a fresh instance, so nothing is cached or shared between calls.
 */
package com.alderel.gsyct.fragment;

import android.support.v4.app.Fragment;

import com.alderel.gsyct.R;

public class FragmentFactory {

    public static Fragment getInstanceByIndex(int checkId) {
        Fragment fragment;
        switch (checkId) {
            case R.id.rb_home:
                fragment = new HomeFragment();
                break;
            case R.id.rb_service:
                fragment = new ScanFragment();
                break;
            case R.id.rb_cert:
                fragment = new CertFragmentNew();
                break;
            case R.id.rb_seal:
                fragment = new SealFragmentNew();
                break;
            case R.id.rb_settings:
                fragment = new SettingsMyInfoFragmentNew();
                break;
            // Any id outside the five tab buttons, such as 0 or -1, falls back to a new home
            // fragment, so the method never returns null.
            default:
                fragment = new HomeFragment();// 默认首页
        }
        return fragment;
    }
}
