/*
 * Adds switch-widget and remove-widget buttons to a widget's frame title bar, each with a
 * localized tooltip. Both buttons share the single listener passed in, so that listener must tell
 * them apart by event source.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.homescreentab.widgets.WidgetUtils;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

public class WidgetTitlePanel extends FrameTitlePanel {

    public WidgetTitlePanel(String name, ActionListener listener) {
        super(name);
        // Must be assigned before addButtons, which attaches this listener to both buttons. A
        // subclass overriding addButtons runs during this constructor, before its own fields are
        // set.
        this.listener = listener;
        addButtons();
    }

    protected void addButtons() {
        AbstractButton switchWidgetButton = WidgetUtils.createSwitchWidgetButton();
        switchWidgetButton.addActionListener(listener);
        switchWidgetButton.setToolTipText(SWITCH_WIDGET_TOOLTIP);
        // The string passed to addComponent is a placement constraint interpreted by
        // FrameTitlePanel.
        addComponent(switchWidgetButton, "B");

        AbstractButton removeWidgetButton = WidgetUtils.createRemoveWidgetButton();
        removeWidgetButton.addActionListener(listener);
        removeWidgetButton.setToolTipText(REMOVE_WIDGET_TOOLTIP);
        addComponent(removeWidgetButton, "A");
    }

    private static final String REMOVE_WIDGET_TOOLTIP = LocalizerHook.getString_u("userbase.homescreentab.widgets.WidgetTitlePanel.RemoveWidgetTooltip", "Remove widget");
    private static final String SWITCH_WIDGET_TOOLTIP = LocalizerHook.getString_u("userbase.homescreentab.widgets.WidgetTitlePanel.SwitchWidgetTooltip", "Switch widget");

    protected final ActionListener listener;
}
