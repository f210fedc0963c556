package com.fenvetro.tos.chart;

import org.jetbrains.annotations.NonNls;

/**
 * Class defining rectangular area using Span classes
 */

public class Range implements Cloneable {
	/**
	 * Each range owns its two spans. Constructors and assign copy values into them, so a span
	 * passed in is never shared.
	 */
	private Span _x;
	private Span _y;

	public Span x() {
		return _x;
	}

	public Span y() {
		return _y;
	}

	// default constructor
	public Range() {
		_x = new Span();
		_y = new Span();
	}

	// constructor from four parameters
	public Range(double x_min, double x_max, double y_min, double y_max) {
		_x = new Span(x_min, x_max);
		_y = new Span(y_min, y_max);
	}

	// constructor from two spans
	public Range(Span sx, Span sy) {
		_x = new Span(sx);
		_y = new Span(sy);
	}

	// copy constructor
	public Range(Range r) {
		this();
		assign(r);
	}

	/**
	 * Copies values into the existing spans, so references returned by x() and y() stay valid.
	 */
	public void assign(Range r) {
		_x.assign(r.x());
		_y.assign(r.y());
	}

	@Override
    @NonNls
	public String toString() {
		return "Range{x = " + _x + ", y = " + _y + "}";
	}

	@Override
    public Object clone() {
		return new Range(this);
	}
}
