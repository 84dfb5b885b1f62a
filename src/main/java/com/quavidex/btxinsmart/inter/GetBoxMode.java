/*
 * Single-method callback passing a box mode as one int.
 */
package com.quavidex.btxinsmart.inter;

public interface GetBoxMode {
    void onGetBoxMode(int mode);
}
