/*
 * Two drop-down buttons that show the current watch list name and build their menu from a supplied
 * factory. Each one lets the Down arrow open the menu.
 */
package com.fenvetro.tos.ui.user.watchlist;

import com.fenvetro.tos.ui.controls.common.LabeledFlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.Supplier;

import javax.swing.JPopupMenu;

public interface WatchListSelectorComponent {
    void setWatchlistName(String watchlistName);

    class Selector3D extends DropDownButton implements WatchListSelectorComponent {
        public Selector3D(Supplier<JPopupMenu> popupMenuFactory) {
            // The factory is given to the button, so the menu is built by the button's own logic.
            setPopupMenuFactory(popupMenuFactory);
            addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent ev) {
                    // Down goes through the button's actionPerformed, the same path as a click.
                    if (ev.getKeyCode() == KeyEvent.VK_DOWN)
                        actionPerformed(new ActionEvent(this, 0, null));
                }
            });
        }

        @Override
        public void setWatchlistName(String text) {
            setText(text);
        }

        @Override
        public Dimension getMinimumSize() {
            // Minimum equals preferred, so layouts cannot shrink the button below its full label.
            return getPreferredSize();
        }
    }

    class FlatSelector extends LabeledFlatDropDownButton implements WatchListSelectorComponent {
        public FlatSelector(Supplier<JPopupMenu> popupMenuFactory) {
            super(null, null);
            // A fresh menu is built before every action, so it shows the watch lists and selection
            // current at open time.
            setBeforeAction(() ->
                setPopupMenu(popupMenuFactory.get())
            );
            addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent ev) {
                    if (ev.getKeyCode() == KeyEvent.VK_DOWN)
                        doClick();
                }
            });
        }

        @Override
        public void setWatchlistName(String text) {
            setValueLabelText(text);
        }
    }
}
