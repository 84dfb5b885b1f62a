// Stand-in for the Alink SDK "anet" error type.
package com.aliyun.alink.sdk.net.anet.api;

/**
 * Error of a network call: an SDK code (0 = none) and message, plus the code and message of the
 * sub-domain (e.g. "mtopGateway") that produced it.
 */
public class AError {

    private int code;
    private String msg;
    private String subDomain;
    private int subCode;
    private String subMsg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    public int getSubCode() {
        return subCode;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    public String getSubMsg() {
        return subMsg;
    }

    public void setSubMsg(String subMsg) {
        this.subMsg = subMsg;
    }

    @Override
    public String toString() {
        return "AError{code=" + code + ", msg=" + msg + ", subDomain=" + subDomain
                + ", subCode=" + subCode + ", subMsg=" + subMsg + "}";
    }
}
