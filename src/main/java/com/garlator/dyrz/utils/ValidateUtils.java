/*
 * Checks a resident ID number in one of two forms. A 15-digit number only needs a valid birth
 * date. An 18-digit number needs a valid birth date plus a final check character computed from a
 * weighted digit sum.
 */
package com.garlator.dyrz.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号校验：18 位（出生日期与校验码）或 15 位旧号（出生日期）。
 */
public class ValidateUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean validateIdentityCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        if (idCard.matches("\\d{15}")) {
            // The 15-digit form stores a two-digit year, which is taken as 19xx, so 800101 becomes
            // 19800101.
            return validDate("19" + idCard.substring(6, 12));
        }
        if (!idCard.matches("\\d{17}[\\dXx]") || !validDate(idCard.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // The remainder mod 11 indexes the check codes: remainder 0 requires '1', remainder 2
        // requires 'X', and a lowercase x is accepted too.
        return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }

    private static boolean validDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            // Strict parsing rejects dates such as 19990230. Years before 1900 and dates after
            // today also fail.
            return Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900 && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
