/*
 * Singleton queue of download tasks over one LinkedList: tasks go in at either end or an index,
 * come out from the head, or are dropped by url.
 */
package com.milara.net.download;

import java.util.LinkedList;
import java.util.ListIterator;

public class DownloadQueue {
	/**
	 * Created eagerly when the class loads, so the null check in getInstance finds it already set.
	 */
	private static DownloadQueue downloadQueue = new DownloadQueue();
	private LinkedList<DownloadTask> downloadList = new LinkedList<DownloadTask>();
	
	private DownloadQueue(){
	}
	
	public static DownloadQueue getInstance(){
		if(downloadQueue == null){
			synchronized (DownloadQueue.class) {
				if(downloadQueue == null){
					downloadQueue = new DownloadQueue();
				}
			}
		}
		return downloadQueue;
	}
	
	public void addFirst(DownloadTask downloadTask){
		downloadList.offerFirst(downloadTask);
	}
	
	public void addEnd(DownloadTask downloadTask){
		downloadList.offerLast(downloadTask);
	}
	
	public void insertIndex(int location,DownloadTask downloadTask){
		downloadList.add(location, downloadTask);
	}
	
	public DownloadTask getFirst(){
		DownloadTask downloadTask = downloadList.peek();
		return downloadTask;
	}
	
	/**
	 * Unlike removeHeader, returns null on an empty queue instead of throwing
	 * NoSuchElementException.
	 */
	public DownloadTask getFirstAndMove(){
		DownloadTask downloadTask = downloadList.poll();
		return downloadTask;
	}
	
	public DownloadTask removeHeader(){
		DownloadTask downloadTask = downloadList.remove();
		return downloadTask;
	}
	
	/**
	 * Every queued task whose url equals the argument's url is unlinked, so duplicates all go.
	 */
	public boolean remove(DownloadTask downloadTask){
		ListIterator<DownloadTask> list = downloadList.listIterator();
		
		while(list.hasNext()){
			DownloadTask temp = list.next();
			
			if(downloadTask.getUrl().equals(temp.getUrl())){
				list.remove();
			}
		}
		return false;
	}

	public boolean isEmpty(){
		return downloadList.isEmpty();
	}
	
	public int size(){
		return downloadList.size();
	}
	
}
