package com.garlator.dyrz;

/**
 * 认证结果：code "0" 为成功（token 为 access_token），其它为错误码与提示；authType 为认证方式，
 * data 为附带数据。
 */
public class DYRZResultBean {

    private String code;
    private String msg;
    private Integer authType;
    private String token;
    private String data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Integer getAuthType() {
        return authType;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
