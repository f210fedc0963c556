package com.fenvetro.tos.ui.seahorselaf.controls.splitpane;

import com.fenvetro.tos.ui.seahorselaf.commonui.divider.fat.FatSplitPaneDividerSupport;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * Seahorse version of {@link JSplitPane} with an extended UI.
 * This split pane is always created with horizontal orientation.
 */
public class FatSplitPane extends JSplitPane {

    /**
     * Key under which the UI delegate is looked up. The look and feel must register a delegate for
     * this ID, because getUIClassID returns it instead of the standard split pane ID.
     */
    private static final String uiClassID = "SeahorseFatSplitPaneUI";

    public static final String PROPERTY_COLLAPSED = "FatSplitPane.collapsed";

    /**
     * Side that the dividers collapse to. It is reduced to the boolean returned by
     * isCollapseToLeft.
     */
    public enum CollapseTo {
        LEFT(true),
        RIGHT(false);

        boolean collapseToLeft;

        CollapseTo(boolean collapseToLeft) {
            this.collapseToLeft = collapseToLeft;
        }
    }

    /**
     * Fixed at construction. Constructors that take no collapse side use left.
     */
    private final boolean collapseToLeft;

    // updateUI may be called from the superclass constructor, so need to ignore it using "initialized" flag.
    private final boolean initialized;

    /**
     * Creates instance of <code>JSplitPane</code> configured to be used with
     * horizontal split, dividers in this split pane can be collapsed to the left.
     */
    public FatSplitPane() {
        this(CollapseTo.LEFT);
    }


    /**
     * Creates instance of <code>JSplitPane</code> configured to be used with
     * horizontal split, dividers in this split pane can be collapsed to {@code collapseTo}.
     */
    public FatSplitPane(CollapseTo collapseTo) {
        // JSplitPane's constructor calls updateUI while initialized is still false, so that call
        // does nothing. The delegate is installed only by the explicit updateUI at the end of each
        // constructor, after collapseToLeft is set.
        super(JSplitPane.HORIZONTAL_SPLIT);
        this.collapseToLeft = collapseTo.collapseToLeft;
        // Must be set before the updateUI call below, or that call is skipped too and no delegate
        // is installed.
        this.initialized = true;
        updateUI();
    }

    /**
     * Creates a new instance of JSplitPane
     *
     * @param newContinuousLayout true if the components should continuously
     *                            redraw when the divider changes
     */
    public FatSplitPane(boolean newContinuousLayout) {
        super(JSplitPane.HORIZONTAL_SPLIT, newContinuousLayout);
        this.collapseToLeft = true;
        this.initialized = true;
        updateUI();
    }

    /**
     * Creates a new instance of JSplitPane configured to arrange the child
     * components side-by-side horizontally.
     *
     * @param newLeftComponent  the Component that will appear on the left
     * @param newRightComponent the Component that will appear on the right
     */
    public FatSplitPane(Component newLeftComponent, Component newRightComponent) {
        super(JSplitPane.HORIZONTAL_SPLIT, newLeftComponent, newRightComponent);
        this.collapseToLeft = true;
        this.initialized = true;
        updateUI();
    }

    /**
     * Creates a new horizontal instance of JSplitPane with the specified components.
     *
     * @param newContinuousLayout true if the components should continuously
     *                            redraw when the divider changes
     * @param newLeftComponent    the Component that will appear on the left
     * @param newRightComponent   the Component that will appear on the right
     */
    public FatSplitPane(boolean newContinuousLayout,
                        Component newLeftComponent,
                        Component newRightComponent) {
        super(JSplitPane.HORIZONTAL_SPLIT, newContinuousLayout, newLeftComponent, newRightComponent);
        this.collapseToLeft = true;
        this.initialized = true;
        updateUI();
    }

    /**
     * Creates a new horizontal instance of JSplitPane with the specified components.
     *
     * @param collapseToLeft      defines the default dividers collapsing position (left side or right side).
     * @param newContinuousLayout true if the components should continuously
     *                            redraw when the divider changes
     * @param newLeftComponent    the Component that will appear on the left
     * @param newRightComponent   the Component that will appear on the right
     */
    public FatSplitPane(boolean collapseToLeft,
                        boolean newContinuousLayout,
                        Component newLeftComponent,
                        Component newRightComponent) {
        super(JSplitPane.HORIZONTAL_SPLIT, newContinuousLayout, newLeftComponent, newRightComponent);
        this.collapseToLeft = collapseToLeft;
        this.initialized = true;
        updateUI();
    }

    /**
     * The collapsed state is kept by FatSplitPaneDividerSupport, not by this class.
     */
    public void setCollapsed(boolean collapsed) {
        FatSplitPaneDividerSupport.setCollapsed(this, collapsed);
    }

    public boolean isCollapsed() {
        return FatSplitPaneDividerSupport.isCollapsed(this);
    }

    public boolean isCollapseToLeft() {
        return collapseToLeft;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    @Override
    public void updateUI() {
        // A final boolean reads false until the subclass constructor assigns it. This makes the
        // superclass constructor's call a no-op, while later look-and-feel switches still reach
        // super.updateUI.
        if (initialized) {
            super.updateUI();
        }
    }

}
