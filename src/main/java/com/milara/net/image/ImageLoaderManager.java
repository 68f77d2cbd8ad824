/*
 * Loads a bitmap for a url from the memory tier, then the SD card tier, and otherwise fetches its
 * bytes with HUrlAsyncTask. When fetched bytes decode and a listener is given, the image is handed
 * to the listener and written to both caches, so later calls for the url hit locally. A local hit
 * is delivered to the listener right away.
 */
package com.milara.net.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.milara.net.HUrlAsyncTask;
import com.milara.net.utils.ImageAnalysis;

public class ImageLoaderManager {
	private final static String TAG = "ImageLoaderManager";
	private Context context;
	private ImageMemoryCache imageMemoryCache;
	private ImageSDcardCache imageSDcardCache;
	private HUrlAsyncTask hUrlAsyncTask;
	private Bitmap bitmap = null;
    
    public ImageLoaderManager(Context context){
    	this.context = context;
    	imageMemoryCache = new ImageMemoryCache();
    	imageSDcardCache = new ImageSDcardCache();
    	hUrlAsyncTask = new HUrlAsyncTask(context);
    }
    /**
     * 
     * 获取图片的接口函数
     * @param url
     * @param listener
     * @return  Bitmap
     */
    public Bitmap getBitmap(String url,OnBitmapLoadSuccessListener listener){
    	bitmap = null;
    	bitmap = getBitmapFromNative(url);
    	if(bitmap != null && listener != null){
    		listener.onBitmapLoad(bitmap);
    	}else{
    		hUrlAsyncTask = new HUrlAsyncTask(context);
    		hUrlAsyncTask.execute(url, null, null, new HUrlAsyncTask.OnPostExecuteListener() {
				@Override
				public String onPostExecute(byte[] result) {
					bitmap = new ImageAnalysis(0, 0, null).parseNetworkResponse(result);
					if(bitmap != null && listener != null){
						listener.onBitmapLoad(bitmap);
						imageSDcardCache.saveBitmapToFile(bitmap, url);
						imageMemoryCache.addBitmapToMemory(url, bitmap);
					}
					return null;
				}
			});
    	}
    	// The shared field is returned, so on the fetch path the caller gets only what the
    	// callback has stored by this point.
    	return bitmap;
    }
    
    /**
     * 
     * 通过本地加载图片
     * @param url
     * @return  Bitmap
     */
    private Bitmap getBitmapFromNative(String url){
    	Bitmap  bitmap = imageMemoryCache.getBitmapFromMemory(url);
    	if(bitmap == null){
    		bitmap = imageSDcardCache.getImageFromFile(url);
    		if(bitmap != null){
    			// Promoting an SD hit into memory lets the next request for this url skip decoding
    			// the file.
    			imageMemoryCache.addBitmapToMemory(url, bitmap);
    		}
    	}
    	return bitmap;
    }
    
    public interface OnBitmapLoadSuccessListener{
    	public void onBitmapLoad(Bitmap bitmap);
    }
}
