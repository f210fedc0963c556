package com.fenvetro.tos.chart;

import org.jetbrains.annotations.NonNls;

/** Represents a range of values in one dimension
 */

public class Span implements Cloneable {
	/**
	 * Both bounds start at this value, so a default span is empty and distance() reports -1.
	 */
	public static final double DEFAULT = 0.0;

    private double _min = DEFAULT;
    private double _max = DEFAULT;

    /**
     * Returns minimum value of metric associated with this span.
     * @return minimum value of that metric.
     */
    public synchronized double min() { return _min; }

    /**
     * Returns maximum value of metric associated with this span.
     * @return maximum value of that metric.
     */
    public synchronized double max() { return _max; }


    /**
               * Set new minimum value.
               * @param m - min value to set.
               */
    synchronized void setMin(double m) { _min = m; }

    /**
     * Set new maximum value.
     * @param m - max value to set.
     */
    synchronized void setMax(double m) { _max = m; }

    /**
     * Construct a span.
     */
    public Span() { /* empty */ }

    public Span(double min, double max) { 
        _min = min;
        _max = max;        
    }
    
    /**
     * Copy constructor.
     */
    public Span(Span s) {
        this();
        assign(s);
    }

    /**
     * Assign value of another span.
     */
    public void assign(Span s) {
        // Copies values only; the two spans stay separate objects.
        this.setMin(s.min());
        this.setMax(s.max());
    }

    /**
     * Returns range of span value, or -1 if the span is empty.
     * @return range of span.
             */
    public double distance() {
        // A width within 1e-8 of zero returns -1, so callers must treat a negative result as
        // empty. An inverted span is also negative: 5..3 gives -2.
        double r = _max - _min;
        return (((r < 1e-8) && (r > -1e-8)) ? -1 : r);
    }

	/**
	 * Returns midpoint of this span
	 * @return midpoint of span
	 */
	public double midpoint() {
		return (_min + _max)/2;
	}

	@Override
    public Object clone() {
        return new Span(this);
    }

	@Override
    @NonNls
	public String toString() {
		return "Span{min: " + _min + ", max = " + _max + "}";
	}

}
