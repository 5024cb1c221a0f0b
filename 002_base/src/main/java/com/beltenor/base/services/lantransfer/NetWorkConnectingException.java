package com.beltenor.base.services.lantransfer;

/**
 * No connection to the peer device could be set up.
 */
public class NetWorkConnectingException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, unlike BootsException, so callers need not declare it.
	 */
	public NetWorkConnectingException(String message) {
		super(message);
	}

	public NetWorkConnectingException(String message, Throwable cause) {
		super(message, cause);
	}
}
