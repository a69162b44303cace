/*
 * Screens user text, such as names, for emoji and for words from CSV lists. containsEmoji tests
 * single characters and keycap pairs. matchesPattern strips separator symbols from the input,
 * folds katakana and full-width forms through normalizeChars and lowercases the result. It then
 * tests that result against the first column of each row as an exact, prefix, suffix or contains
 * pattern. isNgName and isFilteredWord join the two checks over different lists, and both answer
 * true when either check matches.
 */
package com.valvirio.config.dialog;

import com.valvirio.android_googleplay.guardiancrossE.AppConstants;

import java.util.ArrayList;
import java.util.Iterator;

public class TextFilter
{
    /**
     * Spacers and decorative symbols removed from the input before matching, so "b a-d" is
     * compared as "bad"; patterns keep them.
     */
    private static final String[] specialChars;
    
    static {
        final String[] specialChars2 = new String[AppConstants.THIRTEEN];
        specialChars2[0] = " ";
        specialChars2[1] = "_";
        specialChars2[2] = "-";
        specialChars2[3] = "|";
        specialChars2[4] = "!";
        specialChars2[5] = "\u3000";
        specialChars2[6] = "\u2605";
        specialChars2[7] = "\u25a0";
        specialChars2[AppConstants.EIGHT] = "\u2606";
        specialChars2[AppConstants.NINE] = "\u25a1";
        specialChars2[AppConstants.TEN] = "\u266a";
        specialChars2[AppConstants.ELEVEN] = "\u2020";
        specialChars2[AppConstants.TWELVE] = "\u2026";
        specialChars = specialChars2;
    }
    
    /**
     * Returns true at the first matching character; an empty string gives false.
     */
    public static boolean containsEmoji(final String s) {
        boolean b = false;
        int i = 0;
        while (i < s.length()) {
            final char char1 = s.charAt(i);
            if ('\u2600' == char1 || '\u2614' == char1 || AppConstants.WEATHER_EMOJI == char1 || '\u26c4' == char1 || '\u26a1' == char1) {
                b = true;
                break;
            }
            if ('\u27bf' == char1 || '\u260e' == char1 || '\u2702' == char1 || '\u26bd' == char1 || '\u26be' == char1 || '\u26f3' == char1 || '\u2660' == char1 || '\u2665' == char1 || '\u2663' == char1 || '\u2666' == char1 || '\u303d' == char1 || '\u2615' == char1) {
                b = true;
                break;
            }
            if ('\u26ea' == char1 || '\u26fa' == char1 || '\u26f2' == char1 || '\u26f5' == char1 || '\u2708' == char1 || '\u26fd' == char1 || '\u26a0' == char1 || '\u2668' == char1) {
                b = true;
                break;
            }
            if ('\u2b05' <= char1 && '\u2b07' >= char1 || '\u27a1' == char1 || '\u2196' <= char1 && '\u2199' >= char1 || '\u25c0' == char1 || '\u25b6' == char1 || '\u23ea' == char1 || '\u23e9' == char1 || '\u267f' == char1 || '\u3299' == char1 || '\u3297' == char1 || '\u2733' == char1 || '\u2734' == char1 || '\u2b55' == char1 || '\u274c' == char1 || '\u00a9' == char1 || '\u00ae' == char1 || '\u2122' == char1 || '\u2648' <= char1 && '\u2653' >= char1 || '\u26ce' == char1) {
                b = true;
                break;
            }
            // A character from KEYCAP_FIRST_DIGIT to '9', or KEYCAP_SYMBOL, counts only when
            // followed by U+20E3, the combining enclosing keycap: '9' alone passes, while '9'
            // followed by U+20E3 is caught.
            if ((AppConstants.KEYCAP_FIRST_DIGIT <= char1 && '9' >= char1 || AppConstants.KEYCAP_SYMBOL == char1) && i + 1 < s.length() && '\u20e3' == s.charAt(i + 1)) {
                b = true;
                break;
            }
            if ('\u261d' == char1 || '\u263a' == char1 || '\u2764' == char1 || '\u2728' == char1) {
                b = true;
                break;
            }
            if ('\u270a' <= char1 && char1 <= '\u270c') {
                b = true;
            }
            else if ('\u2754' <= char1 && char1 <= '\u2755') {
                b = true;
            }
            else if ('\ud83c' <= char1 && char1 <= '\ud83d') {
                b = true;
            }
            else if ('\ue001' <= char1 && char1 <= '\ue05a') {
                b = true;
            }
            else if ('\ue101' <= char1 && char1 <= '\ue15a') {
                b = true;
            }
            else if ('\ue201' <= char1 && char1 <= '\ue253') {
                b = true;
            }
            else if ('\ue301' <= char1 && char1 <= '\ue34d') {
                b = true;
            }
            else if ('\ue401' <= char1 && char1 <= '\ue44c') {
                b = true;
            }
            else {
                // Characters outside every range advance the scan; every match falls through to
                // the break.
                if ('\ue501' > char1 || char1 > '\ue537') {
                    i++;
                    continue;
                }
                b = true;
            }
            break;
        }
        return b;
    }
    
    public static boolean matchesPattern(String lowerCase, final ArrayList list) {
        boolean b = false;
        final String normalizeChars = normalizeChars(lowerCase);
        // Only the input is stripped, before normalization, and each symbol is removed at every
        // position.
        for (int i = 0; i < TextFilter.specialChars.length; i++) {
            lowerCase = lowerCase.replace(TextFilter.specialChars[i], "");
        }
        lowerCase = normalizeChars(lowerCase).toLowerCase();
        final Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            // Only the first column of each row is used as the pattern, and it is normalized and
            // lowercased like the input.
            final String[] array = (String[])iterator.next();
            String normalizeChars2;
            if (array != null && array.length > 0) {
                normalizeChars2 = array[0];
            }
            else {
                normalizeChars2 = "";
            }
            normalizeChars2 = normalizeChars(normalizeChars2);
            final String lowerCase2 = normalizeChars2.toLowerCase();
            final int index = lowerCase2.indexOf("*");
            final int lastIndex = lowerCase2.lastIndexOf("*");
            // Star at both ends means contains. With a further star inside, both parts must occur,
            // and the left part's first index must not exceed the right part's: "*ab*cd*" matches
            // "xabycd" (1 <= 4).
            if (index == 0 && lastIndex == lowerCase2.length() - 1) {
                final String substring = lowerCase2.substring(1, lowerCase2.length() - 1);
                final int index2 = substring.indexOf("*");
                if (index2 != -1) {
                    final String substring2 = substring.substring(0, index2);
                    final String substring3 = substring.substring(index2 + 1);
                    final int index3 = lowerCase.indexOf(substring2);
                    final int index4 = lowerCase.indexOf(substring3);
                    if (index3 == -1 || index4 == -1 || index3 > index4) {
                        continue;
                    }
                    b = true;
                }
                else {
                    if (lowerCase.indexOf(substring) == -1) {
                        continue;
                    }
                    b = true;
                }
            }
            else if (index != 0 && lastIndex == lowerCase2.length() - 1) {
                if (lowerCase.indexOf(lowerCase2.substring(0, lowerCase2.length() - 1)) != 0) {
                    continue;
                }
                b = true;
            }
            else if (index == 0 && lastIndex != lowerCase2.length() - 1) {
                if (!lowerCase.endsWith(lowerCase2.substring(1))) {
                    continue;
                }
                b = true;
            }
            else {
                if (!lowerCase.equals(lowerCase2)) {
                    continue;
                }
                b = true;
            }
            break;
        }
        return b;
    }
    
    public static boolean isNgName(final String s) {
        // The CSV is loaded only when no emoji is found, since || stops at the first true.
        return containsEmoji(s) || matchesPattern(s, CsvLoader.loadCsv("word_ngname.csv"));
    }
    
    public static boolean isFilteredWord(final String s) {
        boolean b = true;
        // Same test as isNgName, run against word_filter.csv with the flag inverted.
        if (!containsEmoji(s) && !matchesPattern(s, CsvLoader.loadCsv("word_filter.csv"))) {
            b = false;
        }
        return b;
    }
    
    /**
     * Maps katakana U+30A2 to U+30F3 onto hiragana U+3042 to U+3093, and full-width digits and
     * Latin letters onto ASCII, keeping each character's offset within its range: full-width A
     * (U+FF21) becomes A. Length is unchanged, and other characters pass through as they are.
     */
    public static String normalizeChars(final String s) {
        final StringBuffer sb = new StringBuffer(s);
        final char[][] array = { { '\u3042', '\u3093' }, { '0', '9' }, { 'a', 'z' }, { 'A', 'Z' } };
        final char[][] array2 = { { '\u30a2', '\u30f3' }, { '\uff10', '\uff19' }, { '\uff41', '\uff5a' }, { '\uff21', '\uff3a' } };
        for (int i = 0; i < sb.length(); i++) {
            final char char1 = sb.charAt(i);
            for (int j = 0; j < array2.length; j++) {
                if (char1 >= array2[j][0] && char1 <= array2[j][1]) {
                    sb.setCharAt(i, (char)(array[j][0] + (char1 - array2[j][0])));
                    break;
                }
            }
        }
        return sb.toString();
    }
}
