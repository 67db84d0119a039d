/*
 * Describes one play mode: a code taken from the three PLAY_MODE constants, a title given both as
 * text and as a resource id, and an icon resource id.
 */
package com.tortanor.music.model;

public class PlayMode {
    
    public static final int PLAY_MODE_SHUFFLE = 0;
    public static final int PLAY_MODE_REPEAT_ALL = 1;
    public static final int PLAY_MODE_REPEAT_ONE = 2;
    
    private int mode;
    private String title;
    private int titleRes;
    private int iconRes;
    
    public PlayMode(int mode, int titleRes, String title, int icoRes) {
        this.mode = mode;
        this.titleRes = titleRes;
        this.title = title;
        this.iconRes = icoRes;
    }
    
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
    
    /**
     * Shared static slots that stay empty in this class: the array holds three null entries and
     * the three fields start as null, so something must fill them before they are read.
     */
    public static PlayMode[] playModes = new PlayMode[3];
    public static PlayMode mShuffleMode;
    public static PlayMode mRepeatAllMode;
    public static PlayMode mRepeatOneMode;
}
