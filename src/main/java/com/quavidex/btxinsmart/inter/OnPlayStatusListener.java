/*
 * Single-method listener notified with an int play status code.
 */
package com.quavidex.btxinsmart.inter;

public interface OnPlayStatusListener {
    void onPlayStatus(int playStatus);
}
