/*
 * Declares the storage operations for cached song records, where a record is addressed by the pair
 * lcode and itemCode. The shown implementation keeps these records in a SQLite table.
 */
package com.telmetix.musiccache;

import com.telmetix.data.MusicInfo;

import java.util.List;

public interface MusicCacheDao {

    /** 添加音乐缓存记录 */
    public void addMusicCache(MusicInfo music);

    /** 更改音乐缓存记录 */
    public void updateMusicCache(MusicInfo music);

    /** 根据lcode和itemCode删除指定记录 */
    public void deleteMusicCache(String lcode, String itemCode);

    /** 删除所有缓存 */
    public void deleteAllCache();

    /** 查询单个音乐记录 */
    public MusicInfo querySingleMusicInfo(String lcode, String itemCode);

    /** 查询所有音乐记录 */
    public List<MusicInfo> queryAllMusicInfo();

    /** 判断某首音乐是否已经被缓存了 */
    public boolean isExists(String lcode, String itemCode);
}
