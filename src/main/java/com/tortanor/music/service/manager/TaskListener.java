package com.tortanor.music.service.manager;

/** Told on the UI thread when a background request begins, is cancelled or completes. */
public interface TaskListener<T> {
    void onTaskBegin();

    void onTaskCancel();

    void onTaskComplete(boolean success, T result);
}
