package com.fenvetro.tos.api;

/**
 * The {@code StreamingAuthorizerException} class is base class for
 * exceptions that are thrown by streaming authorizers.
 * <p>
 * It extends {@link Exception}.
 */

public class StreamingAuthorizerException extends Exception {

	/**
	 * Constructor with explanation string.
	 *
	 * @param msg explanation string
	 */
	public StreamingAuthorizerException(String msg) {
		super(msg);
	}

	/**
	 * Fixed so serialized instances stay readable after compatible edits to this class.
	 */
	private static final long serialVersionUID = -3250794502102492021L;

}
