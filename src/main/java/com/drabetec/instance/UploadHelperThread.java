/*
 * Runs a background loop that keeps posting one fixed form field to the configured server's /input
 * path, taking the base address from the shared SharedPrefCfgInstance.
 * SharedPrefCfgInstance.getInstance(Context) must therefore have run before this thread starts.
 * The connection is created on the first run. After a non-empty response, or when the request body
 * cannot be prepared, the loop waits one second. After an empty response it tries again after half
 * a second, until IsExit reports true.
 */
package com.drabetec.instance;

import com.drabetec.util.BaseThread;
import com.drabetec.util.Check;
import com.drabetec.util.http.HttpConnection;
import com.drabetec.util.http.HttpConnectionHelpManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadHelperThread extends BaseThread {
    private HttpConnection mHttpUpConnection = null;

    @Override
    public void run() {
        if (mHttpUpConnection == null) {
            mHttpUpConnection = new HttpConnection(
                    HttpConnectionHelpManager.getHttpClient());
        }
        while (!this.IsExit()) {
            if (getResult()) {
                try {
                    this.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    this.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private boolean getResult() {

        // The URL is rebuilt on every pass, so a changed server address takes effect on the next
        // request.
        mHttpUpConnection.InitHttpUrl(SharedPrefCfgInstance.getInstance().getServHttpProjectUrl() + "/input");

        if (request()) {
            String result = mHttpUpConnection.PostandResponse();
            if (Check.IsStringNULL(result)) {
                return false;
            } else {
                return true;
            }
        }
        // A body that could not be set counts like a success and leads to the longer wait.
        return true;

    }

    private boolean request() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("a", URLEncoder.encode("a")));
        mHttpUpConnection.setNameValuePairs(nameValuePairs);
        return mHttpUpConnection.setHttpEntity();
    }

}
