/*
 * Callback passing a search frequency together with its band, ints.
 */
package com.quavidex.btxinsmart.inter;

public interface RadioCurrenceSearchFrequence {
    void onGetRadioCurrenceSearchFrequence(int frequence,int band);
}
