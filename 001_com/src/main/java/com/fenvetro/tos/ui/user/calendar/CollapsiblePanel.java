/*
 * Places a component above a small centered arrow button that shows or hides it, and saves the
 * open state through the layout configuration system. The instance registers itself with
 * ConfigurationPoint as a child layout under the name CalendarFoldingPanel. configure restores the
 * EXPANDED flag and storeConfiguration writes it back. Hiding only makes the content invisible,
 * and it stays in the panel.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

/**
 * Displays content wrapped into a panel with a collapse/expand button.
 *
 * @see CollapsibleHeaderPanel
 */
public class CollapsiblePanel implements ConfigurableLayout {

    private static final boolean DEFAULT_EXPANDED = true;
    /**
     * Declared with DEFAULT_EXPANDED as its default, so it starts out matching the state the
     * constructor sets.
     */
    private static final Node<Boolean> EXPANDED_PROPERTY = Node.ofBoolean("EXPANDED", DEFAULT_EXPANDED);
    @NonNls
    private static final String CONFIGURATION_NAME = "CalendarFoldingPanel";

    private static final Dimension BUTTON_SIZE = new Dimension(24, 12);
    private static final int BUTTON_VGAP = 1;

    private final Icon upArrow = SeahorseIconsCache.getIcon(IconFontCharacter.ARROW_NORTH);
    private final Icon downArrow = SeahorseIconsCache.getIcon(IconFontCharacter.ARROW_SOUTH);

    private final JPanel rootPanel;
    private final Component content;
    private JButton button;
    private boolean expanded;

    private CollapsiblePanel(ContextDescriptor cd, Component content) {
        this.content = content;

        rootPanel = UIName.set(new JPanel(new BorderLayout()), "CollapsiblePanel.3");
        rootPanel.add(content, BorderLayout.CENTER);
        // The button panel must be built before setExpanded, which sets the button's icon.
        rootPanel.add(constructButtonPanel(), BorderLayout.SOUTH);

        // Stays expanded until configure supplies a stored value.
        setExpanded(DEFAULT_EXPANDED);

        // Registration comes after the UI exists, because configure and storeConfiguration read
        // and change it.
        ConfigurationPoint.registerChildComponent(cd, this);
    }

    public static Component wrap(ContextDescriptor cd, Component content) {
        return new CollapsiblePanel(cd, content).rootPanel;
    }

    private JPanel constructButtonPanel() {
        final JPanel buttonPanel = UIName.set(new JPanel(new FlowLayout(FlowLayout.CENTER, 0, BUTTON_VGAP)), "CollapsiblePanel.2");
        // Width 0 lets BorderLayout stretch the strip across the panel; the height is 12 + 2 × 1 =
        // 14 pixels, leaving one pixel above and below the 12-pixel button.
        buttonPanel.setPreferredSize(new Dimension(0, BUTTON_SIZE.height + 2 * BUTTON_VGAP));

        button = UIName.set(new FlatButton(), "CollapsiblePanel.1");
        button.setPreferredSize(BUTTON_SIZE);
        button.setOpaque(false);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setExpanded(!expanded);
            }
        });
        buttonPanel.add(button);

        return buttonPanel;
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Visibility is toggled instead of removing the component, so the parent's layout simply
        // skips the hidden content.
        content.setVisible(expanded);
        button.setIcon(expanded ? upArrow : downArrow);
    }

    /////////////////////////
    // Configurable layout //
    /////////////////////////

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    @Override
    public String getLayoutName() {
        return CONFIGURATION_NAME;
    }

    public void loadConfiguration(Preferences node) {
        setExpanded(node.get(EXPANDED_PROPERTY));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Saves the current state, whether it came from a click or from loadConfiguration.
        node.put(EXPANDED_PROPERTY, expanded);
    }
}
