/*
 * Checked exception that code outside this class can create only with a message, through the
 * protected constructor.
 */
package com.ralnoro.tk.util;

public class TKJNIException extends Exception {

	private TKJNIException() {
	}

	protected TKJNIException(String message) {
		super(message);
	}

	private TKJNIException(String message, Throwable cause) {
		super(message, cause);
	}

	private TKJNIException(Throwable cause) {
		super(cause);
	}

}
