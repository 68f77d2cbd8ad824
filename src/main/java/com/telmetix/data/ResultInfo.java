package com.telmetix.data;

/**
 * Result of one server call: success, an error message when it failed, the parsed object, and a
 * second object (mObject) for calls that return two parts.
 */
public class ResultInfo {

	private boolean success;
	/**
	 * Only meaningful when success is false.
	 */
	private String errorMessage;
	/**
	 * Typed Object, so the caller must cast it to what the call parsed. Check isSuccess first.
	 */
	private Object object;
	/**
	 * The second part of a two-part reply. Null for other calls unless set.
	 */
	private Object mObject;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getmObject() {
		return mObject;
	}

	public void setmObject(Object mObject) {
		this.mObject = mObject;
	}
}
