package com.quavidex.blelib.ble.bleapi.btlight;

/**
 * Time values used by the light protocol.
 */
public class TimeUtil {

    /**
     * Days of the week in the bit order of the alarm frame: bit 0 is Sunday, bit 6 Saturday.
     */
    public enum DayOfWeek {
        SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY
    }
}
