package com.quavidex.btxinsmart.utils;

import android.annotation.SuppressLint;

import com.quavidex.btxinsmart.bean.MusicInfo;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Orders songs by title. Null songs sort first, then null titles, then empty titles. Chinese
 * characters are compared by their pinyin, so they mix with Latin titles in alphabetical order.
 */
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
                // Compares one character at a time over the shorter title's length. If one title
                // is a prefix of the other, the shorter sorts first, so "ab" comes before "abc".
                int lenght = data1.length() <= data2.length() ? data1.length() : data2.length();
                for (int i = 0; i < lenght; i++) {
                    String temp1 = getPinyinWithMark(String.valueOf(data1.charAt(i)));
                    String temp2 = getPinyinWithMark(String.valueOf(data2.charAt(i)));
                    // A whitespace character maps to null. Whitespace at the same position in both
                    // titles ends the comparison as equal, even if later characters differ.
                    // Whitespace against any other character sorts first.
                    if (temp1 == null && temp2 == null) {
                        return 0;
                    } else if (temp1 == null) {
                        return -1;
                    } else if (temp2 == null) {
                        return 1;
                    }
                    // Ignoring case lets Latin letters compare directly against the uppercase
                    // pinyin.
                    result = temp1.compareToIgnoreCase(temp2);
                    if (result != 0) {
                        return result;
                    }
                }
                return data1.length() - data2.length();
            }
        }
        return result;
    }

    private String getPinyinWithMark(String src) {
        String result = null;
        if (src == null || src.trim().equalsIgnoreCase("")) {
            return null;
        }
        char[] srcChar;
        srcChar = src.toCharArray();
        HanyuPinyinOutputFormat hanYuPinOutputFormat = new HanyuPinyinOutputFormat();
        hanYuPinOutputFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        hanYuPinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        hanYuPinOutputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < srcChar.length; i++) {
            char src1 = srcChar[i];
            // CJK unified ideographs are replaced by their pinyin
            if (src1 >= 0x4e00 && src1 <= 0x9fa5) {
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(srcChar[i], hanYuPinOutputFormat);
                    if (temp != null && temp.length > 0) {
                        sb.append(temp[0]).append(" ");
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                sb.append(String.valueOf(srcChar[i]));
            }
        }
        result = sb.toString();
        return result;
    }
}
