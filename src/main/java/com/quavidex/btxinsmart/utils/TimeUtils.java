/*
 * Formats milliseconds as minutes and seconds, padding minutes to two digits.
 */
package com.quavidex.btxinsmart.utils;

public class TimeUtils {
	public static String formatTime(long time) {
		String min = time / (1000 * 60) + "";
		String sec = time % (1000 * 60) + "";
		if (min.length() < 2) {// 如果分钟的时间小于两位数，则前边补个0
			min = "0" + time / (1000 * 60);
		} else {
			min = time / (1000 * 60) + "";
		}

		// For 125000 ms the remainder 5000 becomes "05000", whose first two digits give "02:05".
		if (sec.length() == 4) {
			sec = "0" + (time % (1000 * 60)) + "";
		} else if (sec.length() == 3) {
			sec = "00" + (time % (1000 * 60)) + "";
		} else if (sec.length() == 2) {
			sec = "000" + (time % (1000 * 60)) + "";
		} else if (sec.length() == 1) {
			sec = "0000" + (time % (1000 * 60)) + "";
		}
		return min + ":" + sec.trim().substring(0, 2);
	}

}
