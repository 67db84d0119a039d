/*
 * Holds a search keyword string plus two long values, a search time and a last search date, with
 * getters and setters and no other logic.
 */
package com.tortanor.music.model;

public class Keyword {
	
	private String mKeyword;
	private long mSearchTime;
	private long mLastSearchDate;
	
	/**
	 * Leaves the keyword null and both longs at zero.
	 */
	public Keyword() {}
	
	public Keyword(String keyword) {
		mKeyword = keyword;
	}
	public String getKeyword() {
		return mKeyword;
	}
	public void setKeyword(String keyword) {
		this.mKeyword = keyword;
	}
	public long getSearchTime() {
		return mSearchTime;
	}
	public void setSearchTime(long searchTime) {
		this.mSearchTime = searchTime;
	}
	public long getLastSearchDate() {
		return mLastSearchDate;
	}
	public void setLastSearchDate(long lastSearchDate) {
		this.mLastSearchDate = lastSearchDate;
	}
}
