package com.quavidex.btxinsmart.btaudi.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin helpers used to sort song names so that Hanzi and Latin names mix in alphabetical order.
 */
public class HanZiPinYinUtils {

    /**
     * Returns null for null or blank input. Otherwise each CJK unified ideograph is replaced by its
     * upper-case, toneless pinyin followed by a space, and every other character is kept as it is.
     */
    public static String getPinyinWithMark(String src) {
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
            char c = srcChar[i];
            // CJK unified ideographs are replaced by their pinyin
            if (c >= 0x4e00 && c <= 0x9fa5) {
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
