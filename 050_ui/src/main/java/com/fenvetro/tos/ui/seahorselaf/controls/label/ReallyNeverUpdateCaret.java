/*
 * A caret that neither follows document changes nor scrolls its component to keep itself visible.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.label;

import java.awt.Rectangle;

import javax.swing.text.DefaultCaret;

public class ReallyNeverUpdateCaret extends DefaultCaret {
    public ReallyNeverUpdateCaret() {
        setUpdatePolicy(NEVER_UPDATE);
    }

    @Override
    protected void adjustVisibility(Rectangle nloc) {
        // do nothing
    }
}
