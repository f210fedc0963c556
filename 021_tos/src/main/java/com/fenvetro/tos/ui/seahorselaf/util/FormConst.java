/*
 * Shared form gap sizes and empty border factories; each factory returns a new SeahorseEmptyBorder
 * built from the same values as CONTAINER_GAP or INNER_GAP.
 */
package com.fenvetro.tos.ui.seahorselaf.util;

import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;

import javax.swing.border.Border;

public class FormConst {

    public static final float CONTAINER_GAP = 1.5f;
    public static final float GROUPS_GAP = 1.5f;
    public static final float GAP = 1f;
    public static final float INNER_GAP = 0.5f;

    /**
     * Private, so the class is used only through its static members.
     */
    private FormConst() {
    }

    public static Border createContainerGapBorder() {
        return new SeahorseEmptyBorder(1.5f);
    }

    public static Border createContainerGapBorderNoBottom() {
        return new SeahorseEmptyBorder(1.5f, 1.5f, 0f, 1.5f);
    }

    public static Border createInnerGapBorder() {
        return new SeahorseEmptyBorder(0.5f);
    }
}
