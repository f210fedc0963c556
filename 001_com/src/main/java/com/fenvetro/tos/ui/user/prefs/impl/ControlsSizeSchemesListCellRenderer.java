/*
 * A list cell renderer that shows ControlsSizeSchemes values under their localized names; any
 * other value goes to the default renderer unchanged.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.ControlsSizeSchemes;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ControlsSizeSchemesListCellRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Only the displayed value is swapped; selection and focus styling stay with the default
        // renderer.
        if (value instanceof ControlsSizeSchemes) {
            value = localizeControlSize((ControlsSizeSchemes) value);
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }

    /**
     * Handles NORMAL, TIGHT and ROOMY; any other constant throws IllegalArgumentException.
     */
    private static String localizeControlSize(ControlsSizeSchemes scheme) {
        switch (scheme) {
            case NORMAL:
                return SIZE_NORMAL;
            case TIGHT:
                return SIZE_TIGHT;
            case ROOMY:
                return SIZE_ROOMY;
            default:
                throw new IllegalArgumentException("Illegal size scheme: " + scheme);
        }
    }

    /**
     * Labels are resolved once when the class loads, each with an English fallback.
     */
    private static final String SIZE_NORMAL =
            LocalizerHook.getString_u("userbase.prefs.impl.ControlsSizeSchemesListCellRenderer.SizeNormal",
            "Normal");
    private static final String SIZE_TIGHT =
            LocalizerHook.getString_u("userbase.prefs.impl.ControlsSizeSchemesListCellRenderer.SizeTight",
            "Tight");
    private static final String SIZE_ROOMY =
            LocalizerHook.getString_u("userbase.prefs.impl.ControlsSizeSchemesListCellRenderer.SizeRoomy",
            "Roomy");
}
