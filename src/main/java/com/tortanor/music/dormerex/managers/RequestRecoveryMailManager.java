/*
 * Asks the service, through TaplerServiceManager, to send a recovery mail to one fixed email
 * address, either by a blocking call or on an AsyncTask. The task reports begin, cancel and
 * completion to the optional LoadItemListener on the main thread. On completion it passes the
 * email and whether the request succeeded.
 */
package com.tortanor.music.dormerex.managers;

import android.os.AsyncTask;

public class RequestRecoveryMailManager {

	private final String mEmail;
	private LoadItemListener<String> mLoadListener;

	public RequestRecoveryMailManager(String email) {
		mEmail = email;
	}

	/**
	 * Blocking call; LoadTask runs it from doInBackground, off the main thread.
	 */
	public boolean requestRecoveryMail() {
		TaplerServiceManager taplerServiceManager = TaplerServiceManager
				.getInstance();
		boolean isValide = taplerServiceManager.requestRecoveryMail(mEmail);
		return isValide;
	}

	public void startLoadingValide() {
		LoadTask loadTask = new LoadTask();
		loadTask.execute();
	}

	private class LoadTask extends AsyncTask<Void, Void, String> {
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background work ends.
		 */
		private boolean mSucess;

		@Override
		protected String doInBackground(Void... params) {
			mSucess = requestRecoveryMail();
			return mEmail;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mLoadListener != null) {
				if (result == null) {
					mLoadListener.onLoadComplete(result, mSucess);
				} else {
					mLoadListener.onLoadComplete(result, mSucess);
				}
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			if (mLoadListener != null) {
				mLoadListener.onLoadCancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			if (mLoadListener != null) {
				mLoadListener.onLoadBegin();
			}
			super.onPreExecute();
		}

	}

	/**
	 * Set this before startLoadingValide, because onPreExecute reads the listener as soon as
	 * execute is called.
	 */
	public void setLoadListener(LoadItemListener<String> loadListener) {
		mLoadListener = loadListener;
	}

}
