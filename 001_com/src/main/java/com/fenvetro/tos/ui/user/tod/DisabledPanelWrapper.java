/*
 * Wraps a view in a two-card panel that shows either the view or a vertically centered stack of
 * text messages. The constructor builds both cards, starts on the view card and puts a placeholder
 * label in the message stack. addMessage and removeMessage edit the stack, while only setDisabled
 * decides which card is visible. Adding the first message removes the placeholder, and nothing
 * puts it back.
 */
package com.fenvetro.tos.ui.user.tod;

import com.fenvetro.tos.ui.user.util.Util;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

/**
 * Adds support of the "Disabled state" to the panel
 */
public class DisabledPanelWrapper extends JPanel {

    /**
     * Kept as a field because setDisabled switches cards through it; it is the layout installed on
     * this panel.
     */
    private final CardLayout layout;

    private final JPanel messagesPanel = new JPanel();
    /**
     * Keyed by message text, so each distinct text has at most one label and removeMessage can
     * find that label again.
     */
    private final Map<String, Component> msgToComponent = new HashMap<>();
    /**
     * Placeholder created by the constructor; it becomes null once any message has been added.
     */
    private JLabel stubLabel;

    @NonNls private static final String CONTENT = "content";
    @NonNls private static final String MESSAGE = "message";

    /**
     * Creates an instances of the panel wrapper
     *
     * @param view view component
     */
    public DisabledPanelWrapper(Container view, String message) {
        super(null);
        this.layout = new CardLayout();
        setLayout(layout);

        JPanel eventsPanel = new JPanel();
        eventsPanel.setLayout(new BoxLayout(eventsPanel, BoxLayout.Y_AXIS));
        messagesPanel.setLayout(new BoxLayout(messagesPanel, BoxLayout.Y_AXIS));
        messagesPanel.setAlignmentX(CENTER_ALIGNMENT);
        // Glue above and below the message stack keeps it centered vertically in the message card.
        eventsPanel.add(Box.createVerticalGlue());
        eventsPanel.add(messagesPanel);
        eventsPanel.add(Box.createVerticalGlue());

        add(view, CONTENT);
        add(eventsPanel, MESSAGE);

        // Starts on the content card, so the view is shown until setDisabled(true) is called.
        setDisabled(false);
        setInitialMessage(message);
    }

    private void setInitialMessage(String msg) {
        stubLabel = new JLabel(msg);
        stubLabel.setAlignmentX(CENTER_ALIGNMENT);
        messagesPanel.add(stubLabel, 0);
    }


    public void addMessage(String msg) {
        // Repeated text is ignored: adding "A" twice leaves a single label for "A".
        if (msgToComponent.get(msg) != null) {
            return;
        }

        if (stubLabel != null) {
            messagesPanel.remove(stubLabel);
            stubLabel = null;
        }

        JLabel label = new JLabel(msg);
        label.setAlignmentX(CENTER_ALIGNMENT);
        msgToComponent.put(msg, label);
        // Index 0 puts the newest message at the top of the stack. Revalidate and repaint are
        // needed because the panel may already be on screen.
        messagesPanel.add(label, 0);
        messagesPanel.revalidate();
        messagesPanel.repaint();
    }

    public void removeMessage(String msg) {
        Component component = msgToComponent.remove(msg);
        if (component != null) {
            // Removing text that was never added, or was already removed, does nothing because the
            // map returns null.
            messagesPanel.remove(component);
            messagesPanel.revalidate();
            messagesPanel.repaint();
        }
    }

    /**
     * Switches panel to the disabled/enabled state.
     * In the disabled state we show disabled message instead of the specified view component.
     *
     * @param isDisabled disabled state
     */
    public void setDisabled(boolean isDisabled) {
        String activeLayer = isDisabled? MESSAGE : CONTENT;
        layout.show(this, activeLayer);
        Util.trueRepaint(this);
    }

}
