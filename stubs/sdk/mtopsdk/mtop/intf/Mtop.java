// Stand-in for the MTOP client SDK's entry point.
package mtopsdk.mtop.intf;

import android.content.Context;

import mtopsdk.mtop.domain.MtopRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The MTOP client: keeps the signed-in session (sid and user id) that calls needing a session
 * carry, and builds calls. Calls go to the in-process gateway on the client's own network
 * thread. The context is not needed: instance(null) works.
 */
public class Mtop {

    private static Mtop instance;

    private volatile String sid;
    private volatile String userId;

    final ExecutorService network = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "mtop-network");
            t.setDaemon(true);
            return t;
        }
    });

    private Mtop() {
    }

    public static synchronized Mtop instance(Context context) {
        if (instance == null) {
            instance = new Mtop();
        }
        return instance;
    }

    /**
     * Sets the session that later calls carry; null values clear it.
     */
    public synchronized void registerSessionInfo(String sid, String userId) {
        this.sid = sid;
        this.userId = userId;
    }

    synchronized String[] currentSession() {
        return new String[]{sid, userId};
    }

    public MtopBuilder build(MtopRequest request, String ttid) {
        return new MtopBuilder(this, request, ttid);
    }
}
