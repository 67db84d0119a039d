/*
 * Extends Song with download bookkeeping: a download id, a status code, the bytes received so far
 * and the total expected, and a control value. All are plain fields that are set and read without
 * checks.
 */
package com.tortanor.music.model;

public class DownloadMusicInfo extends Song {
	private long downloadId;
	private int status;
	private long currentBytes;
	private long totalBytes;
    /**
     * Read back through getmControl, not getControl, so callers must use that name.
     */
    private int mControl;
	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}
	public long getDownloadId() {
		return downloadId;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}
	public void setCurrentBytes(long currentBytes) {
		this.currentBytes = currentBytes;
	}
	public long getCurrentBytes() {
		return currentBytes;
	}
	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}
	public long getTotalBytes() {
		return totalBytes;
	}
    public void setControl(int mControl) {
        this.mControl = mControl;
    }
    public int getmControl() {
        return mControl;
    }
}
