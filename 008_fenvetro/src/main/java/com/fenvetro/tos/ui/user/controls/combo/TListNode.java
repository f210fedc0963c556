/*
 * Wraps one combo-box value together with its display state. Whether the value is deprecated is
 * fixed when the node is built, by asking the given detector once. Enabled flag, tooltip and
 * foreground colour stay mutable. The colour getter and toString both depend on the enabled flag.
 */
package com.fenvetro.tos.ui.user.controls.combo;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.controls.combo.interfaces.DeprecateDetector;

import java.awt.Color;

/**
 * class for item in combo box
 */
public class TListNode<V> {

    public final static boolean DEF_ENABLE_STATUS = true;

    private static final String DISABLE = LocalizerHook.getString_u("clientbase.controls.combo.TListNode.Disable", " - disable");

    private final Color disabledForgroundColor = new Color(0xc3c3c3);

    private final V item;

    private final boolean deprecated;

    private String toolTipText;

    private Color foregroundColor;

    private boolean enabled = DEF_ENABLE_STATUS;

    /**
     * A null detector makes the node non-deprecated, and the detector is not kept after
     * construction.
     */
    TListNode(V item, DeprecateDetector deprecateDetector ){
        this.item = item;
        this.deprecated = deprecateDetector != null && deprecateDetector.isDeprecated(item);
    }

    public V getItem() {
        return item;
    }

    public String getToolTipText() {
        return toolTipText;
    }

    public Color getForegroundColor() {
        // While disabled, the node always returns the fixed grey and ignores the stored colour.
        // When enabled with no colour set, it returns null.
        return enabled ?  foregroundColor : disabledForgroundColor;
    }

    /**
     * Also replaces the tooltip, even with null.
     */
    public void setForegroundColor(Color foregroundColor, String tip) {
        this.foregroundColor = foregroundColor;
        this.toolTipText = tip;
    }

    public void setToolTip(String tip){
        this.toolTipText = tip;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The tooltip is overwritten every time, so passing null clears any earlier tip.
     */
    public void setEnabled(boolean enabled, String tip) {
        this.enabled = enabled;
        this.toolTipText = tip;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    @Override
    public String toString() {
        // A disabled node whose item prints as "A" shows "A" followed by the localized disable
        // suffix, whose default text is " - disable".
        return item + (enabled ? "" : DISABLE);
    }
}
