package com.tortanor.music.cache;

/**
 * Cache Manager for Common Business
 * 
 * <p>
 * <strong>Note:</strong> This is an abstract class, subclass who want to use some methods should override it.
 * </p>
 *  
 */
public abstract class AbstractCacheManager<T> implements CacheManager<T> {

	@Override
	public T get(int key) {
		return get(key, null);
	}

}
