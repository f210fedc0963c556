package com.fenvetro.tos.util;

import com.fenvetro.tos.api.UnexpectedException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLRequestBuilder {

	private static final ThreadLocal<URLRequestBuilder> LOCAL_INSTANCE = new ThreadLocal<>();

	/**
	 * Get thread local request builder with UTF-8 encoding
	 * @return thread local request builder
	 */
	public static URLRequestBuilder get() {
		return get("UTF-8");
	}

	/**
	 * Gets thread local request builder with requested encoding
	 * @param encoding exact encoding, must not be null
	 * @return thread local request builder with requested encoding
	 */
	public static URLRequestBuilder get(String encoding) {
		URLRequestBuilder instance = LOCAL_INSTANCE.get();
		if (instance == null || !instance.encoding.equals(encoding)) {
			LOCAL_INSTANCE.set(instance = new URLRequestBuilder(encoding));
		}
		return instance;
	}

	private final String encoding;
	private final StringBuilder sb = new StringBuilder();

	/**
	 * @param encoding string parameters encoding
	 */
	public URLRequestBuilder(String encoding) {
		if (encoding == null)
			throw new NullPointerException("encoding");
		this.encoding = encoding;
	}

	/**
	 * Adds long parameter
	 * @param parameter name
	 * @param value parameter value
	 * @return current request builder instance to chain calls
	 */
	public URLRequestBuilder addParameter(String parameter, long value) {
		return addParameter(parameter, Long.toString(value));
	}

	/**
	 * Adds integer parameter
	 * @param parameter name
	 * @param value parameter value
	 * @return current request builder instance to chain calls
	 */
	public URLRequestBuilder addParameter(String parameter, int value) {
		return addParameter(parameter, Integer.toString(value));
	}

	/**
	 * Adds string parameter
	 * @param parameter name
	 * @param value parameter value
	 * @return current request builder instance to chain calls
	 */
	public URLRequestBuilder addParameter(String parameter, String value) {
		if (parameter == null)
			throw new NullPointerException("parameter");

		sb.append(encodeText(parameter)).append('=');
		if (value != null)
			sb.append(encodeText(value));
		sb.append('&');

		return this;
	}

	/**
	 * Adds raw character to the request
	 * @param c character to append
	 * @return current request builder to chain calls
	 */
	public URLRequestBuilder addChar(char c) {
		sb.append(c);
		return this;
	}

	/**
	 * Removes last character from request. Parameters produces last character '&' character.
	 * @return current request builder to to chain calls
	 */
	public URLRequestBuilder chop() {
		if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);
		return this;
	}

	/**
	 * Compiles packed url characters to byte array according to encoding, set on construction of
	 * this builder. Types and content of array, returned by this method, represent URL request and ready
	 * in the most cases to send to service as parameter array. Also flushes internal builder state,
	 * so that this builder can be re-used.
	 *
	 * @return byte array of prepared url request
	 * @throws UnexpectedException if encoding exception occurred
	 */
	public byte[] build() {
		if (sb.length() == 0)
			return new byte[0];
		try {
			byte[] bytes = sb.toString().getBytes(encoding);
			sb.delete(0, sb.length());

			return bytes;

		} catch (UnsupportedEncodingException e) {
			throw new UnexpectedException(e);
		}
	}

	@Override
	public String toString() {
		return sb.toString();
	}

	private String encodeText(String txt) {
		try {
			return txt != null ? URLEncoder.encode(txt, encoding) : "";
		} catch (UnsupportedEncodingException e) {
			throw new UnexpectedException(e);
		}
	}
}
