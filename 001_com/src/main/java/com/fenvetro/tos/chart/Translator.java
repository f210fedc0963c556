package com.fenvetro.tos.chart;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * Holds collection of Charts and their mutual range. Perform translating data coordinates to
 * component coordinates and inverse
 */

public class Translator {

    /**
     * Holds Chart elements only; rangeChanged casts every element to Chart.
     */
    private Vector charts = new Vector(); // vector of host's Charts

    /**
     * Adds a new chart to the Translator.
     * @param chart Chart to be added
     */
    final synchronized void addChart(Chart chart) {
        // The back-reference lets the chart map coordinates through this translator's range.
        charts.addElement(chart);
        chart.setTranslator(this);
    }


    /*------------------------------------------------------------------------*/

    //Current range (offset)
    private Range _range = new Range();

    /**
     * Returns the Range of the Translator
     */
    public final Range range() {
        // Returns the live range. Changing its spans directly notifies no chart; only the setRange
        // and setHorizontal methods call rangeChanged.
        return _range;
    }

    /**
     * Sets the range of this translator
     * @param x_min
     * @param x_max
     * @param y_min
     * @param y_max
     */
    public void setRange(double x_min, double x_max, double y_min, double y_max) {
    	range().x().setMin(x_min);
        range().x().setMax(x_max);
        range().y().setMin(y_min);
        range().y().setMax(y_max);

        this.rangeChanged();
    }

    /**
     * Sets the range ot this translator
     * @param r Range
     */
    public void setRange(Range r) {
        range().assign(r);
        this.rangeChanged();
    }

    /**
     * Sets the range of this translator from two spans
     * @param sx    x span
     * @param sy    y span
     */
    public void setRange(Span sx, Span sy) {
        range().x().assign(sx);
        range().y().assign(sy);
        this.rangeChanged();
    }

    /**
     * resets the Horizontal Range
     * @param x_min
     * @param x_max
     */

	public void setHorizontal(double x_min, double x_max) {
        range().x().setMin(x_min);
        range().x().setMax(x_max);

        this.rangeChanged();
    }


    /*------------------------------------------------------------------------*/

    /**
     *     Translator routines:
     *     Translate data coordinates into components coordinates and inverse
     */

    /**
     * Return current array of charts.
     */
    private synchronized Vector getCharts() {
        // The copy is made under the lock, so rangeChanged iterates without holding it and is
        // unaffected by charts added meanwhile.
        return (Vector)charts.clone();
    }

    /**
     * This method is called whenever the range of translator is changed
     */
    protected void rangeChanged() {
        Vector v = getCharts(); // ensure charts were not removed in the process
        // update all child charts
        for (int i = 0; i < v.size(); i++)
            ((Chart)v.elementAt(i)).rangeChanged();
    }

    /**
     * Return integer conversion of long <code>r</code> or <code>MAX_VALUE</code> / <code>MIN_VALUE</code>
     * if conversion of out range.
     */
    private int toInt(long r) { 
    	// Clamps so that extreme zoom cannot wrap on the int cast; 3e9 becomes Integer.MAX_VALUE.
    	if (r < Integer.MIN_VALUE) {
    		return Integer.MIN_VALUE;
    	}
    	if (r > Integer.MAX_VALUE) {
    		return Integer.MAX_VALUE;
    	}
    	return (int)r;
    }
    

    /**
     * Converts a numeric x value to a chart x coord
     */
    public int translateX(Chart chart, double x_value) {
        Rectangle r = chart.getEaselArea();
        // x().min() lands on r.x and x().max() on r.x + width - 1.
        return r.x + toInt(Math.round((x_value - range().x().min()) * (r.width - 1) / range().x().distance()));
    }

    /**
     * Converts a numeric y value to a chart y coord
     */
    public int translateY(Chart chart, double y_value) {
        Rectangle r = chart.getEaselArea();
        // The y axis is flipped: y().min() lands on the bottom row r.y + height - 1 and y().max()
        // on r.y. With height 101 and range 0..10, value 10 gives r.y.
        return r.y + toInt(Math.round(r.height - 1 - (y_value - range().y().min()) * (r.height - 1) / range().y().distance()));
    }

    /**
     * Converts a numeric x length to a chart x length
     */
    public int translateWidth(Chart chart, double x_width) {
        return toInt(Math.round(x_width / range().x().distance() * (chart.getEaselArea().width - 1)));
    }

    /**
     * Converts a chart x coord to numeric x value
     */
    public double retranslateX(Chart chart, int x) {
        Rectangle r = chart.getEaselArea();
        // Inverse of translateX without rounding, so results may fall between data values.
        return range().x().min() + (x - r.x) * range().x().distance() / (r.width - 1);
    }


    /**
     * Converts a chart y coord to numeric y value
     */
    public double retranslateY(Chart chart, int y) {
        Rectangle r = chart.getEaselArea();
        // Inverse of translateY; the bottom row r.y + height - 1 yields y().min().
        return range().y().min() + (r.y + r.height - 1 - y) * range().y().distance() / (r.height - 1);
    }

    /**
     * Converts a chart x length to a numeric x length
     */
    public double retranslateWidth(Chart chart, int dx) {
        // Converts lengths, so the origin is ignored; width - 1 pixels cover the whole x distance.
        return (double)dx / (chart.getEaselArea().width - 1) * range().x().distance();
    }

    /**
     * Converts a chart y coord length to a numeric y length
     */
    public double retranslateHeight(Chart chart, int dy) {
        return (double)dy / (chart.getEaselArea().height - 1) * range().y().distance();
    }

}
