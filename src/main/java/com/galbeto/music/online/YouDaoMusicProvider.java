/*
 * Searches a music site and turns each result block into a YoudaoMusic that carries a site id,
 * with the download link fetched later on demand. search builds a UTF-8 query URL with a 20-result
 * page offset and fetches it through HttpClient. MUSIC_PATTERN then extracts id, title, artist and
 * album, each cleaned by formatHtml. retrieveLink later fetches a same-song page for that id and
 * stores the first link in it. Null means the URL could not be built or the fetch returned null;
 * an empty list means nothing matched.
 */
package com.galbeto.music.online;

import android.text.Html;
import android.text.TextUtils;

import com.tortanor.music.model.Song;
import com.tortanor.music.service.HttpClient;
import com.galbeto.music.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YouDaoMusicProvider implements IMusicProvider {
    private static final String TAG = YouDaoMusicProvider.class.getSimpleName();
    private static final String DEFAULT_ENCODING = "utf-8";
    /**
     * The placeholders are the encoded query, the start offset and the page number.
     */
    private static final String YOUDAO_SEARCH_URL_TEMP = "http://mp3.youdao.com/search?q=%s&start=%d&ue=utf8&keyfrom=music.page%d&t=mp3&len=20";
    private static final String DOWNLOAD_URL_TEMP = "http://mp3.youdao.com/samesong?d=%s";
    /**
     * Anchors on the table row whose first cell reads 1 and takes the first link after it.
     */
    private static final Pattern DOWNLOAD_PATTERN = Pattern.compile("<td nowrap>1</td>[\\s\\S]*?<a target=\"_blank\" href=\"([^\"]*?)\">");    
    /**
     * Group 1 is the id, the second argument of openDetailUrl; group 2 is the title, 3 the artist
     * and 4 the album. The lazy [\s\S]*? makes each group end at the nearest closing marker.
     */
    private static final Pattern MUSIC_PATTERN = Pattern.compile("<!--title start--><a href=\"javascript:void\\(null\\)\" onclick='openDetailUrl\\([^,]*?, \"([\\s\\S]*?)\"[\\s\\S]*?>([\\s\\S]*?)</a><!--title end-->[\\s\\S]*?<!--artist start-->([\\s\\S]*?)<!--artist end-->[\\s\\S]*?<!--album start-->([\\s\\S]*?)<!--album end-->");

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
            String html =  HttpClient.getUrlAsString(searchUrl);
            if (html != null) {
                return parseHtml(html);
            }
        }
		return null;
    }
    
    private List<Song> parseHtml(String html) {
        List<Song> result = new ArrayList<Song>();
        Matcher matcher = MUSIC_PATTERN.matcher(html);
        while (matcher.find()) {
            YoudaoMusic song = new YoudaoMusic();
            // formatHtml never returns null, so each field is at worst "".
            String id = formatHtml(matcher.group(1));
            String title = formatHtml(matcher.group(2));
            String artist = formatHtml(matcher.group(3));
            String album = formatHtml(matcher.group(4));
            song.setYoudaoId(id);
            song.setTitle(title);
            song.setArtist(artist);
            song.setAlbum(album);
            Log.v(TAG, "Youdao::id" + song.getYoudaoId() +",title:" + song.getTitle() + ",artist:" + song.getArtist() + ",album:" + song.getAlbum());
            
           result.add(song);
        }
        return result;
    }
    
    /**
     * Strips &nbsp; and markup. Null or any parsing error yields an empty string, never null.
     */
    private String formatHtml(String value) {
    	String result = "";
    	try {
    		// &nbsp; is removed before Html.fromHtml so it does not become a non-breaking space in
    		// the text; "<b>Hello</b>&nbsp;" gives "Hello".
    		result = (value == null ? "" : Html.fromHtml(value.trim().replaceAll("&nbsp;", "")).toString());
    	} catch (Exception e) {
    	}
		return result;
    }
    
    private String buildSearchUrl(String keyword, int page)
    {
    	String searchUrl = null;
        try {
        	String encoderText = URLEncoder.encode(keyword, DEFAULT_ENCODING);
        	// The offset is (page - 1) * 20, matching len=20: page 1 gives start=0 and page 3
        	// gives start=40 with keyfrom music.page3.
        	searchUrl = String.format(YOUDAO_SEARCH_URL_TEMP, encoderText, (page - 1) * 20, page);
        } catch (UnsupportedEncodingException e) {
            Log.e(null, "Can not encode " + keyword);
        }
        return searchUrl;
    }
    
    public static class YoudaoMusic extends Song {
        private String mId;

        public String getYoudaoId() {
            return mId;
        }
        
        public void setYoudaoId(String id) {
            mId = id;
        }

        @Override
        public String retrieveLink() {
        	// An already-known link is returned without any network access.
        	String link = getLink();
        	if(TextUtils.isEmpty(link)){
	        	// An unset id is formatted as the text "null".
	        	String downloadUrl = String.format(DOWNLOAD_URL_TEMP, mId);
	            String html =  HttpClient.getUrlAsString(downloadUrl);
	            if(html != null){
	            	link = parseHtml(html);
	            	// A null result is stored too, but it counts as empty, so a later call fetches
	            	// again.
	            	setLink(link);
	            }
        	}
        	Log.d(TAG, "retrieveLink" + link);
            return link;
        }

        private String parseHtml(String html) {
            Matcher matcher = DOWNLOAD_PATTERN.matcher(html);
            // Only the first matching link is returned.
            if (matcher.find()) {
                return matcher.group(1);
            }
            return null;
        }
    }
}
