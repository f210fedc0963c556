package com.fenvetro.tos.ui.seahorselaf.controls.slider;

import javax.swing.JSlider;

/**
 * Slider that carries a Type for its UI delegate. The type is only stored here and does not change
 * the value or extent.
 */
public class ExtentSlider extends JSlider {

    private Type type;

    public static enum Type {
        ELAPSED, REMAINING, NONE
    }

    /**
     * Creates a slider using the specified orientation, min, max and value with a type ELAPSED.
     */
    public ExtentSlider(int orientation, int min, int max, int value) {
        this(Type.ELAPSED, orientation, min, max, value);
    }

    /**
     * Creates a slider using the specified type, orientation, min, max and value.
     */
    public ExtentSlider(Type type, int orientation, int min, int max, int value) {
        super(orientation, min, max, value);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    /**
     * Repaints so the new type is drawn at once. No property change event is fired, and null is
     * accepted as it stands.
     */
    public void setType(Type type) {
        this.type = type;
        repaint();
    }

}
