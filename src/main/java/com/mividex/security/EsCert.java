/*
 * Wraps an X509Certificate together with an algorithm and flag pair held in EsCertType, and
 * exposes certificate fields as display strings. checkCerValidity first lets the certificate's own
 * checkValidity detect the expired and not-yet-valid cases. After that it counts the days left
 * with compareTime on yyyyMMdd strings to decide between due and valid. getHolderCn and
 * getIssuerCn pass the subject or issuer DN text to getCnFromDn. All date strings use
 * SimpleDateFormat with the default time zone.
 */
package com.mividex.security;

import com.mividex.util.LogUtil;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EsCert {

    public static final int CER_VALID = 0;
    public static final int CER_EXPIRED = 1;
    public static final int CER_NOTYETVALID = 2;
    public static final int CER_DUE = 3;
    public static final int CER_DUEDAYS = 30;

    private static final String TAG = EsCert.class.getSimpleName();

    X509Certificate mX509Cert = null;
    EsCertType esCertType = null;

    public EsCert(X509Certificate x509cer, int alg, int flag) {
        mX509Cert = x509cer;

        esCertType = new EsCertType(alg, flag);
    }

    /**
     * Returns one of the CER_* codes. The day count only runs for a certificate that is currently
     * valid, because the exceptions return first. With 20 days left, 20 < 30 gives CER_DUE, and
     * with exactly 30 days left it gives CER_VALID. On the last valid day the count is 0, which
     * gives CER_DUE.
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
     * Parses both yyyyMMdd strings, subtracts their millisecond times and divides by 86,400,000
     * with integer truncation. A span that loses an hour to a daylight-saving change therefore
     * counts one day less. If parsing fails, the error is logged and 0 is returned, which
     * checkCerValidity treats as due.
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

    public int getAlg() {
        return esCertType.alg;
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

    public String getCerVersion() {
        // X509Certificate.getVersion returns 1, 2 or 3, which gives strings such as "V3".
        String str = mX509Cert.getVersion() + "";
        return 'V' + str;
    }

    /**
     * Returns the value of the first "CN=" up to the next comma or the end of the text.
     * "CN=Alice,O=X" gives "Alice". Input shorter than 4 characters gives "". When "CN=" is
     * absent, indexOf returns -1 and -1 + 3 = 2, which fails the < 3 check and gives "". When the
     * text ends right after "CN=", the result is also "".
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

    public int getFlag() {
        return esCertType.flag;
    }

    public String getHolderCn() {


        return getCnFromDn(mX509Cert.getSubjectDN().toString());
    }

    public String getIssuerCn() {


        return getCnFromDn(mX509Cert.getIssuerDN().toString());
    }

    /**
     * A non-static inner class, so an instance needs an enclosing EsCert. The flag constants 1, 2
     * and 4 are distinct powers of two.
     */
    public class EsCertType {

        public static final int CERT_ALG_NONE = 0;
        public static final int CERT_ALG_RSA1024 = 1;
        public static final int CERT_ALG_RSA2048 = 2;
        public static final int CERT_ALG_SM2 = 3;

        public static final int CERT_FLAG_NONE = 0;
        public static final int CERT_FLAG_SIGN_ONE = 1;
        public static final int CERT_FLAG_SIGN_TWO = 2;
        public static final int CERT_FLAG_DECODE = 4;


        public int alg;
        public int flag;

        public EsCertType(int alg, int flag) {
            this.alg = alg;
            this.flag = flag;
        }
    }
}
