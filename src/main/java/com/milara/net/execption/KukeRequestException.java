/*
 * Checked exception whose four constructors pass a message, a cause, both or neither straight to
 * Exception.
 */
package com.milara.net.execption;

public class KukeRequestException extends Exception {

	private static final long serialVersionUID = 1L;

	public KukeRequestException() {
		super();
	}

	public KukeRequestException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public KukeRequestException(String detailMessage) {
		super(detailMessage);
	}

	public KukeRequestException(Throwable throwable) {
		super(throwable);
	}

}
