/*
 * Single-method callback passing an EQ mode as one int.
 */
package com.quavidex.btxinsmart.inter;

public interface GetEqMode {
    void onGetEqMode(int eq);
}
