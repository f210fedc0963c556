package com.fenvetro.tos.ui.user.tface;

/**
 * Calculates scrolling to interpolate dynamic shifting of component that depends on its size
 */
public class DeferredScrollDeltaCalculator {

    private int componentHeight;
    private int residuaryScrollDelta;

    /**
     * Constructs new calculator that calculates how long should scrolling last to interpolate dynamic shifting of
     * component that depends on its size
     * @param initialComponentHeight initial height of component that shifts
     * @param residuaryScrollDelta displacement of component that should be interpolated
     */
    public DeferredScrollDeltaCalculator(int initialComponentHeight, int residuaryScrollDelta) {
        this.componentHeight = initialComponentHeight;
        this.residuaryScrollDelta = residuaryScrollDelta;
    }

    /**
     * Calculates how scrolling should last
     * @param newComponentHeight new height of the component
     */
    public int decreaseScrollDelta(int newComponentHeight) {
        int delta = 0;
        int componentSizeChange = newComponentHeight - componentHeight;
        if (componentSizeChange > 0) {
            delta = Math.min(componentSizeChange, residuaryScrollDelta);
            residuaryScrollDelta -= delta;
            componentHeight = newComponentHeight;
        }
        return delta;
    }

    /**
     * True once growth has used up the whole delta given to the constructor.
     */
    public boolean isDeferredScrollEmpty() {
        return residuaryScrollDelta == 0;
    }
}
