/*
 * Searches a lyric site over HTTP and builds LyricItem results. search and searchOne format a
 * query URL from the URL-encoded key and a result offset, and fetch the page through
 * SearchHttpClient. Artist, song name, lyric name and document id are pulled from each
 * LYRIC_PATTERN match, and the id becomes a download URL. getLrcText then makes one more request
 * per result, removing the heading link, converting the page to plain text with Html.fromHtml and
 * trimming it. search and searchOne return null when the URL cannot be built, the page is null, or
 * any step throws.
 */
package com.galbeto.music.playback.lyric;

import android.text.Html;

import com.tortanor.music.model.LyricItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网易有道音乐歌词搜索器
 * 
 */
public class YoudaoMusicLyricProvider implements IMusicLyricProvider {

	/** log标签 */
	public static final String TAG = YoudaoMusicLyricProvider.class
			.getSimpleName();

	/** 默认使用utf-8编码格式 */
	public static final String DEFAULT_ENCODING = "UTF-8";

	/** 搜索歌词URL模板 */
	private static final String SEARCH_URL_TEMP = "http://mp3.youdao.com/search?q=%s&start=%d&t=LRC&len=5";

	/** 下载歌词URL模板 */
	private static final String DOWNLOAD_URL_TEMP = "http://mp3.youdao.com/lyric?d=%s";

	/** 最多返回5条 */
	public static final int RESULT_COUNT = 5;

	/** 歌词匹配正则 */
	public static final Pattern LYRIC_PATTERN = Pattern
			.compile("<div class=\"info p90\">[^\"]+?=\"[^\"]+\"[^\\/]+?target[^\\>]+?>([\\d\\D]+?)</a>[^\"]+?<b>[^\"]+?=\"[^\"]+\"[^\\/]+?target[^\\>]+?>([\\d\\D]+?)</a>[^\"]+?<b>[^\"]+?=\"[^\"]+\"[^\\/]+?target[^\\>]+?>([\\d\\D]+?)</a>[^\"]+?=\"[^\"]+\"[\\d\\D]+?href=\"[^\"]+?d=([^\"]+)\"");

	@Override
	public List<LyricItem> search(String key) {
		// Pages are counted from 1, so this asks for the first page.
		return search(key, 1);
	}

	@Override
	public List<LyricItem> search(String key, int pageIndex) {
		try {
			// 得到起始查询参数
			pageIndex -= 1;
			// Page 1 and page 0 both end at index 0. For example, page 3 becomes index 2, and the
			// URL skips 2 * 5 = 10 results.
			if (pageIndex < 0) {
				pageIndex += 1;
			}

			// 构建URL: a page holds RESULT_COUNT results
			String url = buildSearchUrl(key, pageIndex * RESULT_COUNT);
			if (url != null) {
				String html = SearchHttpClient.getHtmlWithUrl(url);
				if (html != null)
					return parseHtml(html);
			}
		} catch (Exception e) {
		}

		// Reached when the URL could not be built, the page came back null, or any step threw,
		// including a lyric download inside parseHtml.
		return null;
	}

	@Override
	public LyricItem searchOne(String key) {
		try {
			// 构建URL
			String url = buildSearchUrl(key, 0);
			if (url != null) {
				String html = SearchHttpClient.getHtmlWithUrl(url);
				if (html != null) {
					// Only the first match is used, so at most one lyric page is downloaded.
					LyricItem item = parseHtmlOne(html);
					return item;
				}
			}
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * 构建搜索URL
	 * 
	 * @param key
	 * @param skip
	 * @return
	 */
	private String buildSearchUrl(String key, int skip) {

		String url = null;

		// 编码查询参数
		try {
			// URLEncoder turns spaces into '+'. A null key throws here, and the caller's catch
			// turns that into a null result.
			String p = URLEncoder.encode(key, DEFAULT_ENCODING);

			// For example, the key "a b" with skip 10 yields q=a+b&start=10 in the query.
			url = String.format(SEARCH_URL_TEMP, p, skip);

		} catch (UnsupportedEncodingException e) {
		}

		return url;
	}

	/**
	 * 解析html内容
	 * 
	 * @param html
	 * @throws UnsupportedEncodingException
	 */
	public List<LyricItem> parseHtml(String html)
			throws UnsupportedEncodingException {
		// The capacity matches one page of results, but further matches still grow the list.
		List<LyricItem> lyricItems = new ArrayList<LyricItem>(RESULT_COUNT);
		// An empty or null page yields an empty list rather than null.
		if (html != null && html.length() > 0) {
			Matcher m = LYRIC_PATTERN.matcher(html);
			// Groups 1 to 3 are link texts that may carry font highlighting. Group 4 is the value
			// after d= in the last captured href.
			while (m.find()) {
				String art = removeFontTag(m.group(1));
				String musicName = removeFontTag(m.group(2));
				String lyricName = removeFontTag(m.group(3));
				String docid = m.group(4);
				String downloadUrl = buildDownloadUrl(docid);

				// 加入集合
				lyricItems.add(new LyricItem(art, musicName, lyricName,
						downloadUrl));
			}
		}

		// 获取歌词文本
		getLrcText(lyricItems);

		return lyricItems;
	}

	public LyricItem parseHtmlOne(String html)
			throws UnsupportedEncodingException {
		LyricItem li = null;
		if (html != null && html.length() > 0) {
			Matcher m = LYRIC_PATTERN.matcher(html);
			// With no match, li stays null and getLrcText ignores it.
			if (m.find()) {
				String art = removeFontTag(m.group(1));
				String musicName = removeFontTag(m.group(2));
				String lyricName = removeFontTag(m.group(3));
				String docid = m.group(4);
				String downloadUrl = buildDownloadUrl(docid);

				li = new LyricItem(art, musicName, lyricName, downloadUrl);
			}
		}

		// 获取歌词文本
		getLrcText(li);

		return li;
	}

	/* ************************ 下载歌词 *********************** */

	/**
	 * 添加歌词文本
	 * 
	 * @param lyricItems
	 */
	private void getLrcText(List<LyricItem> lyricItems) {
		if (lyricItems != null && lyricItems.size() > 0) {
			// Items are downloaded one after another, each a blocking request.
			for (int i = 0; i < lyricItems.size(); i++) {
				LyricItem item = lyricItems.get(i);
				getLrcText(item);
			}
		}
	}

	/**
	 * 设置歌词文本
	 * 
	 * @param item
	 */
	private void getLrcText(LyricItem item) {
		if (item != null) {
			String lrcHtml = SearchHttpClient.getHtmlWithUrl(item.getLrcUrl());
			// A null page leaves the item's lyric text unset.
			if (lrcHtml != null) {
				// The heading link is cut while the page still has its markup; Html.fromHtml then
				// turns entities and markup into plain text, which htmlToLrcTxt trims.
				lrcHtml = Html.fromHtml(cutHeading(lrcHtml)).toString();
				lrcHtml = htmlToLrcTxt(lrcHtml);
				item.setLrcText(lrcHtml);
			}
		}
	}

	/**
	 * 构建下载URL
	 * 
	 * @param docid
	 * @return
	 */
	private String buildDownloadUrl(String docid) {
		// The docid is inserted exactly as captured from the page.
		return String.format(DOWNLOAD_URL_TEMP, docid);
	}

	/** The text after the heading link (up to its first </a>), or all of it without one. */
	private static String cutHeading(String text) {
		int i = text.indexOf("</a>");
		// For example, "<a>Title</a>line" gives the text after the 4 characters of "</a>", which
		// is "line".
		return -1 == i ? text : text.substring(i + 4);
	}

	/**
	 * 把Html格式的歌词转换成Lrc文本格式
	 * 
	 * @param text
	 *            html
	 * @return lrc文本内容
	 */
	public String htmlToLrcTxt(String text) {
		// 去掉题头标题
		text = cutHeading(text);
		// 把换行标签转换成换行符
		text = text.replaceAll("<br>", "\n");
		// These patterns contain no regex metacharacters, so each matches literally. Only these
		// four exact spellings become line breaks; "<br />" is left as it is.
		text = text.replaceAll("<br/>", "\n");
		text = text.replaceAll("<BR>", "\n");
		text = text.replaceAll("<BR/>", "\n");
		// 删除首尾空白
		text = text.trim();
		return text;
	}

	/**
	 * 删除font标签
	 * 
	 * @param text
	 * @return
	 */
	public String removeFontTag(String text) {
		String result = "";
		try {
			// A null fragment gives "". The catch returns whatever result held when a step threw.
			if (text == null) {
				return "";
			}
			// Opening font tags with any attributes are removed first, then closing ones, keeping
			// the highlighted text between them.
			result = text.replaceAll("<font[^\\>]*?>", "");
			result = result.replaceAll("</font>", "");
			// 去除html编码
			result = htmlUnescape(result).trim();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 过滤特殊字符，替换成空格
	 * 
	 * @param s
	 * @return
	 */
	public String htmlUnescape(String s) {
		String str = s;
		str = str.replaceAll("&amp;", "&");
		str = str.replaceAll("&nbsp;", " ");
		// The quote entity becomes a space rather than a quote character.
		str = str.replaceAll("&quot;", " ");
		str = str.replaceAll("\r\n", " ");
		str = str.replaceAll("\n", " ");
		str = str.replaceAll("\r", " ");
		// Runs after the line breaks become spaces, so a run of spaces becomes one.
		str = str.replaceAll(" {2,}", " ");
		str = str.replaceAll("\t", "");
		// Both the padded and unpadded numeric forms of the apostrophe are decoded.
		str = str.replaceAll("&#039;", "'");
		str = str.replaceAll("&#39;", "'");
		return str;
	}

}
