/*
 * Sets a component's full text as its tooltip only while the component is narrower than its
 * preferred width, that is, while the text is cut off. The check runs again on every resize and,
 * for labels and buttons, on every text change. Other components supply their text through a
 * TooltipProvider.
 */
package com.fenvetro.tos.ui.user.util;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class TruncatedValueTooltip {
    private final JComponent component;
    private final TooltipProvider tooltipProvider;

    public interface TooltipProvider {
        String getTooltipText();
    }

    public TruncatedValueTooltip(final JLabel label) {
        this(label, label::getText);
        // This listener is added after the delegating constructor has already done the first
        // check, so later text changes re-run that check.
        label.addPropertyChangeListener("text", e -> updateTooltip());
    }

    public TruncatedValueTooltip(final AbstractButton button) {
        this(button, button::getText);
        button.addPropertyChangeListener("text", e -> updateTooltip());
    }

    public TruncatedValueTooltip(JComponent component, TooltipProvider tooltipProvider) {
        this.component = component;
        this.tooltipProvider = tooltipProvider;

        component.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateTooltip();
            }
        });
        // Before layout the width is 0, so any component with a non-zero preferred width gets a
        // tooltip until its first resize.
        updateTooltip();
    }

    public void updateTooltip() {
        if (isTooltipNeeded()) {
            component.setToolTipText(tooltipProvider.getTooltipText());
        } else {
            component.setToolTipText(null);
        }
    }

    protected boolean isTooltipNeeded() {
        // For example, a preferred width of 120 against an actual width of 80 sets the tooltip;
        // against a width of 150 the tooltip is cleared. Subclasses can override this with a
        // different test.
        return this.component.getPreferredSize().width > this.component.getWidth();
    }
}
