/*
 * Single-method callback passing a volume reading as int gain.
 */
package com.quavidex.btxinsmart.inter;

public interface GetVolume {
    void onGetVolume(int gain);
}
