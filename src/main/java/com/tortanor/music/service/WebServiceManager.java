package com.tortanor.music.service;

import android.content.Context;
import android.content.ContextWrapper;

import com.tortanor.music.cache.CacheManager;

import java.util.Arrays;

/** Holds a service client and the cache that its manager keeps answers in. */
public abstract class WebServiceManager<C> extends ContextWrapper {

	private final CacheManager<Object> mCacheManager;
	private final C mClient;

	protected WebServiceManager(Context base, CacheManager<Object> cacheManager, C client) {
		super(base);
		mCacheManager = cacheManager;
		mClient = client;
	}

	protected final C getClient() {
		return mClient;
	}

	/** The same arguments give the same key. */
	protected static int generateCacheKey(Object... args) {
		return Arrays.deepHashCode(args);
	}

	protected final Object getCachedValue(int key) {
		return mCacheManager.get(key);
	}

	protected final void cacheValue(int key, Object value) {
		mCacheManager.put(key, value);
	}
}
