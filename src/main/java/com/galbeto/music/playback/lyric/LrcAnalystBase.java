package com.galbeto.music.playback.lyric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses an .lrc file: lines such as "[01:02.50][02:10.00]text". The texts, one per timed line,
 * are joined by line breaks into getLrc(); each time tag becomes an LrcTimeAndIndex, in time order.
 */
public class LrcAnalystBase {

	private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

	private final Vector<String> mLrcContent = new Vector<String>();
	private final Vector<LrcTimeAndIndex> mTimes = new Vector<LrcTimeAndIndex>();
	private String mLrc = "";

	/** Null when the file cannot be read or holds no timed line. */
	public static LrcAnalystBase parseFile(String path) {
		try {
			String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
			LrcAnalystBase lrc = parse(text);
			return lrc.mTimes.isEmpty() ? null : lrc;
		} catch (IOException e) {
			return null;
		}
	}

	public static LrcAnalystBase parse(String text) {
		LrcAnalystBase result = new LrcAnalystBase();
		StringBuilder lrc = new StringBuilder();
		for (String line : text.replace("\uFEFF", "").split("\r?\n|\r")) {
			Matcher m = TIME.matcher(line);
			int end = 0;
			Vector<Long> times = new Vector<Long>();
			while (m.find(end) && m.start() == end) {
				String fraction = m.group(3) == null ? "0" : (m.group(3) + "00").substring(0, 3);
				times.add(Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000
						+ Long.parseLong(fraction));
				end = m.end();
			}
			if (times.isEmpty()) {
				continue;
			}
			if (lrc.length() > 0) {
				lrc.append('\n');
			}
			String content = line.substring(end).trim();
			int start = lrc.length();
			lrc.append(content);
			int index = result.mLrcContent.size();
			result.mLrcContent.add(content);
			for (Long time : times) {
				result.mTimes.add(new LrcTimeAndIndex(time, index, start, lrc.length()));
			}
		}
		Collections.sort(result.mTimes, new Comparator<LrcTimeAndIndex>() {
			@Override
			public int compare(LrcTimeAndIndex a, LrcTimeAndIndex b) {
				return Long.compare(a.getTime(), b.getTime());
			}
		});
		result.mLrc = lrc.toString();
		return result;
	}

	public String getLrc() {
		return mLrc;
	}

	public Vector<String> getLrcContent() {
		return mLrcContent;
	}

	public Vector<LrcTimeAndIndex> getLrcTimeValAndIndex() {
		return mTimes;
	}

	/** The last line that has started by timeOffset ms; 0 before the first line. */
	public int getLrcIndexForTime(long timeOffset) {
		int index = 0;
		for (int i = 0; i < mTimes.size() && mTimes.get(i).getTime() <= timeOffset; i++) {
			index = i;
		}
		return index;
	}
}
