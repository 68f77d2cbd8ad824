package com.telmetix.javabeans;

/**
 * Reply of the e-mail login: msg, and the user on success.
 */
public class LoginUser {

	private String msg;
	private User user;

	public String getMsg() {
		return msg;
	}

	/**
	 * Per the reply format, this is null unless login succeeded. Check it before reading its
	 * fields.
	 */
	public User getUser() {
		return user;
	}

	public static class User {
		private String id;
		private String nick_name;
		private String user_image;

		public String getId() {
			return id;
		}

		public String getNick_name() {
			return nick_name;
		}

		public String getUser_image() {
			return user_image;
		}
	}
}
