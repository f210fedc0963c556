/*
 * Wraps a DefaultPlaceholderComponent showing the given text so it fills this border-layout panel.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.placeholder.DefaultPlaceholderComponent;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class WidgetPlaceholderPanel extends JPanel {
    /**
     * Built by the field initializer, which runs before the constructor body sets its text and
     * adds it.
     */
    private DefaultPlaceholderComponent placeholder = UIName.set(new DefaultPlaceholderComponent(), "WidgetPlaceholderPanel.1");

    public DefaultPlaceholderComponent getPlaceHolder() {
        return placeholder;
    }

    public WidgetPlaceholderPanel(String text) {
        super(new BorderLayout());
        placeholder.setRegularText(text);
        add(placeholder, BorderLayout.CENTER);
    }
}
