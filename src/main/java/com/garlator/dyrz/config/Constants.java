package com.garlator.dyrz.config;

/**
 * SDK 常量：服务端证书、支付宝商户参数与错误码。
 */
public class Constants {

    /**
     * 服务端证书（PEM）：加密请求参数、验证应答签名。这是本机替身服务器（stubs/standin/DyrzServer）的证书，
     * 与 Config.server_url 所指的服务配对。
     */
    public static final String server_cert =
            "-----BEGIN CERTIFICATE-----\n" +
            "MIIDITCCAgmgAwIBAgIUBiTWFnxKK9KkMzAC/OyhcPR4Ci0wDQYJKoZIhvcNAQEL\n" +
            "BQAwHzEdMBsGA1UEAwwURFlSWiBzdGFuZC1pbiBzZXJ2ZXIwIBcNMjYxMjE1MjEz\n" +
            "MjUzWhgPMjEyNjExMjEyMTMyNTNaMB8xHTAbBgNVBAMMFERZUlogc3RhbmQtaW4g\n" +
            "c2VydmVyMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1w3TmMqxK4bT\n" +
            "ENzCa1lHJBb1oQ+BB+qEyPi9wWssu09ucn3Bg4V5Ofk0FW7xaQUbRtLrnQkhxXdT\n" +
            "wPiKO0xlRfI9KMZw85/RA049hVKvDL+cy0ipLXkWpvXEK0c3rLB40wJUcIcvUFS2\n" +
            "XnNfaejvGzsFqVU5yuY5ChNR6jFdw4NIsW6BvHSOy2gaXNuGoxrB7+/6yizXic/L\n" +
            "XUQW/v+FCZaVJGrxHgXWz6hjdL8Dz4X0BYFQtOI10VOou1WAfwQZxNG8QILcN0EO\n" +
            "sTI1NwEdGfLNNSo7565sZV0VN4zkPz4ORBdkPP91C/yw6eLCqe9G0WSviBGsmDDg\n" +
            "PKJ6vyTLNQIDAQABo1MwUTAdBgNVHQ4EFgQUBneLKXc/bGsMM7kqp2449QirG7Iw\n" +
            "HwYDVR0jBBgwFoAUBneLKXc/bGsMM7kqp2449QirG7IwDwYDVR0TAQH/BAUwAwEB\n" +
            "/zANBgkqhkiG9w0BAQsFAAOCAQEAgXf9GP1y1i+9aKwKFn4fcpYCn/idYHFN2D54\n" +
            "6my19lxVB6nxRJ+oZGMRf8w9dDAdjmYVcOXDgQ4VFcIIR4LfeFBeTRk0em5t0iHB\n" +
            "eZtJKrompY7Esa3ys9XG2Jio1SGS2/O8s6ZqIUWhIT9G+jX7H7hikTTY5ov4tujC\n" +
            "TqIt+Qg1p+Hl3krdcn2LL3wrxp1rNiVwFPtnW8K2UidBIWyyN1AnUatapVCXFSXs\n" +
            "slnioEGmVCXMERk9VSsfoiFWWMjFmGBmc7WyXiYbtT9Aant9jxMd3S1Ma8+uLwV9\n" +
            "lBECDZTbH6w0DaS4+rgHbTRSEZxM36FXt3ZlaMcTmGcHzGeHhQ==\n" +
            "-----END CERTIFICATE-----\n";

    /**
     * 测试环境（DYRZSDK.BUILD_DEBUG）的服务端证书，与 Config.server_url_t 配对；本机替身服务器同时充当两者。
     */
    public static final String server_cert_t = server_cert;

    /**
     * 支付宝商户的 pid、app_id 与 3DES 加密的 RSA2 私钥：签约所得，不在本工程中。
     */
    public static final String ALIPAY_PID = "";
    public static final String ALIPAY_APPID = "";
    public static final String RSA_PRIVATE2 = "";

    public static final String verify_sign_err = "2002";
    public static final String process_err = "2003";
    public static final String input_info_err = "2004";
    public static final String net_err = "3001";
    public static final String sys_err = "3002";
    public static final String json_err = "3003";
    public static final String camera_permission_err = "4000";
}
