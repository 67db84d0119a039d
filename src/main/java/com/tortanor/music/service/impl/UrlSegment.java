/*
 * Names the path segments and query parameter names that OnlineServiceClient feeds to
 * WebServiceUrlBuilder when it builds web service URLs. A request is made of Path.M followed by
 * further Path segments, plus Query names paired with values. For example, getPlaylistByCategory
 * combines m, playlist and byCategory with the category, count and location parameters.
 * Path.PLAYLIST_ID and Query.PLAYLIST_ID hold the same string but play different roles in a URL.
 */
package com.tortanor.music.service.impl;

/**
 * The segments used to build web service URLs.
 */
public final class UrlSegment {
    /**
     * The path in URL.
     */
    public static final class Path {
        /**
         * The first segment of every path that OnlineServiceClient builds.
         */
        public static final String M = "m";
        public static final String A = "a";

        public static final String TOPSONGS = "topSongs";
        public static final String PLAYLIST = "playlist";

        public static final String RECOMMENDATION = "recommendation";
        public static final String SONGLIST = "songlist";

        public static final String PLAYLIST_ID = "playlistId";
        public static final String PLAYLIST_TITLE = "playlistTitle";

        public static final String BACKUP = "backup";
        public static final String RESTORE = "restore";

        public static final String KEYWORD = "keyword";
        public static final String GET = "get";
        public static final String RECORD = "record";
        public static final String SEARCH = "search";

        public static final String UPLOAD_SONGS = "uploadSongs";

        public static final String BY_TYPE = "byType";
        public static final String BY_CATEGORY = "byCategory";
    }

    /**
     * The query parameters in URL.
     */
    public static final class Query {
        public static final String TIME_STAMP = "t";
        public static final String USER_ID = "userid";
        public static final String API_KEY = "apikey";
        public static final String TOKEN = "token";

        /**
         * Paging pair sent by the byType playlist request and the songlist request, with
         * START_INDEX as the offset and SIZE as the page length.
         */
        public static final String SIZE = "size";
        public static final String START_INDEX = "startIndex";

        public static final String PLAYLIST_ID = "playlistId";

        public static final String PLAYLIST = "playlist";
        /**
         * Sent by the category, recommendation and keyword list requests to limit how many items
         * come back.
         */
        public static final String COUNT = "count";
        public static final String TYPE = "type";
        public static final String CATEGORY = "category";

        public static final String KEYWORD = "keyword";
        public static final String LOCATION = "location";

    }
}
