/*
 * Normalises a distinguished name so that two names that differ only in spaces or in component
 * order compare equal. The constructor removes every space, splits the text on commas and sorts
 * the parts. toString joins the parts back with commas, and equals and hashCode both work on that
 * string. For example, "O=b, CN=a" and "CN=a,O=b" both become "CN=a,O=b".
 */
package com.mividex.security;

import com.mividex.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DnWrapper {

    private static final String SEPERATOR = ",";
    private static final String TAG = DnWrapper.class.getSimpleName();

    private List<String> mKeyValuePairList = null;

    public DnWrapper(String dnStr) {
        mKeyValuePairList = new ArrayList<String>();
        // This also removes spaces inside values, so "CN=John Smith" is stored as "CN=JohnSmith".
        dnStr = dnStr.replaceAll(" ", "");
        String[] splits = dnStr.split(SEPERATOR);
        int splitsLen = splits.length;
        for (int i = 0; i < splitsLen; i++) {
            mKeyValuePairList.add(splits[i]);
        }
        Collections.sort(mKeyValuePairList);
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        // Compares against obj.toString(), so any object, including a plain String, equals this
        // one when its string matches the normalised form.
        String objStr = obj.toString();
        return this.toString().equals(objStr);
    }

    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    @Override
    public String toString() {
        String strVal = "";
        int sz = mKeyValuePairList.size();
        if (sz == 0) {
            return strVal;
        }
        for (int i = 0; i < sz - 1; i++) {
            strVal += mKeyValuePairList.get(i);
            strVal += SEPERATOR;
        }
        strVal += mKeyValuePairList.get(sz - 1);
        // Each toString call writes a log entry, and so does every equals and hashCode call, since
        // both go through toString.
        LogUtil.i(TAG, strVal);
        return strVal;
    }
}
