/*
 * Holds one album row's id, name and year, with the year kept as text; ALBUMS_URI is a public
 * static left null here for other code to set.
 */
package com.tortanor.music.model;

import android.net.Uri;

/** A row of the albums table. */
public class Albums {
	public static Uri ALBUMS_URI = null;

	private long mId;
	private String mName;
	private String mYear;

	public Albums() {
	}

	public Albums(long id, String name, String year) {
		mId = id;
		mName = name;
		mYear = year;
	}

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

	public String getYear() {
		return mYear;
	}

	public void setYear(String year) {
		mYear = year;
	}
}
