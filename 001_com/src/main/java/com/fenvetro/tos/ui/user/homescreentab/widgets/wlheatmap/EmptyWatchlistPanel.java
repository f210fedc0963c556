/*
 * Shows a placeholder message above an edit link. Clicking the link runs the Runnable passed in,
 * so the caller decides what editing does.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.wlheatmap;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.link.URLLinkLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.WidgetPlaceholderPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class EmptyWatchlistPanel extends CustomPanel {
    public EmptyWatchlistPanel(Runnable editor) {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.CENTER;
        // gridx 0 with the default relative gridy puts each added component in a new row of one
        // centered column, with the message first and the link second.
        gbc.gridx = 0;

        WidgetPlaceholderPanel placeholder = UIName.set(new WidgetPlaceholderPanel(EMPTY_WATCHLIST), "EmptyWatchlistPanel.2");
        add(placeholder, gbc);

        URLLinkLabel edit = UIName.set(new URLLinkLabel(EDIT_WATCHLIST), "EmptyWatchlistPanel.1");
        // Every click on the link calls editor.run(). A null editor is not checked here and would
        // fail only when the link is clicked.
        edit.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                editor.run();
            }
        });
        add(edit, gbc);
    }

    private static final String EMPTY_WATCHLIST =
            LocalizerHook.getString_u("userbase.homescreentab.widgets.wlheatmap.EmptyWatchlistPanel.EmptyWatchlist", "Empty watchlist");
    private static final String EDIT_WATCHLIST =
            LocalizerHook.getString_u("userbase.homescreentab.widgets.wlheatmap.EmptyWatchlistPanel.EditWatchlist", "Edit watchlist");
}
