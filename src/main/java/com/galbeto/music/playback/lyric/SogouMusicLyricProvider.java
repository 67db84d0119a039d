/*
 * Searches a lyric site by keyword, pulls result entries out of the page with LYRIC_PATTERN, and
 * downloads each entry's lyric page as plain text through HttpClient. searchOne(Song) and
 * searchOneLyricText build the keyword from the song's title and artist and keep only the first
 * match. search instead returns every match on a page, with text filled in. Unlike the list
 * search, the single-result path has no exception handler, so failures there reach the caller.
 */
package com.galbeto.music.playback.lyric;

import android.text.Html;

import com.tortanor.music.model.LyricItem;
import com.tortanor.music.model.Song;
import com.tortanor.music.service.HttpClient;
import com.galbeto.music.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Sogou歌词
 * 
 */
public class SogouMusicLyricProvider implements IMusicLyricProvider {

    /**
     * The keyword is percent-encoded in this charset rather than UTF-8, so each Chinese character
     * becomes two escaped bytes.
     */
    public static final String DEFAULT_ENCODING = "GB2312";
    private static final String SEARCH_URL_TEMP = "http://mp3.sogou.com/lyric.so?query=%s&page=%d";
    private static final String DOWNLOAD_URL_TEMP = "http://mp3.sogou.com/%s";
    /**
     * Only the starting capacity of the result list; it does not cap how many matches are kept.
     */
    private static final int RESULT_COUNT = 5;// 每页结果数

    // 歌词搜索结果正则表达式

    private static final Pattern LYRIC_PATTERN = Pattern
            .compile("lyric_song\">([^<]*)</a>"
                    + "[\\s\\S]*?lyric_singer\">([^<]*)</a>"
                    + "[\\s\\S]*?lyric_album\">([^<]*)</a>[\\s\\S]*?uigs=\"lyric_search_mp3[\\s\\S]*?<a href=\"([^\\\"]*)\"");
    private static final String TAG = SogouMusicLyricProvider.class.getSimpleName();

    /**
     * Returns null, not an empty string, when no item was found or the item came back without
     * text; the outcome is only logged.
     */
    public String searchOneLyricText(Song song) {
        String lyricText = null;
        LyricItem item = searchOne(song);
        if (item != null) {
            lyricText = item.getLrcText();
        }
        if (lyricText != null && lyricText.length() > 0) {
            Log.d(TAG, "search network lyric succees");
        } else {
            Log.d(TAG, "search network lyric failed");
        }
        return lyricText;
    }

    public LyricItem searchOne(Song song) {
        // A null song, or one whose title and artist are both blank, yields null without any
        // request.
        if (song != null) {
            String keyword = getKeyword(song);
            if (keyword.length() > 0) {
                // 搜索歌词，返回第一个结果
                return searchOne(keyword);
            } else {
                Log.v(TAG, "build search lyric keyword is null,can't search");
            }
        }
        Log.v(TAG, "song is null,can't search");

        return null;
    }

    /**
     * 通过Sogou获取第一个歌词
     * 
     * @param html
     */
    private LyricItem getOneLyric(String html) {
        // Only the first match is used, so a hit costs two requests: the search page and that one
        // lyric page.
        LyricItem item = null;
        // 提取搜索结果
        final Pattern pattern = LYRIC_PATTERN;
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            item = new LyricItem(matcher.group(1), matcher.group(2), matcher.group(3),
                    buildDownloadUrl(matcher.group(4)));
            setLrcTextByLrcLink(item);
        }
        return item;
    }

    /*
     * 
     * @function:搜索一个歌词
     * 
     * @param key 关键字
     * 
     * @return 歌词
     */
    @Override
    public LyricItem searchOne(String key) {
        // Always searches page 1. A null key makes URLEncoder throw, and that exception is not
        // caught here.
        String url = buildSearchUrl(key, 1);
        Log.d(TAG, "buildSearchUrl:" + url);
        if (url != null) {
            String html = HttpClient.getUrlAsString(url);
            if (html != null) {
                return getOneLyric(html);
            }
        }
        return null;

    }

    /*
     * 
     * @param key 关键字
     * 
     * @return 歌词
     */
    @Override
    public List<LyricItem> search(String key) {
        return search(key, 1);
    }

    /*
     * 
     * @param key 关键字, page 页
     * 
     * @return 歌词
     */
    @Override
    public List<LyricItem> search(String key, int page) {
        try {
            String url = buildSearchUrl(key, page);

            if (url != null) {
                String html = HttpClient.getUrlAsString(url);
                if (html != null) {
                    return parseHtml(html);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "search network lyric failed: %s", e);
        }
        // Any exception during search is logged and reported as null.
        return null;
    }

    /**
     * 组织url
     * 
     * @param name :keyword A Keyword
     * @param page :page number
     * @return Return a URL
     */
    private String buildSearchUrl(String name, int page) {
        String url = null;
        try {
            // Example: key "a b" with page 3 gives query=a+b&page=3. The method returns null only
            // if the charset is unsupported.
            url = URLEncoder.encode(name, DEFAULT_ENCODING);
            url = String.format(SEARCH_URL_TEMP, url, page);
        } catch (UnsupportedEncodingException ex) {
        }
        return url;
    }

    /**
     * 解析网页
     * 
     * @param html :A String
     * @return Return a Lyricitem List
     */
    private List<LyricItem> parseHtml(String html) throws UnsupportedEncodingException {
        List<LyricItem> results = new ArrayList<LyricItem>(RESULT_COUNT);
        if (html != null && html.length() > 0) {

            final Pattern pattern = LYRIC_PATTERN;
            Matcher matcher = pattern.matcher(html);
            // Each find continues after the last match, so results keep page order and are not
            // deduplicated.
            while (matcher.find()) {
                results.add(new LyricItem(matcher.group(1), matcher.group(2), matcher.group(3),
                        buildDownloadUrl(matcher.group(4))));
            }
        }
        // 获取每个结果的歌词内容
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
            // One blocking request per item on the caller's thread, in list order.
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                setLrcTextByLrcLink(item);
            }
        }
    }

    /**
     * 生成完整下载url
     * 
     * @param src :s relative URL
     * @return Return a URL
     */
    private String buildDownloadUrl(String src) {
        return String.format(DOWNLOAD_URL_TEMP, src);
    }

    /*
     * 
     * @function:设置歌词
     * 
     * @param item :歌词项
     */
    private void setLrcTextByLrcLink(LyricItem item) {

        // item must not be null. An empty or missing URL, or a failed fetch, leaves the item's
        // lyric text unset.
        String url = item.getLrcUrl();

        if (url != null && url.length() > 0) {
            String html = HttpClient.getUrlAsString(url);
            if (html != null) {
                // fromHtml strips markup and decodes entities, so the stored text is the page's
                // visible content.
                String txtLrc = Html.fromHtml(html).toString();
                item.setLrcText(txtLrc);
            }
        }

    }

    /*
     * 
     * @function 创建搜索关键字
     * 
     * @param song 歌曲
     * 
     * @return 创建关键字
     */
    private String getKeyword(Song song) {
        // Same keyword rule as in LyricManager: trimmed title, one space, trimmed artist, with
        // blank parts skipped, so title "Song" with a blank artist gives "Song".
        String title = song.getTitle();
        String artist = song.getArtist();
        StringBuilder keywordBuilder = new StringBuilder();
        if (title != null) {
            title = title.trim();
            if (title.length() > 0) {
                keywordBuilder.append(title);
            }
        }
        if (artist != null && artist.trim().length() > 0) {
            if (keywordBuilder.length() > 0) {
                keywordBuilder.append(' ');
            }
            keywordBuilder.append(artist.trim());
        }
        return keywordBuilder.toString();
    }
}
