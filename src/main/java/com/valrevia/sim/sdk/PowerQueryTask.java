/*
 * Looks up whether this phone model is listed as "powered". It posts Build.MODEL as a form field
 * to a remote service and stores the flag under phone_powerd in the shared preferences file.
 * closeBle() switches Bluetooth off only when this flag is true. The ValreviaSim constructor runs
 * this task once on a new thread.
 */
package com.valrevia.sim.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.alderel.gsyct.R;
import com.valrevia.sim.util.SimUtils;
import com.valrevia.sim.util.bean.PhonePowerResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class PowerQueryTask implements Runnable {

    PowerQueryTask(ValreviaSim valreviaSim) {
    }

    @Override
    public void run() {
        List<NameValuePair> params = new ArrayList<>();
        String mobileType = Build.MODEL;
        params.add(new BasicNameValuePair("mobileType", mobileType));
        try {
            // The call blocks on the network, so this must stay off the main thread; the base
            // address comes from a string resource.
            String result = SimUtils.postForm(ValreviaSim.appContext.getString(R.string.valrevia_power_server)
                    + "/app-admin//app/bluetoothPower/query.do", params);
            PhonePowerResponse response = (PhonePowerResponse) SimUtils.jsonToObject(result, PhonePowerResponse.class);
            new StringBuilder("PowerdPhone:").append(response.getCode());
            new StringBuilder("PowerdPhone:").append(response.isPowered());
            // Only code 0 writes the flag; any other code, or any exception from the request or
            // parsing, keeps the old value, which closeBle reads as false if never set.
            if (response.getCode() == 0) {
                SharedPreferences preferences = ValreviaSim.appContext.getSharedPreferences("com.valrevia.sp.vericard", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("phone_powerd", response.isPowered());
                // commit() writes synchronously, which is acceptable because this runs on a worker
                // thread.
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
