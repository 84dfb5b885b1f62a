// Stand-in for the Alink SDK's short-request business helper.
package com.aliyun.alink.business.alink;

import com.aliyun.alink.LinkSDK;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

/**
 * Sends a TransitoryRequest on the SDK's transitory (MTOP) net and reports the result on the
 * main thread.
 */
public class ALinkBusinessEx {

    public interface IListener {

        void onSuccess(TransitoryRequest request, TransitoryResponse response);

        void onFailed(TransitoryRequest request, AError error);
    }

    public void request(final TransitoryRequest request, final IListener listener) {
        LinkSDK.getTransitoryNet().asyncSend(request, new IOnCallListener() {
            @Override
            public void onSuccess(ARequest req, AResponse response) {
                if (listener != null) {
                    listener.onSuccess(request, (TransitoryResponse) response);
                }
            }

            @Override
            public void onFailed(ARequest req, AError error) {
                if (listener != null) {
                    listener.onFailed(request, error);
                }
            }

            @Override
            public boolean needUISafety() {
                return true;
            }
        });
    }
}
