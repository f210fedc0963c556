package com.fenvetro.tos.ui.user.help;

import com.fenvetro.tos.gui.util.Browser;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

/**
 * Menu item that opens the given link in a browser
 */
public class HelpLinkMenuItem extends JMenuItem {
    /**
     * The link is captured when the item is built, so every click opens that same address.
     */
    public HelpLinkMenuItem(String title, String link) {
        super(new AbstractAction(title) {
            @Override
            public void actionPerformed(ActionEvent e) {
                Browser.openURL(link);
            }
        });
    }
}
