/*
 * Swing panel that shows one chat room: a title bar with window buttons, the message history with
 * a placeholder, an editor with send and end-chat buttons, and a side column of participant and
 * media controls. All chat data and actions go through the ChatRoomModel passed to the
 * constructor; the panel only renders and forwards user input. The model calls back through a
 * listener on chatChanged, chatUserChanged and disableControls, and chatChanged re-reads the model
 * state and redraws. Messages already rendered are kept in the messages list so that each refresh
 * can append only new ones or fall back to a full redraw of the incoming area.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.analytics.reporters.ChatZoomActionReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.chat.ChatMessageStatus;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.data.chat.ChatUser;
import com.fenvetro.tos.data.chat.ChatUserDetails;
import com.fenvetro.tos.enums.ChatRoom;
import com.fenvetro.tos.enums.ChatStatus;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.messages.ChatMessage;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.permissions.chat.ChatUtils;
import com.fenvetro.tos.ui.controls.modernui.panel.ListenableJPanel;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.controls.placeholder.tos.panel.TosPlaceholderPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.RedButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextPane;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.controls.splitpane.FatSplitPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.chat.actions.ChatActionItem;
import com.fenvetro.tos.ui.user.chat.chatroompanel.ChatRoomModel;
import com.fenvetro.tos.ui.user.chat.chatroompanel.ChatRoomPanelAttributeProvider;
import com.fenvetro.tos.ui.user.chat.seminar.ReferenceControlPanel;
import com.fenvetro.tos.ui.user.gadgets.tradertv.TraderTvControlPanel;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.screenshow.AbstractVideoControlPanel;
import com.fenvetro.tos.ui.user.screenshow.RemoteAssistControlPanel;
import com.fenvetro.tos.ui.user.screenshow.ScreenShowControlPanel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.util.IntHashSet;
import com.fenvetro.util.IntSet;
import com.fenvetro.util.Timing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.text.SimpleAttributeSet;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ChatRoomPanel extends ListenableJPanel implements LAFAware {

    /**
     * Shared formatters: the short one prints hours and minutes such as 14:05 before each message,
     * and the long one prints the full date used in day separators.
     */
    private static final DateFormat SHORT_TIME_FORMAT = new SimpleDateFormat("HH:mm");
    private static final DateFormat LONG_TIME_FORMAT = DateFormat.getDateInstance(DateFormat.FULL);
    /**
     * Holds the detached window's context in this panel's context; the pin label reads it and
     * updateDetachedContext writes it.
     */
    private static final PropertyKey<ContextDescriptor> DETACHED_CONTEXT_KEY = new PropertyKey<>();

    public static final String EXPORT = LocalizerHook.getString_u("userbase.chat.ChatRoomPanel.Export", "Export");
    public static final String DETACH = LocalizerHook.getString_u("userbase.chat.ChatRoomPanel.Detach", "Detach");
    public static final String MAKE_TAB = LocalizerHook.getString_u("userbase.chat.ChatRoomPanel.MakeTab", "Make tab");
    public static final String MODERATION = LocalizerHook.getString_u("userbase.chat.ChatRoomPanel.Moderation", "Moderation");
    public static final String SEND = LocalizerHook.getString_u("userbase.chat.ChatRoomPanel.Send", "Send");
    public static final String SEND_MESSAGE_TO_STAFF_USERS_ONLY = LocalizerHook.getString_u("userbase.chat.ChatRoomPanel.SendMessageToStaffUsersOnly", "Send message to staff users only");
    public static final String END_CHAT = LocalizerHook.getString_u("userbase.chat.ChatRoomPanel.EndChat", "End Chat");
    public static final String VIEW_CLIENT = LocalizerHook.getString_u("userbase.chat.ChatRoomPanel.ViewClient", "View Client");
    public static final String CANNOT_SEND_AN_EMPTY_MESSAGE = LocalizerHook.getString_u("userbase.chat.ChatRoomPanel.CannotSendAnEmptyMessage", "Cannot send an empty message");
    public static final String ARE_YOU_SURE = LocalizerHook.getString_u("userbase.chat.ChatRoomPanel.AreYouSure", "Are you sure you want to close the chat room?\n");
    public static final String SEMINAR_IS_CURRENTLY_RUNNING = LocalizerHook.getString_u("userbase.chat.ChatRoomPanel.SeminarIsCurrentlyRunning", "Seminar \"%1$s\" in chat room \"%2$s\" is currently running.");
    public static final String SEMINARS_IN_CHAT_ROOM = LocalizerHook.getString_u("userbase.chat.ChatRoomPanel.SeminarsInChatRoomAreCurrentlyRunning", "%1$d seminars in chat room \"%2$s\" are currently running.");
    public static final String REMOTE_ASSITANCE_SESSION = LocalizerHook.getString_u("userbase.chat.ChatRoomPanel.RemoteAssitanceSession", "Remote assitance session in chat room \"%s\" is currently active.");
    public static final String CLOSE_CHAT_WARNING = LocalizerHook.getString_u("userbase.chat.ChatRoomPanel.CloseChatWarning", "Warning: Closing will end this active Chat.");

    private static final String INCOMING_AREA_PLACEHOLDER = LocalizerHook.getString_u("userbase.chat.ChatRoomPanel.IncomingAreaPlaceholder", "Your conversation with our agent will be shown here");
    private static final String CLOSED_CHAT_PLACEHOLDER = LocalizerHook.getString_u("userbase.chat.ChatRoomPanel.ClosedChatPlaceholder", "This chat session is closed. Thank you for trading with thinkorswim.");
    /**
     * Shared empty array used as the title bar's button list when the model reports no right-hand
     * buttons.
     */
    private static final JComponent[] EMPTY_COMPONENTS = new JComponent[0];

    protected final ContextDescriptor cd;
    protected StaticSection chatTitle;
    protected ChatRoomModel model;
    /**
     * Messages in the order they were rendered into incomingArea; rebuildMessages compares it with
     * the model's list to choose between appending and a full redraw, so it must change only
     * together with the incoming area.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    /**
     * User ids of every author in the rendered messages; chatUserChanged uses it to ignore updates
     * about users who have not written here.
     */
    private final IntSet chatParticipantsIds = new IntHashSet();
    @NonNls
    private IncomingMessageArea incomingArea;
    private OutgoingMessageArea outgoingArea;
    private UserProfilePanel profilePanel;

    /**
     * A split pane for the incoming area and the outgoing area of the chat
     */
    private JSplitPane splitPane;

    private final JButton sendButton;
    private final JCheckBox sendStaffMessageCheckbox;

    private final JButton showAsWindowButton = (JButton) UIName.set(new FlatButton(SeahorseIconsCache.getIcon(IconFontCharacter.DETACH)), "ChatRoomPanel.27");
    private final JButton showAsTabButton = (JButton) UIName.set(new FlatButton(SeahorseIconsCache.getIcon(IconFontCharacter.EXPAND_ALL)), "ChatRoomPanel.25");
    private final JButton closeButton = (JButton) UIName.set(new FlatButton(SeahorseIconsCache.getIcon(IconFontCharacter.BIG_CLOSE)), "ChatRoomPanel.22");
    private final JButton exportButton = (JButton) UIName.set(new FlatButton(SeahorseIconsCache.getIcon(IconFontCharacter.SAVE)), "ChatRoomPanel.24");
    private final JComponent pinButton;

    private JButton endChatButton;
    private final JButton viewClientButton;
    private final FlatDropDownButton menuButton = UIName.set(new FlatDropDownButton(SeahorseIconsCache.getIcon(IconFontCharacter.MENU)), "ChatRoomPanel.6");
    private final int chatId;
    /**
     * Day of the last rendered message, starting at today, so messages from today get no separator
     * at first and the first older message does.
     */
    private int lastMessageDayId = Timing.LOCAL.today().day_id;
    /**
     * Request flag read by the incoming/outgoing split pane's doLayout; it stays set until the
     * pane has a nonzero height, so the divider is placed once real sizes are known.
     */
    private boolean setDivider;
    /**
     * Becomes true once the user clicks the staff-only checkbox or types; until then
     * isSendStaffMessage ignores the checkbox for a chat where the current user is the invitee.
     */
    private boolean sendStaffMessageCheckboxLck;

    /**
     * Model status seen at the previous rebuild, used to detect a switch into or out of
     * PREMODERATED.
     */
    private ChatStatus lastStatus;
    /**
     * To set when the logins are loaded asynchronously to refresh the area.
     */
    private boolean reloadLogins;

    private VoiceControlPanel voiceControlPanel;
    private AbstractVideoControlPanel screenShowControlPanel;

    /**
     * Controls are created and wired first, then hideComponents and layoutComponent, and the model
     * listener is added last, so no model callback can reach components that are not built yet.
     */
    public ChatRoomPanel(ChatRoomModel model) {
        super(new BorderLayout());
        this.cd = model.getCd();
        this.model = model;
        chatId = model.getChatId();

        exportButton.setActionCommand("EXPORT");
        exportButton.addActionListener(e -> model.export(incomingArea));
        exportButton.setToolTipText(EXPORT);

        // Outside the admin module closing also ends the chat; the model gets a confirmer that
        // shows its warning text in a yes/no dialog and goes on only on Yes.
        closeButton.addActionListener(e -> {
                    boolean endChat = !model.isAdminModule();
                    model.close(message -> Dialogs.showConfirm(this, message, Dialogs.WARNING_TITLE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION, endChat);
                }

        );
        closeButton.setActionCommand("CLOSE");
        closeButton.setToolTipText(Buttons.CLOSE);

        showAsWindowButton.addActionListener(e -> model.showAsWindow());
        showAsWindowButton.setActionCommand("WINDOW");
        showAsWindowButton.setToolTipText(DETACH);

        showAsTabButton.addActionListener(e -> model.showAsTab());
        showAsTabButton.setActionCommand("TAB");
        showAsTabButton.setToolTipText(MAKE_TAB);

        menuButton.setToolTipText(MODERATION);
        model.installMenuButtonAction(menuButton);

        pinButton = TitlePanel.createPinLabel(cd, (PropertyKey) DetachedFrame.ALWAYS_ON_TOP_KEY, DETACHED_CONTEXT_KEY);

        sendButton = (JButton) UIName.set(new GreenButton(SEND), "ChatRoomPanel.33");
        sendButton.setActionCommand("SEND");
        sendButton.addActionListener(e -> sendChat());
        sendButton.setFocusable(false);
        // Disabled until the typed listener sees text in the outgoing area.
        sendButton.setEnabled(false);

        sendStaffMessageCheckbox = UIName.set(new JCheckBox(SEND_MESSAGE_TO_STAFF_USERS_ONLY, false), "ChatRoomPanel.30");
        sendStaffMessageCheckbox.setActionCommand("CHANGE_STAFF_ONLY");
        // Any click locks the checkbox value so isSendStaffMessage starts to honour it.
        sendStaffMessageCheckbox.addActionListener(e -> sendStaffMessageCheckboxLck = true);

        endChatButton = (JButton) UIName.set(new RedButton(END_CHAT), "ChatRoomPanel.34");
        endChatButton.setActionCommand("END_CHAT");
        // Unlike the close button, the confirmer here always answers true, so the chat is ended
        // with no dialog.
        endChatButton.addActionListener(e -> model.close(message -> true, true));
        endChatButton.setFocusable(false);

        viewClientButton = UIName.set(createButton(VIEW_CLIENT, "VIEW_CLIENT", e -> model.viewClient()), "ChatRoomPanel.35");

        incomingArea = UIName.set(new IncomingMessageArea(cd, chatId, model.getCustomPadActionProvider()), "ChatRoomPanel.1");

        outgoingArea = UIName.set(new OutgoingMessageArea(cd), "ChatRoomPanel.20");
        outgoingArea.getEditor().setPlaceholderText(model.getPlaceholder());
        outgoingArea.setSendActionListener(e -> sendChat(), "SEND");
        // While typing, the checkbox is locked as well, and the model gets the text and a typing
        // notice that carries the current staff-only choice.
        outgoingArea.setKeyTypingActionListener(e -> {
            sendStaffMessageCheckboxLck = true;
            model.onTextChanged(outgoingArea.getText());
            model.userTyping(isSendStaffMessage());
        }, "TYPING");
        // After each typed key the send button follows the editor: enabled only when the outgoing
        // area is not empty.
        outgoingArea.setKeyTypedActionListener(e -> {
            sendButton.setEnabled(!isOutgoingAreaEmpty());
            model.onTextChanged(outgoingArea.getText());
        }, "TYPED");

        profilePanel = UIName.set(new UserProfilePanel(model), "ChatRoomPanel.31");

        hideComponents();

        layoutComponent();

        model.createChatRoomActionReporter(this);

        incomingArea.setChatRoomPanel(this);
        // Uses getName(), so the description carries whatever name the panel has at this point of
        // construction.
        incomingArea.setChatDescription(new ChatDescriptionImpl(getName(), chatId));
        new ChatZoomActionReporter(cd).listen(incomingArea);

        // The listener only forwards to the private handlers; chatChanged itself drops events for
        // other chat ids.
        model.addListener(new ChatRoomModel.Listener() {
            @Override
            public void chatChanged(int chatId) {
                ChatRoomPanel.this.chatChanged(chatId);
            }

            @Override
            public void chatUserChanged(Collection<Integer> userIds) {
                ChatRoomPanel.this.chatUserChanged(userIds);
            }

            @Override
            public void disableControls() {
                ChatRoomPanel.this.disableControls();
            }
        });
    }

    public int getChatId() {
        return chatId;
    }

    /**
     * Sets the flag and revalidates so the next doLayout of the split pane moves the divider.
     */
    public void setDividerLocation() {
        setDivider = true;
        splitPane.revalidate();
    }

    public void watchTheChat() {
        if (screenShowControlPanel != null) {
            screenShowControlPanel.watch();
        }
    }

    public void listenToTheChat() {
        if (voiceControlPanel != null) {
            voiceControlPanel.getListenControl().setSelected(true);
        }
    }

    /**
     * Worked cases: type 1 hides the tab button and the pin, type 2 hides the window button, and
     * any other value shows all three; rollover is cleared so a hidden or reshown button is not
     * left highlighted.
     */
    public void updateVisibilityTypeButtons(int type) {
        showAsTabButton.setVisible(type != 1);
        showAsTabButton.getModel().setRollover(false);
        showAsWindowButton.setVisible(type != 2);
        showAsWindowButton.getModel().setRollover(false);
        pinButton.setVisible(type != 1);
    }

    /**
     * The local split pane is the outer left/right split, separate from the splitPane field that
     * makeLeftPanel sets for the incoming/outgoing areas.
     */
    private void layoutComponent() {
        add(UIName.set(createTopPanel(), "ChatRoomPanel.36"), BorderLayout.NORTH);
        JSplitPane splitPane = (JSplitPane) UIName.set(new FatSplitPane(
                false,
                false,
                makeLeftPanel(),
                makeRightPanel()
        ), "ChatRoomPanel.19");
        // When the model disallows split panes the divider is fixed and cannot be collapsed with
        // one touch.
        if (!model.splitPanesEnabled()) {
            splitPane.setEnabled(false);
            splitPane.setOneTouchExpandable(false);
        }
        // Weight 1 gives all extra width to the left, message side, so the right control column
        // keeps its preferred width.
        splitPane.setResizeWeight(1);
        add(splitPane, BorderLayout.CENTER);
    }

    private JPanel createTopPanel() {
        CustomPanel topPanel = new CustomPanel(new BorderLayout());
        ChatWarningPanel warningPanel = createWarningPanel();
        if (warningPanel != null) {
            topPanel.add(UIName.set(warningPanel, "ChatRoomPanel.29"), BorderLayout.NORTH);
        }
        // The title bar gets the pin, window, tab, close, export and menu buttons only when the
        // model allows them.
        JComponent[] rightButtons = model.hasRightButtons()
            ? new JComponent[]{pinButton, showAsWindowButton, showAsTabButton, closeButton, exportButton, menuButton}
            : EMPTY_COMPONENTS;
        chatTitle = new StaticSection(getChatName(), (JComponent) UIName.set(new DefaultTitlePanel(null, rightButtons), "ChatRoomPanel.18"));
        topPanel.add(chatTitle, BorderLayout.CENTER);
        return topPanel;
    }

    /**
     * Returns null here, so no warning strip is added; a subclass can return a panel that
     * createTopPanel puts above the title.
     */
    @Nullable
    protected ChatWarningPanel createWarningPanel() {
        return null;
    }

    /**
     * Builds, top to bottom, an empty header row, the vertical split of incoming messages over the
     * profile and editor, and the row of action buttons.
     */
    private JPanel makeLeftPanel() {
        JPanel panel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "ChatRoomPanel.9");
        GridBagConstraints gbc = new GridBagConstraints();

        JPanel header_panel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "ChatRoomPanel.10");
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(header_panel, gbc);

        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets.top = 3;

        // The staff-only checkbox lives in the editor toolbar, so disableControls turns it off
        // along with the other toolbar components.
        outgoingArea.getToolBar().add(sendStaffMessageCheckbox);

        JPanel titledOutgoingArea = UIName.set(new JPanel(new BorderLayout()), "ChatRoomPanel.28");
        titledOutgoingArea.add(profilePanel, BorderLayout.NORTH);
        titledOutgoingArea.add(outgoingArea, BorderLayout.CENTER);
        // placeholder
        TosPlaceholderStatusKeyUtil.bind(cd, true);
        TosPlaceholderPanel tosPlaceholderPanel = new TosPlaceholderPanel(cd, incomingArea);
        tosPlaceholderPanel.setState(model.getIncomingPlaceholderState());
        TosPlaceholderStatusKeyUtil.setText(cd, INCOMING_AREA_PLACEHOLDER);
        splitPane = (JSplitPane) UIName.set(new JSplitPane(JSplitPane.VERTICAL_SPLIT, tosPlaceholderPanel, titledOutgoingArea) {
            // Worked number: with a pane height of 600 and setDivider set, the divider moves to
            // 600 * 2 / 3 = 400, giving two thirds to incoming messages; at height 0 the flag is
            // kept for a later layout.
            @Override
            public void doLayout() {
                super.doLayout();
                int splitPaneHeight = getHeight();
                if (setDivider && splitPaneHeight > 0) {
                    setDivider = false;
                    splitPane.setDividerLocation(splitPaneHeight * 2 / 3);
                }
            }
        }, "ChatRoomPanel.16");
        panel.add(splitPane, gbc);
        if (!model.splitPanesEnabled()) {
            splitPane.setEnabled(false);
        }

        // bottom panel with buttons
        JPanel button_panel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "ChatRoomPanel.11");
        GridBagConstraints bp_gbc = new GridBagConstraints();
        bp_gbc.anchor = GridBagConstraints.EAST;

        int currentUserId = model.getUserId();
        ChatState chatState = model.getChatState();
        // The moderation menu shows only when a chat state exists, the current user is a moderator
        // and is not the chat owner.
        menuButton.setVisible((chatState != null) && model.checkModeratorStatus()
                && chatState.getOwnerId() != currentUserId);

        if (model.isUserLookupAllowed()) {
            button_panel.add(viewClientButton, bp_gbc);
        }
        // End chat sits left of a glue with weight 1, which pushes the send button to the far
        // right edge.
        button_panel.add(endChatButton, bp_gbc);
        bp_gbc.weightx = 1.0;
        button_panel.add(Box.createHorizontalGlue(), bp_gbc);
        bp_gbc.weightx = 0.0;
        button_panel.add(sendButton, bp_gbc);

        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(button_panel, gbc);

        return panel;
    }

    /**
     * Builds the side column: the participant list fills the height, and optional control panels
     * stack below it with no vertical weight.
     */
    private JPanel makeRightPanel() {
        JPanel panel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "ChatRoomPanel.12");
        GridBagConstraints gbc = new GridBagConstraints();

        Insets insets = gbc.insets;
        insets.right = 3;
        insets.left = 3;
        gbc.weighty = 1.0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(UIName.set(new PeopleInRoomPanel(model), "ChatRoomPanel.3"), gbc);

        gbc.insets.top = 3;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Staff users get the history control, except when the model is already in chat-history
        // mode.
        if (model.isStaffUser() && !model.isChatHistoryMode()) {
            panel.add(UIName.set(new HistoryControlPanel(cd, chatId), "ChatRoomPanel.23"), gbc);
        }
        // A public room gets a reference panel, one video panel and, when the room supports it, a
        // voice panel; otherwise a remote-assist panel may be added instead.
        if (isPublicChatRoom()) {
            panel.add(UIName.set(new ReferenceControlPanel(cd, chatId, getChatName()), "ChatRoomPanel.21"), gbc);

            // A trader TV stream for this room, if one exists, yields a TraderTvControlPanel;
            // otherwise a ScreenShowControlPanel is made, and either is kept for watchTheChat.
            screenShowControlPanel = TraderTvControlPanel.getStreamForChatRoom(chatId)
                .<AbstractVideoControlPanel>map(stream -> new TraderTvControlPanel(cd, stream))
                .orElse(new ScreenShowControlPanel(cd, chatId, getChatName()));

            UIName.set(screenShowControlPanel, "ChatRoomPanel.17");
            // Using the video panel's action asks the model to show the chat as a window.
            screenShowControlPanel.addActionListener(e -> model.showAsWindow());
            panel.add(screenShowControlPanel, gbc);

            /* Voice Editor */
            gbc.insets.bottom = 3;

            if (ChatRoom.isVoiceControlAvailable(chatId)) {
                voiceControlPanel = UIName.set(new VoiceControlPanel(cd, chatId), "ChatRoomPanel.7");
                panel.add(voiceControlPanel, gbc);
            }
        } else if (model.hasRemoteAssistant()) {
            ChatState chatState = model.getChatState();
            // For remote assistance the chat owner gets the panel with the last argument false;
            // any other user gets it with true, and only if the passport grants CONTROL access to
            // this chat.
            int userId = CurrentUserProperty.KEY.getUserId(cd);
            if (chatState.getOwnerId() == userId) {
                panel.add(UIName.set(new RemoteAssistControlPanel(cd, chatId, getChatName(), false), "ChatRoomPanel.15"), gbc);
            } else {
                // control user
                ChatUser chatUser = model.getChatUser(userId);
                if (ChatUtils.isChatAccessAllowed(UserPassportProperty.lookup(cd), chatState, chatUser, ChatAccess.CONTROL))
                    panel.add(UIName.set(new RemoteAssistControlPanel(cd, chatId, getChatName(), true), "ChatRoomPanel.32"), gbc);
            }
        }
        return panel;
    }

    public String getChatName() {
        return model.getChatName();
    }

    public boolean isPublicChatRoom() {
        return model.isPublicChatRoom();
    }

    public boolean isOutgoingAreaEmpty() {
        return outgoingArea.isEmpty();
    }

    /**
     * Full refresh from the model, run for every change event of this chat; the order is
     * permission check, button visibility, closed-state handling, checkbox, title, messages and
     * profile nickname.
     */
    private void chatChanged(int chatId) {
        if (getChatId() != chatId) return;

        String checkResult = model.checkChatPermission(ChatAccess.VIEW);
        // A non-null result is a denial message: it is shown later without a parent and the room
        // is disposed with false, and nothing else is updated.
        if (checkResult != null) {
            Dialogs.showWarningLater(null, checkResult);
            model.disposeChatRoom(false);
            return;
        }

        ChatState chatState = model.getChatState();
        hideComponents();

        // A missing chat state counts as not opened, so the end button is disabled and, outside
        // the admin module, the editor shows the closed-chat text and all input controls are
        // disabled.
        boolean chatOpened = chatState != null && chatState.getStatus() != ChatStatus.CLOSED;
        endChatButton.setEnabled(chatOpened);
        if (!chatOpened && !model.isAdminModule()) {
            CustomTextPane editor = outgoingArea.getEditor();
            editor.setFocusable(false);
            editor.setText(CLOSED_CHAT_PLACEHOLDER);
            disableControls();
        }
        refreshStaffMessageCheckbox();

        model.updateChatName();
        // Worked case: an OPEN chat named Support shows just Support, while a CLOSED one shows
        // Support - CLOSED using the enum name.
        String statusText = (chatState == null || chatState.getStatus() == ChatStatus.OPEN ? null : chatState.getStatus().name());
        if (statusText != null) {
            chatTitle.setText(getChatName() + " - " + statusText);
        } else {
            chatTitle.setText(getChatName());
        }

        rebuildMessages(model.getChatMessages());

        ChatUserDetails userDetails = model.getChatUserDetails();
        profilePanel.setNickname(userDetails == null ? "" : userDetails.getNickname());
    }

    /**
     * Reloads once if any changed id is the current user or an author of a rendered message;
     * reloadLogins forces rebuildMessages to redraw so changed user names appear.
     */
    private void chatUserChanged(Collection<Integer> userIds) {
        int currentUserId = model.getUserId();
        for (Integer userId : userIds) {
            if (userId == currentUserId || chatParticipantsIds.contains(userId)) {
                reloadLogins = true;
                chatChanged(chatId);
                return;
            }
        }
    }

    /**
     * Checks run in order: no chat state returns silently, empty text warns, a closed chat starts
     * the resume-request action instead of sending, and only then the model sends.
     */
    private void sendChat() {
        final ChatState chatState = model.getChatState();
        if (chatState == null) return;

        if (isOutgoingAreaEmpty()) {
            Dialogs.showWarning(this, CANNOT_SEND_AN_EMPTY_MESSAGE);
            return;
        }

        if (chatState.getStatus() == ChatStatus.CLOSED) {
            ActionRegistry.executeAction(cd, ChatActionItem.ASK_RESUME_REQUEST, chatState);
            return;
        }

        String checkResult = model.sendMessage(outgoingArea.getText(), isSendStaffMessage());
        // A non-null result from sendMessage is warning text and the typed text is kept; null
        // means sent, so the editor is cleared.
        if (checkResult != null) {
            Dialogs.showWarning(this, checkResult);
        } else {
            outgoingArea.clearText();
        }
    }

    public void requestCancelAndDisposeChatRoom() {
        model.disposeChatRoom(true);
    }

    /**
     * End chat and view client show only for a known chat that is not public; with no chat state
     * both are hidden.
     */
    private void hideComponents() {
        ChatState chatState = model.getChatState();
        boolean showButtons = chatState != null && !chatState.isPublicChat();
        endChatButton.setVisible(showButtons);
        viewClientButton.setVisible(showButtons);
    }

    /**
     * The checkbox shows for staff, is editable only when the current user is the chat's invitee,
     * and its tick mirrors isSendStaffMessage.
     */
    private void refreshStaffMessageCheckbox() {
        boolean isStaff = model.isStaffUser();
        sendStaffMessageCheckbox.setVisible(isStaff);

        ChatState chatState = model.getChatState();
        if (chatState == null) return;

        sendStaffMessageCheckbox.setEnabled(chatState.getInviteeId() == model.getUserId());
        sendStaffMessageCheckbox.setSelected(isSendStaffMessage());
    }

    /**
     * Worked cases: a non-staff user, a missing state or a public chat give false; a staff user
     * who is not the invitee always gets true; the invitee gets false until the checkbox is locked
     * and then the checkbox value.
     */
    private boolean isSendStaffMessage() {
        if (!model.isStaffUser()) return false;

        ChatState chatState = model.getChatState();
        if (chatState == null || chatState.isPublicChat()) return false;

        if (chatState.getInviteeId() == model.getUserId()) {
            // we have not started the chat
            if (sendStaffMessageCheckboxLck) {
                // user selected checkbox value
                return sendStaffMessageCheckbox.isSelected();
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Chooses between a full redraw and appending; since each message is appended in order, a
     * prefix that still matches the model lets only the tail be added.
     */
    private void rebuildMessages(List<ChatMessage> chatMessages) {
        // Worked case: last status OPEN and current PREMODERATED gives true != false, a change; a
        // full redraw follows only for moderators, whose status tags depend on it.
        boolean statusChanged = (lastStatus == ChatStatus.PREMODERATED) != (model.getChatStatus() == ChatStatus.PREMODERATED);
        lastStatus = model.getChatStatus();
        if (statusChanged && model.checkModeratorStatus()) {
            // premoderation status changed => full refresh
            clearAndAppendMessages(chatMessages);
            return;
        }
        // The model has fewer messages than were rendered, so the rendered prefix cannot be
        // reused.
        if (messages.size() > chatMessages.size()) {
            // some messages were deleted => full refresh
            clearAndAppendMessages(chatMessages);
            return;
        }
        /**
         * Force the rebuilding of messages if the logins has been loaded asynchronously successfully.
         */
        if (reloadLogins) {
            reloadLogins = false;
            clearAndAppendMessages(chatMessages);
        }
        // check if messages were updated
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMessageId() != chatMessages.get(i).getMessageId() || messages.get(i).getMessageStatus() != chatMessages.get(i).getMessageStatus()) {
                clearAndAppendMessages(chatMessages);
                return; // full refresh
            }
        }
        // append all new messages
        if (chatMessages.size() > messages.size()) {
            appendMessages(chatMessages.subList(messages.size(), chatMessages.size()));
        }
    }

    /**
     * Empties the incoming area and both tracking collections, then re-renders every message;
     * above 400 messages in accelerated mode the text is built into a new document that is applied
     * once at the end.
     */
    private void clearAndAppendMessages(List<ChatMessage> chatMessages) {
        boolean acc = ChatRoomModel.isAccelerated() && chatMessages.size() > 400;
        if (acc) {
            incomingArea.createNewDocument();
        }
        incomingArea.clearText();

        messages.clear();
        chatParticipantsIds.clear();
        appendMessages(chatMessages);
        if (acc) {
            incomingArea.applyNewDocument();
        }
    }

    /**
     * Makes the editor read-only and disables end chat, send and every toolbar control, the
     * staff-only checkbox included.
     */
    private void disableControls() {
        outgoingArea.setEditable(false);
        endChatButton.setEnabled(false);
        sendButton.setEnabled(false);
        for (Component component : outgoingArea.getToolBar().getComponents()) {
            component.setEnabled(false);
        }
    }

    /**
     * Renders each message as optional day separator, time, status tag, user name, optional device
     * icon, colon and body, then records it in messages and chatParticipantsIds.
     */
    private void appendMessages(Collection<ChatMessage> chatMessages) {
        // User logins are shown only when the passport allows looking up users.
        boolean show_logins = UserPassportProperty.lookup(cd).isAllowed(StaffPermission.LOOKUP_USERS);
        // pre-load user details
        IntSet chat_user_ids = new IntHashSet();
        for (ChatMessage chat_message : chatMessages) {
            chat_user_ids.add(chat_message.getUserId());
        }
        Map<Integer, ChatUserDetails> userDetailsMap = model.getChatUsersDetails(chat_user_ids);
        int current_user_id = CurrentUserProperty.KEY.getUserId(cd);
        boolean moderator = model.checkModeratorStatus();
        for (ChatMessage chat_message : chatMessages) {
            ChatRoomPanelAttributeProvider attrsProvider = ChatRoomModel.getAttributesProvider(chat_message);
            // add separator if new day_id comes
            int message_day = Timing.LOCAL.getByTime(chat_message.getMessageTime()).day_id;
            // Worked case: with lastMessageDayId at today, a message from yesterday gets a
            // full-date separator line, and the next message from the same day does not.
            if (message_day != lastMessageDayId) {
                // add separator
                String date = formatLongTime(chat_message.getMessageTime());
                incomingArea.appendMessage("------- " + date + " -------", attrsProvider.getDetaultAttrs());
                incomingArea.appendHtmlMessage("<br>");
            }
            incomingArea.appendMessage(formatShortTime(chat_message.getMessageTime()) + " ", attrsProvider.getTimeAttrs());
            // Only one tag is written: CENSORED, PENDING or STAFF ONLY from the message status,
            // else approved for moderators in a premoderated chat.
            if (chat_message.getMessageStatus() == ChatMessageStatus.CENSORED) {
                incomingArea.appendMessage("[CENSORED]", attrsProvider.getStatusAttrs(chat_message, moderator));
                incomingArea.appendHtmlMessage(" ");
            } else if (chat_message.getMessageStatus() == ChatMessageStatus.PENDING) {
                incomingArea.appendMessage(" [PENDING]", attrsProvider.getStatusAttrs(chat_message, moderator));
                incomingArea.appendHtmlMessage(" ");
            } else if (chat_message.getMessageStatus() == ChatMessageStatus.STAFF_ONLY) {
                incomingArea.appendMessage(" [STAFF ONLY]", attrsProvider.getStatusAttrs(chat_message, moderator));
                incomingArea.appendHtmlMessage(" ");
            } else if (model.getChatStatus() == ChatStatus.PREMODERATED && moderator) {
                incomingArea.appendMessage("[approved]", attrsProvider.getStatusAttrs(chat_message, true));
                incomingArea.appendHtmlMessage(" ");
            }
            ChatUser message_owner = model.getChatUser(chat_message.getUserId());
            String user_name = attrsProvider.getUserName(chat_message, userDetailsMap.get(chat_message.getUserId()), show_logins);
            incomingArea.appendMessage(user_name,
                    attrsProvider.getNicknameAttrs(model.getChatState(), current_user_id, message_owner, chat_message, moderator));

            // log device type only if current user is staff user, current message has device type and context is admin
            if (ChatUtils.isStaffUser(UserPassportProperty.KEY.getValue(cd)) &&
                    chat_message.getUserId() != current_user_id && model.isAdminModule() && chat_message.getDeviceType() != null) {
                SimpleAttributeSet attributeSet = new SimpleAttributeSet();
                attributeSet.addAttribute("chat_device", chat_message.getDeviceType());
                attributeSet.addAttribute("chat_user", chat_message.getUserId());
                attributeSet.addAttribute("chat_id", chat_message.getChatId());
                incomingArea.appendHtmlMessage("<img src='" + ChatRoomPanelAttributeProvider.getDeviceImageBase64(this, chat_message.getDeviceType()) + "' />", attributeSet);
            }
            incomingArea.appendMessage(": ", attrsProvider.getTimeAttrs());

            // A null body is rendered as an empty string.
            String html_message = (chat_message.getMessageBody() != null) ? chat_message.getMessageBody() : "";
            incomingArea.appendHtmlMessage(attrsProvider.getFormattedHtmlMessage(html_message), attrsProvider.getBodyAttrs());
            incomingArea.appendHtmlMessage("<br>");

            chatParticipantsIds.add(chat_message.getUserId());
            messages.add(chat_message);
            // Updated per message so the next message only gets a separator when its day differs.
            lastMessageDayId = message_day;
        }
        // In accelerated mode the document's multiByte property is set to false after the text is
        // added.
        if (ChatRoomModel.isAccelerated()) {
            // java optimization
            incomingArea.getDocument().putProperty("multiByte", false);
        }
    }

    /**
     * Shared factory for a plain unfocusable button; a null command or null listener is skipped.
     */
    public static JButton createButton(String title, String actionCommand, ActionListener listener) {
        JButton button = UIName.set(new JButton(title), "ChatRoomPanel.8");
        if (actionCommand != null) {
            button.setActionCommand(actionCommand);
        }
        if (listener != null) {
            button.addActionListener(listener);
        }
        button.setFocusable(false);
        return button;
    }

    public String getCloseChatRoomWarning() {
        return model.getCloseChatRoomWarning();
    }

    public void updateDetachedContext(ContextDescriptor detachedContext) {
        DETACHED_CONTEXT_KEY.setValue(cd, detachedContext);
    }

    /**
     * Rebuilds the incoming area with a fresh document so rendering uses the new look and feel,
     * then redraws a copy of the rendered messages, since clearAndAppendMessages empties the list
     * it would read.
     */
    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Returns early while the fields are still null, as they are if this runs before the
        // constructor has set them.
        if (messages == null || incomingArea == null) return;
        incomingArea.createNewDocument();
        incomingArea.applyNewDocument();
        incomingArea.applyDocumentListener();
        clearAndAppendMessages(new ArrayList<>(messages));
    }

    /**
     * A time of 0 prints Numeric.N_A instead of the epoch time.
     */
    private static String formatShortTime(long value) {
        Date date = new Date(value);
        return value == 0L ? Numeric.N_A : SHORT_TIME_FORMAT.format(date);
    }

    /**
     * Same 0 rule as formatShortTime, for the full date in day separators.
     */
    private static String formatLongTime(long value) {
        Date date = new Date(value);
        return value == 0L ? Numeric.N_A : LONG_TIME_FORMAT.format(date);
    }
}
