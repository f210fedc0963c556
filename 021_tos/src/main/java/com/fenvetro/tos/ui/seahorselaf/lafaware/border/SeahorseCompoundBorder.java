/*
 * A CompoundBorder that gains LAF forwarding from LAFAwareCompoundBorder.
 */
package com.fenvetro.tos.ui.seahorselaf.lafaware.border;

import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.UIResource;

public class SeahorseCompoundBorder extends CompoundBorder implements LAFAwareCompoundBorder {

    public SeahorseCompoundBorder() {
        super();
    }

    public SeahorseCompoundBorder(Border outsideBorder, Border insideBorder) {
        super(outsideBorder, insideBorder);
    }

    /**
     * The UIResource marker lets Swing tell a look-and-feel-installed border apart from one set by
     * the application.
     */
    public static class BorderUIResource extends SeahorseCompoundBorder implements UIResource {
        public BorderUIResource(Border outsideBorder, Border insideBorder) {
            super(outsideBorder, insideBorder);
        }
    }
}
