// Stand-in for the WSF long-link client's call result interface.
package com.alibaba.wsf.client.android.task;

/**
 * Result of one long-link call: the answer (of the class getResultClass names) or the error.
 */
public interface ICallBack {

    void handleSuccess(Object userData, Object result);

    void handleFailed(Object userData, Throwable error);

    Class<?> getResultClass();
}
