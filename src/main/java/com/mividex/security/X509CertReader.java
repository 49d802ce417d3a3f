/*
 * Read-only view over an X509Certificate that produces display strings and a four-way validity
 * status. It uses the same steps as EsCert but has no algorithm or flag. checkCerValidity relies
 * first on the certificate's own checkValidity, then on compareTime's whole-day count against
 * CER_DUEDAYS. The CN getters cut the CN value out of the DN text.
 */
package com.mividex.security;

import com.mividex.util.LogUtil;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;


public class X509CertReader {

    public static final int CER_VALID = 0;
    public static final int CER_EXPIRED = 1;
    public static final int CER_NOTYETVALID = 2;
    public static final int CER_DUE = 3;
    public static final int CER_DUEDAYS = 30;
    /**
     * Built from X509Certificate rather than from this class, so log entries carry the tag
     * "X509Certificate".
     */
    private static final String TAG = X509Certificate.class.getSimpleName();
    X509Certificate mX509Cert = null;

    public X509CertReader(X509Certificate x509cer) {
        mX509Cert = x509cer;
    }

    /**
     * Expired and not-yet-valid certificates return before any day counting. For a valid
     * certificate, fewer than 30 whole days left gives CER_DUE, so 29 days gives CER_DUE and 30
     * gives CER_VALID. The last valid day counts as 0 and is also due.
     */
    public int checkCerValidity() {

        try {
            mX509Cert.checkValidity();
        } catch (CertificateExpiredException e) {
            return CER_EXPIRED;
        } catch (CertificateNotYetValidException e) {
            return CER_NOTYETVALID;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String date = simpleDateFormat.format(new Date());
        if (compareTime(getCerNotAfter(), date) < CER_DUEDAYS) {
            return CER_DUE;
        }
        return CER_VALID;
    }

    /**
     * Truncates the millisecond difference divided by 86,400,000 to whole days. On a parse error
     * it logs and returns 0, which the caller reads as due.
     */
    protected long compareTime(String endDate, String curDate) {

        long betweenDays = 0;

        DateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        try {

            Date d1 = simpleDateFormat.parse(endDate);
            Date d2 = simpleDateFormat.parse(curDate);

            betweenDays = (d1.getTime() - d2.getTime()) / (1000 * 60 * 60 * 24);

        } catch (Exception e) {
            LogUtil.w(TAG, e.getLocalizedMessage());
        }

        return betweenDays;
    }

    public String getCerNotAfter() {

        SimpleDateFormat simDate = new SimpleDateFormat("yyyyMMdd");

        return simDate.format(mX509Cert.getNotAfter());

    }

    public String getCerNotBefore() {

        SimpleDateFormat simDate = new SimpleDateFormat("yyyyMMdd");

        return simDate.format(mX509Cert.getNotBefore());
    }

    public String getCerSigAlgName() {

        return mX509Cert.getSigAlgName();
    }

    public String getCerType() {
        return mX509Cert.getType();
    }

    public String getCerValidity() {

        final SimpleDateFormat simDate = new SimpleDateFormat("yyyyMMdd");


        return getCerNotBefore() + " - " + getCerNotAfter();
    }

    /**
     * getVersion yields 1, 2 or 3, so the result is "V1", "V2" or "V3".
     */
    public String getCerVersion() {
        String str = mX509Cert.getVersion() + "";
        return 'V' + str;
    }

    /**
     * Returns the text after the first "CN=" up to the next comma, or "" when the input is under 4
     * characters long, has no "CN=", or ends right after it. A missing match gives -1 + 3 = 2,
     * which the < 3 test rejects. "CN=Bob" gives "Bob".
     */
    public String getCnFromDn(String dnStr) {

        if (dnStr.length() < 3 + 1) {
            return "";
        }

        int indexBegin = dnStr.indexOf("CN=");
        indexBegin += "CN=".length();
        if (indexBegin < 3 || indexBegin >= dnStr.length()) {
            return "";
        }

        int index1 = dnStr.indexOf(",", indexBegin);
        if (index1 == -1) {
            index1 = dnStr.length();
        }

        String tmpString = dnStr.substring(indexBegin, index1);
        return tmpString;
    }

    public String getHolderCn() {

        // Uses the provider's string form of the subject DN. Because the value stops at the first
        // comma, any space that follows the comma is not included.
        return getCnFromDn(mX509Cert.getSubjectDN().toString());
    }

    public String getIssuerCn() {

        return getCnFromDn(mX509Cert.getIssuerDN().toString());
    }

}
