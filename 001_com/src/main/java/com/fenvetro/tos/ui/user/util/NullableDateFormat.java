/*
 * A SimpleDateFormat whose parse entry points return null for text that Util.isEmpty accepts
 * instead of passing it to the superclass parser, so blank input means no date. createFormatter
 * wraps such a format in a Swing DateFormatter that applies the same rule, so a formatted text
 * field can be cleared to a null value.
 */
package com.fenvetro.tos.ui.user.util;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.text.DateFormatter;

import org.jetbrains.annotations.NonNls;

public class NullableDateFormat extends SimpleDateFormat {
	public NullableDateFormat() {
	}

	public NullableDateFormat(@NonNls String pattern) {
		super(pattern);
	}

	public NullableDateFormat(@NonNls String pattern, Locale locale) {
		super(pattern, locale);
	}

	public NullableDateFormat(@NonNls String pattern, DateFormatSymbols formatSymbols) {
		super(pattern, formatSymbols);
	}
	
	/**
	 * The override returns null before the DateFormatter runs its own conversion, so blank field
	 * text becomes null and never reaches the format.
	 */
	public static DateFormatter createFormatter(NullableDateFormat format) {
		return new DateFormatter(format) {
			@Override
			public Object stringToValue(String text) throws ParseException {
				return Util.isEmpty(text) ? null : super.stringToValue(text);
			}
		};
	}

	@Override
	public Date parse(String text, ParsePosition pos) {
		return Util.isEmpty(text) ? null : super.parse(text, pos);
	}

	@Override
	public Object parseObject(String source) throws ParseException {
		return Util.isEmpty(source) ? null : super.parseObject(source);
	}

	@Override
	public Date parse(String source) throws ParseException {
		return Util.isEmpty(source) ? null : super.parse(source);
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		return Util.isEmpty(source) ? null : super.parseObject(source, pos);
	}
}
