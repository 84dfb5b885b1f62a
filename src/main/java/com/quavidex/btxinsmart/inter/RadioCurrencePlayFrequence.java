/*
 * Callback passing a playing frequency together with its band, ints.
 */
package com.quavidex.btxinsmart.inter;

public interface RadioCurrencePlayFrequence {
    void onGetRadioCurrencePlayFrequence(int frequence,int band);
}
