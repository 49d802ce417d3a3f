package com.alderel.shcagmseckit;

/**
 * Thin Java face over the native shcaGmSecKit library. Every public UCM method forwards unchanged
 * to a private native pri* twin, so argument and return conventions are those of the native side.
 */
public class shcaGmSecKit {
    private static shcaGmSecKit sdk = null;

    static {
        // Runs once when the class loads, before any instance exists. If the library can't be
        // found, class initialization fails with UnsatisfiedLinkError and no method is usable.
        System.loadLibrary("shcaGmSecKit");
    }



    private shcaGmSecKit(){
    }

    private int gLastErrorCode = 0;

    /**
     * Lazily builds the single instance. The private constructor makes this the only way to get
     * one.
     */
    public static shcaGmSecKit getIntence(){
        if(sdk == null){
            sdk = new shcaGmSecKit();
        }

        return  sdk;
    }

    public int getLastErrCode(){
        return this.gLastErrorCode;
    }

    /**
     * 该函数仅供调试使用
     */
    public void debug4Test(){
        // Deliberately empty; no native call is made.
        return ;
    }

    /**
     * [功能]
     * 创建一个用来生成拆分密钥所需要的签名密钥对。
     *
     * [输出]
     * 成功:签名密钥对JSON的Base64编码
     */
    public String UCM_Client_CreateSM2SignKey4Share(){
        return priUCM_Client_CreateSM2SignKey4Share();
    }


    /**
     * [功能]
     * 验证由服务器生成的拆分密钥公钥。
     *
     * [输入]
     * jsonReq: 拆分密钥协议步骤一的输出
     * 如 {
                    "rows": [
                                    {
                                        "user-key-share": "zul1XYG/0uk...",
                                        "hid-key-share": "y3YzvxokHCI..."
                                    },
                                    {
                                        "user-key-share": "zuuTie3gh1M...",
                                        "hid-key-share": "vxgCgTLL+dY..."
                                    }
                    ]
     *
     * }
     *
     * [输出]
     * success : 0验证成功,其他均为验证失败
     */
    public int UCM_ClientVerifySM2KeyShares(String jsonReq){
        // As documented, 0 is success and any nonzero value is a failure.
        return priUCM_ClientVerifySM2KeyShares(jsonReq);
    }


    /**
     * [功能]
     * 在生成拆分密钥签名之前将拆分公钥拼接。
     *
     * [输入]
     *  JSON格式，包含
     *  rows : 拆分密钥协议步骤一的数据
     *  sp-key: 服务方拆分公钥; priKey: 拆分私钥;
     *
     * [输出]
     * 成功 签名步骤一 数据包
     */
    public String UCM_Client_CreateSM2SigShareWithPubKey(String jsonReq){
        return priUCM_Client_CreateSM2SigShareWithPubKey(jsonReq);
    }


    /**
     * [功能]
     * 合并拆分密钥签名。
     *
     * [输入]
     *  JSON格式，包含
     *  rows : 拆分密钥协议步骤一的数据
     *  sps-sig: 服务方拆分签名
     *
     * [输出]
     * 成功 成功时 拼接后的HID签名包
     */

    public String UCM_Client_AssemblySM2SigEncode(String jsonReq){
        return priUCM_Client_AssemblySM2SigEncode(jsonReq);
    }


    /**
     * [功能]
     * 客户端验证服务器拆分密钥的签名。
     *
     * [输入]
     * JSON格式，包含
     * rows: 拆分密钥协议步骤一的数据
     * skSign : 签名密钥
     * ds: 待签名的数据摘要
     *
     * [输出]
     * 成功、失败 1成功 失败0
     */
    public int UCM_VerifySM2SigOnDigestWithPubKey(String jsonReq){
        // As documented, success here is 1 and failure is 0. This is the opposite sense to
        // UCM_ClientVerifySM2KeyShares, so don't test this result against 0 for success.
        return priUCM_VerifySM2SigOnDigestWithPubKey(jsonReq);
    }


    /**
     * [功能]
     * 服务器端生成拆分密钥签名密钥生成。
     *
     * [输入]
     * JSON封装参数包、No: 拆分密钥编号(参数包)
     *
     * [输出]
     * 成功，错误码
     * 返回:成功:   拆分公钥：{"create-key-share": "AtlGC/L9...."}
     *      失败:   {
                        "code": "10007",
                        "cause": "",
                        "message": ""
                    }
     */
    public String UCM_Server_CreateSM2KeyShare(String jsonReq){
        return priUCM_Server_CreateSM2KeyShare(jsonReq);
    }


    /**
     * [功能]
     * 生成拆分凭据.
     *
     * [输入]
     * JSON封装参数包
     *  sp-key: 拆分公钥;  priKey: 私钥(加密口令加密); pwd: 加密口令;
     *
     * [输出]
     * 成功 拆分凭据 失败 错误码详见接口文档
     */
    public String UCM_Server_CreateSM2KeyShareCredential(String jsonReq){
        return priUCM_Server_CreateSM2KeyShareCredential(jsonReq);
    }


    /**
     * [功能]
     * 生成拆分密钥签名
     *
     * [输入]
     * JSON封装参数包
     * jsonReq  : 签名数据
     * extnKey  : 需要携带的扩展值Key
     * extnValue: 与上行的Key对应
     *
     * [输出]
     * 成功 Base64编码的签名数据格式可查看接口文档
     * 失败 返回错误码 详见接口文档
     */
    public String UCM_Server_CreateSM2SigShare(String jsonReq){
        return priUCM_Server_CreateSM2SigShare(jsonReq);
    }

    /**
     * [功能]
     * HID/UCM接口联调测试
     *
     * [输入]
     * jsonReq
     * 如：
     *  {
     *  　　server-addr : ""; // 服务地址
     *  　　sm2-crt-user : ""; // UCM用户证书
     *  　　ds : 明文数据的摘要;
     *  　　sp-key : ""; // 服务公钥, HID
     *  　　ds : ""; // 明文数据摘要
     *  }
     * [输出]
     *  成功 0
     *  失败 错误码
     */
    public int UCM_Quick_Test(String jsonReq){
        return priUCM_Quick_Test(jsonReq);
    }

    /**
     * [功能]
     * 用于JNI内部获取随机数
     * [输入]
     * byte[] rnd
     * 随机数长度需要小于32Byte
     */
    public void setRandBytesFromServer(byte[] rnd){
        // The length limit stated above is not checked in Java; the array is passed to native code
        // as is.
        priSetRandBytesFromServer(rnd);
    }


    /**
     * [功能]
     * 获取协同签名被授权用户的证书---对文件或字符串进行sm2加密
     * [输入]
     * bCert[in]:		UCM用户证书
     * raw[in]		：	需要加密的原数
     * [输出]
     * 返回加密好的sm2密文
     */
    public byte[] UCM_Sm2EncryptWithCert(byte[] bCert, byte[] raw){
        return priUCM_Sm2EncryptWithCert(bCert, raw);
    }

    /**
     * [功能]
     * 初始化HID/UCM随机器
     *
     * [输入]
     * byte[] seed
     * [输出]
     * 响应原数由seed
     * 选用sha512摘要后生成 总长512bit
     */
    public int UCM_InitializeHandleWithSeed(byte[] seed){
        return priUCM_InitializeHandleWithSeed(seed);
    }


    /**
     * [功能]
     * 反初始化HID/UCM 摧毁随机器
     *
     * [输出]
     * 0成功 其他失败
     */
    public int UCM_UninitializeHandle(){
        return priUCM_UninitializeHandle();
    }


    /**
     * [功能]
     * 生成随机数
     *
     * [输入]
     * int len:需要的随机数的长度
     *
     * [输出]
     * 响应内容
     * byte出错或获取失败
     */
    public byte[] UCM_generate_random_bytes(int len){
        return priUCM_generate_random_bytes(len);
    }


    /**
     * [功能]
     * 计算sm3摘要值
     * [输入]
     * 明文数据srcData
     * [输出]
     * 成功，摘要
     */
    public native String calcSM3(String srcData);

    /**
     * JNI binds each native method by package, class and method name. Renaming any of these, or
     * moving the class, breaks the link with UnsatisfiedLinkError on first call.
     */
    private native byte[] priUCM_generate_random_bytes(int len);

    private native byte[] priUCM_Sm2EncryptWithCert(byte[] bCert, byte[] raw);

    private native void priSetRandBytesFromServer(byte[] rnd);

    private native String priUCM_Client_CreateSM2SignKey4Share();

    private native int priUCM_ClientVerifySM2KeyShares(String jsonReq);

    private native String priUCM_Client_CreateSM2SigShareWithPubKey(String jsonReq);

    private native String priUCM_Client_AssemblySM2SigEncode(String jsonReq);

    private native int priUCM_VerifySM2SigOnDigestWithPubKey(String jsonReq);

    private native String priUCM_Server_CreateSM2KeyShare(String jsonReq);

    private native String priUCM_Server_CreateSM2KeyShareCredential(String jsonReq);

    private native String priUCM_Server_CreateSM2SigShare(String jsonReq);

    private native int priUCM_Quick_Test(String jsonReq);

    private native int priUCM_InitializeHandleWithSeed(byte[] seed);

    private native int priUCM_UninitializeHandle();
}
