package com.ralnoro.tk;

/**
 * Unchecked exception for failures reported by the bridge or raised by this client.
 */
public class TKException extends RuntimeException {

	public TKException(String message) {
		super(message);
	}

	public TKException(String message, Throwable cause) {
		super(message, cause);
	}
}
