/*
 * Callback contract for an asynchronous load: begin, completion with its validity, cancel, or not
 * found.
 */
package com.tortanor.music.dormerex.managers;

public interface LoadItemListener<T> {

	void onLoadBegin();

	void onLoadComplete(T itemId, boolean valid);

	void onLoadCancel();

	void onItemNotFound();
}
