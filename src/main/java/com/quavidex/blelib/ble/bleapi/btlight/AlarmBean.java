package com.quavidex.blelib.ble.bleapi.btlight;

import java.io.Serializable;

/**
 * One alarm of a light: its number, time, the days it repeats on, on/off, and its colour. It
 * travels as an Intent extra, so it is Serializable.
 */
public class AlarmBean implements Serializable {
    public final byte number;
    public final byte hour;
    public final byte minute;
    public final byte second;
    public final TimeUtil.DayOfWeek[] days;
    public final byte onoff;
    public final byte r;
    public final byte g;
    public final byte b;
    public final byte w;

    public AlarmBean(byte number, byte hour, byte minute, byte second, TimeUtil.DayOfWeek[] days,
                     byte onoff, byte r, byte g, byte b, byte w) {
        this.number = number;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.days = days;
        this.onoff = onoff;
        this.r = r;
        this.g = g;
        this.b = b;
        this.w = w;
    }
}
