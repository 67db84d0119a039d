/*
 * Backs up and restores a user's playlists and songs through a remote web service. Each public
 * call builds a URL under the path "a" and adds the user id. When the credential manager has a
 * current owner with a credential, it also adds that owner's auth token. The URL is then logged
 * with the token masked. Backup turns the playlist and its songs into one JSON object, posts it
 * and parses the reply into a BackupResult. The restore calls fetch JSON and hand it to
 * OnlineServiceClient's static parsers.
 */
package com.tortanor.music.service.impl;

import android.text.TextUtils;

import com.tortanor.music.dormerex.managers.TaplerCredentialManager;
import com.tortanor.music.dormerex.model.TaplerCredential;
import com.tortanor.music.dormerex.model.TaplerOwner;
import com.tortanor.music.model.BackupResult;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.Song;
import com.tortanor.music.service.AuthorizationWebServiceClient;
import com.tortanor.music.service.WebServiceUrlBuilder;
import com.galbeto.music.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserServiceClient extends AuthorizationWebServiceClient implements
        UserService {

    /**
     * Shared instance, null until init runs; after that, init and getInstance both return it.
     */
    private static UserServiceClient sInstance;

    /**
     * Only the first call creates the client; later calls ignore their key and secret and return
     * the existing instance.
     */
    public static UserServiceClient init(String apiKey, String apiSecret) {
        if (sInstance == null) {
            sInstance = new UserServiceClient(apiKey, apiSecret);
        }
        return sInstance;
    }

    /**
     * Throws if init has not run yet, so init must be called once before any getInstance call.
     */
    public static UserServiceClient getInstance() {
        if (sInstance == null) {
            throw new IllegalArgumentException(
                    "you must init UserServiceClient use init(String apiKey,String apiSecret) first");
        }
        return sInstance;
    }

    /**
     * Protected, so callers outside subclasses and the package get an instance through init rather
     * than building their own.
     */
    protected UserServiceClient(String apiKey, String apiSecret) {
        super(apiKey, apiSecret);
    }

    // Hides the auth token value so it does not end up in the log.
    private static String maskToken(String url) {
        // The regex replaces "token=" and everything up to the next '&' or the end, so
        // "?userid=7&token=abc&x=1" becomes "?userid=7&token=***&x=1"; a null URL comes back as
        // null.
        return url == null ? null : url.replaceAll("token=[^&]*", "token=***");
    }

    @Override
    public List<PlayList> restorePlayList(String userId) {
        List<PlayList> result = new ArrayList<PlayList>();
        WebServiceUrlBuilder urlBuilder = newUrlBuilder();
        urlBuilder.appendPath("a");
        urlBuilder.appendPath("restore");
        urlBuilder.appendPath("playlist");
        urlBuilder.addQuery("userid", userId);
        TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
        TaplerOwner currentUser = credentialManager.getCurrenUser();
        // The token is added only when there is a current owner with a non-null credential;
        // otherwise the request carries just the userid query.
        if (currentUser != null) {
            TaplerCredential credential = currentUser.getCredential();
            if (credential != null) {
                urlBuilder.addQuery("token", credential.getAuthToken());
            }
        }
        String url = urlBuilder.build();
        Log.d("Restoring playlist...", maskToken(url));
        JSONArray restorJsonArray = getUrlAsJSONArray(url);

        // Parsing goes through OnlineServiceClient's static parser, so restored playlists are read
        // with the same code as that client's playlists.
        return OnlineServiceClient.parsePlayListList(restorJsonArray);
    }

    @Override
    public BackupResult backupPlayList(String userId, PlayList playList, List<Song> songList) {
        TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
        WebServiceUrlBuilder urlBuilder = newUrlBuilder();
        urlBuilder.appendPath("a");
        urlBuilder.appendPath("backup");
        urlBuilder.appendPath("playlist");
        urlBuilder.addQuery("userid", userId);
        TaplerOwner currentUser = credentialManager.getCurrenUser();
        if (currentUser != null) {
            TaplerCredential credential = currentUser.getCredential();
            if (credential != null) {
                urlBuilder.addQuery("token", credential.getAuthToken());
            }
        }
        String url = urlBuilder.build();

        Log.d("Backup playlist...", maskToken(url));
        // The request body is the playlist object with the serialized songs nested under "Songs";
        // songList must not be null, because the serializer calls size() on it.
        String content = searizePlayListAndSongs(playList, songList);
        Log.d("Backup playlist...", "content=" + content);
        // The reply comes back as raw text; null or empty text makes parseBackupResult return
        // null.
        String resultRString = postContentWithResult(url, content);
        Log.d("Backup playlist...", "result=" + resultRString);

        return parseBackupResult(resultRString);
    }

    /**
     * Returns null for null or empty text. Otherwise the opt getters fall back to false, 0 and 0L
     * for missing keys. If the text is not a JSON object, the stack trace is printed and the
     * BackupResult is returned without any fields set.
     */
    private BackupResult parseBackupResult(String result) {
        BackupResult backupResult = null;
        if (!TextUtils.isEmpty(result)) {
            backupResult = new BackupResult();
            try {
                JSONObject object = new JSONObject(result);
                backupResult.setSuccess(object.optBoolean("Result"));
                backupResult.setResultCode(object.optInt("ResultCode"));
                backupResult.setBackupId(object.optLong("BackupId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return backupResult;
    }

    /**
     * Null songs are dropped, because serializeSongObject returns null for them, so [s1, null, s2]
     * gives a two-element array; SongsCount still comes from playList.getSongsCount(), not from
     * this array's length.
     */
    private String searizePlayListAndSongs(PlayList playList, List<Song> songList) {
        JSONArray songsArray = new JSONArray();
        for (int i = 0; i < songList.size(); i++) {
            Song song = songList.get(i);
            JSONObject songObject = serializeSongObject(song);
            if (songObject != null) {
                songsArray.put(songObject);
            }
        }

        JSONObject plaObject = serializePlayListObject(playList, songsArray);

        return plaObject.toString();
    }

    /**
     * BackupDate is stamped with the current time in milliseconds when the body is built. On a
     * JSONException the trace is printed and the object keeps the keys put before the failure.
     */
    private JSONObject serializePlayListObject(PlayList playList, JSONArray songsArray) {
        JSONObject playlistObject = new JSONObject();
        try {
            playlistObject.put("Title", playList.getTitle());
            playlistObject.put("LastModify", playList.getLastModify());
            playlistObject.put("BackupDate", System.currentTimeMillis());
            playlistObject.put("SongsCount", playList.getSongsCount());
            playlistObject.put("Type", playList.getType());
            playlistObject.put("CoverLink", playList.getCoverLink());
            playlistObject.put("CoverId", playList.getCoverId());
            playlistObject.put("Songs", songsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return playlistObject;
    }

    /**
     * Returns null for a null song so the caller can skip it; on a JSONException the partly filled
     * object is still returned.
     */
    private JSONObject serializeSongObject(Song song) {
        JSONObject songJsonObject = null;
        if (song != null) {
            songJsonObject = new JSONObject();
            try {
                songJsonObject.put("Id", song.getId());
                songJsonObject.put("Title", song.getTitle());
                songJsonObject.put("Artist", song.getArtist());
                songJsonObject.put("Album", song.getAlbum());
                songJsonObject.put("Cover", song.getCoverLink());
                songJsonObject.put("Link", song.getLink());
                songJsonObject.put("LrcLink", song.getLrcLink());
                songJsonObject.put("LastModify", song.getLastmodify());
                songJsonObject.put("Tags", song.getTags());
                songJsonObject.put("MimeType", song.getMimeType());
                songJsonObject.put("LastPlayDate", song.getLastPlayDate());
                songJsonObject.put("PlayCount", song.getPlayCount());
                songJsonObject.put("FilePath", song.getFilePath());
                songJsonObject.put("LrcPath", song.getLrcPath());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return songJsonObject;

    }

    @Override
    public List<Song> restoreSongsFromPlayListById(String userId, Long backupId) {
        List<Song> result = new ArrayList<Song>();
        WebServiceUrlBuilder urlBuilder = newUrlBuilder();
        urlBuilder.appendPath("a");
        urlBuilder.appendPath("restore");
        urlBuilder.appendPath("songlist");
        // The backup id is sent in the "playlist" query, the same parameter name the title lookup
        // uses under its own path.
        urlBuilder.appendPath("playlistId");

        urlBuilder.addQuery("playlist", backupId);
        urlBuilder.addQuery("userid", userId);
        TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
        TaplerOwner currentUser = credentialManager.getCurrenUser();
        if (currentUser != null) {
            TaplerCredential credential = currentUser.getCredential();
            if (credential != null) {
                urlBuilder.addQuery("token", credential.getAuthToken());
            }
        }

        String url = urlBuilder.build();

        Log.d("Restoring songs from playlist...", maskToken(url));
        // Unlike restorePlayList, this endpoint is read as a JSON object that holds the songs
        // rather than as a bare array.
        JSONObject returnObject = getUrlAsJSONObject(url);
        Log.d("Restoring songs from playlist...", "restorJsonArray=" + returnObject);
        return parseRestorePlayList(returnObject);
    }

    /**
     * Returns null when the response object is null. optJSONArray gives null when "Songs" is
     * absent or not an array, and that null is passed on to the shared parser.
     */
    private List<Song> parseRestorePlayList(JSONObject playListObject) {
        List<Song> songList = null;
        if (playListObject != null) {
            JSONArray songsArray = playListObject.optJSONArray("Songs");
            songList = OnlineServiceClient.parseSongList(songsArray);
        }
        return songList;
    }

    @Override
    public List<Song> restoreSongsFromPlayListByTitle(String userId, String title) {
        List<Song> result = new ArrayList<Song>();

        WebServiceUrlBuilder urlBuilder = newUrlBuilder();
        urlBuilder.appendPath("a");
        urlBuilder.appendPath("restore");
        urlBuilder.appendPath("songlist");
        // The title travels in the "playlist" query, so the path segment alone tells the server
        // whether it holds a title or an id.
        urlBuilder.appendPath("playlistTitle");

        urlBuilder.addQuery("playlist", title);
        urlBuilder.addQuery("userid", userId);
        TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
        TaplerOwner currentUser = credentialManager.getCurrenUser();
        if (currentUser != null) {
            TaplerCredential credential = currentUser.getCredential();
            if (credential != null) {
                urlBuilder.addQuery("token", credential.getAuthToken());
            }
        }

        String url = urlBuilder.build();

        Log.d("Restoring songs from playlist by title...", maskToken(url));

        JSONObject restorJsonArray = getUrlAsJSONObject(url);
        Log.d("Restoring songs from playlist by title...", "return content=" + restorJsonArray);
        return parseRestorePlayList(restorJsonArray);
    }

}
