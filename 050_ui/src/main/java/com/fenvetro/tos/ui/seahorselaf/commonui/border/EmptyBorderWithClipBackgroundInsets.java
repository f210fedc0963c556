/*
 * An empty border whose clip-background insets equal its own blank insets, so
 * InvertDrawingCompoundBorder counts that space when it sums clip insets.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.border;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

/**
 * Syntax sugar. {@link EmptyBorder} with {@link BorderWithClipBackgroundInsets} implementation
 */
public class EmptyBorderWithClipBackgroundInsets extends EmptyBorder implements BorderWithClipBackgroundInsets {
    public EmptyBorderWithClipBackgroundInsets(int top, int left, int bottom, int right) {
        super(top, left, bottom, right);
    }

    public EmptyBorderWithClipBackgroundInsets(Insets borderInsets) {
        super(borderInsets);
    }

    @Override
    public Insets getClipBackgroundInsets(Component c, Insets insets) {
        // Fills and returns the caller's Insets object with this border's fixed insets.
        return getBorderInsets(c, insets);
    }
}
