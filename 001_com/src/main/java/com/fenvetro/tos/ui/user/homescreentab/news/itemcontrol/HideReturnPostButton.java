/*
 * Icon button that toggles a news feed post between hidden and shown. It holds one CloseState and
 * one RestoreState listener and attaches only one of them at a time. A post whose status is
 * POST_DISABLED starts with the refresh icon and the restore listener; any other status starts
 * with the remove icon and the close listener.
 */
package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol;

import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import java.awt.event.ActionListener;

public class HideReturnPostButton extends IconButton {
    private final ActionListener restorePostState;
    private final ActionListener closePostState;
    HideReturnPostButton(NewsFeedItem item, ContextDescriptor cd, CustomPanel parent) {
        super(
            (item.getStatus() == NewsFeedItem.Status.POST_DISABLED) ? TosIconFactory.getRefreshIcon() : TosIconFactory.getRemoveIcon()
        );
        this.restorePostState = new RestoreState(item, cd, parent, this);
        this.closePostState = new CloseState(item, cd, parent, this);
        this.addActionListener( (item.getStatus() == NewsFeedItem.Status.POST_DISABLED) ? restorePostState : closePostState);
    }

    public ActionListener getRestorePostState() {
        return restorePostState;
    }

    public ActionListener getClosePostState() {
        return closePostState;
    }

    /**
     * Callers must pass the listener that is currently attached as prevState; otherwise both
     * states stay attached, and a single click triggers both.
     */
    public void setState(ActionListener prevState, ActionListener newState) {
        this.removeActionListener(prevState);
        this.addActionListener(newState);
    }
}
