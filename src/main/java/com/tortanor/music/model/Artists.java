package com.tortanor.music.model;

import android.net.Uri;

/** A row of the artists table, with the number of its songs and whether the list has it selected. */
public class Artists {
	public static Uri ARTISTS_URI = null;

	private long mId;
	private String mName;
	private int mSongsCount;
	private boolean mSelected;

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public int getSongsCount() {
		return mSongsCount;
	}

	public void setSongsCount(int songsCount) {
		mSongsCount = songsCount;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}
}
