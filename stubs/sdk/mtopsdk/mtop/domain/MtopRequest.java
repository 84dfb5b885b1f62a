// Stand-in for the MTOP client SDK's request.
package mtopsdk.mtop.domain;

/**
 * One MTOP API call: API name, version, whether it needs the signed-in session and the ecode,
 * and its parameters as JSON text.
 */
public class MtopRequest {

    private String apiName;
    private String version;
    private boolean needEcode;
    private boolean needSession = true;
    private String data = "{}";

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isNeedEcode() {
        return needEcode;
    }

    public void setNeedEcode(boolean needEcode) {
        this.needEcode = needEcode;
    }

    public boolean isNeedSession() {
        return needSession;
    }

    public void setNeedSession(boolean needSession) {
        this.needSession = needSession;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "MtopRequest [apiName=" + apiName + ", version=" + version + ", needEcode=" + needEcode
                + ", needSession=" + needSession + ", data=" + data + "]";
    }
}
