/*
 * Extends Result with a backup id; the setter unboxes its Long argument, so null throws
 * NullPointerException.
 */
package com.tortanor.music.model;

public class BackupResult extends Result {
	private long mBackupId;

	public long getBackupId() {
		return mBackupId;
	}

	public void setBackupId(Long backupId) {
		this.mBackupId = backupId;
	}
}
