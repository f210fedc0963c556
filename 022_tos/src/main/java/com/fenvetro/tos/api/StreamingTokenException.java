package com.fenvetro.tos.api;

/**
 * The {@code StreamingTokenException} class represents a streaming token failure.
 * <p>
 * It extends {@link ApplicationException}.
 */

public class StreamingTokenException extends ApplicationException {

	/**
	 * Constructor with explanation string.
	 *
	 * @param msg explanation string
	 */
	public StreamingTokenException(String msg) {
		super(msg);
	}

	/**
	 * Forwards the triggering failure ex to ApplicationException along with the message.
	 */
	public StreamingTokenException(String msg, Throwable ex) {
		super(msg, ex);
	}

	private static final long serialVersionUID = -3250794502102492021L;

}
