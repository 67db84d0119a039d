/*
 * Searches a music site and turns its result HTML into Song objects whose audio links are fetched
 * only on demand. search GBK-encodes the keyword into the query URL, fetches the page through
 * HttpClient and runs MUSIC_PATTERN over it. Each match becomes a SogouMusic holding title,
 * artist, album and a site id. retrieveLink later fetches a per-id download page, takes the first
 * .mp3 or .wma link and stores it with setLink. Null means the URL could not be built or the fetch
 * returned null; an empty list means nothing matched.
 */
package com.galbeto.music.online;

import android.text.TextUtils;

import com.tortanor.music.model.Song;
import com.tortanor.music.service.HttpClient;
import com.galbeto.music.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SogouMusicProvider implements IMusicProvider {
    private static final String TAG = SogouMusicProvider.class.getSimpleName();
    /**
     * GBK is used both to encode the query and to decode the t and s attribute values.
     */
    private static final String DEFAULT_ENCODING = "GBK";
    private static final String SEARCH_URL_TEMP = "http://mp3.sogou.com/music.so?pf=mp3&query=%s&page=%d";
    private static final String DOWNLOAD_URL_TEMP = "http://mp3.sogou.com/down.so?gid=%s";
    /**
     * Group 1 is the URL-encoded title (t), group 2 the URL-encoded artist (s), group 3 the site
     * id (cid), group 4 the album from the title attribute; group 5 is captured but not read.
     */
    private static final Pattern MUSIC_PATTERN = Pattern.compile("<input id=\"checkboxmc_\\d+\\\"[^/]* t=\"([^\"]*)\"[^/]* s=\"([^\"]*)\"[^/]* cid=\"([^\"]*)\"[\\s\\S]*?\\stitle=\"(.*)\" target=_blank uigs=\"consume=music_album&music_album=\\d+?\" >[\\s\\S]*?</a>&nbsp;[\\s\\S]*?<td nowrap>([^<]+)<!--");
    private static final Pattern DOWNLOAD_PATTERN = Pattern.compile("<a href=\"(http:[^\\\"]*?)\"");

    @Override
    public List<Song> search(String keyword) {
    	Log.d(TAG, "search songs ...");
        return search(keyword, 1);
    }

    @Override
    public List<Song> search(String keyword, int page) {
    	String searchUrl = buildSearchUrl(keyword, page);
    	Log.d(TAG, "buildSearchUrl url = " + searchUrl);
        if (searchUrl != null) {
            String html = HttpClient.getUrlAsString(searchUrl);
            if (html != null) {
                return parseHtml(html);
            }
        }
		return null;
    }
    
    private String buildSearchUrl(String keyword, int page)
    {
    	String searchUrl = null;
        try {
        	String encoderText = URLEncoder.encode(keyword, DEFAULT_ENCODING);
        	searchUrl = String.format(SEARCH_URL_TEMP, encoderText, page);
        } catch (UnsupportedEncodingException e) {
            Log.e(null, "Can not encode " + keyword);
        }
        return searchUrl;
    }

    private List<Song> parseHtml(String html) {
        // The capacity of 30 is only a sizing hint; the list grows as needed.
        List<Song> result = new ArrayList<Song>(30);
        Matcher matcher = MUSIC_PATTERN.matcher(html);
        while (matcher.find()) {
            Song song = new SogouMusic();
            // If decoding throws, the song is still added with only the fields set before the
            // failure, e.g. a title but no artist, album or id.
            try {
                song.setTitle(URLDecoder.decode(matcher.group(1), DEFAULT_ENCODING));
                song.setArtist(URLDecoder.decode(matcher.group(2), DEFAULT_ENCODING));
                // The album is stored as matched, without URL decoding.
                song.setAlbum(matcher.group(4));
                ((SogouMusic)song).setSogouId(matcher.group(3));
                Log.v(TAG, "Sogou::title:" + song.getTitle() + ",artist:" + song.getArtist() + ",album:" + song.getAlbum());                
            } catch (UnsupportedEncodingException e) {
            	e.printStackTrace();
            }
            result.add(song);
        }
        return result;
    }

    public static class SogouMusic extends Song {
        private String mId;

        public void setSogouId(String id) {
            mId = id;
        }

        @Override
        public String retrieveLink() {
        	// An already-known link is returned without any network access.
        	String link = getLink();
        	if(TextUtils.isEmpty(link)){
	        	String downloadUrl = String.format(DOWNLOAD_URL_TEMP, mId);
	            String html =  HttpClient.getUrlAsString(downloadUrl);
	            // When the fetch returns null, nothing is stored and the next call tries again.
	            if(html != null){
	            	link = parseHtml(html);
	            	// A null result is stored too, but TextUtils.isEmpty(null) is true, so a later
	            	// call fetches again.
	            	setLink(link);
	            }
        	}
            Log.d(TAG, "retrieveLink" + link);
            return link;
        }

        private String parseHtml(String html) {
            Matcher matcher = DOWNLOAD_PATTERN.matcher(html);
            // Anchors are checked in page order and non-audio ones are skipped; the suffix test is
            // case-sensitive, so ".MP3" is not accepted.
            while (matcher.find()) {
                String url = matcher.group(1);
                if (url.endsWith(".mp3") || url.endsWith(".wma")) {
                    return url;
                }
            }
            return null;
        }
    }
}
