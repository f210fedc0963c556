/*
 * Icon-and-text cell value that also carries a tooltip string, which IconTextTooltipRenderer
 * appends in brackets to its own tooltip.
 */
package com.fenvetro.tos.ui.user.pstate;

import javax.swing.Icon;

public class IconWithTextAndTooltip extends IconWithTextValue {
    private final String tooltip;

    public IconWithTextAndTooltip(Icon icon, String text, String tooltip) {
        super(icon, text);
        this.tooltip = tooltip;
    }

    public String getTooltip() {
        return tooltip;
    }
}
