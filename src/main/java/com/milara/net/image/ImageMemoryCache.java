/*
 * Two-tier in-memory bitmap cache keyed by url string. A byte-bounded LruCache holds strong
 * references; entries leaving it are wrapped in SoftReferences in a small access-ordered map,
 * where the garbage collector may reclaim them. A lookup checks the LRU tier, then revives a
 * still-live soft entry back into the LRU tier.
 */
package com.milara.net.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/***
 * 
 * 使用内存缓存的 一级 缓存
 */
public class ImageMemoryCache {
	private static final int SOFT_CACHE_NUM = 20;
	/**
	 * Bytes, as sizeOf measures: a 100x100 ARGB_8888 bitmap is 400 row bytes times 100 rows,
	 * 40,000 bytes, so about 104 such images fit.
	 */
	private static final int LRU_CACHE_SIZE = 4 * 1024 * 1024;
	
	private LruCache<String, Bitmap> mlruCache;
	private LinkedHashMap<String, SoftReference<Bitmap>> mSoftCache;
	
	public ImageMemoryCache(){
		mlruCache = new LruCache<String, Bitmap>(LRU_CACHE_SIZE){
			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				mSoftCache.put(key, new SoftReference<Bitmap>(oldValue));
			}

			@Override
			protected int sizeOf(String key, Bitmap value) {
				if(value != null)
					return value.getRowBytes() * value.getHeight();
				return 0;
			}
			
		};
		mSoftCache = new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_NUM,
				0.75f,true){
			private static final long serialVersionUID = 1L;
			
			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, SoftReference<Bitmap>> eldest) {
				if(size() > SOFT_CACHE_NUM){
					return true;
				}
				return false;
			}
		};
	}
	
	public Bitmap getBitmapFromMemory(String key){
		Bitmap bitmap = null;
		synchronized (mlruCache) {
			bitmap = mlruCache.get(key);
			if(bitmap != null){
				mlruCache.remove(key);
				//更新优先级！
				mlruCache.put(key, bitmap);
				return bitmap;
			}
		}
		
		synchronized (mSoftCache) {
			SoftReference<Bitmap> bitmapSoftReference = mSoftCache.get(key);
			if(bitmapSoftReference != null){
				bitmap = bitmapSoftReference.get();
				if(bitmap != null){
					mlruCache.put(key, bitmap);
					mSoftCache.remove(key);
					return bitmap;
				}
			}
		}
		return null;
	}
	
	public void addBitmapToMemory(String key,Bitmap bitmap){
		if(bitmap != null){
			synchronized (mlruCache) {
				mlruCache.put(key, bitmap);
			}
		}
	}
	
	public void clearSoftCache(){
		mSoftCache.clear();
	}
}
