/*
 * Orders MusicInfo items by title, comparing titles one character at a time through the pinyin
 * form HanZiPinYinUtils gives each character, ignoring case. Null items, then null titles, then
 * empty titles sort ahead of the rest, and two of the same kind compare equal.
 */
package com.quavidex.btxinsmart.utils;

import android.annotation.SuppressLint;

import com.quavidex.btxinsmart.bean.MusicInfo;
import com.quavidex.btxinsmart.btaudi.utils.HanZiPinYinUtils;

import java.util.Comparator;

public class SongsComparator implements Comparator<MusicInfo> {


    @SuppressLint("DefaultLocale")
    @Override
    public int compare(MusicInfo object1, MusicInfo object2) {
        int result = 0;
        if (object1 == null && object2 == null) {
            result = 0;
        } else if (object1 == null) {
            result = -1;
        } else if (object2 == null) {
            result = 1;
        } else {
            String data1 = object1.getTitle();
            String data2 = object2.getTitle();
            if (data1 == null && data2 == null) {
                result = 0;
            } else if (data1 == null) {
                result = -1;
            } else if (data2 == null) {
                result = 1;
            } else if (data1.length() == 0 && data2.length() == 0) {
                result = 0;
            } else if (data1.length() == 0) {
                result = -1;
            } else if (data2.length() == 0) {
                result = 1;
            } else {
                // Only positions that both titles have are compared, and the first position whose
                // pinyin differs decides the order.
                int lenght = data1.length() <= data2.length() ? data1.length() : data2.length();
                for (int i = 0; i < lenght; i++) {
                    String temp1 = HanZiPinYinUtils.getPinyinWithMark(String.valueOf(data1.charAt(i)));
                    String temp2 = HanZiPinYinUtils.getPinyinWithMark(String.valueOf(data2.charAt(i)));
                    // A whitespace character maps to null. Whitespace at the same position in both
                    // titles compares equal, and the comparison goes on with the next character.
                    // Whitespace against any other character sorts first.
                    if (temp1 == null && temp2 == null) {
                        continue;
                    } else if (temp1 == null) {
                        return -1;
                    } else if (temp2 == null) {
                        return 1;
                    }
                    // compareToIgnoreCase can return any difference, not just -1 or 1, so callers
                    // should rely only on the sign.
                    result = temp1.compareToIgnoreCase(temp2);
                    if (result != 0) {
                        return result;
                    }
                }
                // Every compared position matched, so the shorter title sorts first. For titles of
                // length 2 and 5 this gives 2 - 5 = -3, and equal lengths give 0.
                return data1.length() - data2.length();
            }
        }
        return result;
    }
}
