/*
 * Finds an album cover address by searching a web page. A keyword is built from the song's artist
 * plus its title, or its album, and URL-encoded into a search URL. The HTML that comes back is
 * fetched, and the first small cover image link in it is turned into its large variant. Each step
 * returns null when it has nothing to work with, so callers get either a cover URL or null.
 */
package com.galbeto.music.cover;

import android.text.TextUtils;

import com.tortanor.music.model.Song;
import com.tortanor.music.service.HttpClient;
import com.galbeto.music.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DouBanAlbumImage {

	private static final String DEFAULT_ENCODING = "UTF-8";
	private static final String DOUBAN_SEARCH_API = "http://www.douban.com/subject_search?search_text=%s&cat=1003";
	/**
	 * Group 1 captures the whole small-cover image URL; the lazy match stops at the first
	 * /spic/s<digits>.jpg after the host.
	 */
	private static final Pattern DOUBAN_COVER_PATTERN = Pattern
			.compile("<img src=\"(http://.*?\\.douban\\.com/spic/s\\d+\\.jpg)\"");

	private static final String TAG = DouBanAlbumImage.class.getSimpleName();

	public String getCoverAddrFromDouban(Song music) {
		String coverUrl = null;
		if (music != null) {
			String keyword = getKeyword(music);
			coverUrl = getCoverAddrFromDouban(keyword);
		}
		return coverUrl;
	}

	public String getCoverAddrFromDouban(String keyword) {
		String coverAddress = null;
		if (!TextUtils.isEmpty(keyword)) {
			String url = buildSearchUrl(keyword);
			Log.d(TAG, "buildSearchUrl cover url : " + url);
			if (url != null) {
				
				String html = HttpClient.getUrlAsString(url);
				if (!TextUtils.isEmpty(html)) {
					coverAddress = parseHtml(html);
				}
			}
		
		}
		return coverAddress;
	}

	

	/**
	 * Joins the trimmed artist with the trimmed title, falling back to the album only when the
	 * title is null or blank. For example, artist " Foo ", title "  ", album "Bar" gives "Foo
	 * Bar". When all three are blank the result is "", which the String overload treats as nothing
	 * to search.
	 */
	private String getKeyword(Song music) {
		String keyword = null;
		if (music != null) {
			String artist = music.getArtist();
			String title = music.getTitle();
			String album = music.getAlbum();

			final StringBuilder sb = new StringBuilder();
			if (artist != null) {
				artist = artist.trim();
				if (artist.length() > 0) {
					sb.append(artist);
				}
			}

			if (title != null && title.trim().length() > 0) {
				if (sb.length() > 0)
					sb.append(' ');
				sb.append(title.trim());
			} else if (album != null && album.trim().length() > 0) {
				if (sb.length() > 0)
					sb.append(' ');
				sb.append(album.trim());
			}

			keyword = sb.toString().trim();
			Log.d(TAG, "search cover keyword : " + keyword);

		}
		return keyword;
	}

	private String buildSearchUrl(String query) {
		String url = null;
		try {
			// URLEncoder turns spaces into "+", so "Foo Bar" becomes "Foo+Bar" in the search_text
			// parameter. UTF-8 is a charset every Java platform must support, so the catch only
			// satisfies the checked exception.
			String encoded = URLEncoder.encode(query, DEFAULT_ENCODING);
			url = String.format(DOUBAN_SEARCH_API, encoded);
		} catch (UnsupportedEncodingException e) {
			System.out.println("Can not encode " + query);
		}
		return url;
	}

	private String parseHtml(String html) {
		String imageUrl = null;
		Matcher matcher = DOUBAN_COVER_PATTERN.matcher(html);
		// Only the first match is used. Replacing the first "spic" with "lpic" turns a path such
		// as /spic/s42.jpg into /lpic/s42.jpg.
		if (matcher.find()) {
			// get large cover
			imageUrl = matcher.group(1);
			imageUrl = imageUrl.replaceFirst("spic", "lpic");
		}

		Log.d(TAG, "search complete cover url : " + imageUrl);

		return imageUrl;
	}

}
