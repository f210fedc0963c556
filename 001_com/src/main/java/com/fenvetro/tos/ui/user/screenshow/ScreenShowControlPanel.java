/*
 * Builds a chat room's screen-show control panel with Seminar, Capture and Watch buttons, where
 * Seminar and Capture are shown only while the current user holds SHOW access to the chat. Capture
 * collects visible, non-minimized detached frames and every screen device into a modal chooser,
 * then opens floating capture controls over the chosen frame or whole screen. Watch notifies
 * action listeners and opens the player, and Seminar opens or refocuses a single management
 * window. A room-list chat agent calls chatChanged, which rechecks permission for a running
 * capture on this chat and refreshes the buttons.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.data.chat.ChatUser;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.gui.widgets.OkCancelPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.permissions.chat.ChatUtils;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chat.ChatAgent;
import com.fenvetro.tos.ui.user.centrals.chat.ChatCentral;
import com.fenvetro.tos.ui.user.centrals.chat.ChatListener;
import com.fenvetro.tos.ui.user.centrals.chat.RoomListChatAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.AWTException;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;

/**
 * Acts as the chat agent's listener, so every chat update arrives through chatChanged.
 */
public class ScreenShowControlPanel extends AbstractVideoControlPanel implements ChatListener {

    @NonNls
    private static final Logging log = Logging.getLogging(ScreenShowControlPanel.class);

    private static final String SCREEN_SHOW =
            LocalizerHook.getString_u("userbase.screenshow.ScreenShowControlPanel.ScreenShow", "Screen Show");
    private static final String SEMINAR =
            LocalizerHook.getString_u("userbase.screenshow.ScreenShowControlPanel.Seminar", "Seminar");
    private static final String CAPTURE =
            LocalizerHook.getString_u("userbase.screenshow.ScreenShowControlPanel.Capture", "Capture");
    private static final String WATCH =
            LocalizerHook.getString_u("userbase.screenshow.ScreenShowControlPanel.Watch", "Watch");
    private static final String SCREEN_SHOW_NO_SPACES =
            LocalizerHook.getString_u("userbase.screenshow.ScreenShowControlPanel.ScreenShowNoSpaces",
                    "ScreenShow - %s");
    private static final String SEMINAR_MANAGEMENT =
            LocalizerHook.getString_u("userbase.screenshow.ScreenShowControlPanel.SeminarManagement",
                    "Seminar Management - %s");
    private static final String SELECT_WINDOW =
            LocalizerHook.getString_u("userbase.screenshow.ScreenShowControlPanel.SelectWindow",
                    "Select window for capturing");

    /**
     * Each window this panel opens gets its own ContextDescriptor built from this one, while
     * lookups of the current user, passport and capture controller use this one directly.
     */
    private final ContextDescriptor cd;
    private final int chatId;
    private final String chatName;
    private final ChatAgent chatAgent;

    private final JButton watch;
    private final JButton capture;
    private final JButton seminar;

    /**
     * Null while no seminar window is open; the windowClosed listener added in actionPerformed
     * resets it, so at most one seminar window is reused at a time.
     */
    private DetachedFrame seminarFrame;

    /**
     * Created once at the end of the constructor and reused by every watch call.
     */
    private final ScreenShowPlayer screenShowPlayer;

    /**
     * Wraps a screen device as a combo-box item so the chooser can list whole screens next to
     * frames; toString supplies the shown label, formatting the device ID into the localized "Full
     * screen (%s)" text.
     */
    private static class GraphicsDeviceWrapper {
        private static final String FULL_SCREEN_WITH_ID =
                LocalizerHook.getString_u("userbase.screenshow.GraphicsDeviceWrapper.FullScreenWithID",
                        "Full screen (%s)");

        private final GraphicsDevice device;

        GraphicsDeviceWrapper(GraphicsDevice device) {
            this.device = device;
        }

        public GraphicsDevice getDevice() {
            return device;
        }

        @Override
        public String toString() {
            return String.format(FULL_SCREEN_WITH_ID, device.getIDstring());
        }
    }

    /**
     * The buttons are created before the listener is attached and before applyAgentType and
     * updateControls run, because updateControls, also reached through chatChanged, reads capture
     * and seminar.
     */
    public ScreenShowControlPanel(ContextDescriptor cd, int chatId, String chatName) {
        super(SCREEN_SHOW);
        this.cd = cd;
        this.chatId = chatId;
        this.chatName = chatName;

        chatAgent = new RoomListChatAgent(cd, chatId, 0, RoomListChatAgent.Type.ALL_ROOM_LIST);

        addButton(seminar = UIName.set(new JButton(SEMINAR), "ScreenShowControlPanel.8"));
        addButton(capture = UIName.set(new JButton(CAPTURE), "ScreenShowControlPanel.7"));
        watch = UIName.set(new JButton(WATCH), "ScreenShowControlPanel.3");
        // Gives the forwarded Watch event a fixed command so listeners receiving it through
        // fireActionListeners can recognize it.
        watch.setActionCommand("WATCH");
        addButton(watch);

        chatAgent.setListener(this);
        chatAgent.applyAgentType();

        updateControls();

        // The player title is the chat name inserted into the localized pattern, e.g. chat "Lobby"
        // gives "ScreenShow - Lobby".
        screenShowPlayer = new ScreenShowPlayer(cd, chatId, String.format(SCREEN_SHOW_NO_SPACES, chatName));
    }

    /**
     * Dispatches on the event source, and events from any other source are ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == capture) {
            Frame[] frames = JFrame.getFrames();
            List<Object> choices = new ArrayList<Object>();
            // Frames that are floating capture controls are skipped so a capture pane is never
            // offered as a target; the ICONIFIED bit test drops minimized frames while letting
            // maximized ones through.
            for (Frame frame : frames)
                if (!(frame instanceof ScreenShowFloatingControls) &&
                        frame instanceof DetachedFrame && frame.isVisible() &&
                        (frame.getExtendedState() & Frame.ICONIFIED) == 0) {
                    choices.add(new FrameWrapper((DetachedFrame) frame));
                }
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[] devices = ge.getScreenDevices();
            // Screens are appended after frames, so with at least one screen device the chooser
            // has an entry for its choices[0] default.
            for (GraphicsDevice device : devices) {
                choices.add(new GraphicsDeviceWrapper(device));
            }
            ChooseWindowDialog dialog =
                    new ChooseWindowDialog((Frame) SwingUtilities.getWindowAncestor(this), choices.toArray());
            Dialogs.setLocationRelativeTo(dialog, SwingUtilities.getWindowAncestor(this));
            Dialogs.showDialog(dialog);
            // Null when the dialog was cancelled or closed without OK, in which case nothing is
            // started.
            Object o = dialog.getResult();
            if (o == null)
                return;
            if (o instanceof FrameWrapper) {
                DetachedFrame frame = ((FrameWrapper) o).getFrame();
                // The target frame is raised before its capturer is built so it is on top when
                // capture begins.
                Util.toFront(frame);
                ContextDescriptor childCd = new ContextDescriptor(cd);
                CaptureProvider captureProvider = new FrameCapturer(childCd, frame);
                ScreenShowFloatingControls floatingControls =
                        UIName.set(
                                new ScreenShowFloatingControls(childCd, chatId, captureProvider, null),
                                "ScreenShowControlPanel.5");
                floatingControls.setVisible(true);
            } else if (o instanceof GraphicsDeviceWrapper) {
                try {
                    ContextDescriptor childCd = new ContextDescriptor(cd);
                    GraphicsDevice device = ((GraphicsDeviceWrapper) o).getDevice();
                    CaptureProvider captureProvider = new DesktopCapturer(childCd, device);
                    ScreenShowFloatingControls floatingControls =
                            UIName.set(
                                    new ScreenShowFloatingControls(childCd, chatId, captureProvider,
                                            device.getDefaultConfiguration()),
                                    "ScreenShowControlPanel.4");
                    floatingControls.setVisible(true);
                } catch (AWTException ex) {
                    log.error("Unable to capture full-screen", ex);
                }
            }
        } else if (e.getSource() == watch) {
            // Listeners are notified before the player is shown.
            fireActionListeners(e);
            watch();
        } else if (e.getSource() == seminar) {
            // A new seminar window is built only when none exists or the old one is no longer
            // showing; otherwise the existing one is restored from minimized and raised below.
            if (seminarFrame == null || !seminarFrame.isShowing()) {
                ContextDescriptor childCd = new ContextDescriptor(cd);
                seminarFrame = DetachedFrame.wrapAndShow(
                        childCd,
                        String.format(SEMINAR_MANAGEMENT, chatName),
                        this,
                        (Container) UIName.set(
                                new SeminarControlPanel(childCd, chatId, chatName),
                                "ScreenShowControlPanel.9"),
                        false
                );
                seminarFrame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent event) {
                        // Clearing the reference lets the next Seminar click build a fresh window
                        // instead of raising a closed one.
                        seminarFrame = null;
                    }
                });
            }
            seminarFrame.setState(Frame.NORMAL);
            seminarFrame.toFront();
        }
    }

    @Override
    public void chatChanged(int chatId) {
        ChatCentral cc = ChatCentral.lookup(cd);
        CaptureController controller = CaptureController.KEY.getValue(cd);
        // Only a capture controller belonging to this same chat is touched; a change in another
        // chat, or no active capture, just refreshes the buttons.
        if (controller != null && controller.getChatId() == chatId && cc != null) {
            // check if permission has changed for the user in this chat
            String accessDeniedMessage = cc.checkChatPermission(chatId, ChatAccess.SHOW);
            if (accessDeniedMessage != null) {
                log.warn(String.format("Capturing has been disabled for chatId #%d! %s",
                        chatId, accessDeniedMessage));
            }
            // Uses the same test both ways, so a capture disabled by a lost permission is enabled
            // again once access returns.
            controller.setDisabled(accessDeniedMessage != null);
        }
        updateControls();
    }

    /**
     * Enabled only when the agent has a chat state and the current user's passport, chat state and
     * chat membership allow SHOW access; Watch is never changed here and stays available.
     */
    private void updateControls() {
        ChatState chatState = chatAgent.getChatState();
        ChatUser chatUser = chatAgent.getChatUser(CurrentUserProperty.KEY.getUserId(cd));

        boolean enabled = chatState != null &&
                ChatUtils.isChatAccessAllowed(UserPassportProperty.lookup(cd), chatState, chatUser, ChatAccess.SHOW);

        capture.setEnabled(enabled);
        capture.setVisible(enabled);
        seminar.setEnabled(enabled);
        seminar.setVisible(enabled);

    }

    @Override
    public void watch() {
        // Passes this panel to the player each time Watch is used.
        screenShowPlayer.showPlayer(this);
    }

    @NonNls
    private static class ChooseWindowDialog extends PreconfiguredDialog implements ActionListener {
        private static final long serialVersionUID = -7507701909913395179L;
        private final JComboBox<Object> comboBox;
        private final JButton ok = UIName.set(new JButton(OkCancelPanel.OK), "ScreenShowControlPanel.12");
        private final JButton cancel = UIName.set(new JButton(OkCancelPanel.CANCEL), "ScreenShowControlPanel.2");
        private Object result;

        /**
         * The choices array must hold at least one entry, since choices[0] is selected by default.
         */
        ChooseWindowDialog(Frame owner, Object[] choices) {
            super(owner, SELECT_WINDOW, true);
            setLayout(new EnhancedGridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            // REMAINDER places each label, the image and the combo box on its own full-width row
            // until gridwidth drops to 1 for the button row.
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets.top = 12;
            gbc.insets.bottom = 0;
            gbc.insets.left = 12;
            gbc.insets.right = 12;
            addLabel("Instructions:", gbc);
            gbc.insets.top = 0;
            addLabel("To begin capturing a screenshow, first select", gbc);
            addLabel("a window to capture from below. Once you've hit 'OK',", gbc);
            addLabel("a capture pane will appear in that window:", gbc);
            gbc.insets.top = 10;
            gbc.insets.bottom = 8;
            add(UIName.set(
                    new JLabel(TosIconFactory.makeIcon(ScreenShowControlPanel.class, "icons/ScreenShowTips.png")),
                    "ScreenShowControlPanel.10"), gbc);
            gbc.insets.top = 0;
            gbc.insets.bottom = 0;
            addLabel("Use the red square controls to set the size", gbc);
            addLabel("and position of your capture pane.", gbc);
            addLabel("Click the blue square control to open a menu", gbc);
            addLabel("that will allow you to start and stop your screenshow", gbc);
            addLabel("or close the capture pane when you are finished.", gbc);
            gbc.insets.top = 20;
            addLabel("Select window", gbc);
            gbc.insets.top = 2;
            add(comboBox = (JComboBox) UIName.set(new JComboBox<Object>(choices), "ScreenShowControlPanel.6"), gbc);
            comboBox.setSelectedItem(choices[0]);
            gbc.insets.top = 8;
            gbc.insets.bottom = 12;
            gbc.insets.left = 3;
            gbc.insets.right = 3;
            gbc.gridwidth = 1;
            // With weightx 1, OK anchored EAST and Cancel anchored WEST share the last row, so the
            // two buttons sit side by side near the centre.
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            add(ok, gbc);
            ok.setMargin(new Insets(1, 10, 1, 10));
            gbc.anchor = GridBagConstraints.WEST;
            add(cancel, gbc);
            cancel.setMargin(new Insets(1, 10, 1, 10));
            ok.addActionListener(this);
            cancel.addActionListener(this);
            pack();
            setResizable(false);
        }

        /**
         * Every label here gets the same UI name.
         */
        private void addLabel(String text, GridBagConstraints gbc) {
            JLabel label = UIName.set(new JLabel(text), "ScreenShowControlPanel.11");
            add(label, gbc);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == ok) {
                dispose();
                // The selection is read after dispose, which still works because the combo box
                // keeps its selected item.
                result = comboBox.getSelectedItem();
                return;
            }
            if (e.getSource() == cancel) {
                dispose();
                return;
            }
        }

        public Object getResult() {
            return result;
        }
    }

    /**
     * Wraps a detached frame as a combo item labelled by its title.
     */
    private static class FrameWrapper {
        private final DetachedFrame frame;

        FrameWrapper(DetachedFrame frame) {
            this.frame = frame;
        }

        DetachedFrame getFrame() {
            return frame;
        }

        @Override
        public String toString() {
            String title = frame.getTitle();
            // Titles over 120 characters are cut to their first 120 plus "...", e.g. a
            // 150-character title is shown as 123 characters, while a title of exactly 120 is
            // shown whole.
            return title.length() <= 120 ? title : title.substring(0, 120) + "...";
        }
    }
}
