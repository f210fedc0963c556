/*
 * Immutable result of a script evaluation that holds a numeric value, a text or an exception,
 * together with foreground and background colors. The three short constructors each fill one kind
 * and leave the others NaN or null. getValueOrThrowException turns a stored exception back into a
 * thrown one.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.exceptions.TSException;

public class TSResult {
	/**
	 * Shared result with a NaN value and default colors.
	 */
	public static final TSResult NaN = new TSResult(Double.NaN,
		CustomColor.DEFAULT_FOREGROUND, CustomColor.DEFAULT_BACKGROUND);
	
	private final double value;
	private final CustomColor foreground;
	private final CustomColor background;
	private final TSException exception;
	private final String text;

	public TSResult(String text, CustomColor foreground, CustomColor background){
		// Text results carry a NaN value, so code that reads only the number sees NaN.
		this(null, Double.NaN, foreground, background, text);
	}

	public TSResult(TSException e){
		// Exception results have null colors and text.
		this(e, Double.NaN, null, null, null);
	}

	public TSResult(double value, CustomColor foreground, CustomColor background){
		this(null, value, foreground, background, null);
	}

	public TSResult(TSException exception, double value, CustomColor foreground, CustomColor background, String text) {
		super();
		this.exception = exception;
		this.value = value;
		this.foreground = foreground;
		this.background = background;
		this.text = text;
	}

	public double getValue() {
		return value;
	}

	public CustomColor getForeground() {
		return foreground;
	}

	public CustomColor getBackground() {
		return background;
	}

	public TSException getException() {
		return exception;
	}

	public String getText() {
		return text;
	}

	@Override public String toString() {
		return "{" + value + ", " + foreground + ", " + background + ", " + exception +
			", " + text + "}";
	}
	
	/**
	 * @return result if it has no exception, otherwise throws exception
	 * @throws TSException result's exception
	 */
	public static TSResult getValueOrThrowException(TSResult result) throws TSException{
		// A null result passes through as null instead of throwing.
		if (result == null)
			return null;
		TSException e = result.getException();
		if (e != null)
			throw e;
		else
			return result;
	}
}
