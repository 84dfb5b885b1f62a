// Stand-in for the MTOP client SDK's response.
package mtopsdk.mtop.domain;

/**
 * The gateway's answer to one call: the API and version, the gateway's return code and message
 * ("SUCCESS" when the API ran), the HTTP status and the body (JSON bytes, UTF-8).
 */
public class MtopResponse {

    public static final String RET_SUCCESS = "SUCCESS";
    public static final String RET_SESSION_EXPIRED = "FAIL_SYS_SESSION_EXPIRED";
    public static final String RET_ILLEGAL_SIGN = "FAIL_SYS_ILLEGAL_SIGN";
    public static final String RET_NETWORK_ERROR = "ANDROID_SYS_NETWORK_ERROR";
    public static final String RET_API_NOT_FOUND = "FAIL_SYS_API_NOT_FOUND";

    private final String api;
    private final String v;
    private final String retCode;
    private final String retMsg;
    private int responseCode = 200;
    private byte[] bytedata;

    public MtopResponse(String api, String v, String retCode, String retMsg) {
        this.api = api;
        this.v = v;
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    public String getApi() {
        return api;
    }

    public String getV() {
        return v;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public byte[] getBytedata() {
        return bytedata;
    }

    public void setBytedata(byte[] bytedata) {
        this.bytedata = bytedata;
    }

    public boolean isApiSuccess() {
        return RET_SUCCESS.equals(retCode);
    }

    public boolean isIllegelSign() {
        return RET_ILLEGAL_SIGN.equals(retCode);
    }

    public boolean is41XResult() {
        return responseCode >= 410 && responseCode <= 419;
    }

    public boolean isNetworkError() {
        return RET_NETWORK_ERROR.equals(retCode);
    }

    public boolean isSessionInvalid() {
        return RET_SESSION_EXPIRED.equals(retCode);
    }

    @Override
    public String toString() {
        return "MtopResponse [api=" + api + ", v=" + v + ", retCode=" + retCode + ", retMsg=" + retMsg
                + ", responseCode=" + responseCode + "]";
    }
}
