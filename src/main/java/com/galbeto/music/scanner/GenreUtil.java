/*
 * Maps a genre code such as "17" or "(17)" to its name in the genre resource bundle. If there is
 * no entry or any failure occurs, it returns the code itself without parentheses.
 */
package com.galbeto.music.scanner;

import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 音乐类型管理 公共类型解析
 */
public class GenreUtil {

	private static final ResourceBundle resource = ResourceBundle
			.getBundle("com.yy.id3.util.genre");

	private static final Pattern p = Pattern.compile("^\\([0-9]+\\)$");

	public static String getGenre(String id) {
		String value = null;
		try {
			Matcher m = p.matcher(id);
			if (m.matches()) {
				id = id.substring(m.start() + 1, m.end() - 1);
			}
			value = resource.getString(id);
		} catch (Exception e) {
		}
		return value == null ? id : value;
	}
}
