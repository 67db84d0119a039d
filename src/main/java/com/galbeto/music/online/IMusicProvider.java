/*
 * Contract for a song search source, returning parsed results, optionally by page.
 */
package com.galbeto.music.online;

import com.tortanor.music.model.Song;

import java.util.List;

public interface IMusicProvider {
	  List<Song> search(String keyword);
	  List<Song> search(String keyword, int page);
	}
