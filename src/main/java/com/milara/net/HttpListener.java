/*
 * Groups two callback interfaces: one receives a typed successful response, the other receives a
 * KukeRequestException when a request fails.
 */
package com.milara.net;

import com.milara.net.execption.KukeRequestException;

/**
 * HTTP监听接口
 * 
 * 
 */
public class HttpListener {

	/** Interface：获取数据的接口 */
	public interface SuccessListener<T> {
		/**
		 * @param response 返回响应内容数据类型自己根据项目任意指定；String数据格式可根据自己平台定制化内容
		 */
		public void onSucessResponse(T response);
	}

	/** Interface：HTTP请求结果异常时，返回的异常信息结果 */
	public interface ErrorListener {
		public void onErrorResponse(KukeRequestException error);
	}
}
