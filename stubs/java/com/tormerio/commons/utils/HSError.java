// Stand-in for the commons library's HSError: a failure's code and message.
package com.tormerio.commons.utils;

public class HSError {
	private int mCode;
	private String mMessage;

	public HSError(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	@Override
	public String toString() {
		return " (error " + mCode + ": " + mMessage + ")";
	}
}
