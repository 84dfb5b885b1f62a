/*
 * Static helpers that turn durations into clock-style text and stamp the current time.
 */
package com.quavidex.btxinsmart.btaudi.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Timefont {
    /**
     * Takes seconds and gives mm:ss, padding each part to two digits; 125 gives "02:05", and
     * minutes are not capped, so 6000 gives "100:00".
     */
    public static  String timeFont(int num) {
        StringBuffer sb = new StringBuffer();
        int timeMins = num / 60;//分钟数  
        if (timeMins < 10) {
            sb.append("0");
        }
        sb.append(timeMins + ":");
        int seconds = num % 60;// 秒数
        if (seconds < 10) {
            sb.append("0");
        }
        sb.append(seconds);
        return sb.toString();
    }

    /**
     * Takes milliseconds and gives mm:ss:cc with hundredths last; 61234 gives "01:01:23".
     */
    public static  String timeFont2(Integer num) {
        StringBuffer sb = new StringBuffer();
        int timeMins = num / 1000 / 60;//分钟数  
        if (timeMins < 10) {
            sb.append("0");
        }
        sb.append(timeMins + ":");
        int seconds = num / 1000 % 60;// 秒数
        if (seconds < 10) {
            sb.append("0");
        }
        sb.append(seconds + ":");
        int mseconds = num % 1000 / 10;
        if (mseconds < 10) {
            sb.append("0");
        }
        sb.append(mseconds);
        return sb.toString();
    }
    /**
     * 根据规则获取当前时间  yyyyMMddHHmmss
     */
    public static String getTime() {
        // SimpleDateFormat uses the device's default time zone, so the same instant reads
        // differently on devices set to other zones.
        long time = System.currentTimeMillis();
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        Date d = new Date(time);
        return f.format(d);
    }
}
