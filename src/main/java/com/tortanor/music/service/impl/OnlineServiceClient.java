/*
 * Talks to the music web service. Each public method builds a URL with a WebServiceUrlBuilder from
 * newUrlBuilder, always starting with the m path segment. It then either fetches a JSON array with
 * getUrlAsJSONArray, or posts a JSON array with postContentWithResult. Fetched arrays go through
 * static parse helpers, which map JsonKey properties onto PlayList, Song, Keyword and Result
 * models and fill in defaults for missing keys. Serialize helpers build the request bodies. The
 * only mutable field is the lazily created instance that callers share through getInsance.
 */
package com.tortanor.music.service.impl;

import android.content.Context;
import android.text.TextUtils;

import com.tortanor.music.model.Keyword;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.PlayListCategory;
import com.tortanor.music.model.Result;
import com.tortanor.music.model.SearchSource;
import com.tortanor.music.model.Song;
import com.tortanor.music.model.SongStatisticData;
import com.tortanor.music.service.TortanorWebServiceClient;
import com.tortanor.music.service.WebServiceUrlBuilder;
import com.tortanor.music.util.StringUtil;
import com.galbeto.music.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for server API
 */
public class OnlineServiceClient extends TortanorWebServiceClient implements OnlineService {

    /**
     * Tag for the debug log lines written while fetching songs and serializing statistics.
     */
    private static final String TAG = OnlineServiceClient.class.getSimpleName();

    protected static final int DEFAULT_RECOMMENDATION_COUNT = 5;

    private static OnlineServiceClient sInstance;

    /**
     * The first call creates the shared instance and every later call returns that same object;
     * the context argument is not read.
     */
    public static OnlineServiceClient getInsance(Context context) {
        if (sInstance == null) {
            sInstance = new OnlineServiceClient();
        }

        return sInstance;
    }

    @Override
    public List<PlayList> getPlaylistByCategory(PlayListCategory category, int count, String location) {
        List<PlayList> playList = new ArrayList<PlayList>();

        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(UrlSegment.Path.M);
        builder.appendPath(UrlSegment.Path.PLAYLIST);
        builder.appendPath(UrlSegment.Path.BY_CATEGORY);

        // The category filter is sent as the enum constant's name, and it is left out of the query
        // entirely when category is null.
        if (category != null) {
            builder.addQuery(UrlSegment.Query.CATEGORY, category.name());
        }
        builder.addQuery(UrlSegment.Query.COUNT, count);
        builder.addQuery(UrlSegment.Query.LOCATION, location);

        String url = builder.build();
        JSONArray queryResult = getUrlAsJSONArray(url);
        playList = parsePlayListList(queryResult);

        return playList;
    }

    @Override
    public List<PlayList> getPlaylistByType(String type, int startIndex, int size, String location) {
        List<PlayList> playList = new ArrayList<PlayList>();

        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(UrlSegment.Path.M);
        builder.appendPath(UrlSegment.Path.PLAYLIST);
        builder.appendPath(UrlSegment.Path.BY_TYPE);

        if (type != null) {
            builder.addQuery(UrlSegment.Query.TYPE, type);
        }
        builder.addQuery(UrlSegment.Query.START_INDEX, startIndex);
        builder.addQuery(UrlSegment.Query.SIZE, size);
        builder.addQuery(UrlSegment.Query.LOCATION, location);

        String url = builder.build();
        JSONArray queryResult = getUrlAsJSONArray(url);
        playList = parsePlayListList(queryResult);

        return playList;
    }

    @Override
    public List<PlayList> getRecommendationPlayList(String location, int count) {
        List<PlayList> playList = new ArrayList<PlayList>();

        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(UrlSegment.Path.M);
        builder.appendPath(UrlSegment.Path.TOPSONGS);
        builder.appendPath(UrlSegment.Path.PLAYLIST);

        builder.addQuery(UrlSegment.Query.TYPE, "Recommendation");
        builder.addQuery(UrlSegment.Query.LOCATION, location);
        builder.addQuery(UrlSegment.Query.COUNT, count);

        String url = builder.build();
        JSONArray queryResult = getUrlAsJSONArray(url);
        playList = parsePlayListList(queryResult);

        return playList;
    }

    @Override
    public List<Song> getSongsByPlaylistId(long playlistId, int startIndex, int size) {
        List<Song> songs = new ArrayList<Song>();

        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(UrlSegment.Path.M);
        builder.appendPath(UrlSegment.Path.SONGLIST);

        builder.addQuery(UrlSegment.Query.PLAYLIST_ID, playlistId);
        builder.addQuery(UrlSegment.Query.START_INDEX, startIndex);
        builder.addQuery(UrlSegment.Query.SIZE, size);

        String url = builder.build();
        JSONArray songsJson = getUrlAsJSONArray(url);
        if (songsJson != null) {
            Log.d(TAG, "songs json=" + songsJson.toString());
        } else {
            Log.d(TAG, "songs json= null");
        }
        // parseSongList returns null for a null array, so callers get null rather than an empty
        // list when the fetch fails.
        songs = parseSongList(songsJson);

        return songs;
    }

    /**
     * Returns null for a null array; otherwise returns one PlayList per element, in order. An
     * element that is not an object still produces a blank PlayList, so [ {...}, 5 ] yields two
     * entries.
     */
    protected static List<PlayList> parsePlayListList(JSONArray jsonArray) {
        List<PlayList> playListList = null;

        if (jsonArray != null) {
            playListList = new ArrayList<PlayList>();
            PlayList playList;
            JSONObject playListObject;
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                playListObject = jsonArray.optJSONObject(i);
                playList = parsePlayListObject(playListObject);
                playListList.add(playList);
            }
        }

        return playListList;
    }

    /**
     * Always returns a non-null PlayList; a null object leaves it as constructed. The server's Id
     * is stored as the backup id and LINK as the songs link. Missing long fields become 0 through
     * optLong, and the category is matched to a PlayListCategory without regard to case.
     */
    protected static PlayList parsePlayListObject(JSONObject jsonObject) {
        PlayList playList = new PlayList();

        if (jsonObject != null) {
            playList.setBackupId(jsonObject.optLong(JsonKey.PlayList.ID));
            playList.setTitle(StringUtil.optString(jsonObject, JsonKey.PlayList.TITLE));
            playList.setDescription(StringUtil.optString(jsonObject, JsonKey.PlayList.DESCRIPTION));
            playList.setCoverLink(StringUtil.optString(jsonObject, JsonKey.PlayList.COVER));
            playList.setSongsLink(StringUtil.optString(jsonObject, JsonKey.PlayList.LINK));
            playList.setLastModify(jsonObject.optLong(JsonKey.PlayList.LAST_MODIFY));
            // Unlike the fields above, this uses JSONObject.optString directly, which gives an
            // empty string when the key is absent.
            playList.setType(jsonObject.optString(JsonKey.PlayList.TYPE));
            playList.setCategory(PlayListCategory.valueOfIgnoreCase(jsonObject
                    .optString(JsonKey.PlayList.CATEGORY)));
        }

        return playList;
    }

    /**
     * Always returns a non-null Keyword; a missing KEYWORD becomes an empty string and missing
     * numbers become 0. The server's search count is stored through setSearchTime.
     */
    protected static Keyword parseKeywordObject(JSONObject jsonObject) {
        Keyword keyword = new Keyword();

        if (jsonObject != null) {
            keyword.setKeyword(jsonObject.optString(JsonKey.Keyword.KEYWORD));
            keyword.setLastSearchDate(jsonObject.optLong(JsonKey.Keyword.LAST_SEARCH_DATE));
            keyword.setSearchTime(jsonObject.optLong(JsonKey.Keyword.SEARCH_COUNT));
        }

        return keyword;
    }

    /**
     * Same contract as parsePlayListList: null in gives null out, and a non-object element gives a
     * blank Keyword, so the list length always equals the array length.
     */
    protected static List<Keyword> parseKeywordList(JSONArray jsonArray) {
        List<Keyword> keywordList = null;

        if (jsonArray != null) {
            keywordList = new ArrayList<Keyword>();
            Keyword keyword;
            JSONObject keywordObject;
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                keywordObject = jsonArray.optJSONObject(i);
                keyword = parseKeywordObject(keywordObject);
                keywordList.add(keyword);
            }
        }

        return keywordList;
    }

    /**
     * A null object returns a Result in whatever state its constructor leaves it. A present object
     * with no RESULT or RESULT_CODE key counts as success with code 200.
     */
    protected static Result parseResultObject(JSONObject jsonObject) {
        Result result = new Result();

        if (jsonObject != null) {
            result.setSuccess(jsonObject.optBoolean(JsonKey.Result.RESULT, true));
            result.setResultCode(jsonObject.optInt(JsonKey.Result.RESULT_CODE, 200));
        }

        return result;
    }

    /**
     * Never throws. A null or empty string, or text that is not a JSON object, returns a freshly
     * constructed Result and only prints the parse exception.
     */
    protected static Result parseResultString(String jsonString) {
        Result result = new Result();

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject resultJson = new JSONObject(jsonString);
                result = parseResultObject(resultJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Parses the full stored song, including id, play statistics and local paths; it does not set
     * a search source. A null object returns an empty Song, and missing strings become empty
     * strings.
     */
    protected static Song parseSongObject(JSONObject jsonObject) {
        Song song = new Song();
        if (jsonObject != null) {
            song.setId(jsonObject.optLong(JsonKey.Song.ID));
            song.setTitle(jsonObject.optString(JsonKey.Song.TITLE));
            song.setArtist(jsonObject.optString(JsonKey.Song.ARTIST));
            song.setAlbum(jsonObject.optString(JsonKey.Song.ALBUM));
            song.setCoverLink(jsonObject.optString(JsonKey.Song.COVER));
            song.setLink(jsonObject.optString(JsonKey.Song.LINK));
            song.setLrcLink(jsonObject.optString(JsonKey.Song.LRC_LINK));
            song.setLastmodify(jsonObject.optLong(JsonKey.Song.LAST_MODIFY));
            song.setTags(jsonObject.optString(JsonKey.Song.TAGS));
            song.setMimeType(jsonObject.optString(JsonKey.Song.MIME_TYPE));
            song.setLastPlayDate(jsonObject.optLong(JsonKey.Song.LAST_PLAY_DATE));
            song.setPlayCount(jsonObject.optInt(JsonKey.Song.PLAY_COUNT));
            song.setLrcPath(jsonObject.optString(JsonKey.Song.LRC_PATH));
            song.setFilePath(jsonObject.optString(JsonKey.Song.FILE_PATH));
        }

        return song;
    }

    /**
     * Null in gives null out; otherwise one Song per array element, with blank Songs for elements
     * that are not objects.
     */
    protected static List<Song> parseSongList(JSONArray jsonArray) {
        List<Song> songList = null;

        if (jsonArray != null) {
            songList = new ArrayList<Song>();
            Song song;
            JSONObject songObject;
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                songObject = jsonArray.optJSONObject(i);
                song = parseSongObject(songObject);
                songList.add(song);
            }
        }

        return songList;
    }

    @Override
    public List<Song> searchKeyword(String keyword) {
        List<Song> searchResult = new ArrayList<Song>();

        if (!TextUtils.isEmpty(keyword)) {
            WebServiceUrlBuilder builder = newUrlBuilder();
            builder.appendPath(UrlSegment.Path.M);
            builder.appendPath(UrlSegment.Path.KEYWORD);
            builder.appendPath(UrlSegment.Path.SEARCH);

            builder.addQuery(UrlSegment.Query.KEYWORD, keyword);

            String url = builder.build();
            JSONArray jsonArray = getUrlAsJSONArray(url);
            // parseSearchResultList never returns null, so searchKeyword always returns a list.
            searchResult = parseSearchResultList(jsonArray);
        }

        return searchResult;
    }

    /**
     * Returns an empty list for a null array. It uses getJSONObject, which throws for an element
     * that is not an object, and the catch skips that element. So [ {...}, "x", {...} ] yields two
     * songs, unlike parseSongList, which would yield three.
     */
    private List<Song> parseSearchResultList(JSONArray jsonArray) {
        List<Song> searchResultList = new ArrayList<Song>();

        if (jsonArray != null) {
            Song song;
            JSONObject object;
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                try {
                    object = jsonArray.getJSONObject(i);
                    song = parseSearchResult(object);
                    if (song != null) {
                        searchResultList.add(song);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return searchResultList;
    }

    /**
     * Keeps only the six display fields and the search source, with no id. The search source is
     * set only when SearchSource.isValueMatch accepts the string, which keeps valueOf from being
     * given an arbitrary name; otherwise the Song keeps its default.
     */
    private Song parseSearchResult(JSONObject jsonObject) {
        Song song = null;

        if (jsonObject != null) {
            song = new Song();
            song.setTitle(jsonObject.optString(JsonKey.Song.TITLE));
            song.setArtist(jsonObject.optString(JsonKey.Song.ARTIST));
            song.setAlbum(jsonObject.optString(JsonKey.Song.ALBUM));
            song.setCoverLink(jsonObject.optString(JsonKey.Song.COVER));
            song.setLink(jsonObject.optString(JsonKey.Song.LINK));
            song.setLrcLink(jsonObject.optString(JsonKey.Song.LRC_LINK));

            String searchSource = jsonObject.optString(JsonKey.Song.SEARCH_SOURCE);
            if (SearchSource.isValueMatch(searchSource)) {
                song.setSearchSource(SearchSource.valueOf(searchSource));
            }
        }

        return song;
    }

    @Override
    public List<Keyword> getKeywords(String location, int count) {
        List<Keyword> keywords = new ArrayList<Keyword>();

        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(UrlSegment.Path.M);
        builder.appendPath(UrlSegment.Path.KEYWORD);
        builder.appendPath(UrlSegment.Path.GET);

        builder.addQuery(UrlSegment.Query.COUNT, count);
        builder.addQuery(UrlSegment.Query.LOCATION, location);

        String url = builder.build();
        com.galbeto.music.util.Log.d("Getting keywords", url);
        JSONArray jsonArray = getUrlAsJSONArray(url);
        keywords = parseKeywordList(jsonArray);

        return keywords;
    }

    @Override
    public Result recordKeyword(String keyword, String location, List<Song> searchResult) {
        Result result = null;

        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(UrlSegment.Path.M);
        builder.appendPath(UrlSegment.Path.KEYWORD);
        builder.appendPath(UrlSegment.Path.RECORD);

        builder.addQuery(UrlSegment.Query.KEYWORD, keyword);
        builder.addQuery(UrlSegment.Query.LOCATION, location);

        String url = builder.build();
        com.galbeto.music.util.Log.d("Recording keyword", url);
        // The body is built by serializeSearchResultList, so a null song list still posts an empty
        // array.
        String jsonString = postContentWithResult(url, serializeSearchResultList(searchResult));

        if (!TextUtils.isEmpty(jsonString)) {
            result = parseResultString(jsonString);
        }

        return result;
    }

    /**
     * Returns an empty array for a null list and skips null songs, so the posted array can be
     * shorter than the input list.
     */
    private JSONArray serializeSearchResultList(List<Song> songs) {
        JSONArray jsonArray = new JSONArray();

        if (songs != null) {
            int length = songs.size();
            JSONObject songObject;
            Song song;
            for (int i = 0; i < length; i++) {
                song = songs.get(i);
                songObject = serializeSearchResultObject(song);
                if (songObject != null) {
                    jsonArray.put(songObject);
                }
            }
        }

        return jsonArray;
    }

    /**
     * Writes the same keys that parseSearchResult reads, so a song can round-trip through search
     * and record. With org.json, put with a null value removes the key, so unset fields are left
     * out rather than sent as null.
     */
    private JSONObject serializeSearchResultObject(Song song) {
        JSONObject songObject = null;

        if (song != null) {
            songObject = new JSONObject();

            try {
                songObject.put(JsonKey.Song.TITLE, song.getTitle());
                songObject.put(JsonKey.Song.ARTIST, song.getArtist());
                songObject.put(JsonKey.Song.ALBUM, song.getAlbum());
                songObject.put(JsonKey.Song.COVER, song.getCoverLink());
                songObject.put(JsonKey.Song.LINK, song.getLink());
                songObject.put(JsonKey.Song.LRC_LINK, song.getLrcLink());

                SearchSource searchSource = song.getSearchSource();
                if (searchSource != null) {
                    // The search source is written as the enum constant name, which is the form
                    // parseSearchResult passes to valueOf.
                    songObject.put(JsonKey.Song.SEARCH_SOURCE, searchSource.name());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return songObject;
    }

    /**
     * Posts the array through the parent class's postContent and returns its boolean outcome
     * unchanged.
     */
    public boolean postJSONArray(String url, JSONArray content) {
        return super.postContent(url, content);
    }

    /**
     * Posts the statistics to m/uploadSongs with no query parameters. Because parseResultString
     * accepts an empty response, this always returns a non-null Result, unlike recordKeyword.
     */
    public Result uploadSongStatisticData(List<SongStatisticData> songStatisticDataList) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(UrlSegment.Path.M);
        builder.appendPath(UrlSegment.Path.UPLOAD_SONGS);

        String url = builder.build();
        String resultString = postContentWithResult(url, serializeSongStatisticData(songStatisticDataList));

        return parseResultString(resultString);
    }

    /**
     * Returns an empty array for a null list; each entry is logged and then appended in list
     * order.
     */
    private JSONArray serializeSongStatisticData(List<SongStatisticData> songStatisticDataList) {
        JSONArray jsonArray = new JSONArray();

        if (songStatisticDataList != null) {
            for (SongStatisticData songStatisticData : songStatisticDataList) {
                Log.d(TAG, "songId=" + songStatisticData.getSongId() + ";title="
                        + songStatisticData.getSongTitle() + ";link=" + songStatisticData.getLink()
                        + ";expiredLink=" + songStatisticData.getExpiredLink());
                jsonArray.put(serializeSongStatisticDataObject(songStatisticData));
            }
        }

        return jsonArray;
    }

    /**
     * Uses literal key names rather than JsonKey constants. Count is always 1, so a song that
     * appears three times in the list is sent as three separate entries, each with count 1.
     */
    private JSONObject serializeSongStatisticDataObject(SongStatisticData songStatisticData) {
        JSONObject result = new JSONObject();

        if (songStatisticData != null) {
            try {
                result.put("SongId", songStatisticData.getSongId());
                result.put("SongTitle", songStatisticData.getSongTitle());
                result.put("Link", songStatisticData.getLink());
                result.put("ExpiredLink", songStatisticData.getExpiredLink());
                result.put("Count", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

}
