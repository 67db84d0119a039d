/*
 * Runs one keyword search across three providers in parallel, reports progress to a
 * SearchListener, and loads album cover bitmaps. searchSongs clears the shared result list and
 * starts three AsyncTasks on the thread pool executor. Each task's onPreExecute marks its provider
 * incomplete, and onPostExecute marks it complete and calls notifySearchResult, which appends the
 * batch to mSearchResult. These callbacks run on the UI thread, so the flags and the list are
 * changed from one thread. Cover loading uses the song's stored link or searches for one, saves a
 * found link through TableManager, then reads the cached image or downloads it via ImageManager.
 */
package com.galbeto.music.online;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.Song;
import com.tortanor.music.util.ImageManager;
import com.galbeto.music.cover.DouBanAlbumImage;

import java.util.ArrayList;
import java.util.List;

public class SongManager {	
	/**
	 * The completion flags are true while idle; a new search starts only when all three are true.
	 */
	private boolean isSougoComplete = true;
	private boolean isYoudaoComplete = true;
	private boolean isSosoComplete = true;
	private YouDaoSearchTask mYouDaoSearchTask;
	private SougoSearchTask mSougoSearchTask;
	private SosoSearchTask mSosoSearchTask;
	private SearchListener mSearchListener;
	private final List<Song> mSearchResult = new ArrayList<Song>();
	/**
	 * Lets onSearchCancel fire once per search even though up to three tasks can be cancelled.
	 */
	private boolean isSearchCancel = false;
	private LoadCoverLister mLoadCoverLister;
	
	public SongManager(){}
	
	public void setSearchListener(SearchListener searchListener){
		mSearchListener = searchListener;
	}
	
	/**
	 * The listener is cleared before cancelling, so no further listener callback reaches the
	 * caller. cancel(true) may interrupt the thread running doInBackground, and onCancelled then
	 * runs instead of onPostExecute.
	 */
	public void cancelSearch(){
		mSearchListener = null;
		if(mSosoSearchTask != null){
			mSosoSearchTask.cancel(true);
		}
		
		if(mSougoSearchTask != null){
			mSougoSearchTask.cancel(true);
		}
		
		if(mYouDaoSearchTask != null){
			mYouDaoSearchTask.cancel(true);
		}		
	}
	
	public boolean isSearchCancel(){
		return isSearchCancel;
	}
	
	/**
	 * For the final batch, onSearchComplete gets the merged list before onSearchUpdate gets that
	 * batch. Example: batches of 5, 3 and 4 arrive in that order; updates carry 5 and 3, then
	 * complete carries 12, then the update carries 4.
	 */
	private void notifySearchResult(IMusicProvider musicProvider, List<Song> songList){
		List<Song> sumList = mergeSearchResult(songList);
		if(mSearchListener != null){
			// Each task sets its own flag before calling here, so only the task that finishes last
			// sees all three true.
			if(isSougoComplete && isYoudaoComplete && isSosoComplete){
				mSearchListener.onSearchComplete(sumList);					
			}
			mSearchListener.onSearchUpdate(musicProvider,songList);
		}
	}
	
	/**
	 * A null batch from a failed fetch adds nothing but still counts toward completion. The method
	 * returns the mSearchResult field itself, so a later clear empties what the listener holds.
	 */
	private List<Song> mergeSearchResult(List<Song> songList){
		if(songList != null){
			int count = songList.size();
			for(int i = 0; i < count;i++){
				mSearchResult.add(songList.get(i));
			}
		}
		
		return mSearchResult;
	}
	
	/**
	 * queryText must be non-null because trim is called on it. The list is cleared even for a
	 * blank query. While an earlier search is still running, onSearchBegin is still called but no
	 * new tasks start.
	 */
	public void searchSongs(String queryText){
		mSearchResult.clear();
		if(!TextUtils.isEmpty(queryText.trim())){
			if(mSearchListener != null){
				mSearchListener.onSearchBegin();
			}
			if(isSosoComplete && isSougoComplete && isYoudaoComplete){
				mSougoSearchTask = new SougoSearchTask(queryText);
				// THREAD_POOL_EXECUTOR runs the three tasks at the same time; plain execute()
				// would run them one after another.
				mSougoSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				mYouDaoSearchTask = new YouDaoSearchTask(queryText);
				mYouDaoSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				mSosoSearchTask = new SosoSearchTask(queryText);
				mSosoSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	private class SosoSearchTask extends AsyncTask<Void,Void,List<Song>>{
		private final String mKeyword;
		private IMusicProvider mMusicProvider;
		public SosoSearchTask(String keyword){
			mKeyword = keyword;
		}

		@Override
		protected List<Song> doInBackground(Void... params) {
			// The provider is kept in a field so onPostExecute can pass it to the listener.
			mMusicProvider = new SosoMusiciProvider();
			List<Song> songList = mMusicProvider.search(mKeyword);	
			return songList;
		}
		
		@Override
		protected void onCancelled(){
			// Marking the task complete lets a later searchSongs start again.
			isSosoComplete = true;
			// Only the first cancelled task of a search notifies, and it sets isSearchCancel so
			// the others skip.
			if(!isSearchCancel && mSearchListener != null){
				mSearchListener.onSearchCancel();
			}
			mSearchListener = null;
			isSearchCancel = true;
		}

		@Override
		protected void onPostExecute(List<Song> result) {
			isSosoComplete = true;
			notifySearchResult(mMusicProvider, result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the flag is already false when the
			// next task's guard is checked.
			isSosoComplete = false;
			isSearchCancel = false;
		}		
		
	}
	
	private class SougoSearchTask extends  AsyncTask<Void,Void,List<Song>>{
		private final String mKeyword;
		private IMusicProvider mMusicProvider;
		public SougoSearchTask(String keyword){			
			mKeyword = keyword;
		}

		@Override
		protected List<Song> doInBackground(Void... params) {
			mMusicProvider = new SogouMusicProvider();
			List<Song> songList = mMusicProvider.search(mKeyword);
			return songList;			
		}
		
		@Override
		protected void onCancelled(){
			// Same cancellation handling as the Soso task.
			isSougoComplete = true;
			if(!isSearchCancel && mSearchListener != null){
				mSearchListener.onSearchCancel();
			}
			mSearchListener = null;
			isSearchCancel = true;
		}

		@Override
		protected void onPostExecute(List<Song> result) {
			isSougoComplete = true;
			notifySearchResult(mMusicProvider, result);
		}
		
		@Override
		protected void onPreExecute(){
			isSougoComplete = false;
			isSearchCancel = false;
		}
		
	}
	
	
	private class YouDaoSearchTask extends  AsyncTask<Void,Void,List<Song>>{
		private final String mKeyword;
		private IMusicProvider mMusicProvider;
		public YouDaoSearchTask(String keyword){			
			mKeyword = keyword;
		}

		@Override
		protected List<Song> doInBackground(Void... params) {
			mMusicProvider = new YouDaoMusicProvider();
			List<Song> songList = mMusicProvider.search(mKeyword);
			return songList;
		}
		
		@Override
		protected void onCancelled(){
			// Same cancellation handling as the Soso task.
			isYoudaoComplete = true;
			if(!isSearchCancel && mSearchListener != null){
				mSearchListener.onSearchCancel();
			}
			mSearchListener = null;
			isSearchCancel = true;
		}

		@Override
		protected void onPostExecute(List<Song> result) {
			isYoudaoComplete = true;
			notifySearchResult(mMusicProvider, result);
		}
		
		@Override
		protected void onPreExecute(){
			isYoudaoComplete = false;
			isSearchCancel = false;
		}
		
	}
	
	public void setLoadCoverListener(LoadCoverLister loadCoverLister){
		mLoadCoverLister = loadCoverLister;
	}
	
	/**
	 * Uses plain execute(), and the listener callbacks arrive on the UI thread.
	 */
	public void loadCover(Song song){
		LoadCoverTask loadCoverTask = new LoadCoverTask(song);
		loadCoverTask.execute();		
	}
	
	/**
	 * Blocks on network and disk, so it must run off the UI thread. It returns null for a null
	 * song or when no bitmap could be loaded.
	 */
	public Bitmap loadCoverSync(Song song){
		Bitmap coverBitmap = null;
		if(song != null){
			ImageManager imageManager = ImageManager.getInstance();			
			String coverLink = song.getCoverLink();
			
			if(TextUtils.isEmpty(coverLink)){
				DouBanAlbumImage douBanAlbumImage = new DouBanAlbumImage();
				coverLink = douBanAlbumImage.getCoverAddrFromDouban(song);
				// Only a found link is saved, so a song whose lookup failed is searched again next
				// time.
				if(!TextUtils.isEmpty(coverLink)){
					song.setCoverLink(coverLink);
					TableManager tableManager = TableManager.getInstance();
					tableManager.updateTableSongs(song);        	
				}			
			}
			
			// A cached image is decoded straight away; otherwise it is downloaded first, and the
			// result stays null if the download reports failure.
			boolean isImageCache = imageManager.isImageCacheValid(coverLink);
			if(isImageCache){
				coverBitmap = imageManager.loadBitmapFromUrl(coverLink);
			}else{
				boolean isLoadComplete = imageManager.downloadBitmap(coverLink);
				if(isLoadComplete){
					coverBitmap = imageManager.loadBitmapFromUrl(coverLink);
				}
			}               
		}
		
		return coverBitmap;
	}
	
	private class LoadCoverTask extends AsyncTask<Void, Void, Bitmap>{
		private final Song mSong;
		public LoadCoverTask(Song song){
			mSong = song;
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			return loadCoverSync(mSong);
		}

		@Override
		protected void onCancelled() {
			if(mLoadCoverLister != null){
				mLoadCoverLister.onLoadCancel();
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if(mLoadCoverLister != null){
				// Success is judged only by whether a bitmap came back.
				boolean isLoadSuccessfully = result != null;
				mLoadCoverLister.onLoadComplete(result, isLoadSuccessfully);
			}
		}

		@Override
		protected void onPreExecute() {
			if(mLoadCoverLister != null){
				mLoadCoverLister.onLoadBegin();
			}
		}
		
	}
	
	/**
	 * Callbacks arrive in the order begin, then either complete or cancel.
	 */
	public static interface LoadCoverLister{
		public void onLoadBegin();
		public void onLoadComplete(Bitmap bitmap, boolean isLoadSuccessfully);
		public void onLoadCancel();
	}
	
	/**
	 * Order per search: onSearchBegin, one onSearchUpdate per finished provider with
	 * onSearchComplete just before the last one, or a single onSearchCancel when tasks are
	 * cancelled.
	 */
	public static interface SearchListener{
		public void onSearchBegin();
		public void onSearchUpdate(IMusicProvider musicProvider, List<Song> songList);
		public void onSearchCancel();
		public void onSearchComplete(List<Song> sumList);
	}
}
