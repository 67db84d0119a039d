/*
 * Displays a song's lyric as one scrolling block of text and keeps the entry for the current
 * playback time highlighted and in view. setLyricPath parses a file into an LrcAnalystBase, which
 * supplies the full text, each entry's character range and the entry for a given time.
 * showLyricByTimeOffset maps a time to an entry, and scrollLrc colours that range and scrolls by
 * the line count of the earlier entries. The child views come from inflation, so onFinishInflate
 * must have run before any lyric is set.
 */
package com.galbeto.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galbeto.music.playback.lyric.LrcAnalystBase;
import com.galbeto.music.playback.lyric.LrcTimeAndIndex;

import great.app.luck.R;

import java.io.File;
import java.util.Vector;

public class LrcView extends ScrollView {
	/**
	 * Full lyric text. The start and end offsets of each LrcTimeAndIndex index into this string,
	 * so it must come from the same analyst.
	 */
	private String lrc;
	private LrcAnalystBase mLrcAnalystBase;
	private TextView mLrcTextView;
	private TextView measureText;
	private View frame;
	private View head;
	private View buttom;
	private int currentLrcIndex;
	private LrcTimeAndIndex currentlrc;
	private int normalColor = Color.WHITE;
	private int highlightColor = -2864634;
	private String lyricPath = null;
	
	public LrcView(Context context) {
		super(context);
	}
	
	public LrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LrcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * A null analyst shows the no-lyric string and resets the scroll to the top. Otherwise the
	 * full lyric text is shown without a highlight until scrollLrc runs, which highlights any
	 * index of the new lyric.
	 */
	private void setLrcAnalystBase(LrcAnalystBase lrcAnalystBase) {
		mLrcAnalystBase = lrcAnalystBase;
		currentLrcIndex = -1;
		if (null == mLrcAnalystBase) {
			mLrcTextView.setText(R.string.no_lyric);
			scrollTo(0, 0);
		} else {
			lrc = mLrcAnalystBase.getLrc();
			mLrcTextView.setText(lrc);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setSmoothScrollingEnabled(true);
		frame = findViewById(R.id.frame);
		head = findViewById(R.id.head);
		buttom = findViewById(R.id.buttom);
		mLrcTextView = (TextView) findViewById(R.id.lrc_text);
		measureText = (TextView) findViewById(R.id.measure_text);
		currentLrcIndex = -1;
		currentlrc = null;
		setLrcAnalystBase(null);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed by hand without calling super. Spacers half the view's height sit
		// above and below the text so the first and last lines can scroll to the middle; frame
		// spans text height plus one view height.
		int height = b - t;
		frame.layout(l, 0, r, mLrcTextView.getMeasuredHeight() + height);
		head.layout(l, 0, r, height / 2);
		mLrcTextView.layout(l, height / 2, r, height / 2 + mLrcTextView.getMeasuredHeight());
		buttom.layout(l, height / 2 + mLrcTextView.getMeasuredHeight(), r,
				mLrcTextView.getMeasuredHeight() + height);
		// Reapplied on every layout, so a colour from setNormalColor shows after the next layout
		// pass; the highlight span's colour still wins over it.
		mLrcTextView.setTextColor(normalColor);
	}
	
	private void scrollLrc(int lrcIndex) {
		if (lrcIndex != currentLrcIndex) {
			currentLrcIndex = lrcIndex;
			currentlrc = mLrcAnalystBase.getLrcTimeValAndIndex().get(currentLrcIndex);
			// The span keeps the view's current text size in pixels, so only the colour of the
			// highlighted range changes.
			float fontSize = mLrcTextView.getTextSize() + 0;
			TextAppearanceSpan span = new TextAppearanceSpan(null, 0, (int) fontSize,
					ColorStateList.valueOf(highlightColor), null);
			// A fresh SpannableString on each call drops the previous highlight, so only one range
			// is coloured at a time.
			Spannable s = new SpannableString(lrc);
			s.setSpan(span, currentlrc.getStart(), currentlrc.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mLrcTextView.setText(s);
			
			int lineIndex = getLineIndex(currentLrcIndex);
			// Example: entries before the current one wrap to 1, 2 and 1 lines, so lineIndex is 4
			// and the target is 5 line heights; since the text starts at half the view height, the
			// current entry's first line ends at the vertical middle.
			smoothScrollTo(0, (lineIndex + 1) * mLrcTextView.getLineHeight());
		}
	}
	
	/**
	 * Sums the wrapped line counts of the entries before lrcIndex, each found through its
	 * LrcTimeAndIndex in the content vector; lrcIndex 0 gives 0.
	 */
	private int getLineIndex(int lrcIndex) {
		int count = 0;
		Vector<String> LrcContent = mLrcAnalystBase.getLrcContent();
		Vector<LrcTimeAndIndex> lrcTextVector = mLrcAnalystBase.getLrcTimeValAndIndex();
		for (int i = 0; i < lrcIndex; i++) {
			String lrcText = LrcContent.get(lrcTextVector.get(i).getLrcIndex());
			int line = measureText(lrcText);
			count += line;
		}
		return count;
	}
	
	/**
	 * 设置文字颜色
	 * 
	 * @param color
	 */
	public void setNormalColor(int color) {
		normalColor = color;
	}
	
	/**
	 * 设置高亮颜色
	 * 
	 * @param color
	 */
	public void setHighlightColor(int color) {
		highlightColor = color;
	}
	
	public int getNormalColor() {
		return normalColor;
	}
	
	public int getHighlightColor() {
		return highlightColor;
	}
	
	/**
	 * A null path or a missing file shows the no-lyric text. A parse that returns null does the
	 * same through setLrcAnalystBase.
	 */
	public void setLyricPath(String lrcPath) {
		lyricPath = lrcPath;
		if (null != lyricPath && new File(lyricPath).exists()) {
			setLrcAnalystBase(LrcAnalystBase.parseFile(lyricPath));
		} else {
			setLrcAnalystBase(null);
		}
	}
	
	public String getLyricPath() {
		return lyricPath;
	}
	
	public void showLyricByTimeOffset(long timeOffset) {
		if (mLrcAnalystBase != null) {
			int lrcIndex = mLrcAnalystBase.getLrcIndexForTime(timeOffset);
			// Indices past the last entry are ignored; the final entry is highlighted in its time.
			if (lrcIndex < mLrcAnalystBase.getLrcTimeValAndIndex().size()) {
				scrollLrc(lrcIndex);
			}
		}
	}
	
	private int measureText(String text) {
		measureText.setText(text);
		return measureText.getLineCount();
	}
}
