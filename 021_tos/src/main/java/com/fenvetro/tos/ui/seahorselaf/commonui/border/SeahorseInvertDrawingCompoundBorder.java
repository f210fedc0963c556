/*
 * Keeps InvertDrawingCompoundBorder's drawing unchanged and adds the LAFAwareCompoundBorder type
 * so look-and-feel-aware code can recognise it.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.border;

import com.fenvetro.tos.ui.seahorselaf.lafaware.border.LAFAwareCompoundBorder;

import javax.swing.border.Border;

public class SeahorseInvertDrawingCompoundBorder extends InvertDrawingCompoundBorder implements LAFAwareCompoundBorder {

    public SeahorseInvertDrawingCompoundBorder(Border outsideBorder, Border insideBorder) {
        super(outsideBorder, insideBorder);
    }

}
