/*
 * Builds the message center shown on request as a popup, plus a detachable copy for a separate
 * frame. The constructor builds a ContentPanel, its menu button and the popup, then registers
 * itself in the context under KEY so lookup can find it. Each ContentPanel binds its context to a
 * configuration point named "MESSAGE_CENTER_LAYOUT". Detaching creates a detached panel, copies
 * the layout preferences into it, sets up the frame and hides the popup.
 */
package com.fenvetro.tos.ui.user.tface.mcenter;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurableLayoutAdapter;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.tface.GadgetMenuButton;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.TitlePanel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class MessageCenterAtRequestProvider {
    /**
     * Holds the message center body. The detached variant wraps it in a titled section with a pin
     * label and a menu button, and the popup variant shows the body alone.
     */
    private static class ContentPanel extends JPanel implements DetachableComponent {
        public static final String MESSAGE_CENTER = LocalizerHook.getString_u("userbase.tface.mcenter.ContentPanel.MessageCenter", "Message Center");
        private final ContextDescriptor cd;
        private final MessageCenterPanel body;
        private final boolean detached;

        public ContentPanel(ContextDescriptor cd, boolean detached) {
            super(new BorderLayout());
            // From here on this.cd is the configuration-bound context, not the argument;
            // preferences and menu actions use it.
            this.cd = ConfigurationPoint.bind(
                    cd,
                    new ConfigurableLayoutAdapter("MESSAGE_CENTER_LAYOUT")
            );
            this.detached = detached;
            this.body = UIName.set(new MessageCenterPanel(this.cd), "MessageCenterAtRequestProvider.4");
            JComponent content;
            if (detached) {
                content = createStaticSection();
            } else {
                content = body;
            }
            add(content, BorderLayout.CENTER);
        }

        private JComponent createStaticSection() {
            return new StaticSection(
                    HEADER_TEXT,
                    UIName.set(new DefaultTitlePanel(null, new JComponent[]{TitlePanel.createPinLabel(cd), createMenuButton()}), "MessageCenterAtRequestProvider.5"),
                    body
            );
        }

        @Override
        public Container detachComponent(ContextDescriptor cd) {
            ContentPanel detachedInstance = new ContentPanel(cd, true);
            LayoutPreferences preferences = new LayoutPreferences();
            ConfigurationPoint.KEY.getValue(this.cd).storeConfiguration(preferences);
            ConfigurationPoint.KEY.getValue(detachedInstance.cd).loadConfiguration(preferences);
            DetachedFrame frame = DetachedFrame.lookup(cd);
            frame.setContentLayoutName("MESSAGE_CENTER_LAYOUT");
            frame.setTitleParameters(MESSAGE_CENTER, false);
            if (detached) {
                frame.setBoundsOver(SwingUtilities.getWindowAncestor(this), this, getSize());
            } else {
                frame.setBoundsOver(this);
            }
            MessageCenterAtRequestProvider mcView = MessageCenterAtRequestProvider.lookup(this.cd);
            if (mcView != null) {
                mcView.getMessageCenterPopupMenu().setVisible(false);
            }
            return detachedInstance;
        }

        private MenuButton createMenuButton() {
            // The detach item and the move-to-gadgets item form one group, followed by the body's
            // own menu actions.
            return UIName.set(new MenuButton(), "MessageCenterAtRequestProvider.3")
                    .addGroup(
                            GadgetMenuButton.buildDetachItem(new DetachActionListener(cd, this)),
                            createMessageCenterToGadgetsMenuItem()
                    )
                    .addGroupOfActions(body.getMenuActions());
        }

        private JMenuItem createMessageCenterToGadgetsMenuItem() {
            JMenuItem messageCenterToGadgetsItem = UIName.set(new JMenuItem(MessageCenterToGadgetsActionItem.NAME), "MessageCenterAtRequestProvider.2");
            messageCenterToGadgetsItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Runs the registered move-to-gadgets action for this panel's context with a
                    // null argument.
                    ActionRegistry.executeAction(cd, MessageCenterToGadgetsActionItem.KEY, null);
                }
            });
            return messageCenterToGadgetsItem;

        }
    }

    public MessageCenterAtRequestProvider(ContextDescriptor cd) {
        // cd must be assigned before createPopupMenu, which builds the content panel from it; the
        // provider is registered only after the popup exists.
        this.cd = cd;
        this.messageCenterPopupMenu = createPopupMenu();
        cd.bind(KEY);
        KEY.setValue(cd, this);
    }

    private DetailsPopupMenu createPopupMenu() {
        // This also sets the content field, which getDetachableComponent returns.
        this.content = new ContentPanel(cd, false);
        final MenuButton menuButton = content.createMenuButton();
        // A mouse click on any component other than the menu button closes the menu's popup. The
        // listener is added to the toolkit only while that popup is showing and is removed when it
        // hides or is cancelled.
        final AWTEventListener menuPopupHidingListener = new AWTEventListener() {
            @Override
            public void eventDispatched(AWTEvent event) {
                if (event instanceof MouseEvent) {
                    MouseEvent evt = (MouseEvent) event;
                    if (evt.getID() == MouseEvent.MOUSE_CLICKED && evt.getComponent() != menuButton) {
                        menuButton.setPopupMenuVisible(false);
                    }
                }
            }
        };
        menuButton.getPopupMenu().addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                Toolkit.getDefaultToolkit().addAWTEventListener(menuPopupHidingListener, AWTEvent.MOUSE_EVENT_MASK);
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(menuPopupHidingListener);
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(menuPopupHidingListener);
            }
        });
        return UIName.set(new DetailsPopupMenu(HEADER_TEXT, content, menuButton), "MessageCenterAtRequestProvider.1");
    }

    private static final String HEADER_TEXT = LocalizerHook.getString_u("userbase.tface.mcenter.MessageCenterAtRequestProvider.HeaderText", "Message Center");
    /**
     * Key under which the constructor stores the provider in its context.
     */
    private static final PropertyKey<MessageCenterAtRequestProvider> KEY = new PropertyKey<>(MessageCenterAtRequestProvider.class);
    private final ContextDescriptor cd;
    private final DetailsPopupMenu messageCenterPopupMenu;
    /**
     * Not final because createPopupMenu assigns it during construction.
     */
    private ContentPanel content;

    public DetailsPopupMenu getMessageCenterPopupMenu() {
        return messageCenterPopupMenu;
    }

    public JComponent getDetachableComponent() {
        return content;
    }

    public static MessageCenterAtRequestProvider lookup(ContextDescriptor cd) {
        // Callers such as detachComponent check the result for null.
        return KEY.getValue(cd);
    }

    /**
     * Reapplies the look and feel over the popup menu's component tree.
     */
    public void updateUI() {
        LAFUtil.updateComponentTreeUI(messageCenterPopupMenu);
    }
}
