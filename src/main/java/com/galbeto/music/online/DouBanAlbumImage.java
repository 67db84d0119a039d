/*
 * Finds an album cover image URL for a song by running a site search and scraping the first
 * matching thumbnail from the result page. The Song overload builds a keyword from artist plus
 * title, or album when the title is blank, and passes it to the String overload. That overload
 * URL-encodes the keyword into the search URL, fetches the page through HttpClient and regex-scans
 * it. Any failed step yields null, and the class keeps no state beyond its constants.
 */
package com.galbeto.music.online;

import com.tortanor.music.model.Song;
import com.tortanor.music.service.HttpClient;
import com.galbeto.music.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DouBanAlbumImage {
    private static final String TAG = DouBanAlbumImage.class.getSimpleName();

    private static final String DEFAULT_ENCODING = "UTF-8";
    private static final String _doubanSearchApi = "http://www.douban.com/subject_search?search_text=%s&cat=1003";
    /**
     * Group 1 captures a thumbnail URL whose path has a spic segment and an s-plus-digits .jpg
     * file name.
     */
    private static final Pattern _doubanCoverPattern = Pattern.compile("<img src=\"(http://.*?\\.douban\\.com/spic/s\\d+\\.jpg)\""); 

    /**
     * Returns null for a null song or a keyword that is empty after trimming; a song with no
     * artist, title or album therefore sends no request.
     */
    public String getCoverAddrFromDouban(Song song) {
		if (song != null) {
			String keyword = getKeyword(song);
			if(keyword.length() > 0){
				return getCoverAddrFromDouban(keyword);
			}
		}
		return null;
	}
    
	/**
	 * Returns null when the URL cannot be built, the fetch returns null, or nothing in the page
	 * matches.
	 */
	public String getCoverAddrFromDouban(String keyword) {
		String request = buildSearchUrl(keyword);
		Log.d(TAG, "buildSearchUrl cover url : " + request);		
		if (request != null) {
			String html = HttpClient.getUrlAsString(request);
			if (html != null) {
				return parseHtml(html);
			}
		}
		return null;
	}	
    
    /*
     * 根据歌曲信息合成跟豆瓣查询的关键字
     */
    private String getKeyword(Song song) {
    	String keyword = null;
        if (song != null) {
            String artist = song.getArtist();
            String title = song.getTitle();
            String album = song.getAlbum();
            // Artist comes first, then the title; the album is used only when the title is null or
            // blank. Example: artist " Adele ", title "Hello", album "25" gives "Adele Hello";
            // with a blank title it gives "Adele 25".
            StringBuilder sb = new StringBuilder();
            if (artist != null) {
            	artist = artist.trim();
            	if(artist.length() > 0){
                    sb.append(artist);
            	}
            }            
            if (title != null && title.trim().length() > 0) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(title.trim());
            } else if (album != null && album.trim().length() > 0) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(album.trim());
            }
            keyword = sb.toString().trim();
            Log.d(TAG, "search cover keyword : " + keyword);
        }
        return keyword;
    }

    private String buildSearchUrl(String query) {
        String searchUrl = null;
        try {
        	// Form encoding turns spaces into '+', so "Adele Hello" becomes "Adele+Hello".
        	String encoderText = URLEncoder.encode(query, DEFAULT_ENCODING);
        	searchUrl = String.format(_doubanSearchApi, encoderText);
        } catch (UnsupportedEncodingException e) {
            System.out.println("Can not encode " + query);
        }
        // Stays null if encoding failed; the caller checks for that before fetching.
        return searchUrl;
    }

    private String parseHtml(String html) {
        String coverAddr = null;
        if (html != null && html.length() > 0) {
            Matcher matcher = _doubanCoverPattern.matcher(html);
            // Only the first match is used.
            if (matcher.find()) {
                // Example: ".../spic/s123.jpg" becomes ".../lpic/s123.jpg".
                coverAddr = matcher.group(1).replaceFirst("spic", "lpic");// spic
                                                                          // =>
                                                                          // small
                                                                          // pic
                                                                          // lpic
                                                                          // =>
                                                                          // large
                                                                          // pic
            }
        }
        Log.d(TAG, "search complete cover url : " + coverAddr);
        return coverAddr;
    }
}
