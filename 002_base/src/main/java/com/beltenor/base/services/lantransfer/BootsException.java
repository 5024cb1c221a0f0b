package com.beltenor.base.services.lantransfer;

/**
 * The LAN stack could not be set up.
 */
public class BootsException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so callers that set up the LAN stack must handle it.
	 */
	public BootsException(String message) {
		super(message);
	}

	public BootsException(String message, Throwable cause) {
		super(message, cause);
	}
}
