/*
 * Handles a click that brings a hidden post back into view by sending a request to the server for
 * the item's key. The request uses the single-post hide descriptor with false as its last
 * argument. When the reply arrives, an error brings up a dialog over the parent panel. Success
 * gives the panel a white background, shows the remove icon on the button and moves the button to
 * its close-post state.
 */
package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol;

import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.invoker.beans.HomeTabConfigurationDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.homescreentab.HomeScreenColors;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RestoreState implements ActionListener {

    public RestoreState(NewsFeedItem item, ContextDescriptor cd, CustomPanel parentPanel,
                    HideReturnPostButton button) {
        this.item = item;
        this.cd = cd;
        this.parentPanel = parentPanel;
        this.button = button;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the item's key and the false flag go into the request; the visual changes wait for
        // the reply so the panel never shows a state the server has rejected.
        new Request(this,
                cd,
                HomeTabConfigurationDescriptor.HIDE_SINGLE_POST,
                item.getKey(), false
        ).setListener(request -> {
            // On failure the panel, icon and button state stay as they were, so the post still
            // looks hidden.
            if (request.checkError()) {
                Dialogs.showError(parentPanel, UNABLE_TO_RESTORE_POST);
            } else {
                // These three steps undo the hidden look and switch the button back to its
                // close-post state.
                parentPanel.setColorSchemeGetter(HomeScreenColors.WHITE_BACKGROUND);
                button.setIcon(TosIconFactory.getRemoveIcon());
                button.setState(this, button.getClosePostState());
            }
        }).send();
    }

    private final NewsFeedItem item;
    private final ContextDescriptor cd;
    private final CustomPanel parentPanel;
    private final HideReturnPostButton button;

    /**
     * Localized message, with an English fallback, for the dialog shown when the restore request
     * fails.
     */
    private static final String UNABLE_TO_RESTORE_POST = LocalizerHook.getString_u(
            "userbase.homescreentab.news.itemcontrol.RestoreState.UnableToRestorePost",
            "Unable to restore post");
}
