package com.fenvetro.tos.ui.seahorselaf.controls.label;

import java.awt.Rectangle;

import javax.swing.text.DefaultCaret;

/**
 * A {@code DefaultCaret} with the {@code NEVER_UPDATE} policy that also
 * prevents the scrollRectToVisible() call of the {@code DefaultCaret} class.
 * <p>
 * <i>NB!!! That's very tricky, but look at it as at workaround</i>
 */
public class ReallyNeverUpdateCaret extends DefaultCaret {
    private static final long serialVersionUID = -7913191695261334120L;

    public ReallyNeverUpdateCaret() {
        super();
        setUpdatePolicy(NEVER_UPDATE);
    }

    /**
     * Left empty so DefaultCaret never calls scrollRectToVisible, and an enclosing scroll pane
     * does not jump when text or selection changes.
     */
    @Override
    protected void adjustVisibility(Rectangle nloc) {
        // do nothing
    }
}
