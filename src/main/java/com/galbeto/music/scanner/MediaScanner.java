/*
 * Scans folders for mp3, mp4 and ogg files on an AsyncTask, reads tag metadata from each, and
 * writes each song to the songs table through TableManager. mCurrentTask marks a running scan, so
 * at most one ScanTask runs at a time, and requireCancel asks it to stop between files. The task
 * walks folders breadth first through the mScanFolders queue, skips folders holding a .nomedia
 * file, and passes each large enough media file to scanFileIntoPlaylist, which tries ID3v2.3, then
 * ID3v1, then the file name. After a full walk it deletes stored songs whose files are gone, and
 * the listener hears begin, each song, and complete or cancel.
 */
package com.galbeto.music.scanner;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.Song;
import com.galbeto.music.util.Log;
import com.galbeto.music.util.StorageUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class MediaScanner {

	private final String TAG = MediaScanner.class.getSimpleName();

	private MediaScanListener mMediaScanListener = null;

	private static MediaScanner sInstance;

	public void setMediaScanListener(MediaScanListener mediaScanListener) {
		this.mMediaScanListener = mediaScanListener;
	}

	/**
	 * Created on first call; the check and assignment are not synchronized.
	 */
	public static MediaScanner getInstance() {
		if (sInstance == null) {
			sInstance = new MediaScanner();
		}
		return sInstance;
	}

	public interface MediaScanListener {

		void onScanBegin(File folder);

		void onScanComplete(List<Song> songList);

		void onScanCancel();

		void onScanning(File file, Song song);

	}

	private static final String FILE_NAME_NO_MEDIA = ".nomedia";

	/**
	 * Set by cancelScan, checked before each file in doInBackground, and reset in onPreExecute,
	 * onPostExecute and onCancelled.
	 */
	private boolean requireCancel;

	/**
	 * The queue belongs to the scanner instance; doInBackground seeds it and a cancel clears it.
	 */
	private final Queue<File> mScanFolders = new LinkedList<File>();

	private ScanTask mCurrentTask;

	public static final String MP3 = "mp3";

	public static final String OGG = "ogg";

	public static final String MP4 = "mp4";

	/**
	 * 2048 * 400 = 819200 bytes; only the folder scan applies this minimum, not scanFile.
	 */
	private static final int MIN_FILE_SIZE = 2048 * 400;

	private class NoMediaFileFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String filename) {
			// Matches only the exact name ".nomedia".
			return FILE_NAME_NO_MEDIA.equals(filename);
		}

	}
	
	public void scanFolder(File folder) {
		scanFolderIntoPlaylist(folder, null);
	}

	public void cancelScan() {
		// Only flags a running scan; the task sees the flag before its next file, so a file
		// already being read is still saved.
		if (mCurrentTask != null) {
			requireCancel = true;
		}
	}

	public boolean isScanning() {
		return mCurrentTask != null;
	}

	public void scanSdcard() {
		scanSdcard(null);
	}

	public void scanSdcard(PlayList playList) {
		scanFolderIntoPlaylist(StorageUtil.getExternalStorageDirectory(), playList);
	}

	public void scanFolderIntoPlaylist(File folder, PlayList playList) {
		// A call made while a scan runs is ignored, not queued.
		if (folder != null && folder.exists() && folder.isDirectory()
				&& mCurrentTask == null) {
			mCurrentTask = new ScanTask(folder, playList);
			mCurrentTask.execute();
		}
	}
	
	private boolean containsNoMediaFile(File folder) {
		boolean containsNoMedia = false;
		if (folder != null && folder.isDirectory()) {
			File[] ff = folder.listFiles(new NoMediaFileFilter());
			if (ff != null && ff.length > 0) {
				containsNoMedia = true;
			}
		}
		return containsNoMedia;
	}
	
	public Song scanFileAfterDownload(File file, String webUrl){
		// scanFile already inserts or updates the row, so the row exists here and this second
		// write stores the link.
		Song song = scanFile(file);
		song.setLink(webUrl);
		
		TableManager tableManager = TableManager.getInstance();
		
		boolean isExist = tableManager.isSongsExistByPath(song.getFilePath());
		if (isExist){
			tableManager.updateTableSongs(song);
		} else{
			tableManager.insertTableSongs(song);
		}
		return song;
	}
	
	public Song scanFileIntoPlaylist(File file, PlayList playList){
	    Song song = new Song();
	    song.setMimeType(getSuffix(file));
	    song.setFilePath(file.getPath());
	    song.setLastmodify(file.lastModified());
	    
	    if (playList != null) {
	        List<Long> playListIds = new ArrayList<Long>();
	        playListIds.add(playList.getId());
	        song.setPlayListId(playListIds);
	    }
		
		// ID3v2.3 is tried first; on any failure ID3v1 is tried, and if that fails too the file
		// name and the "Unknown" placeholders are used.
		boolean id3v2success = false;
		ID3v2_3Parser id3v2Parser = new ID3v2_3Parser();
		id3v2success = id3v2Parser.read(file);
		if (!id3v2success) {
			boolean id3v1success = false;
			ID3v1Parser id3v1Parser = new ID3v1Parser();
			id3v1success = id3v1Parser.read(file);

			if (id3v1success) {
				String title = id3v1Parser.getTitle();
				// An empty tag title falls back to the file name without its extension, e.g.
				// "song.mp3" becomes "song".
				if (TextUtils.isEmpty(title)) {
					title = trimSuffix(file);
				}
				song.setTitle(title);
				
				String album = null;
				if (TextUtils.isEmpty(id3v1Parser.getAlbum())) {
					album = "Unknown Album";
				} else{
					album = id3v1Parser.getAlbum().trim();
				}
				song.setAlbum(album);
				
				String artist = null;
				if (TextUtils.isEmpty(id3v1Parser.getArtist())) {
					artist = "Unknown Artist";
				} else{
					artist = id3v1Parser.getArtist().trim();
				}
				song.setArtist(artist);
				
				Log.d(TAG, title + ":artist=" + artist + ";album=" + album);

				song.setYear(id3v1Parser.getYear());
			} else{
				song.setTitle(trimSuffix(file));
				song.setArtist("Unknown Artist");
				song.setAlbum("Unknown Album");
			}
		} else{
			String title = id3v2Parser.getTitle();
			if (TextUtils.isEmpty(title)) {
				title = trimSuffix(file);
			}
			song.setTitle(title);
			
			String album = null;
			if (TextUtils.isEmpty(id3v2Parser.getAlbum())) {
				album = "Unknown Album";
			} else{
				album = id3v2Parser.getAlbum().trim();
			}
			song.setAlbum(album);
			
			String artist = null;
			if (TextUtils.isEmpty(id3v2Parser.getArtist())){
				artist = "Unknown Artist";
			} else{
				artist = id3v2Parser.getArtist().trim();
			}
			song.setArtist(artist);
			song.setYear(id3v2Parser.getYear());
		}
		
		TableManager tableManager = TableManager.getInstance();
		// When a row with this path exists, the new values are copied onto the stored song so its
		// other fields are kept and the playlist id is added to its list rather than replacing it.
		Song def = tableManager.queryTableSongsByPath(song.getFilePath());
		if (def != null){
			def.setMimeType(song.getMimeType());
			def.setFilePath(song.getFilePath());
			def.setLastmodify(song.getLastmodify());
			
			def.addPlayListId(song.getPlayListId());
			def.setTitle(song.getTitle());
			def.setAlbum(song.getAlbum());
			def.setArtist(song.getArtist());
			def.setYear(song.getYear());
			tableManager.updateTableSongs(def);
			song = def;
		} else{
			tableManager.insertTableSongs(song);
		}
		return song;
	}
	
	public Song scanFile(File file){
		return scanFileIntoPlaylist(file, null);
	}

	private class ScanTask extends AsyncTask<Void, Song, List<Song>> {

		private File mCurrentFile;

		private File mScanFolder = null;

		private final PlayList mPlayList;

		public ScanTask(File folder, PlayList playList) {
			super();
			this.mScanFolder = folder;
			this.mPlayList = playList;
		}

		protected List<Song> doInBackground(Void... params) {
			List<Song> scanResult = new ArrayList<Song>();
			// The start folder is the first entry of the shared queue.
			mScanFolders.add(mScanFolder);
			File currentFolder = null;

			while (!mScanFolders.isEmpty()) {
				currentFolder = mScanFolders.poll();
				// A folder holding .nomedia is skipped along with all its subfolders, since they
				// are never queued.
				if (currentFolder.isDirectory()
						&& !containsNoMediaFile(currentFolder)) {
					File[] files = currentFolder.listFiles();
					// listFiles gives null when the folder cannot be listed.
					if (files == null)
						continue;
					for (File currentFile : files) {
						if (requireCancel) {
							// Unvisited folders are dropped so the next scan starts from its own.
							mScanFolders.clear();
							return scanResult;
						}
						if (currentFile.isFile()) {
							if (isMediaFile(currentFile)
									&& currentFile.length() >= MIN_FILE_SIZE) {
								Song song = scanFileIntoPlaylist(currentFile, mPlayList);
								scanResult.add(song);
								// Each song reaches onProgressUpdate on the main thread.
								publishProgress(song);
							}
						} else if (currentFile.isDirectory()) {
							mScanFolders.add(currentFile);
						}
					}
				}
			}
			
			// Reached only after a complete walk; a cancelled scan returns earlier and skips this
			// cleanup.
			clearSongsNotExist();
			return scanResult;
		}

		private void clearSongsNotExist() {
			TableManager tableManager = TableManager.getInstance();
			List<Song> allSongsList = tableManager.queryAllSongs();
			
			// Deletes each stored song whose existInFile check fails.
			for (int i = 0; i < allSongsList.size(); i++){
				Song song = allSongsList.get(i);
				if (!song.existInFile()){
					tableManager.deleteTableSongs(song);
				}
			}
		}

		@Override
		protected void onCancelled() {
			if (mMediaScanListener != null) {
				mMediaScanListener.onScanCancel();
			}
			mCurrentTask = null;
			requireCancel = false;
		}

		@Override
		protected void onPostExecute(List<Song> result) {
			// The flag is read before it is reset so a scan stopped through requireCancel is
			// reported as a cancel.
			boolean cancelled = requireCancel;
			mCurrentTask = null;
			requireCancel = false;
			if (mMediaScanListener != null) {
				if (cancelled) {
					mMediaScanListener.onScanCancel();
				} else {
					mMediaScanListener.onScanComplete(result);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			if (mMediaScanListener != null) {
				mMediaScanListener.onScanBegin(mScanFolder);
			}
			// Reset after onScanBegin so a cancel request left over from an earlier scan does not
			// stop this one.
			requireCancel = false;
		}

		@Override
		protected void onProgressUpdate(Song... values) {
			Song foundSong = values[0];
			if (mMediaScanListener != null) {
				mCurrentFile = new File(foundSong.getFilePath());
				mMediaScanListener.onScanning(mCurrentFile, foundSong);
			}
		}
	}

	private String trimSuffix(File file) {
		String pureName = "";
		if (file != null) {
			String name = file.getName();
			int suffixIndex = name.lastIndexOf(".");
			// A name without a dot is kept whole, and ".hidden" becomes "".
			pureName = suffixIndex >= 0 ? name.substring(0, suffixIndex) : name;
		}
		return pureName;
	}

	public boolean isMediaFile(String suffix) {
		boolean isMediaFile = false;
		if (!TextUtils.isEmpty(suffix)) {
			// The comparison ignores case, so "MP3" is accepted.
			if (MP3.equalsIgnoreCase(suffix) || MP4.equalsIgnoreCase(suffix) || OGG.equalsIgnoreCase(suffix)) {
				isMediaFile = true;
			}
		}
		return isMediaFile;
	}
	
	public boolean isMediaFile(File file) {
		String suffix = getSuffix(file);
		return isMediaFile(suffix);
	}
	
	public String getSuffix(File file){
		String suffix = "";
		if (file != null){
			String name = file.getName();
			int suffixIndex = name.lastIndexOf(".");
			int length = name.length();
			// A trailing dot gives "", e.g. "a." gives "" and "a.b.mp3" gives "mp3".
			if (suffixIndex >= 0 && suffixIndex < length - 1){
				suffix = name.substring(suffixIndex + 1, name.length());
			}
		}
		return suffix;
	}

}
