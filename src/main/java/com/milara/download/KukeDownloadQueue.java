/*
 * A single process-wide queue of DownloadTask objects backed by a LinkedList. Tasks can be added
 * at the head, at the tail or at an index, read or removed from the head, or removed by matching
 * URL.
 */
package com.milara.download;

import com.milara.net.download.DownloadTask;

import java.util.LinkedList;
import java.util.ListIterator;

public class KukeDownloadQueue {
	
	/**
	 * The instance is created eagerly when the class loads, so getInstance returns this object.
	 */
	private static KukeDownloadQueue downloadQueue =  new KukeDownloadQueue();
	private LinkedList<DownloadTask> downloadList = new LinkedList<DownloadTask>();
	
	private KukeDownloadQueue() {
		super();
	}

	public static KukeDownloadQueue getInstance() {

		if (downloadQueue == null) {
			synchronized (KukeDownloadQueue.class) {
				if (downloadQueue == null) {
					downloadQueue = new KukeDownloadQueue();
				}
			}
		}

		return downloadQueue;
	}

	/**
	 * 添加到队列头部
	 */
	public void addFirst(DownloadTask task) {
		this.downloadList.offerFirst(task);
	}
	
	public void addEnd(DownloadTask task) {
		this.downloadList.offerLast(task);
	}
	
	public void insertIndex(int location,DownloadTask task) {
		// Throws IndexOutOfBoundsException unless 0 <= location <= size().
		this.downloadList.add(location, task);
	}

	/**
	 * 获取第一个元素
	 */
	public DownloadTask getFirst() {
		// peek leaves the queue unchanged and gives null when it is empty.
		DownloadTask downloadTask = this.downloadList.peek();
		return downloadTask;
	}

	/**
	 * 获取第一个元素并移除
	 */
	public DownloadTask getFirstAndMove() {
		// poll gives null on an empty queue, while removeHeader's remove throws
		// NoSuchElementException instead.
		DownloadTask downloadTask = this.downloadList.poll();
		return downloadTask;
	}
	
	public DownloadTask removeHeader() {
		DownloadTask downloadTask = this.downloadList.remove();
		return downloadTask;
	}
	
	/**
	 * Removes every queued task whose URL equals the given task's URL, not only the same object.
	 * The given task and its URL must be non-null.
	 */
	public boolean remove(DownloadTask task) {
		
		ListIterator<DownloadTask> listIterator = this.downloadList.listIterator();
		while (listIterator.hasNext()) {
			DownloadTask downloadTask = (DownloadTask) listIterator.next();
			if(task.getUrl().equals(downloadTask.getUrl())){
				listIterator.remove();
			}
		}
		
		return false;
	}

	public boolean isEmpty() {
		return this.downloadList.isEmpty();
	}
	
	public int size() {
	    return this.downloadList.size();
	}
	
}
