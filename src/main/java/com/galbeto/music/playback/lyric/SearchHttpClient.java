package com.galbeto.music.playback.lyric;

import com.tortanor.music.service.HttpClient;

/** Fetches the pages of the lyric sites; null when a page cannot be had. */
public class SearchHttpClient {

	public static String getHtmlWithUrl(String url) {
		return url == null ? null : HttpClient.getUrlAsString(url);
	}
}
