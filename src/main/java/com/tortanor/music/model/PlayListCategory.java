/*
 * Playlist categories stored by name; valueOfIgnoreCase matches a name regardless of case and
 * returns null, not an exception, when nothing matches.
 */
package com.tortanor.music.model;

public enum PlayListCategory {
    User, Recommendation, System;
    
    public static PlayListCategory valueOfIgnoreCase(String aValue) {
        for (PlayListCategory t : PlayListCategory.values()) {
            if (t.name().equalsIgnoreCase(aValue)) {
                return t;
            }
        }
        return null;
    }
}
