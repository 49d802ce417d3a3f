/*
 * Static helpers for an Android app: current-time strings, Base64 and hex encoding of byte arrays,
 * random tokens, small text files in the app's private storage, and mapping of verification
 * results and server error strings to messages and outward codes. Apart from the two static date
 * formatters used by the time getters, the methods share no state and can be called in any order.
 * getVerifyErrInfo and getVerifyErrCode take the same input codes: one returns a display message,
 * the other a numeric code string. readFile is the reader for files written by saveFile.
 */
package com.garlator.dyrz.utils;

import android.content.Context;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;

public class Utils {
    /**
     * Both formatters use the default locale and are built once, then reused by the no-argument
     * getCurrentTime and by getBizTime instead of being created per call.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * get currentTime(yyyy-MM-dd HH:mm:ss)
     */
    public static String getCurrentTime() {
        Date d = new Date();
        String str = formatter.format(d);
        return str;
    }

    /**
     * get currentTime(yyyyMMddHHmmss)
     */
    public static String getBizTime() {
        // The result is a compact 14-digit timestamp with no separators, so two values from this
        // method compare correctly as plain strings.
        Date d = new Date();
        String str = format.format(d);
        return str;
    }


    /**
     * 16 random bytes from SecureRandom are Base64-encoded without line breaks. Every 3 bytes
     * become 4 characters and the last partial group is padded, so the result is always 24
     * characters ending in "==". It may contain letters, digits, '+' and '/', not just digits.
     */
    public static String getRandom16Number() {
        byte[] b16 = new byte[16];
        Random r = new SecureRandom();
        r.nextBytes(b16);

        String s = Base64.encodeToString(b16, Base64.NO_WRAP);
        return s;
    }


    public static String getBASE64(byte[] b) {
        // A null or empty array returns an empty string instead of reaching the encoder.
        if (b == null || b.length == 0) {
            return "";
        }
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    /**
     * Returns false at the first null or zero-length argument. With no arguments the loop never
     * runs and the result is true.
     */
    public static boolean isAllNotNull(String... args) {
        for (String s : args) {
            if (s == null || s.length() == 0) {
                return false;
            }
        }
        return true;
    }

    public static String createUUID() {
        // The 36-character UUID text loses its four hyphens, which leaves 32 lowercase hex
        // characters.
        return UUID.randomUUID().toString().replace("-", "");
    }


    /**
     * 字节数组转16进制字符串
     *
     * @param b 字节数组
     * @return 16进制字符串
     */
    public static String byte2Hex(byte[] b) {
        String hs = "";
        String stmp = "";
        // b must not be null, since its length is read directly.
        for (int n = 0; n < b.length; n++) {
            // The mask turns the signed byte into 0..255. For example, byte -1 gives "ff", and
            // byte 10 gives "a", which is padded to "0a"; {-1, 10} ends as "FF0A" after
            // upper-casing.
            stmp = (Integer.toHexString(b[n] & 0XFF));
            if (stmp.length() == 1)
                hs = hs + "0" + stmp;
            else
                hs = hs + stmp;
        }
        return hs.toUpperCase(); // 转成大写
    }

    /**
     * 16进制字符串转换成字节
     */
    public static byte[] hex2Byte(String str) {
        if (str == null) {
            return null;
        }
        // Whitespace is trimmed before the length check. An empty or odd-length string returns
        // null, because each byte needs exactly two characters.
        str = str.trim();
        int len = str.length();
        if (len == 0 || len % 2 == 1)
            return null;

        byte[] b = new byte[len / 2];
        try {
            for (int i = 0; i < str.length(); i += 2) {
                // Each pair is parsed as a hex number and cast to a byte, so "FF" becomes 255 and
                // then -1. A pair that is not hex throws NumberFormatException, and the catch
                // below turns that into a null result.
                b[i / 2] = (byte) Integer.decode("0x" + str.substring(i, i + 2)).intValue();
            }
            return b;
        } catch (Exception e) {
            return null;
        }
    }


    public static void saveFile(Context context, String data, String file_name) {
        FileOutputStream fos = null;
        PrintStream ps = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name in the app's internal storage.
            // println adds a line separator after the data. Failures are only printed, never
            // thrown to the caller.
            fos = context.openFileOutput(file_name, Context.MODE_PRIVATE);
            ps = new PrintStream(fos);
            ps.println(data);
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            // If opening failed, fos is null and nothing is closed. Otherwise both the raw stream
            // and its PrintStream wrapper are closed.
            if (fos != null) {
                try {
                    fos.close();
                    ps.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static StringBuffer readFile(Context context, String file_name) {
        StringBuffer sb = new StringBuffer();
        try {
            FileInputStream is = context.openFileInput(file_name);
            // Scanner splits on whitespace, and the tokens are appended with no separator. So "a
            // b" saved by saveFile reads back as "ab", and the trailing line break is dropped.
            Scanner s = new Scanner(is);
            while (s.hasNext()) {
                sb.append(s.next());
            }
            s.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    /**
     * Maps codes 1 to 18 and 100 to fixed messages, where 1 means success. Any other code gets a
     * generic prefix followed by the number; for example, 42 gives that prefix plus "42".
     */
    public static String getVerifyErrInfo(int errCode) {
        String msgStr = "";
        switch (errCode) {
            //根据错误码显示相应的提示信息
            case 1:
                msgStr = "认证成功";
                break;

            case 2:
                msgStr = "比对不一致";
                break;

            case 3:
                msgStr = "身份证号姓名不一致";
                break;

            case 4:
                msgStr = "未查询到数据";
                break;

            case 5:
                msgStr = "身份比对一致，库中无照片";
                break;

            case 6:
                msgStr = "银行卡号一致，手机号不一致";
                break;

            case 7:
                msgStr = "无效银行卡";
                break;

            case 8:
                msgStr = "无效手机号";
                break;

            case 9:
                msgStr = "人脸识别比对不一致";
                break;

            case 10:
                msgStr = "未实名";
                break;

            case 11:
                msgStr = "保存失败";
                break;

            case 12:
                msgStr = "无法验证";
                break;

            case 13:
                msgStr = "证件号格式错误";
                break;

            case 14:
                msgStr = "证件号格式失效";
                break;
            case 15:
                msgStr = "暂无查询结果";
                break;
            case 16:
                msgStr = "人脸识别相识度低";
                break;
            case 17:
                msgStr = "检测人脸失败";
                break;

            case 18:
                msgStr = "人脸识别检测多张人脸";
                break;
            case 100:
                msgStr = "比对失败（或认证失败";
                break;

            default://其它错误码
                msgStr = "其它错误:" + errCode;
        }
        return msgStr;
    }

    /**
     * 1 maps to "0" and the rest map to 5000-series strings, but not in input order: 11 gives
     * "5012", 16 gives "5011" and 18 gives "5010". Code 100 and every unlisted code both give
     * "5009".
     */
    public static String getVerifyErrCode(int errCode) {
        String code;
        switch (errCode) {
            //根据错误码返回相应的错误码
            case 1:
                code = "0";
                break;

            case 2:
                code = "5000";
                break;

            case 3:
                code = "5001";
                break;

            case 4:
                code = "5002";
                break;

            case 5:
                code = "5003";
                break;

            case 6:
                code = "5004";
                break;

            case 7:
                code = "5005";
                break;

            case 8:
                code = "5006";
                break;

            case 9:
                code = "5007";
                break;

            case 10:
                code = "5008";
                break;

            case 11:
                code = "5012";
                break;

            case 12:
                code = "5013";
                break;

            case 13:
                code = "5014";
                break;

            case 14:
                code = "5015";
                break;
            case 15:
                code = "5016";
                break;
            case 16:
                code = "5011";
                break;
            case 17:
                code = "5017";
                break;
            case 18:
                code = "5010";
                break;
            case 100:
                code = "5009";
                break;

            default://其它错误码
                code = "5009";
        }
        return code;
    }


    /**
     * A switch on a String calls methods on errCode, so a null argument throws
     * NullPointerException. ALDEREL keys map to 6000–6006 and SHOP keys to 7000–7023. Matching is
     * exact and case-sensitive, including the one key written with an underscore instead of a dot.
     * Anything else gives "7024".
     */
    public static String getServerErrCode(String errCode) {

        String code;
        switch (errCode) {

            case "ALDEREL.authentication_fail":
                code = "6000";
                break;
            case "ALDEREL.invalid_transaction_id":
                code = "6001";
                break;
            case "ALDEREL.no_valid_arrangement":
                code = "6002";
                break;
            case "ALDEREL.openid_parameter_invalid":
                code = "6003";
                break;
            case "ALDEREL.parameter_invalid":
                code = "6004";
                break;
            case "ALDEREL.system_error":
                code = "6005";
                break;
            case "ALDEREL.transaction_id_expired":
                code = "6006";
                break;


            case "SHOP.missing_authtemplate_param":
                code = "7000";
                break;
            case "SHOP.app_invoke_excess_limitation":
                code = "7001";
                break;
            case "SHOP.invoke_isp_error":
                code = "7002";
                break;
            case "SHOP.invalid_openid_param":
                code = "7003";
                break;
            case "SHOP.cache_page_param_error":
                code = "7004";
                break;
            case "SHOP.sign_system_param_error":
                code = "7005";
                break;
            case "SHOP.sign_page_param_error":
                code = "7006";
                break;
            case "SHOP.verify_sign_app_public_key_error":
                code = "7007";
                break;
            case "SHOP.decode_private_key_error":
                code = "7008";
                break;
            case "SHOP.missing_interfaceconfig":
                code = "7009";
                break;
            case "SHOP.invalid_charset_param":
                code = "7010";
                break;
            case "SHOP.missing_charset_param":
                code = "7011";
                break;
            case "SHOP.missing_sign_param":
                code = "7012";
                break;
            case "SHOP.missing_params_param":
                code = "7013";
                break;
            case "SHOP.invalid_channel_param":
                code = "7014";
                break;
            case "SHOP.invalid_app_status":
                code = "7015";
                break;
            case "SHOP.invalid_appruntime_state":
                code = "7016";
                break;
            case "SHOP.invalid_platform_appid_param":
                code = "7017";
                break;
            case "SHOP.missing_platform_appid_param":
                code = "7018";
                break;
            case "SHOP.unknow_error":
                code = "7019";
                break;
            case "SHOP.invalid_appid_param":
                code = "7020";
                break;
            case "SHOP.missing_appid_param":
                code = "7021";
                break;
            case "SHOP.token_invalid":
                code = "7022";
                break;
            case "SHOP_user_not_regist":
                code = "7023";
                break;
            default:
                code = "7024";
                break;
        }

        return code;
    }


    public static String getCurrentTime(String dateFormat) {
        Date now = new Date();
        // A new formatter is built on each call, so any pattern can be used. An invalid pattern
        // throws IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        String currentTime = sdf.format(now);
        return currentTime;
    }

    public static int getCurrentAge(String birthYear) {
        String currentYear = Utils.getCurrentTime("yyyy");
        // Only the years are subtracted; month and day are ignored. A birth year of 1990 gives the
        // current four-digit year minus 1990, whether or not the birthday has passed. A
        // non-numeric birthYear throws NumberFormatException.
        return Integer.parseInt(currentYear) - Integer.parseInt(birthYear);
    }


}
