package com.fenvetro.tos.chart;

import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;

import org.jetbrains.annotations.NonNls;

/**
 * Builds grid lines and labels for one axis. pts is reused across calls to make, and only its
 * first length entries belong to the current grid.
 */
public class GridAxis {
    protected int type;
    GridPoint[] pts = new GridPoint[0];
    protected int length = 0;
    private int axisLabelFormat;

    private DoubleFormat format;

    protected GridAxis(int type) {
        this.type = type;
        this.format = DoubleFormatGroup.AXIS_LABEL.getFormat();
    }

    // will automatically increase size of pts[] if necessary
    protected GridPoint getPoint(int idx) {
        // Grows to 2*l+1 until idx fits, so sizes go 1, 3, 7, 15; idx 5 on an empty array gives 7.
        // New slots get fresh GridPoints so callers never receive null, and existing entries keep
        // their objects.
        if (idx >= pts.length) {
            int l = pts.length;
            while (idx >= l)
                l = 2 * l + 1;
            GridPoint[] newPts = new GridPoint[l];
            System.arraycopy(pts, 0, newPts, 0, pts.length);
            l = pts.length;
            while (l < newPts.length)
                newPts[l++] = new GridPoint();
            pts = newPts;
        }

        return pts[idx];
    }

    private boolean plusVisible = true;

    public void setPlusVisible(boolean plusVisible) {
        this.plusVisible = plusVisible;
    }

    /**
     * Maps span.min() to pixel 0 and span.max() to width-1. Width 101, span 0..10, point 5 gives
     * round(100*5/10) = 50.
     */
    protected int calculateX(int width, Span span, double centralPoint) {
        /*
         * Avoid floating-point errors: Calling Math.round() first and then converting the
         * result to int will give right result for point located exactly halfway between
         * x pixels (for example - 100.5) because of the floating-point errors (may give 100 instead of 101).
         */
        return (int)Math.round((width - 1) * (centralPoint - span.min()) / span.distance());
    }

    /**
     * Create all points of grid axis for specified width of axis and range.
     * Number and position of points are selected automatically to get nice-looking
     * grid labels.
     */
    protected void make(int width, Span span) {
        // distance() returns -1 for a span narrower than 1e-8, so empty spans are rejected here
        // too. On rejection pts and length are left as they were.
        if (width < 10 || span.distance() < 0) { return; } // specified range is invalid
        double dis = 1;
        // dis is the label step and pixPerDash the pixels between labels at that step. The loops
        // move dis by powers of ten until the gap is 25..250 px. For width 501 and distance 1000:
        // dis 1 gives 0, dis 10 gives 5, dis 100 gives 50.
        long pixPerDash = (long)Math.floor((width - 1) / span.distance());
        // lazy formula for finding the "optimal" spacing for grid labels
        while (pixPerDash < 25) {
            dis *= 10;
            pixPerDash = (long)Math.floor((width - 1) / (span.distance() / dis));
        }
        while (pixPerDash > 250) {
            dis /= 10;
            pixPerDash = (long)Math.floor((width - 1) / (span.distance() / dis));
        }

        // With at most 6 steps that are at least 100 px apart, the step is halved to add labels.
        // Distance 5 on width 601 gives dis 1 at 120 px, which becomes 0.5.
        if ((span.distance() / dis <= 6) && (pixPerDash >= 100)) {
            dis /= 2;
        }

        // The first label is the smallest multiple of dis not below span.min().
        double d = Math.ceil(span.min() / dis) * dis;
        length = 0;
        // The 1e-6 tolerance keeps a label that falls on span.max() despite rounding error.
        while (d - span.max() < 1e-6) {
            GridPoint gp = getPoint(length);
            gp.point = d;
            gp.x = calculateX(width, span, d);

            // assuming "point" is exact integer number, it should be represented exactly - without any tail
            // even when formatted with variable number of digits
            formatLabel(d, gp, span, dis);

            // Recomputing from the step index instead of adding dis keeps error from piling up
            // over many labels.
            d = Math.round(d / dis + 1) * dis;
            length++;
        }
    }

    /**
     * Formats the absolute value and adds the sign afterwards. Values of 1e13 and above always get
     * B, and values of 1e10 and above get M. Smaller values get a suffix only when close to a
     * whole unit and originalDistance is a multiple of that unit; 1.25e10 with step 2.5e8 gives
     * "12500M".
     */
    protected void formatLabel(double point, GridPoint gridMark, Span span, double originalDistance) {
        double showPoint = Math.abs(point);
        @NonNls String suffix = null;
        if (showPoint >= 1e13 || (showPoint >= 1e10 && Math.abs(showPoint - Math.round(showPoint / 1e9) * 1e9) < 1e6 && originalDistance % 1e09 == 0)) {
            showPoint = Math.floor(showPoint / 1e9 + 0.5);
            suffix = "B";
        } else if (showPoint >= 1e10 || (showPoint >= 1e7 && Math.abs(showPoint - Math.round(showPoint / 1e6) * 1e6) < 1e3 && originalDistance % 1e06 == 0)) {
            showPoint = Math.floor(showPoint / 1e6 + 0.5);
            suffix = "M";
        } else if (showPoint >= 1e7 || ((showPoint >= (span.distance() > 10000 ? 1000 : 10000) && Math.abs(showPoint - Math.round(showPoint / 1e3) * 1e3) < 1) && originalDistance % 1e03 == 0)) {
            showPoint = Math.floor(showPoint / 1e3 + 0.5);
            suffix = "K";
        } else if (showPoint >= 1e4) { // values of 10000 and above are rounded to whole numbers
            showPoint = Math.floor(showPoint + 0.5);
        }

        // We used rounded numbers all the above time, so
        // let's use this if it is true anyway for some reason.
        if (Math.abs(showPoint - Math.round(showPoint)) < 1e-6) {
            gridMark.label = format.format(Math.round(showPoint));
        } else {
            gridMark.label = format.format(showPoint);
        }
        if (suffix != null)
            gridMark.label += suffix;

        // Signs carry a trailing space. "+ " appears only on type 2 axes with plusVisible and only
        // above 1e-6, so zero gets no sign.
        if (point < 0) {
            gridMark.label = "- " + gridMark.label;
        } else if (point > 1e-6 && type == 2 && plusVisible) {
            gridMark.label = "+ " + gridMark.label;
        }

        // 1 means percent labels
        if (axisLabelFormat == 1)
            gridMark.label += "%";
    }

    public void setAxisLabelFormat(int axisLabelFormat) {
        this.axisLabelFormat = axisLabelFormat;
    }

    /**
     * Affects labels made by later calls to make; existing labels keep their text.
     */
    public void setAxisLabelFormat(DoubleFormat newformat) {
        format = newformat;
    }

}
