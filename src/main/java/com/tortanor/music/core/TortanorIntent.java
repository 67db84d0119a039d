package com.tortanor.music.core;

/**
 * TortanorIntent
 * 
 * A TortanorIntent represents a specify action -- an "intent"
 * 
 */
public class TortanorIntent {
	
	/**
	 * Update Playlist
	 */

	public static final String ACTION_UPDATE_PLAYLIST="com.galbeto.Intent.Action.UpdatePlayList";
	/**
	 * Update favorites page
	 */
	public static final String ACTION_UPDATE_FAVORITES="com.galbeto.Intent.Action.UpdateFavorites";
	/**
	 * Update artist page
	 */
	public static final String ACTION_UPDATE_ARTIST="com.galbeto.Intent.Action.UpdateArtist";

	/**
	 * Extra "Title"
	 */
	public static final String EXTRA_TITLE="Title";
	/**
	 * Extra "Message"
	 */
	public static final String EXTRA_MESSAGE="Message";
	/**
	 * Extra "OpenDownloadPage". Set to true will enable this feature
	 */
	public static final String EXTRA_OPEN_DOWNLOAD_PAGE="OpenDownloadPage";
	
}
