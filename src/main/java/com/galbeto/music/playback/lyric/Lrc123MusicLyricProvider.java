/*
 * Searches the lyric site by keyword, scrapes result blocks out of the returned page with one
 * regular expression, and fetches each hit's lyric download page as plain text. Both search paths
 * run the same way: buildSearchUrl, then SearchHttpClient.getHtmlWithUrl, then parseHtml or
 * parseHtmlOne. Those two build LyricItem objects and fill in their text through getLrcText. Any
 * exception in that chain is caught and becomes a null result.
 */
package com.galbeto.music.playback.lyric;

import android.text.Html;
import android.text.Spanned;

import com.tortanor.music.model.LyricItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lrc123 歌词
 * 
 */
public class Lrc123MusicLyricProvider implements IMusicLyricProvider {

    public static final String DEFAULT_ENCODING = "UTF-8";
    private static final String SEARCH_URL_TEMP = "http://www.lrc123.com/"
            + "?keyword=%s&page=%d&field=all";
    private static final String DOWNLOAD_URL_TEMP = "http://www.lrc123.com/download/lrc/%s";
    /**
     * Used only as the starting capacity of the result list, so a page with more matches still
     * yields every one of them.
     */
    public static final int RESULT_COUNT = 5;// 每页结果数
    // 搜索结果
    public static final Pattern LYRIC_PATTERN = Pattern
            .compile("<div class=\"newscont mb15\"[^>]+?>[^<]+?<a[^>]+?>([\\d\\D]+?)</a><br[^>]*?/>[^<]+?<a[^>]+?>([\\d\\D]+?)</a><br[^>]*?/>[^<]+?<a[^>]+?>([\\d\\D]+?)</a><br[^>]*?/>[\\d\\D]+?下载:[^<]+?<a[^>]+?href=\"/download/lrc/([\\d\\D]+?)\">");

    @Override
    public List<LyricItem> search(String key) {
        return search(key, 1);
    }

    @Override
    public List<LyricItem> search(String key, int page) {
        // Null means the URL could not be built, the page fetch failed, or something threw. A page
        // with no matches gives an empty list instead.
        try {
            String url = buildSearchUrl(key, page);
            if (url != null) {
                String html = SearchHttpClient.getHtmlWithUrl(url);
                if (html != null) {
                    return parseHtml(html);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public LyricItem searchOne(String key) {
        try {
            String url = buildSearchUrl(key, 1);
            if (url != null) {
                String html = SearchHttpClient.getHtmlWithUrl(url);
                if (html != null) {
                    return parseHtmlOne(html);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Uses only the first regex match, so at most one download page is fetched. With no match,
     * item stays null and getLrcText does nothing with it.
     */
    public LyricItem parseHtmlOne(String html) throws UnsupportedEncodingException {
        LyricItem item = null;
        if (html != null && html.length() > 0) {
            // 提取搜索结果
            final Pattern pattern = LYRIC_PATTERN;
            Matcher matcher = pattern.matcher(html);
            if (matcher.find()) {
                item = new LyricItem(removeSpanTag(matcher.group(1)),
                        removeSpanTag(matcher.group(2)), removeSpanTag(matcher.group(3)),
                        buildDownloadUrl(matcher.group(4)));
            }
        }
        getLrcText(item);
        return item;
    }

    /**
     * 组织url
     * 
     * @param key
     * @param page
     */
    private String buildSearchUrl(String key, int page) {
        String url = null;
        try {
            // Spaces encode as '+' and non-ASCII characters as UTF-8 percent escapes, so key "a b"
            // with page 2 fills the template as keyword=a+b&page=2.
            url = URLEncoder.encode(key, DEFAULT_ENCODING);
            url = String.format(SEARCH_URL_TEMP, url, page);
        } catch (UnsupportedEncodingException ex) {
        }
        return url;
    }

    /**
     * 解析网页
     * 
     * @param html
     */
    public List<LyricItem> parseHtml(String html) throws UnsupportedEncodingException {
        List<LyricItem> results = new ArrayList<LyricItem>(RESULT_COUNT);
        if (html != null && html.length() > 0) {
            // 提取搜索结果
            final Pattern pattern = LYRIC_PATTERN;
            Matcher matcher = pattern.matcher(html);
            // Each find resumes after the previous match, so every result block is read once, in
            // page order.
            while (matcher.find()) {
                results.add(new LyricItem(removeSpanTag(matcher.group(1)),
                        removeSpanTag(matcher.group(2)), removeSpanTag(matcher.group(3)),
                        buildDownloadUrl(matcher.group(4))));
            }
        }
        getLrcText(results);
        return results;
    }

    /**
     * 添加Lrc文本
     * 
     * @param items
     */
    private void getLrcText(List<LyricItem> items) {
        if (items != null && items.size() > 0) {
            LyricItem item;
            // Downloads run one after another on the calling thread, one request per item, so a
            // full page costs one search request plus one per result.
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                getLrcText(item);
            }
        }
    }

    /**
     * 添加Lrc文本
     * 
     * @param item
     */
    private void getLrcText(LyricItem item) {
        if (item != null) {
            String url = item.getLrcUrl();
            // Html.fromHtml drops markup and decodes entities. If the fetch returns null, the item
            // keeps no lyric text, which LyricManager treats as a miss.
            String html = SearchHttpClient.getHtmlWithUrl(url);
            if (html != null) {
                Spanned span = Html.fromHtml(html);
                String txtLrc = span.toString();
                item.setLrcText(txtLrc);
            }
        }
    }

    private String buildDownloadUrl(String src) {
        return String.format(DOWNLOAD_URL_TEMP, src);
    }

    /*
     * 去掉<span>标签
     */
    public static String removeSpanTag(String str) {
        String txt = "";
        try {
            if (str == null) {
                str = "";
            }
            txt = str.replaceAll("<span[^\\>]*?>", "").replaceAll("</span>", "").trim();// 去掉<span>和</span>标签
        } catch (Exception e) {
        }
        return txt;
    }

}
