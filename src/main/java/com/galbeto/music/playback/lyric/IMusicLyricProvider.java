package com.galbeto.music.playback.lyric;

import com.tortanor.music.model.LyricItem;

import java.util.List;

/**
 * 在线歌词接口
 * 
 */
public interface IMusicLyricProvider {

    /**
     * 搜索(第一页)
     * 
     * @param key
     *            歌名或歌手名
     */
    List<LyricItem> search(String key);

    /**
     * 搜索指定页
     * 
     * @param key
     *            歌名或歌手名
     * @param page
     *            页
     */
    List<LyricItem> search(String key, int page);

    /**
     * 搜索一个歌词
     * 
     * @param song
     *            搜索关键字
     */
    LyricItem searchOne(String song);

}
