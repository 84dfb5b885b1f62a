// Stand-in for the MTOP client SDK's call builder.
package mtopsdk.mtop.intf;

import com.aliyun.alink.cloud.MtopGateway;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * One call being built: its listeners and HTTP method. asyncRequest takes the session that is
 * registered at that moment (when the request needs one), sends the call to the gateway on the
 * client's network thread and tells every listener the answer there.
 */
public class MtopBuilder {

    private final Mtop mtop;
    private final MtopRequest request;
    private final String ttid;
    private final List<MtopCallback.MtopFinishListener> listeners = new ArrayList<MtopCallback.MtopFinishListener>();
    private MethodEnum method = MethodEnum.GET;

    MtopBuilder(Mtop mtop, MtopRequest request, String ttid) {
        this.mtop = mtop;
        this.request = request;
        this.ttid = ttid;
    }

    public MtopBuilder addListener(MtopCallback.MtopFinishListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        return this;
    }

    public MtopBuilder reqMethod(MethodEnum method) {
        if (method != null) {
            this.method = method;
        }
        return this;
    }

    public void asyncRequest() {
        final String[] session = request.isNeedSession() ? mtop.currentSession() : new String[]{null, null};
        final List<MtopCallback.MtopFinishListener> targets = new ArrayList<MtopCallback.MtopFinishListener>(listeners);
        mtop.network.execute(new Runnable() {
            @Override
            public void run() {
                MtopResponse response = MtopGateway.call(request, session[0], session[1]);
                MtopFinishEvent event = new MtopFinishEvent(response);
                for (MtopCallback.MtopFinishListener listener : targets) {
                    listener.onFinished(event, null);
                }
            }
        });
    }

    @Override
    public String toString() {
        return "MtopBuilder [request=" + request + ", method=" + method + ", ttid=" + ttid + "]";
    }
}
