package com.garlator.dyrz.config;

public class Config {

    /**
     * Base URL used only when the build is DYRZSDK.BUILD_DEBUG. It must pair with
     * Constants.server_cert_t, because responses are verified against the matching certificate.
     * Every request of the SDK takes its base from here or from server_url; both name the
     * stand-in server on this machine (stubs/standin/DyrzServer).
     */
    public static final String server_url_t = "http://127.0.0.1:18080/dyrz/sp";

    /**
     * Base URL for every other build. Full request URL is base + server_version + endpoint, e.g.
     * server_url + "/v1" + "/auth/token".
     */
    public static final String server_url = "http://127.0.0.1:18080/dyrz";

    public static final String UTF_8 = "UTF-8";

    public static final String server_version = "/v1";

    //商家信息查询
    public static final String app_init = "/app/init";

    /**
     * 手机号认证
     */
    public static final String auth_mobile = "/auth/mobile";

    /**
     * 支付宝身份认证
     */
    public static final String auth_alipay = "/auth/alipay";

    /**
     * 身份证在线核验
     */
    public static final String auth_eid = "/auth/eid";

    /**
     * 公安部电子实名认证
     */
    public static final String auth_eshimin = "/auth/eshimin";

    /**
     * 银行卡认证
     */
    public static final String auth_bank = "/auth/bankcard";

    //活体检测
    public static final String auth_face = "/auth/face";

    public static final String auth_face_face = "/auth/facess";

    public static final String auth_face_id = "/auth/facefs";

    public static final String auth_face_threeele = "/auth/facethreeele";

    /**
     * 活体认证
     */
    public static final String auth_wechat = "/auth/youtu";

    /**
     * 获取sign
     */
    public static final String auth_wechat_sign = "/auth/youtusign";

    public static final String auth_wechat_ezt = "/auth/tencenteid";

    /**
     * Unlike the paths above, this and the following paths are not final, so they can be
     * reassigned at runtime.
     */
    public static String auth_token = "/auth/token";

    public static String user_info = "/user/info";

    public static String auth_tencent = "/auth/detectauth";

    public static String auth_detect_info = "/auth/detectinfo";
}
