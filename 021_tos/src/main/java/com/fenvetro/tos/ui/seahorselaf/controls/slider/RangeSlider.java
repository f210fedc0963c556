/*
 * A two-thumb JSlider whose model is always a HighLowRangeModel. The lower thumb is the model's
 * value (low) and the upper thumb its high. Thumb setters and the minimum range size delegate to
 * that model, which clamps them and may push the other thumb. It also carries an independentThumbs
 * flag and a layout size scheme getter whose changes fire a property change.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.slider;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.LayoutSizeAdjustable;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import javax.swing.BoundedRangeModel;
import javax.swing.JSlider;

/**
 * RangeSlider contains upper and lower thumbs and
 * is a generalization of the JSlider to support two-element values.
 * @see HighLowRangeModel
 */
public class RangeSlider extends JSlider implements LayoutSizeAdjustable {

    /**
     * Returned by getUIClassID, so Swing's UIManager looks up the delegate under this key instead
     * of the standard slider one.
     */
    private static final String UI_CLASS_ID = "RangeSliderUI";

    public RangeSlider(int orientation, int min, int max, int low, int high) {
        // The model constructor throws IllegalArgumentException unless min <= low <= high <= max.
        // The JSlider(BoundedRangeModel) constructor starts out horizontal, so orientation is
        // applied afterwards.
        super(new HighLowRangeModel(low, high, min, max));
        setOrientation(orientation);
    }

    public RangeSlider(HighLowRangeModel model) {
        super(model);
    }

    @Override
    public void setModel(BoundedRangeModel model) {
        // The JSlider constructor passes its model through setModel, so this check also guards
        // construction; null fails the instanceof test and throws too.
        if (!(model instanceof HighLowRangeModel))
            throw new IllegalArgumentException("Only subclasses of HighLowRangeModel is allowed!");
        super.setModel(model);
    }

    private HighLowRangeModel getModelInternal() {
        // The cast cannot fail, since setModel admits only HighLowRangeModel.
        return (HighLowRangeModel) getModel();
    }

    public int getLowerValue() {
        return getValue();
    }

    public void setLowerValue(int value) {
        // The model clamps the value, and moving it past the upper thumb pushes the upper thumb up
        // to keep the minimum range.
        getModelInternal().setLow(value);
    }

    public int getUpperValue() {
        return getModelInternal().getHigh();
    }

    public void setUpperValue(int value) {
        // Moving the upper thumb below low + minimum range pushes the lower thumb down.
        getModelInternal().setHigh(value);
    }

    public int getMinimumRangeSize() {
        return getModelInternal().getMinRange();
    }

    public void setMinimumRangeSize(int minimumRangeSize) {
        // May also raise the maximum and widen the upper value so the new gap fits.
        getModelInternal().setMinRange(minimumRangeSize);
    }

    public boolean isIndependentThumbs() {
        return independentThumbs;
    }

    public void setIndependentThumbs(boolean independentThumbs) {
        this.independentThumbs = independentThumbs;
    }

    @Override
    public ResourceGetter<LayoutSizeScheme> getLayoutSizeSchemeGetter() {
        return layoutSizeSchemeGetter;
    }

    @Override
    public void setLayoutSizeSchemeGetter(ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter) {
        // The identity check skips the property change event when the same getter is set again.
        if (this.layoutSizeSchemeGetter == layoutSizeSchemeGetter) return;
        ResourceGetter<LayoutSizeScheme> oldScheme = this.layoutSizeSchemeGetter;
        this.layoutSizeSchemeGetter = layoutSizeSchemeGetter;
        firePropertyChange("layoutSizeSchemeGetter", oldScheme, layoutSizeSchemeGetter);
    }

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }

    private ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter;
    private boolean independentThumbs = true;
}
