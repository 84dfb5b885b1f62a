// Stand-in for the MTOP client SDK's callback interfaces.
package mtopsdk.mtop.common;

public interface MtopCallback {

    /**
     * Told once when a call has its answer (or failed), on the SDK's network thread.
     */
    interface MtopFinishListener {

        void onFinished(MtopFinishEvent event, Object reqContext);
    }
}
