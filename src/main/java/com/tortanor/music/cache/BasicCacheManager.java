package com.tortanor.music.cache;

import android.util.SparseArray;

/**
 * Basic cache manager
 * <p>
 * A wrap class for {@link SparseArray}.Like its parent,it use mapping between a int and a T object to cache data.
 * </p>
 * 
 */
public class BasicCacheManager<T> extends AbstractCacheManager<T> {

	private final SparseArray<T> mContainer = new SparseArray<T>();

	/**
	 * Checks whether a non-null value is cached under the key.
	 * 
	 */
	@Override
	public boolean contains(int key) {
		return mContainer.get(key) != null;
	}

	/**
	 * For {@link SparseArray#put(int,T Object)}
	 * 
	 */
	@Override
	public void put(int key, T value) {
		mContainer.put(key, value);
	}

	/**
	 * For {@link SparseArray#get(int,T Object default)}
	 * 
	 */
	@Override
	public T get(int key, T defValue) {
		return mContainer.get(key, defValue);
	}

	/**
	 * @see CacheManager#remove(int)
	 */
	@Override
	public T remove(int key) {
		T value = mContainer.get(key);
		mContainer.delete(key);
		return value;
	}

	/**
	 * For {@link SparseArray#clear()}
	 * 
	 */
	@Override
	public void clear() {
		mContainer.clear();
	}
}
