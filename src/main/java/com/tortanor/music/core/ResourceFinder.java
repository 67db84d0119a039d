package com.tortanor.music.core;

import android.graphics.drawable.Drawable;

public interface ResourceFinder {

	/**
	 * 寻找Layout资源的方法<br>
	 * 若存在命名为layoutName的布局，则返回其id值，否则返回0
	 * 
	 * @param layoutName 布局资源名
	 * @return 布局资源id，若不存在则返回0
	 */
	public int findLayoutIdByName(String layoutName);

	/**
	 * 寻找View资源的方法<br>
	 * 若存在命名为idName的组件，则返回其id值，否则返回0
	 * 
	 * @param idName 布局中View的id名
	 * @return View的View资源id，若不存在则返回0
	 */
	public int findViewIdByName(String idName);

	/**
	 * 寻找字符串资源的方法<br>
	 * 若存在命名为stringName的字符串，则返回其id值，否则返回0
	 * 
	 * @param stringName 字符串资源名
	 * @return 字符串资源id，若不存在则返回0
	 */
	public int findStringIdByName(String stringName);

	/**
	 * 寻找Drawable资源的方法<br>
	 * 若存在命名为drawableName的Drawable，则返回其id值，否则返回0
	 * 
	 * @param drawableName Drawable资源名
	 * @return Drawable资源id，若不存在则返回0
	 */
	public int findDrawableIdByName(String drawableName);

	/**
	 * 寻找颜色资源的方法<br>
	 * 若存在命名为colorName的颜色，则返回其id值，否则返回0
	 * 
	 * @param colorName 颜色资源名
	 * @return 颜色资源id，若不存在则返回0
	 */
	public int findColorIdByName(String colorName);

	/**
	 * 寻找Styleable资源的方法<br>
	 * 若存在命名为 <code>styleableName</code>的资源，则返回其整型数组，否则返回null
	 * 
	 * @param styleableName Styleable资源名
	 * @return Styleable资源的整型数组，若不存在则返回null
	 */
	public int[] findStyleableIdByName(String styleableName);
	
	/**
	 * 寻找style资源的方法<br>
	 * 若存在命名为<code>styleName</code>的style，则返回其id值，否则返回0
	 * 
	 * @param styleName Styleable资源名
	 * @return Styleable资源id，若不存在则返回0
	 */
	public int findStyleByName(String styleName);

	/**
	 * 获取Drawable<br>
	 * 
	 * 此方法依赖findDrawableIdByName()方法
	 * 
	 * @param drawableName Drawable资源名
	 * @return drawableName对应的Drawable
	 */
	public Drawable getDrawable(String drawableName);

	/**
	 * 获取字符串
	 * 
	 * 此方法依赖findStringIdByName()方法
	 * 
	 * @param stringName 字符串的id名
	 * @return 字符串
	 */
	public String getString(String stringName);
	
	/**
	 * 获取格式化字符串<br>
	 *  
	 * @param stringName 字符串资源名
	 * @param formatArgs 填充参数
	 * @return 格式化字符串
	 */
	public String getString(String stringName,Object... formatArgs);
	
	/**
	 * 获取CharSequence<br>
	 * 
	 * 此方法依赖findStringIdByName()方法
	 * 
	 * @param stringName 字符串的id名
	 * @return 字符串
	 */
	public CharSequence getText(String stringName);

	/**
	 * 获取颜色
	 * 
	 * 此方法依赖findColorIdByName()方法
	 * 
	 * @param colorName 颜色名
	 * @return colorName对应的颜色
	 */
	public int getColor(String colorName);

}
