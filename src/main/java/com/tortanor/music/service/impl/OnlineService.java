/*
 * Declares the online catalog calls: fetching recommended, categorized and typed playlists, paging
 * the songs of a playlist, searching songs by keyword, and reading and recording search keywords.
 * OnlineServiceClient implements it over the web service.
 */
package com.tortanor.music.service.impl;

import com.tortanor.music.model.Keyword;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.PlayListCategory;
import com.tortanor.music.model.Result;
import com.tortanor.music.model.Song;

import java.util.List;

public interface OnlineService {

    /**
     * OnlineServiceClient sends this first argument as the location query parameter.
     */
    List<PlayList> getRecommendationPlayList(String appName, int count);

    List<PlayList> getPlaylistByCategory(PlayListCategory category, int count, String location);

    List<Song> getSongsByPlaylistId(long playlistId, int startIndex, int size);

    List<PlayList> getPlaylistByType(String type, int startIndex, int size, String location);

    List<Song> searchKeyword(String keyword);

    List<Keyword> getKeywords(String location, int i);

    Result recordKeyword(String selectedKeyword, String location, List<Song> searchResult);

}
