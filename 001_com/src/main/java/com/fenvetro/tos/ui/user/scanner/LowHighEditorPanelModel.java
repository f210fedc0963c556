/*
 * Holds the low and high bounds of a scanner filter as two spinner models, low starting at
 * negative and high at positive infinity. setScannerField sets their format, min/max range and
 * starting values, and setHistogram fills in rounded low/high values from the histogram's first
 * and last buckets. getLow and getHigh report infinity when a spinner sits exactly on its finite
 * limit. Two listener lists run alongside: view listeners hear about new histograms and forced
 * limit rewrites, while low/high change listeners fire only when a spinner moves more than 5e-9
 * from the histogram-derived value.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.scanner.Histogram;
import com.fenvetro.tos.qdext.scanner.formula.ScannerField;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.wrapper.BoundedUpDownSpinnerModelWrapper;
import com.fenvetro.tos.ui.user.watchlist.EmptyInfUpDownModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

public class LowHighEditorPanelModel implements Resettable{
    /**
     * Used for both spinners until setScannerField supplies the field's own format.
     */
    private static final DoubleFormat INITIAL_FORMAT  = DoubleFormat.DOUBLE4;
    private static final double INITIAL_EXTENT = 1;  // default extent before a scanner field is set


    /**
     * Adapts an EmptyInfUpDownModel to the bounded wrapper; each extra method casts the wrapped
     * spinnerModel back and forwards to it.
     */
    public static class EmptyInfUpDownModelWrapper extends BoundedUpDownSpinnerModelWrapper<Double, Double>  {
        EmptyInfUpDownModelWrapper(double extent, double initialAndEmpty, DoubleFormat formatter) {
            super(new EmptyInfUpDownModel( extent,initialAndEmpty, formatter));
        }

        public EmptyInfUpDownModel unwrap() {
            return (EmptyInfUpDownModel) spinnerModel;
        }

        public void setSubstitutionValue(double value) {
            ((EmptyInfUpDownModel)spinnerModel).setSubstitutionValue(value);
        }

        public void setFormatter(DoubleFormat formatter, double extent) {
            ((EmptyInfUpDownModel)spinnerModel).setFormatter(formatter,extent);
        }

        public void setShowLimits(boolean showLimits) {
            ((EmptyInfUpDownModel)spinnerModel).setShowLimits(showLimits);
        }

        public boolean getShowLimits() {
            return ((EmptyInfUpDownModel)spinnerModel).getShowLimits();
        }
    }

    /**
     * Notified when a spinner value really moves away from the histogram-derived low/high value.
     */
    interface LowHighChangeListener {
        void lowHighChanged();
    }

    /**
     * View-side callbacks: modelChanged after a histogram is set, the show-limit calls only when a
     * setShow*Limit call passes forceWrite.
     */
    interface ModelListener {
        void modelChanged();
        void showLowLimitSet();
        void showHighLimitSet();
    }


    // model
    private Histogram histogram;
    /**
     * Normalized bounds supplied by the view after the canvas gets a histogram; this class only
     * stores and returns them.
     */
    private int histogramLeftBound;
    private int histogramRightBound;
    private final EmptyInfUpDownModelWrapper lowModel;
    private final EmptyInfUpDownModelWrapper highModel;
    /**
     * Rounded histogram low and high; they are the baseline fireIfReallyChanged compares against
     * and stay 0 until a histogram is set.
     */
    private double lowDouble;
    private double highDouble;

    /**
     * CopyOnWriteArrayList lets firing iterate a snapshot, so adding a listener during a callback
     * does not break the loop.
     */
    private final List<LowHighChangeListener> lowHighChangeListenerArrayList = new CopyOnWriteArrayList<>();
    private final List<ModelListener> modelListeners = new CopyOnWriteArrayList<>();


    LowHighEditorPanelModel() {
        // Create models
        lowModel  = new EmptyInfUpDownModelWrapper( INITIAL_EXTENT,Double.NEGATIVE_INFINITY, INITIAL_FORMAT);
        // The lambda reads the lowDouble field when the event fires, so it always compares against
        // the current histogram value.
        lowModel.addChangeListener(e -> fireIfReallyChanged(lowDouble, lowModel));

        highModel = new EmptyInfUpDownModelWrapper(INITIAL_EXTENT, Double.POSITIVE_INFINITY, INITIAL_FORMAT );
        highModel.addChangeListener(e -> fireIfReallyChanged(highDouble, highModel));

        // Apply format to variables that depend from it
        setFormat(INITIAL_FORMAT, INITIAL_EXTENT);
    }

    public EmptyInfUpDownModelWrapper getLowModel() {
        return lowModel;
    }

    public EmptyInfUpDownModelWrapper getHighModel() {
        return highModel;
    }

    public double getLowDouble() {
        return lowDouble;
    }

    public double getHighDouble() {
        return highDouble;
    }

    private void setFormat( DoubleFormat format, double extent) {
        lowModel.setFormatter(format, extent);
        highModel.setFormatter(format,extent);
    }

    /**
     * Example: with minimum 0 and value 0, returns negative infinity; with value 0.5, returns 0.5.
     */
    public double getLow() {
        double low = lowModel.getValue();
        Double min = lowModel.getMinimum();
        return replaceLimit(low, min, Double.NEGATIVE_INFINITY);
    }

    public void setLow(double low) {
        lowModel.setValue(low);
    }

    public double getHigh() {
        double high = highModel.getValue();
        Double max = highModel.getMaximum();
        return replaceLimit(high, max,Double.POSITIVE_INFINITY);
    }

    public void setHigh(double high) {
        highModel.setValue(high);
    }

    // a finite value equal to a finite limit is reported as the infinite replacement
    private static double replaceLimit(double value, @Nullable Double limit,
                                       double limitReplacement)
    {
        // Only a finite value equal (by TosMath.equals) to a non-null finite limit is replaced;
        // infinite values and missing limits pass through.
        return (!Double.isInfinite(value) && limit != null && !Double.isInfinite(limit) && TosMath.equals(value, limit)) ?
                limitReplacement :
                value;
    }

    /**
     * With forceWrite, view listeners rewrite the spinner text so the new limit display appears
     * without waiting for a value change.
     */
    public void setShowLowLimit(boolean showLimits, boolean forceWrite) {
        lowModel.setShowLimits(showLimits);
        if (forceWrite) fireShowLowLimit();
    }

    public void setShowHighLimit(boolean showLimits, boolean forceWrite) {
        highModel.setShowLimits(showLimits);
        if (forceWrite) fireShowHighLimit();
    }

    public boolean getShowLowLimit() {
        return lowModel.getShowLimits();
    }

    public boolean getShowHighLimit() {
        return highModel.getShowLimits();
    }

    public void setHistogram(Histogram histogram, boolean forceSetBar) {
        // A null histogram leaves every value and listener untouched, so reset does nothing before
        // a histogram arrives.
        if (histogram==null) return ;
        lowDouble = TosMath.round(histogram.getMinimum(0));
        // The low comes from the first bucket's minimum and the high from the last bucket's
        // maximum.
        highDouble = TosMath.round(histogram.getMaximum(histogram.size() - 1));

        // Substitution values are updated on every call, even when the spinner values are left
        // alone.
        lowModel.setSubstitutionValue(lowDouble);
        highModel.setSubstitutionValue(highDouble);

        if (forceSetBar) {
            // lowDouble and highDouble are updated first, so these setValue calls match the
            // baseline and raise no low/high change event.
            lowModel.setValue(lowDouble);
            highModel.setValue(highDouble);
        }

        // Kept so reset can reapply it.
        this.histogram = histogram;
        fireModelChanged();
    }

    public void setHistogramLeftBound(int histogramLeftBound) {
        this.histogramLeftBound = histogramLeftBound;
    }

    public void setHistogramRightBound(int histogramRightBound) {
        this.histogramRightBound = histogramRightBound;
    }

    public int getHistogramLeftBound() {
        return histogramLeftBound;
    }

    public int getHistogramRightBound() {
        return histogramRightBound;
    }

    @Override
    public void reset() {
        // Reapplies the last histogram and forces both spinners back to its rounded low/high.
        setHistogram(histogram, true);
    }

    public void setScannerField(ScannerField scannerField) {
        // set format and extent
        setFormat(scannerField.getFormat(), scannerField.getExtent());
        double scanMinimum;
        double scanMaximum;
        scanMinimum = scannerField.getMinimum();
        scanMaximum = scannerField.getMaximum();

        // Both spinners share one range, so low and high may each take any value within it.
        lowModel.setMinimum(scanMinimum);
        lowModel.setMaximum(scanMaximum);
        highModel.setMinimum(scanMinimum);
        highModel.setMaximum(scanMaximum);

        // start at the limit values
        lowModel.setValue(scanMinimum);
        highModel.setValue(scanMaximum);
        // Limit display is turned off without forcing a text rewrite.
        setShowLowLimit(false, false);
        setShowHighLimit(false, false);
    }

    public void addModelListener(ModelListener listener) {
        modelListeners.add(listener);
    }

    private void fireModelChanged() {
        modelListeners.forEach( ModelListener::modelChanged);
    }

    private void fireShowLowLimit() {
        modelListeners.forEach( ModelListener::showLowLimitSet);
    }

    private void fireShowHighLimit() {
        modelListeners.forEach( ModelListener::showHighLimitSet);
    }

    public void addLowHighChangeListener(LowHighChangeListener lhcListener) {
        lowHighChangeListenerArrayList.add(lhcListener);
    }

    private void fireLowHighChanged() {
        for (LowHighChangeListener lowHighChangeListener : lowHighChangeListenerArrayList) {
            lowHighChangeListener.lowHighChanged();
        }
    }

    // checks that value of spinnerModel differs from value, only then fires
    private void fireIfReallyChanged(double oldValue, EmptyInfUpDownModelWrapper spinnerModel) {
        // A null spinner value never fires.
        final Double newValue = spinnerModel.getValue();
        double rounding_error = 0.000000005; // 5e-09  (rounding error)
        // Example: baseline 1.5 and new value 1.500000001 differ by 1e-9 and do not fire; 1.51
        // differs by 0.01 and fires.
        if ( newValue != null &&  Math.abs(newValue - oldValue)  > rounding_error) {
            fireLowHighChanged();
        }
    }
}
