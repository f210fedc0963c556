/*
 * Top-bar messages button: a click toggles the message center popup, and the button blinks while
 * the message center has unread messages. The popup comes from the MessageCenterAtRequestProvider,
 * which is looked up in the context on each use. Look-and-feel changes swap between the light and
 * dark message icons.
 */
package com.fenvetro.tos.ui.user.frame.topbar;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;
import com.fenvetro.tos.ui.user.plaf.TosBrightLookAndFeel;
import com.fenvetro.tos.ui.user.tface.mcenter.MessageCenterAtRequestProvider;

import javax.swing.JPopupMenu;

public class MessagesButton extends BlinkerTopBarButtonPanel implements LAFAware {

    private static final String TEXT = LocalizerHook.getString_u("userbase.frame.topbar.MessagesButton.Messages", "Messages");

    private final ContextDescriptor cd;

    public MessagesButton(ContextDescriptor cd) {
        super(TEXT, IconFontCharacter.MESSAGE_CENTER_LIGHT);

        this.cd = cd;

        button.addActionListener(e -> {
            JPopupMenu popupMenu = resolveMessageCenterAtRequestProvider().getMessageCenterPopupMenu();
            // A second click closes a popup that is already open. Opening first marks non-urgent
            // messages as read, then shows the popup anchored to this panel.
            if (popupMenu.isVisible()) {
                popupMenu.setVisible(false);
            } else {
                // Clear blinking when message center panel is displayed
                MessageCenter.lookup(cd).markNonUrgentAsRead();

                SeahorsePopupUtil.popup(popupMenu, this);
            }
        });

        // Blink while the message center has unread messages
        cd.addAndFireListener(MessageCenter.KEY, key -> {
            MessageCenter mc = MessageCenter.KEY.getValue(cd);
            // The listener fires at registration, possibly before a MessageCenter is in the
            // context; a null value leaves the blinking state unchanged.
            if (mc != null)
                setBlinking(mc.hasUnreadMessages());
        });
    }

    private MessageCenterAtRequestProvider resolveMessageCenterAtRequestProvider() {
        return MessageCenterAtRequestProvider.lookup(cd);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // updateUI can run during base-class construction, before cd is assigned; the null check
        // skips the provider lookup in that case.
        if (cd != null)
            resolveMessageCenterAtRequestProvider().updateUI();
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Returns if called before the base constructor has assigned button.
        if (button == null)
            return;

        // A bright look and feel gets the light icon and any other gets the dark one.
        // button.updateUI then reapplies the button's UI with the new icon.
        if (laf instanceof TosBrightLookAndFeel) {
            button.setIcon(SeahorseIconsCache.getIcon(IconFontCharacter.MESSAGE_CENTER_LIGHT));
        } else {
            button.setIcon(SeahorseIconsCache.getIcon(IconFontCharacter.MESSAGE_CENTER_DARK));
        }
        button.updateUI();
    }

}
