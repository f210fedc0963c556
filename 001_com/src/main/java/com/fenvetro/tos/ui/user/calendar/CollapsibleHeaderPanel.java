/*
 * Wraps a component in a bordered panel whose first row is a full-width header button, and
 * clicking that button moves the content in or out of the panel. wrap returns only the root panel.
 * The instance stays reachable through the button's listener, which flips the expanded flag.
 * Collapsing removes the content from the container, unlike CollapsiblePanel, which only hides it.
 * The panel starts collapsed.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Displays content wrapped into a panel with a collapse/expand header.
 *
 * @see CollapsiblePanel
 */
public class CollapsibleHeaderPanel {

    /**
     * Only the height is used: the header is 12 + 2 × 4 = 20 pixels tall.
     */
    private static final Dimension BUTTON_SIZE = new Dimension(24, 12);
    private static final int BUTTON_VGAP = 4;
    private static final SimpleColorGetter BORDER_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_109, ColorKey.B_205);

    private final Icon collapsedArrow = SeahorseIconsCache.getIcon(IconFontCharacter.ARROW_COLLAPSED);
    private final Icon expandedArrow = SeahorseIconsCache.getIcon(IconFontCharacter.ARROW_EXPANDED);

    private final JPanel rootPanel;
    private final JComponent content;
    private final Color borderColor;
    private JButton button;
    private boolean expanded;

    private CollapsibleHeaderPanel(JComponent content, String headerText) {
        this.content = content;
        // Resolved once, from the look and feel current for the content at wrap time, and not
        // refreshed later.
        borderColor = (Color) LAFUtil.resolve(LAFUtil.getCurrent(content), (ResourceGetter) BORDER_COLOR_GETTER);

        rootPanel = UIName.set(new JPanel(new VerticalFlowLayout()), "CollapsibleHeaderPanel.1");
        rootPanel.setBorder(BorderFactory.createLineBorder(borderColor));
        rootPanel.add(constructHeader(headerText), BorderLayout.NORTH);

        // Runs last because it needs both rootPanel and button; the content was never added, so
        // removing it here has no effect.
        setExpanded(false); // initially collapsed
    }

    public static Component wrap(JComponent content, String headerText) {
        return new CollapsibleHeaderPanel(content, headerText).rootPanel;
    }

    private JButton constructHeader(String headerText) {
        button = UIName.set(new FlatButton(headerText, collapsedArrow), "CollapsibleHeaderPanel.2");
        button.setBorder(BorderFactory.createLineBorder(borderColor));
        button.setHorizontalAlignment(SwingConstants.LEFT);
        button.setVerticalAlignment(SwingConstants.CENTER);
        // The header's width is copied from the content's preferred width at construction; later
        // changes to the content's size are not reflected.
        button.setPreferredSize(new Dimension(content.getPreferredSize().width, BUTTON_SIZE.height + 2 * BUTTON_VGAP));

        button.setOpaque(false);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setExpanded(!expanded);
            }
        });
        return button;
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Removing the content and revalidating lets the root panel shrink to the header height;
        // adding it back appends it after the header.
        if(!expanded) rootPanel.remove(content);
        else rootPanel.add(content, BorderLayout.CENTER);
        button.setIcon(expanded ? expandedArrow : collapsedArrow);
        rootPanel.revalidate();
    }
}
