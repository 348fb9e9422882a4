package com.ralnoro.tk;

/**
 * A TKException for failures in the IPC connection to the bridge.
 */
public class TKSocketException extends TKException {

	public TKSocketException(String message, Throwable cause) {
		super(message, cause);
	}

	public TKSocketException(Throwable cause) {
		super(cause == null ? null : cause.toString(), cause);
	}
}
