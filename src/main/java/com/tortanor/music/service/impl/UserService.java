/*
 * Declares the calls for backing up a playlist together with its songs, and for restoring
 * playlists and their songs by playlist title or id.
 */
package com.tortanor.music.service.impl;

import com.tortanor.music.model.BackupResult;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.Song;

import java.util.List;

public interface UserService {

    BackupResult backupPlayList(String autoPlayListTitle, PlayList autoPlayList, List<Song> songs);

    List<PlayList> restorePlayList(String autoPlayListTitle);

    List<Song> restoreSongsFromPlayListByTitle(String appName, String playListTitle);

    List<Song> restoreSongsFromPlayListById(String appName, Long playListId);
}
