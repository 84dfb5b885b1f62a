/*
 * Orders MusicInfo items by name for sorting song lists. A null item, then a null name, then an
 * empty name sorts before any other. Otherwise names are walked character by character, and each
 * differing pair is compared through the pinyin text that HanZiPinYinUtils returns for it. When
 * one name is a prefix of the other, the shorter sorts first.
 */
package com.quavidex.btxinsmart.btaudi.utils;

import android.annotation.SuppressLint;

import com.quavidex.btxinsmart.btaudio.bean.MusicInfo;

import java.util.Comparator;

public class SongsComparator implements Comparator<MusicInfo> {

    @Override
    @SuppressLint("DefaultLocale")
    public int compare(MusicInfo o1, MusicInfo o2) {

        // Null items are checked first so that getName is never called on a null item.
        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null) {
            return -1;
        } else if (o2 == null) {
            return 1;
        }
        String left, right;
        left = o1.getName();
        right = o2.getName();
        if (left == null && right == null) {
            return 0;
        } else if (left == null) {
            return -1;
        } else if (right == null) {
            return 1;
        } else if (left.length() == 0 && right.length() == 0) {
            return 0;
        } else if (left.length() == 0) {
            return -1;
        } else if (right.length() == 0) {
            return 1;
        }
        // Only the shared prefix is walked; min is the shorter length, e.g. 3 for "abc" and
        // "abcd".
        int min = (left.length() > right.length()) ? right.length() : left
                .length();
        for (int i = 0; i < min; i++) {
            char l = left.charAt(i);
            char r = right.charAt(i);
            // Two equal characters compare equal. Others are compared through their pinyin, so Hanzi
            // names interleave with Latin ones by their spelling; a character with no pinyin sorts first.
            if (l == r) {
                continue;
            }
            String lp = HanZiPinYinUtils.getPinyinWithMark(String.valueOf(l));
            String rp = HanZiPinYinUtils.getPinyinWithMark(String.valueOf(r));
            if (lp == null) {
                return -1;
            } else if (rp == null) {
                return 1;
            }
            lp.trim();
            rp.trim();
            lp = lp.toUpperCase();
            rp = rp.toUpperCase();
            // Names starting with a Latin letter sort before all others
            if (lp.charAt(0) <= 'Z' && lp.charAt(0) >= 'A') {
                if (rp.charAt(0) <= 'Z' && rp.charAt(0) >= 'A') {
                } else {
                    return -1;
                }
            } else {
                if (rp.charAt(0) <= 'Z' && rp.charAt(0) >= 'A') {
                    return 1;
                }
            }
            // Both strings were uppercased, so case plays no part; a zero result moves on to the
            // next character.
            int wordVal = lp.compareToIgnoreCase(rp);
            if (wordVal != 0) {
                return wordVal;
            }
        }
        // Every shared character matched, so the length difference decides: "ab" against "abc"
        // gives -1.
        return left.length() - right.length();

    }

}
