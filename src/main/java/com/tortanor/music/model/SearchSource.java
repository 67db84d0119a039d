/*
 * Names of search sources; isValueMatch returns true only when the value exactly equals a constant
 * name, case included, and returns false for null or empty input.
 */
package com.tortanor.music.model;

import android.text.TextUtils;

public enum SearchSource {
    Sougo, Youdao, Soso;

    public static boolean isValueMatch(String value) {
        boolean isMatch = false;
        if (!TextUtils.isEmpty(value)) {
            if (Sougo.name().equals(value) || Youdao.name().equals(value)
                    || Soso.name().equals(value)) {
                isMatch = true;
            }
        }
        return isMatch;
    }
}
