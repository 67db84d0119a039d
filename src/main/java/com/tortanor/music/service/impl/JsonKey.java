/*
 * Holds the JSON property names that OnlineServiceClient reads when parsing server responses and
 * writes when serializing search results, grouped by the object they belong to. Each nested class
 * is only a namespace of string constants, so the same literal can appear in more than one group,
 * such as Id in both PlayList and Song, or Result and ResultCode in both Result and BackupResult.
 */
package com.tortanor.music.service.impl;

/**
 * The keys of properties in JSON objects.
 */
public final class JsonKey {

    public static final class Keyword {
        public static final String KEYWORD = "Keyword";
        public static final String LAST_SEARCH_DATE = "LastSearchDate";
        public static final String SEARCH_COUNT = "SearchCount";
    }

    public static final class PlayList {
        public static final String ID = "Id";
        public static final String TITLE = "Title";
        public static final String DESCRIPTION = "Description";
        /**
         * OnlineServiceClient.parsePlayListObject fills a playlist's cover link from this key, not
         * from COVER_LINK.
         */
        public static final String COVER = "Cover";
        public static final String COVER_LINK = "CoverLink";
        public static final String COVER_ID = "CoverId";
        public static final String LINK = "Link";
        public static final String LAST_MODIFY = "LastModify";
        public static final String TYPE = "Type";
        public static final String CATEGORY = "Category";
        public static final String BACKUP_DATE = "BackupDate";
        public static final String SONGS = "Songs";
        public static final String SONGS_COUNT = "SongsCount";
    }

    public static final class Song {
        public static final String ID = "Id";
        public static final String TITLE = "Title";
        public static final String ARTIST = "Artist";
        public static final String ALBUM = "Album";
        public static final String COVER = "Cover";
        public static final String LINK = "Link";
        public static final String LRC_LINK = "LrcLink";
        public static final String MIME_TYPE = "MimeType";
        public static final String LRC_PATH = "LrcPath";
        public static final String FILE_PATH = "FilePath";
        public static final String LAST_MODIFY = "LastModify";
        public static final String LAST_PLAY_DATE = "LastPlayDate";
        public static final String PLAY_COUNT = "PlayCount";
        /**
         * Read and written only for search results; parseSongObject does not look at this key.
         */
        public static final String SEARCH_SOURCE = "SearchSource";
        public static final String TAGS = "Tags";
    }

    /**
     * parseResultObject reads these keys, and treats a missing RESULT as success and a missing
     * RESULT_CODE as 200.
     */
    public static final class Result {
        public static final String RESULT = "Result";
        public static final String RESULT_CODE = "ResultCode";
    }

    /**
     * Uses the same literals as Result for the first two keys and adds BACKUP_ID.
     */
    public static final class BackupResult {
        public static final String RESULT = "Result";
        public static final String RESULT_CODE = "ResultCode";
        public static final String BACKUP_ID = "BackupId";
    }

}
