/*
 * Single-method callback passing one int channel code to its listener.
 */
package com.quavidex.btxinsmart.inter;

public interface GetChannle {
    void onGetChannle(int channle);
}
