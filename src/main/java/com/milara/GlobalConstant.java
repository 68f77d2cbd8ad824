/*
 * Application-wide constants: music play/pause flags, the result-code enum with numeric string
 * forms, network timing values and HTTP-style status codes. EResultCode maps each constant to a
 * numeric string in toString, and valueOf(Integer) reverses that mapping by string comparison. The
 * nested class and interface only hold static values.
 */
package com.milara;

public class GlobalConstant {
	
	public static final String CATA_NUMBER = "cataNum";
	public static int PLAY_MUSIC = 0;
	public static int PAUSE_MUSIC = 1;
	
	public static void main(String[] args) {
		// This resolves to the enum's built-in valueOf(String), which matches the constant name,
		// not the Integer overload below.
		EResultCode.valueOf("SUCCESS");
	}
	
	public enum EResultCode {
		
		SUCCESS,

		SERVER_EXCEPTION,

		ORTHER_ERRORS;

		@Override
		public String toString() {
			// This string form is what valueOf(Integer) compares against, so the two methods must
			// change together. The default branch is reached only if a constant has no case here.
			switch (this) {
			case SUCCESS:
				return "0";
			case SERVER_EXCEPTION:
				return "-99999";
			case ORTHER_ERRORS:
				return "-11113";
			default: {
				throw new IllegalArgumentException(
						"The enumeration cann't be identified  :" + this);
			}
			}
		}

		/**
		 * The number is turned into its decimal string and checked against each constant's
		 * toString. For example, -99999 becomes "-99999" and returns SERVER_EXCEPTION, while 5
		 * throws IllegalArgumentException. A null argument fails at the first toString call.
		 */
		public static EResultCode valueOf(Integer resultCode) {

			String strResultCode = resultCode.toString();
			EResultCode code;
			if (SUCCESS.toString().equals(strResultCode)) {
				code = SUCCESS;
			} else if (SERVER_EXCEPTION.toString().equals(strResultCode)) {
				code = SERVER_EXCEPTION;
			} else if (ORTHER_ERRORS.toString().equals(strResultCode)) {
				code = ORTHER_ERRORS;
			} else {
				throw new IllegalArgumentException(
						"The enumeration's resultCode cann't be identified  :"
								+ strResultCode);
			}
			return code;
		}

	}
	
	
	/**
	 * All values here are in milliseconds: 20 * 1000 is 20 seconds, LONG_TIME_OUT is 900,000 (15
	 * minutes) and RELOGIN_TIME is 600,000 (10 minutes).
	 */
	public static class NetworkConstant {
		/**
		 * Time to wait for a connection attempt in milliseconds
		 */
		public static final int DEFAULT_CONNECT_TIMEOUT = 20 * 1000;
		/**
		 * Time to wait for the socket in milliseconds
		 */
		public static final int DEFAULT_SOCKET_TIMEOUT = 20 * 1000;
		/**
		 * Time to wait for a Return in milliseconds
		 */
		public static final int LONG_TIME_OUT = 15*60*1000;
		/**
		 * 默认代理服务器端口
		 */
		public static final int PROXY_SERVER_PORT = 9999;
		
		/**
		 * 自动重登陆时间间隔--一般情况下大于SESSION时间
		 */
		public static final int RELOGIN_TIME = 10*60*1000;
		
		/**
		 * 强制使用HTTP
		 */
		public static boolean FORCE_HTTP = false;
	}
	
	
	/**
	 * 状态码常量, 参考HTTP状态码语义
	 * 
	 * 
	 */
	public interface StatusCodeConstant {
		
		/**
		 * 请求成功
		 */
		public static final int SUCCESS = 200;
		/**
		 * 无法连接服务器
		 */
		public static final int UNKNOWN_EXCEPTION = 0;
		/**
		 * 请求非法
		 */
		public static final int BAD_REQUEST = 400;
		/**
		 * 需要重新登陆
		 */
		public static final int UNAUTHORIZED = 401;
	}
}
