/*
 * Base panel for the unlock dialog's pages, built on a BorderLayout. The center holds a content
 * area that subclasses fill through mainPanel, and the bottom holds a button bar split into a
 * left-aligned group and a right-aligned group. Subclasses add buttons through the protected
 * helpers, which append in call order.
 */
package com.fenvetro.tos.ui.locking.unlockdialog;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.utils.OsType;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;

abstract class ContentPanel extends CustomPanel {

    private final CustomPanel leftButtons;
    private final CustomPanel rightButtons;
    /**
     * Left with its default layout; each subclass sets its own layout before adding content.
     */
    protected final CustomPanel mainPanel;

    protected ContentPanel() {
        setBorder(new SeahorseEmptyBorder(0, 1.5f, 1.5f, 1.5f));
        setLayout(new BorderLayout());
        mainPanel = new CustomPanel();
        CustomPanel buttonsPanel = new CustomPanel();
        buttonsPanel.setLayout(new BorderLayout());
        leftButtons = new CustomPanel(new SeahorseHorizontalLineLayout(0.5f, HorizontalAlign.LEFT));
        buttonsPanel.add(leftButtons, BorderLayout.WEST);
        rightButtons = new CustomPanel(new SeahorseHorizontalLineLayout(0.5f, HorizontalAlign.RIGHT));
        buttonsPanel.add(rightButtons, BorderLayout.EAST);
        add(buttonsPanel, BorderLayout.SOUTH);
        add(mainPanel, BorderLayout.CENTER);
    }

    protected void addLeftButtons(Component c) {
        leftButtons.add(c);
    }

    /**
     * Orders a two-button pair by platform: on macOS the secondary button comes first, elsewhere
     * the primary does. PasswordCheckingPanel passes (quit, unlock), which gives Unlock then Quit
     * on macOS and Quit then Unlock on other systems.
     */
    protected void addOrderedRightButtons(JButton primary, JButton secondary) {
        if (Platform.getInstance().getOsType() == OsType.MAC) {
            addRightButtons(secondary, primary);
        } else {
            addRightButtons(primary, secondary);
        }
    }

    protected void addRightButtons(JButton... components) {
        for (JButton c : components ) {
            rightButtons.add(c);
        }
    }
}
