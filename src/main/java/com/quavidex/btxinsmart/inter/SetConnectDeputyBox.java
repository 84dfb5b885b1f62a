/*
 * Callback passing the int result of a connect-deputy-box request.
 */
package com.quavidex.btxinsmart.inter;

public interface SetConnectDeputyBox {
    void onSetConnectDeputyBox(int result);
}
