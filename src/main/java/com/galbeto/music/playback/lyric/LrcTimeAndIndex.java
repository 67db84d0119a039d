package com.galbeto.music.playback.lyric;

/** One timed lyric line: when it starts, which text line it shows and where that text lies in the whole lyric. */
public class LrcTimeAndIndex {

	private final long mTime;
	private final int mLrcIndex;
	private final int mStart;
	private final int mEnd;

	public LrcTimeAndIndex(long time, int lrcIndex, int start, int end) {
		mTime = time;
		mLrcIndex = lrcIndex;
		mStart = start;
		mEnd = end;
	}

	/** Milliseconds from the start of the song. */
	public long getTime() {
		return mTime;
	}

	/** Index of the text in LrcAnalystBase.getLrcContent(). */
	public int getLrcIndex() {
		return mLrcIndex;
	}

	/** First character of the line in LrcAnalystBase.getLrc(). */
	public int getStart() {
		return mStart;
	}

	/** End (exclusive) of the line in LrcAnalystBase.getLrc(). */
	public int getEnd() {
		return mEnd;
	}
}
