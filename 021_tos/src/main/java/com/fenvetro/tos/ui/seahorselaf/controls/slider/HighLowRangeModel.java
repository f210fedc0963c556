/*
 * Keeps two thumb positions, low and high, inside a minimum..maximum range, and presents them to
 * Swing as a BoundedRangeModel whose value is low and whose extent is high minus low. Every setter
 * works out candidate numbers and hands them to setRangeProperties. That method enforces minRange,
 * the smallest allowed distance between the thumbs, and is the only place that notifies listeners.
 * An optional minRange stretches the bounds or the upper thumb instead of rejecting input.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.slider;

import java.util.EventListener;

import javax.swing.BoundedRangeModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * @see BoundedRangeModel
 */
public class HighLowRangeModel implements BoundedRangeModel {

    /// constructors ///

    public HighLowRangeModel(int low, int high, int minimum, int maximum) {
        // minRange is still 0 here, so only the ordering minimum <= low <= high <= maximum is
        // checked; anything else throws IllegalArgumentException.
        if ((minimum <= low) && (low <= high) && (high <= maximum)) {
            this.low = low;
            this.high = high;
            this.minimum = minimum;
            this.maximum = maximum;
        } else {
            throw new IllegalArgumentException("invalid range properties");
        }
    }

    public HighLowRangeModel(int low, int high, int minimum, int maximum, int minRange) {
        this(low, high, minimum, maximum);
        // Applied after validation, so a larger minRange may widen high or raise maximum rather
        // than throw.
        setMinRange(minRange);
    }

    public HighLowRangeModel(BoundedRangeModel model) {
        // Converts the value/extent form to low/high: value 20 with extent 30 gives low 20, high
        // 50.
        this(model.getValue(), model.getValue() + model.getExtent(), model.getMinimum(), model.getMaximum());
    }

    /// implementing methods from BoundedRangeModel ///

    public int getMinimum() {
        return minimum;
    }

    public void setMinimum(int newMinimum) {
        int min = Math.max(newMinimum + minRange, maximum);
        int value = Math.max(newMinimum, low);
        int extent = Math.min(min - value, getExtent());
        setRangeProperties(value, extent, newMinimum, min, isAdjusting);
    }

    public int getMaximum() {
        return maximum;
    }

    public void setMaximum(int newMaximum) {
        int min = Math.min(newMaximum - minRange, minimum);
        int extent = Math.min(newMaximum - min, getExtent());
        int value = Math.min(newMaximum - extent, getValue());
        setRangeProperties(value, extent, min, newMaximum, isAdjusting);
    }

    public int getLow() {
        return low;
    }

    public void setLow(int newLow) {
        // Clamps to [minimum, maximum - minRange] but not to high. With low 10, high 20 and
        // minRange 5, setLow(18) gives extent 2; setRangeProperties raises it to 5, so high is
        // pushed up to 23.
        newLow = Math.min(Math.max(getMinimum(), newLow), getMaximum() - minRange);
        setRangeProperties(newLow, high - newLow, minimum, maximum, isAdjusting);
    }

    public int getHigh() {
        return high;
    }

    public void setHigh(int newHigh) {
        // The lower clamp keeps room for minRange above minimum. With low 10, high 20 and minRange
        // 5, setHigh(12) pushes low down to min(10, 7) = 7.
        newHigh = Math.min(Math.max(getMinimum() + minRange, newHigh), getMaximum());
        int newLow = Math.min(low, newHigh - minRange);
        setRangeProperties(newLow, newHigh - newLow, minimum, maximum, isAdjusting);
    }

    public int getValue() {
        return low;
    }

    public void setValue(int newValue) {
        //Numbers arranged in this way to prevent overflow.
        int extent = getExtent();
        // Moves the whole range and keeps its width. With bounds 0..100 and low 10, high 30,
        // setValue(90) would end at 110, so low becomes 80.
        int newLow = Math.min(newValue, Integer.MAX_VALUE - extent);
        newLow = Math.max(newLow, minimum);
        if (newLow + extent > maximum) {
            newLow = maximum - extent;
            //(newLow + extent) == maximum, and there is no overflow.
        }
        setRangeProperties(newLow, extent, minimum, maximum, isAdjusting);
    }

    public int getExtent() {
        return high - low;
    }

    public void setExtent(int newExtent) {
        // Negative input becomes 0 and overlong input is cut at maximum; setRangeProperties then
        // raises anything under minRange.
        newExtent = Math.min(Math.max(0, newExtent), maximum - low);
        setRangeProperties(low, newExtent, minimum, maximum, isAdjusting);
    }

    public int getMinRange() {
        return minRange;
    }

    public void setMinRange(int newMinRange) {
        if (newMinRange == minRange) {
            return;
        }
        minRange = newMinRange;
        // Maximum is raised first so that setHigh's upper clamp can admit low + minRange.
        maximum = Math.max(maximum, minimum + minRange);
        setHigh(Math.min(Math.max(high, low + minRange), getMaximum()));
    }

    public void setValueIsAdjusting(boolean b) {
        // Changes only the flag, without going through setRangeProperties, so no listener is
        // notified.
        isAdjusting = b;
    }

    public boolean getValueIsAdjusting() {
        return isAdjusting;
    }

    public void setRangeProperties(int value, int extent, int min, int max, boolean adjusting) {
        // Rather than rejecting values, this widens the bounds or the extent until minRange fits,
        // in this order.
        if (min + minRange > max) {
            min = max - minRange;
        }
        if (value + Math.max(extent, minRange) > max) {
            max = value + Math.max(extent, minRange);
        }
        if (value < min) {
            min = value;
        }
        if (extent < minRange) {
            extent = minRange;
        }
        int high = value + extent;
        // Listeners fire only when at least one stored property actually differs, so repeated
        // identical calls stay silent.
        boolean isChange =
                   (low != value)
                || (this.high != high)
                || (minimum != min)
                || (maximum != max)
                || (adjusting != isAdjusting);
        if (isChange) {
            low = value;
            this.high = high;
            minimum = min;
            maximum = max;
            isAdjusting = adjusting;
            fireStateChanged();
        }
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    public ChangeListener[] getChangeListeners() {
        return listenerList.getListeners(ChangeListener.class);
    }

    protected void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();
        // The list stores class/listener pairs, so it steps by two from the end; one ChangeEvent
        // is created lazily and reused for every call.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    public String toString() {
        String modelString =
                "low=" + getLow() +
                ", high=" + getHigh() +
                ", min=" + getMinimum() +
                ", max=" + getMaximum() +
                ", minRange=" + getMinRange() +
                ", adj=" + getValueIsAdjusting();

        return getClass().getName() + "[" + modelString + "]";
    }

    public <T extends EventListener> T[] getListeners(Class<T> listenerType) {
        return listenerList.getListeners(listenerType);
    }

    protected transient ChangeEvent changeEvent;
    protected EventListenerList listenerList = new EventListenerList();
    private int low;
    private int high;
    private int minimum;
    private int maximum = 100;
    /**
     * Defaults to 0, which lets the thumbs coincide until setMinRange is called.
     */
    private int minRange;
    private boolean isAdjusting;
}
