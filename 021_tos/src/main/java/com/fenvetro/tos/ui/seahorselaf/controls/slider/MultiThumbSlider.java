package com.fenvetro.tos.ui.seahorselaf.controls.slider;

import javax.swing.JSlider;

/**
 * MultiThumbSlider which contains any number of thumbs.<br/>
 * Minimum, maximum and every single value of this slider are taken from its
 * {@link MultiThumbSliderModel}; every value can be read and written separately.<br/>
 * Supports only horizontal orientation.
 */
public class MultiThumbSlider extends JSlider{
    protected static final String UI_CLASS_ID = "MultiThumbSliderUI";
    private final MultiThumbSliderModel model;
    private final boolean initialized;

    /**
     * Constructs a MultiThumbSlider with specified model.<br/>
     * {@link #getMinimum()}, {@link #getMaximum()} are taken from the specified model.
     */
    public MultiThumbSlider(MultiThumbSliderModel model) {
        // Only the horizontal orientation is allowed. VERTICAL fails at once and also in
        // setOrientation.
        checkOrientation(getOrientation());
        this.model = model;
        initialized = true;
        // JSlider's constructor calls updateUI before the model field is assigned. initialized is
        // still false then, so that call is skipped and the UI is installed here.
        updateUI(); // the UI is installed only once the model is set, see initialized-flag
    }

    @Override
    public void setOrientation(int orientation) {
        checkOrientation(orientation);
        super.setOrientation(orientation);
    }

    private static void checkOrientation(int orientation) {
        if (orientation == JSlider.VERTICAL) throw new IllegalStateException("VERTICAL orientation is not supported for MultiThumbSlider");
    }

    public MultiThumbSliderModel getMultiThumbModel() {
        return model;
    }

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }

    @Override
    public void updateUI() {
        if (initialized)
            super.updateUI();
    }

    /**
     * Returns the value count of this slider.
     */
    public int getValueCount() {
        return model.getValueCount();
    }

    /**
     * Returns the value for the given index.<br/>
     * index is 0-based.
     */
    public int getValueAt(int index) {
        return model.getValueAt(index);
    }

    public void setAdjustedValueAt(int index, int value) {
        model.setAdjustedValueAt(index, value);
    }

    /**
     * Removes the value for the given index.
     */
    public void removeValue(int index) {
        // Removal is silently ignored unless more than two values remain.
        if (canRemoveValue())
            model.removeValue(index);
    }

    public boolean canRemoveValue() {
        return getValueCount() > 2;
    }

    @Override
    public int getMinimum() {
        // Bounds come from the multi-thumb model, not from JSlider's own BoundedRangeModel, which
        // keeps its default value.
        return model.getMin();
    }

    @Override
    public int getMaximum() {
        return model.getMax();
    }
}
