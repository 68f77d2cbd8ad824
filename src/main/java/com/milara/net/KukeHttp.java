package com.milara.net;

import java.util.Map;

/**
 * Base class for HClient，HUrlConnection
 * 
 * 
 */
public abstract class KukeHttp {

	/**
	 * Performance a HTTP request
	 * 
	 * @param params
	 *            Map
	 * @return byte[] 返回byte数组
	 */
	public abstract byte[] performRequest(Map<String, Map<String, String>> params);

}
