/*
 * Handles a click that hides one news feed post by sending a HIDE_SINGLE_POST request with the
 * item key and the flag true. When the reply arrives, an error shows a dialog over the parent
 * panel. Success paints the panel red, shows the refresh icon and swaps the button's listener from
 * this hide state to its restore state, so the next click restores the post.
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

class CloseState implements ActionListener {
    private static final String UNABLE_TO_DISABLE_POST = LocalizerHook.getString_u("userbase.homescreentab.news.itemcontrol.CloseState.UnableToDisablePost", "Unable to disable post");

    public CloseState(NewsFeedItem item, ContextDescriptor cd, CustomPanel parentPanel, HideReturnPostButton hideReturnPostButton) {
        this.item = item;
        this.cd = cd;
        this.parentPanel = parentPanel;
        button = hideReturnPostButton;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new Request(this, cd, HomeTabConfigurationDescriptor.HIDE_SINGLE_POST,
            new Object[] { item.getKey(), true }).setListener(request -> {
                if(request.checkError())
                    Dialogs.showError(parentPanel, UNABLE_TO_DISABLE_POST);
                else {
                    parentPanel.setColorSchemeGetter(HomeScreenColors.RED_BACKGROUND);
                    button.setIcon(TosIconFactory.getRefreshIcon());
                    // This listener is removed as the restore one is added, so only one state
                    // stays attached; otherwise a later click would send the hide request again as
                    // well.
                    button.setState(this, button.getRestorePostState());
                }
            }).send();
    }

    private final NewsFeedItem item;
    private final ContextDescriptor cd;
    private final CustomPanel parentPanel;
    private final HideReturnPostButton button;
}
