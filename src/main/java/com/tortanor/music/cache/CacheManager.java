package com.tortanor.music.cache;

/**
 * Cache Manager for data
 * <p>
 * It provides a set of method to manage cache data,such as {@link #put(int, Object)},{@link #get(int, Object)},
 * {@link #remove(int)},{@link #contains(int)},{@link #clear()}.
 * </p>
 * 
 */
public interface CacheManager<T> {
	/**
	 * 对应于{@link SparseArray#containsKey(int)}方法
	 * 
	 * @param key
	 *            键
	 * @return 若键存在，则返回true；否则返回false
	 */
	public boolean contains(int key);

	/**
	 * 对应于{@link SparseArray#put(int, Object)}方法
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 */
	public void put(int key, T value);

	/**
	 * 对应于{@link SparseArray#get(int, Object)}方法
	 * 
	 * @param key
	 *            键
	 * @return 若键存在，则返回其对应的value；否则返回null
	 */
	public T get(int key);

	/**
	 * 对应于{@link SparseArray#get(int, Object)}方法
	 * 
	 * @param key
	 *            键
	 * @param defValue
	 *            若键不存在，则返回defValue
	 * @return 若键存在，则返回其对应的value；否则返回defValue
	 */
	public T get(int key, T defValue);

	/**
	 * 从缓存中移除键对应的值
	 * 
	 * @param key
	 *            键
	 * @return 若键存在，则返回其对应的value；否则返回null
	 */
	public T remove(int key);

	/**
	 * 对应于{@link SparseArray#clear()}方法
	 */
	public void clear();
	
}
