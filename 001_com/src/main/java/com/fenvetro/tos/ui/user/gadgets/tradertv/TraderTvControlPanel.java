/*
 * Shows a Watch button for one stream and opens that stream in a detached window placed over this
 * panel. The button's enabled state follows the user passport through the property listener, and
 * permission is checked again before the window opens.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.enums.ChatRoom;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.gadgets.TraderTVGadget;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.screenshow.AbstractVideoControlPanel;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Optional;

import javax.swing.JButton;

public class TraderTvControlPanel extends AbstractVideoControlPanel implements PropertyListener {

    public static Optional<TVStreamDescriptor> getStreamForChatRoom(int chatId) {
        // Only the chat room whose ordinal equals TDA_TV maps to a stream; every other id gives an
        // empty Optional.
        if (chatId == ChatRoom.TDA_TV.ordinal()) {
        	return Optional.of(TdaTvStream.TDA_TV_STREAM);
        } else {
            return Optional.empty();
        }
    }

    private static final String WATCH_STRING_FORMAT = LocalizerHook.getString_u("userbase.gadgets.tradertv.TraderTvControlPanel.Watch", "Watch %s");
    private static final double ASPECT_RATIO = 4.0 / 3;

    private final ContextDescriptor cd;
    private final TVStreamDescriptor stream;

    private final JButton watchButton;


    public TraderTvControlPanel(ContextDescriptor cd, TVStreamDescriptor stream) {
        super(String.format(WATCH_STRING_FORMAT, stream.getGuiName()));
        this.cd = cd;
        this.stream = stream;
        watchButton = new JButton(WATCH);
        watchButton.setActionCommand("WATCH");
        // Registered for passport changes, so the button is enabled or disabled whenever
        // permissions change.
        cd.addAndFireListener(UserPassportProperty.KEY, this);
        addButton(watchButton);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == UserPassportProperty.KEY) {
            watchButton.setEnabled(stream.userHasPermission(cd));
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == watchButton) {
            // Listeners are notified before the window opens, whether or not watch then finds
            // permission.
            fireActionListeners(e);
            watch();
        }
    }

    @Override
    public void watch() {
        if (stream.userHasPermission(cd)) {
            // The window keeps a 4:3 ratio at this panel's width, and its bottom edge lines up
            // with the panel's bottom edge. For example, a panel 400 wide gives a window 300 high
            // whose top sits 300 above the panel's bottom.
            int height = (int)(getWidth() / ASPECT_RATIO);
            Point p = getLocationOnScreen();
            Rectangle view = new Rectangle(p.x, p.y - height + getHeight(), getWidth(), height);
            TraderTVGadget.createDetatched(cd, stream, view);
        }
    }
}
