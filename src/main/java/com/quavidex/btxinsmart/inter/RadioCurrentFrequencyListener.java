/*
 * Listener given a status code alongside a current frequency value.
 */
package com.quavidex.btxinsmart.inter;

public interface RadioCurrentFrequencyListener {
    void onRadioCurrentFrequency(int status, int frequency);
}
