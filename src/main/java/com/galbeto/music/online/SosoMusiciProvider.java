/*
 * Searches a music site and builds Song objects that already carry download links, taken from each
 * result row. The keyword is GB2312-encoded into the query URL and the page is fetched with
 * HttpClient. Each match of MUSIC_SOSO_PATTERN is a row of "@@"-separated fields. Only rows for
 * which getDownloadUrlFromString finds a usable mp3 address become songs. Null means the URL could
 * not be built or the fetch returned null; an empty list means no row was usable.
 */
package com.galbeto.music.online;

import com.tortanor.music.model.Song;
import com.tortanor.music.service.HttpClient;
import com.galbeto.music.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SosoMusiciProvider implements IMusicProvider {
    private static final String TAG = SosoMusiciProvider.class.getSimpleName();
    private static final String DEFAULT_ENCODING = "GB2312";
    private static final String SEARCH_URL_TEMP = "http://cgi.music.soso.com/fcgi-bin/m.q?w=%s&p=%d&source=1&t=1";   
    /**
     * Groups 3 and 4 may be empty. Group 2 is the title, 3 the album, 4 the artist, and 9 a
     * semicolon-separated list of link entries; the other groups are not read.
     */
    private static final Pattern MUSIC_SOSO_PATTERN = Pattern.compile("<td class=\"data\">([^@]+)@@([^@]+)@@([^@]+)?@@([^@]+)?@@([^@]+)@@([^@]+)@@([^@]+)@@([^@]+)@@([^@]+)@@");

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
        List<Song> result = new ArrayList<Song>();
        Matcher matcher = MUSIC_SOSO_PATTERN.matcher(html);
        while (matcher.find()) {
            // Rows without a usable link are dropped, not added without a link.
            String link = getDownloadUrlFromString(matcher.group(9));
            if(link != null){
	            String title = matcher.group(2);
	            String album = matcher.group(3);
	            String artist = matcher.group(4);
	            
               Song song = new Song(title, artist, album, link);
               Log.v(TAG, "Soso::title:" + song.getTitle() + ",artist:" + song.getArtist() + ",album:" + song.getAlbum() + "link:" + song.getLink());
               result.add(song);
            }
            
        }
        return result;
    }
    

    private String getDownloadUrlFromString(String string){
  	  String result = null;
  	  if( null != string ){  	  
  	  	 // Splits into at most 100 pieces; the last piece keeps any remaining separators.
  	  	 String[] value = string.split(";", 100);
  	  	 if(null!= value){
  	  		 for(int i = 0; i < value.length;i++){
  	  			 result = value[i].trim();
  	  			 if( null != result && result.startsWith("FI")){
  	  				 result = result.substring("FI".length());
  	  			 } 
  	  			 if( null != result && result.startsWith("|SI")){
  	  				 result = result.substring("|SI".length());
  	  			 }
	  			 if(!result.startsWith("http://upload") && result.endsWith("mp3")){
	  				 return result;
	  			 }  	  		 
  	  		}
  	  		 // If no entry qualifies, the caller skips the row.
  	  		 return null;
  	  	 }  		  	
  	  }  	  
  	      
  	   // Reached only when the input was null, so the result is null.
  	   return result;
    }    
}
