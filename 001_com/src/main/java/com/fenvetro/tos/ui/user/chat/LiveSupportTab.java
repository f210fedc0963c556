/*
 * Builds the live support chat tab: a warning strip on top, then a vertical split whose upper half
 * holds global messages, a phone line, the request button with its hint, the open-hours labels and
 * the owner's room list, and whose lower half holds FAQs plus an optional link bar.
 * configurationUpdated is the central refresh. It narrows the user's accessible channels to the
 * open ones in openedChannels, and that set drives button visibility, the open or closed message,
 * the phone label and the filler. Room list, chat, time zone, passport and global parameter
 * changes each re-run only the part they affect. The divider position is saved and restored
 * through the configuration node.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.PressButtonReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.SupportDepartmentChatChannelMapper;
import com.fenvetro.tos.data.chat.ChatChannel;
import com.fenvetro.tos.data.chat.supporthours.DepartmentSchedule;
import com.fenvetro.tos.data.chat.supporthours.globalmessages.ChatGlobalMessageGroup;
import com.fenvetro.tos.enums.ChatStatus;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.chat.ChatUtils;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowNoGapsLayout;
import com.fenvetro.tos.ui.controls.link.URLLinkLabel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.InfoBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTabbedPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.TimeZoneManager;
import com.fenvetro.tos.ui.user.UserStartOptionsManager;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.centrals.chat.ChatCentral;
import com.fenvetro.tos.ui.user.centrals.chat.ChatListener;
import com.fenvetro.tos.ui.user.centrals.chat.ChatSupportHoursAgent;
import com.fenvetro.tos.ui.user.centrals.chat.RoomListChatAgent;
import com.fenvetro.tos.ui.user.chat.actions.ChatActionItem;
import com.fenvetro.tos.ui.user.chat.chatroompanel.DraftChatRoomModel;
import com.fenvetro.tos.ui.user.chat.supporthours.GlobalMessagesComponent;
import com.fenvetro.tos.ui.user.chat.supporthours.ScheduleDescriptionFormatter;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.PriorityHorizontalLayout;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.HintUtil;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.TruncatedValueTooltip;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Acts as its own listener for chat changes, support-hours callbacks, configuration persistence
 * and the request button's clicks.
 */
public class LiveSupportTab extends JPanel implements ChatListener, ChatSupportHoursAgent.Listener, Configurable, ActionListener {
    /**
     * The two texts the request button alternates between in updateCreateButton, depending on
     * whether a support chat is already active.
     */
    public static final String CREATE_SUPPORT_REQUEST = LocalizerHook.getString_u("userbase.chat.LiveSupportTab.CreateSupportRequest", "Create support request...");
    public static final String OPEN_ACTIVE_REQUEST = LocalizerHook.getString_u("userbase.chat.LiveSupportTab.OpenActiveRequest", "Open active request");

    /**
     * Format string whose single %s is filled with the failure message in errorHappened.
     */
    public static final String COULD_NOT_LOAD_CONFIGURATION = LocalizerHook.getString_u("userbase.chat.LiveSupportTab.CouldNotLoadConfiguration",
        "Couldn't load chat support hours configuration: %s");

    private static final String OPEN = LocalizerHook.getString_u("userbase.chat.LiveSupportTab.Open", "Open hours: ");
    /**
     * Wrapped in an html tag in the constructor, so the <br> renders as a line break inside the
     * balloon.
     */
    private static final String HINT_TEXT = LocalizerHook.getString_u("userbase.chat.LiveSupportTab.HintText",
        "You can only create one support request at a time.<br>To start a new chat, close your active request.");
    /**
     * Text and link caption for the link bar, used only when createIntegrationLinkPanel runs,
     * which happens only if the link model reports a link as available.
     */
    private static final String SCHWAB_INTEGRATION_INFO = LocalizerHook.getString_u(
        "userbase.chat.LiveSupportTab.SchwabIntegrationInfo", "Are you looking for information " +
            "about our acquisition by Charles Schwab? Check out ");
    private static final String SCHWAB_ACQUISITION_FAQS = LocalizerHook.getString_u(
        "userbase.chat.LiveSupportTab.SchwabAcquisitionFAQs", "Charles Schwab Acquisition FAQs");

    @NonNls
    private static final String LAYOUT_NAME = "LiveSupportTab";
    @NonNls
    private static final Node<Integer> DIVIDER_LOCATION_NODE = Node.ofInteger("DIVIDER_LOCATION");

    /**
     * Gaps passed to SeahorseEmptyBorder in layoutComponent: TEXT_AND_BUTTON_GAP above the
     * controls, BUTTON_AND_TABLE_GAP under the top panel, BORDER_INSET around the chat panel,
     * under the phone label and around the link text, INTEGRATION_PANEL_BOTTOM_GAP under the link
     * text.
     */
    private static final float TEXT_AND_BUTTON_GAP = 1.5f;
    private static final float BUTTON_AND_TABLE_GAP = 2f;
    private static final float BORDER_INSET = 1f;
    private static final float INTEGRATION_PANEL_BOTTOM_GAP = 0.5f;

    /**
     * Shared by both open-hours labels, so the title and the hours text always use the same
     * colours.
     */
    private static final ResourceGetter<ComponentColorScheme> OPEN_HOURS_COLOR_GETTER = new SimpleForegroundLabelResourceGetter(
        ColorKey.D_107, ColorKey.B_207);

    /**
     * Size scheme for the filler placed between the button panel and the hours labels;
     * updateFiller shows the filler only while the request button is visible.
     */
    private static final SimpleLayoutSizeSchemeGetter FILLER_SIZE_GETTER = new SimpleLayoutSizeSchemeGetter(1f, null);

    /**
     * Gives the FAQs panel a height of 30 in scheme units and leaves its width unset.
     */
    private static final ResourceGetter<LayoutSizeScheme> FAQS_PANEL_SIZE_GETTER =
        new SimpleLayoutSizeSchemeGetter(null, 30f);

    private final ContextDescriptor cd;
    private final ChatSupportHoursAgent chatSupportHoursAgent;
    private final RoomListChatAgent roomListChatAgent;

    /**
     * Visible only when at least one channel is open; its text switches between creating a request
     * and opening the active one.
     */
    private final CustomButton requestButton =
        UIName.set(new CustomButton(CREATE_SUPPORT_REQUEST), "LiveSupportTab.2");
    private final CustomLabel openHoursLabelTitle = UIName.set(new CustomLabel(OPEN), "LiveSupportTab.9");
    /**
     * Reports 10 pixels more preferred width than its text needs, while keeping the text's height,
     * so the layout gives the hours text some extra room.
     */
    private final CustomLabel openHoursLabel =
        (CustomLabel) UIName.set(new CustomLabel() {
            @Override
            public Dimension getPreferredSize() {
                Dimension superSize = super.getPreferredSize();
                return new Dimension(superSize.width + 10, superSize.height);
            }
        }, "LiveSupportTab.7");
    private final GlobalMessagesComponent globalMessages;
    private final CustomLabel phoneLabel = UIName.set(new CustomLabel(), "LiveSupportTab.4");
    /**
     * Info label whose balloon explains the one-request limit; updateCreateButton shows it only
     * while a support chat is active.
     */
    private final AbstractButton hintButton;

    private final CustomPanel filler = new CustomPanel(new BorderLayout());

    /**
     * Lower half of the split: FAQs in the centre and, when available, the link bar in the south.
     */
    private final CustomPanel helpPanel = UIName.set(new CustomPanel(new BorderLayout()), "LiveSupportTab.8");
    private final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    private final SchwabIntegrationLinkModel integrationLinkModel;

    /**
     * Null when no configuration is loaded, when no schedule matches an accessible channel, or
     * when the first matching schedule is inactive; updateOpenHours then hides both hours labels.
     */
    @Nullable
    private DepartmentSchedule openHoursSchedule;
    /**
     * Kept so that a later link callback can remove the previous bar before adding a new one.
     */
    private JPanel integrationLinkPanel;

    /**
     * Empty until configurationUpdated fills it; actionPerformed picks the draft room's default
     * channel from this set.
     */
    private Set<ChatChannel> openedChannels = Collections.emptySet();

    public LiveSupportTab(ContextDescriptor cd) {
        super(new BorderLayout());
        this.cd = cd;

        // Registers this tab with the configuration point under LAYOUT_NAME; loadConfiguration and
        // storeConfiguration handle its saved state.
        ConfigurationPoint.registerUniqChildComponent(cd, this, LAYOUT_NAME);

        integrationLinkModel = new SchwabIntegrationLinkModel(cd);

        globalMessages = UIName.set(new GlobalMessagesComponent(), "LiveSupportTab.1");
        // The agent reports back to this tab; its configuration can still be null, which
        // configurationUpdated checks.
        chatSupportHoursAgent = new ChatSupportHoursAgent(cd, this);
        // Tracks the user's own rooms; any change to the room entity list re-runs
        // updateCreateButton, so the button text follows the active support chat.
        roomListChatAgent = new RoomListChatAgent(cd, 0, 0, RoomListChatAgent.Type.OWNER_ROOM_LIST);
        roomListChatAgent.setListener(this);
        roomListChatAgent.getRoomEntities().addEntityListListener((list, changedEntities) -> updateCreateButton());

        BalloonTip balloonTip = new InfoBalloonTip(String.format("<html>%s</html>", HINT_TEXT));
        // hintButton must exist before layoutComponent runs, because layoutComponent adds it to
        // the button panel.
        hintButton = UIName.set(HintUtil.createLabelWithBalloon(balloonTip), "LiveSupportTab.10");

        layoutComponent();

        requestButton.addActionListener(this);
        // Reports a chat analytics event each time the request button is pressed, alongside the
        // action listener registered above.
        new PressButtonReporter(cd, AnalyticEvent.CHAT, "tos:chat:live support", "chat", "live support request started")
            .listen(requestButton);

        // Runs an initial refresh so visibility, texts and the schedule reflect the current state
        // before any agent callback arrives.
        configurationUpdated();

        // A time zone change only reformats the hours text; passport and global parameter changes
        // only re-sync the filler.
        cd.addListener(TimeZoneManager.CURRENT_TIMEZONE, pcontext -> updateOpenHours());

        cd.addListener(UserPassportProperty.KEY, pcontext -> updateFiller());
        cd.addListener(GlobalParametersProperty.KEY, pcontext -> updateFiller());
    }

    @Override
    public void configurationUpdated() {
        // open is true when at least one accessible channel passes the agent's open-hours filter;
        // for example, two accessible channels with both closed make openedChannels empty and hide
        // the button.
        Set<ChatChannel> channels = ChatUtils.getAccessibleChatChannels(UserPassportProperty.lookup(cd));
        openedChannels = chatSupportHoursAgent.filterOpenChannels(channels);
        boolean open = !openedChannels.isEmpty();

        requestButton.setVisible(open);

        if (chatSupportHoursAgent.getConfiguration() != null) {
            // Matches schedules against all accessible channels, not only the open ones. The first
            // schedule whose department maps to any of them is taken, and it is then discarded if
            // inactive; later matches are not tried.
            openHoursSchedule = chatSupportHoursAgent.getConfiguration().getSchedules().stream()
                .filter(schedule -> SupportDepartmentChatChannelMapper.getChannels(schedule.getDepartment())
                    .stream().anyMatch(channels::contains))
                .findFirst()
                .filter(DepartmentSchedule::isActive)
                .orElse(null);
            // Only called when a configuration exists; without one, the hours labels keep whatever
            // state they had.
            updateOpenHours();
        }

        // The global message depends on whether any channel is open; a null message leaves the
        // previously shown text in place.
        ChatGlobalMessageGroup group = open ? ChatGlobalMessageGroup.OPEN : ChatGlobalMessageGroup.CLOSED;
        String message = chatSupportHoursAgent.getActualMessage(group);
        if (message != null) {
            globalMessages.setMessage(message);
        }

        // The phone number appears only when everything is closed and the agent allows it; the
        // property files are reloaded on each refresh to read it.
        if (!open && chatSupportHoursAgent.showPhone()) {
            phoneLabel.setVisible(true);
            UserStartOptionsManager userStartOptionsManager = new UserStartOptionsManager();
            userStartOptionsManager.loadPropertyFiles();
            phoneLabel.setText(userStartOptionsManager.getTechSupportPhone());
        } else {
            phoneLabel.setVisible(false);
        }

        // updateFiller must follow the setVisible call above, since it copies the request button's
        // visibility.
        updateCreateButton();
        updateFiller();
    }

    private void updateCreateButton() {
        // Active support chat: the button reopens that chat and the hint is shown. No active chat:
        // the button offers a new request and the hint is hidden.
        boolean supportChatActive = roomListChatAgent.isSupportChatActive();
        requestButton.setText(supportChatActive ? OPEN_ACTIVE_REQUEST : CREATE_SUPPORT_REQUEST);
        hintButton.setVisible(supportChatActive);
    }

    @Override
    public void errorHappened(Throwable throwable) {
        // Shows the failure message in an error dialog, for example when the support-hours
        // configuration cannot be loaded.
        Dialogs.showError(this, String.format(COULD_NOT_LOAD_CONFIGURATION, throwable.getMessage()));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The request button is the only component registered with this listener, so other sources
        // are ignored.
        if (e.getSource() == requestButton) {
            ChatActivator<?> chatActivator = ChatActivator.getSupport(cd);
            ChatTabsController chatTabsController = chatActivator.getChatTabbedPanel().getChatTabsController();
            // With an active chat, the first room whose status is not CLOSED is shown; if every
            // room is closed, the click does nothing.
            if (roomListChatAgent.isSupportChatActive()) {
                roomListChatAgent.getRoomEntities().stream()
                    .filter(entity -> entity.getChatState().getStatus() != ChatStatus.CLOSED)
                    .findFirst()
                    .ifPresent(chatStateEntity -> ActionRegistry.executeAction(cd, ChatActionItem.SHOW, chatStateEntity.getChatState()));
            } else {
                // -1 is the room tab of the draft request
                if (!chatTabsController.containsRoomTab(-1)) {
                    // Reached only when no draft tab exists yet. If no default channel is found
                    // among openedChannels, a warning is shown and the method returns without
                    // selecting a tab.
                    ChatChannel channel = DraftChatRoomModel.findDefaultChannel(openedChannels);
                    if (channel == null) {
                        Dialogs.showWarning(this, ChatCentral.HAVEN_T_INITIALIZED_YET);
                        return;
                    }
                    createDraftRoom(chatActivator, channel);
                }
                // Selecting -1 covers both a draft tab just created and one left from an earlier
                // click, so repeated clicks reuse a single draft.
                chatTabsController.selectRoomTab(-1);
            }
        }
    }

    private void createDraftRoom(ChatActivator<?> chatActivator, ChatChannel channel) {
        CustomTabbedPane tabbedPane = chatActivator.getChatTabbedPanel().getTabbedPane();
        // The draft model gets its own detached context derived from this tab's context, not the
        // tab's context itself.
        ContextDescriptor modelCd = DetachedFrame.createDetachedContext(cd);
        DraftChatRoomModel model = new DraftChatRoomModel(modelCd, chatActivator, channel);
        ChatRoomPanel component = new SupportChatRoomPanel(model);
        component.setDividerLocation();
        // The tab starts with an empty title, and once it is added the model is given empty text
        // as its first input.
        tabbedPane.addTab("", component);
        model.onTextChanged("");
    }

    /**
     * Assembles the widget tree once, from the constructor; visibility and texts are set later by
     * the update methods.
     */
    private void layoutComponent() {
        phoneLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        phoneLabel.setBorder(new SeahorseEmptyBorder(0, 0, BORDER_INSET, 0));
        openHoursLabel.setColorSchemeGetter(OPEN_HOURS_COLOR_GETTER);
        openHoursLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        new TruncatedValueTooltip(openHoursLabel);
        ChatWarningPanel warningPanel =
            (ChatWarningPanel) UIName.set(new SupportChatWarningPanel(cd), "LiveSupportTab.12");
        add(warningPanel, BorderLayout.NORTH);

        CustomPanel chatPanel = UIName.set(createChatPanel(), "LiveSupportTab.13");
        splitPane.add(chatPanel);
        splitPane.add(helpPanel);

        add(splitPane, BorderLayout.CENTER);

        SupportFAQsPanel faqsPanel = UIName.set(createFAQsPanel(), "LiveSupportTab.11");
        helpPanel.add(faqsPanel, BorderLayout.CENTER);

        // global messages panel
        JPanel topPanel = UIName.set(new JPanel(new BorderLayout()), "LiveSupportTab.5");
        topPanel.setBorder(new SeahorseEmptyBorder(0, 0, BUTTON_AND_TABLE_GAP, 0));
        topPanel.add(globalMessages, BorderLayout.CENTER);

        // request button and phone panel
        JPanel controlsPanel = UIName.set(new JPanel(new BorderLayout()), "LiveSupportTab.6");
        controlsPanel.setBorder(new SeahorseEmptyBorder(TEXT_AND_BUTTON_GAP, 0, 0, 0));
        topPanel.add(controlsPanel, BorderLayout.SOUTH);

        chatPanel.add(topPanel, BorderLayout.NORTH);

        JPanel phonePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        phonePanel.add(phoneLabel);
        controlsPanel.add(phonePanel, BorderLayout.NORTH);

        // Children are added with constraint keys A to E in this order: the button panel, the
        // filler, the hours title, the hours text and an empty trailing panel.
        JPanel buttonsAndLabelPanel = new JPanel(new PriorityHorizontalLayout());
        JPanel buttonPanel = new JPanel(new SeahorseOneLineFlowNoGapsLayout(OneLineFlowLayout.Align.LEFT, 0.5f));
        buttonPanel.add(requestButton);
        buttonPanel.add(hintButton);
        filler.setLayoutSizeSchemeGetter(FILLER_SIZE_GETTER);
        buttonsAndLabelPanel.add(buttonPanel, "A");
        buttonsAndLabelPanel.add(wrap(filler), "B");

        openHoursLabelTitle.setColorSchemeGetter(OPEN_HOURS_COLOR_GETTER);
        buttonsAndLabelPanel.add(wrap(openHoursLabelTitle), "C");
        buttonsAndLabelPanel.add(wrap(openHoursLabel), "D");
        buttonsAndLabelPanel.add(new JPanel(), "E");

        controlsPanel.add(buttonsAndLabelPanel, BorderLayout.SOUTH);

        RoomListPanel roomListPanel = UIName.set(
            new RoomListPanel(cd, RoomListChatAgent.Type.OWNER_ROOM_LIST), "LiveSupportTab.3");
        roomListPanel.setChatAgentListener(this);
        chatPanel.add(roomListPanel, BorderLayout.CENTER);

        // The divider is set to the chat panel's preferred height only after all of its content is
        // added, so the upper half fits that content; loadConfiguration can later replace the
        // value.
        int dividerLocation = (int) chatPanel.getPreferredSize().getHeight();
        splitPane.setDividerLocation(dividerLocation);

        // Hands addIntegrationLinkPanelIfAvailable to the link model, which calls it to add or
        // replace the link bar in helpPanel.
        integrationLinkModel.setAndFireLinkListener(this::addIntegrationLinkPanelIfAvailable);
    }

    private static CustomPanel createChatPanel() {
        CustomPanel panel = new CustomPanel(new BorderLayout());
        panel.setBorder(new SeahorseEmptyBorder(BORDER_INSET));
        return panel;
    }

    private SupportFAQsPanel createFAQsPanel() {
        SupportFAQsPanel panel = new SupportFAQsPanel(cd);
        panel.setLayoutSizeSchemeGetter(FAQS_PANEL_SIZE_GETTER);
        return panel;
    }

    /**
     * Puts the component in the centre of a BorderLayout panel, so it fills whatever cell the
     * priority layout gives it.
     */
    private static JPanel wrap(JComponent component) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(component, BorderLayout.CENTER);
        return panel;
    }

    private void updateFiller() {
        filler.setVisible(requestButton.isVisible());
    }

    private void updateOpenHours() {
        // The text stays empty unless both a schedule and a current time zone exist. It is
        // formatted for the present instant, so it refreshes only when this method runs again.
        String text = "";
        if (openHoursSchedule != null) {
            TimeZone timeZone = TimeZoneManager.getCurrentTimeZone(cd);
            if (timeZone != null) {
                ZoneId zone = timeZone.toZoneId();
                text = ScheduleDescriptionFormatter
                    .format(openHoursSchedule, zone, Instant.now());
            }
        }
        // A blank result hides both the title and the hours text together, so "Open hours:" never
        // appears on its own.
        if (StringUtils.isNotBlank(text)) {
            openHoursLabel.setText(text);
            openHoursLabel.setVisible(true);
            openHoursLabelTitle.setVisible(true);
        } else {
            openHoursLabel.setVisible(false);
            openHoursLabelTitle.setVisible(false);
        }
    }

    @Override
    public void chatChanged(int chatId) {
        updateCreateButton();
    }

    private void addIntegrationLinkPanelIfAvailable() {
        // Removes the previous bar first so repeated callbacks never stack bars; if the link is no
        // longer available, no bar is shown.
        if (integrationLinkPanel != null) {
            helpPanel.remove(integrationLinkPanel);
        }
        if (integrationLinkModel.isIntegrationLinkAvailable()) {
            integrationLinkPanel = createIntegrationLinkPanel();
            helpPanel.add(integrationLinkPanel, BorderLayout.SOUTH);
        }
    }

    private JPanel createIntegrationLinkPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JSeparator(), BorderLayout.NORTH);

        JPanel textPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        textPanel.add(new JLabel(SCHWAB_INTEGRATION_INFO));
        textPanel.add(new URLLinkLabel(SCHWAB_ACQUISITION_FAQS, integrationLinkModel.getIntegrationLinkURL()));
        textPanel.setBorder(new SeahorseEmptyBorder(BORDER_INSET, BORDER_INSET, INTEGRATION_PANEL_BOTTOM_GAP, BORDER_INSET));

        // A separator sits on top, and the text with its link is placed at the west edge rather
        // than stretched across the width.
        panel.add(textPanel, BorderLayout.WEST);
        return panel;
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // Passing null as the default means a missing saved value keeps the divider position
        // computed in layoutComponent.
        Integer dividerLocation = node.get(DIVIDER_LOCATION_NODE, null);
        if (dividerLocation != null) {
            splitPane.setDividerLocation(dividerLocation);
        }
    }

    @Override
    public void storeConfiguration(Preferences node) {
        node.put(DIVIDER_LOCATION_NODE, splitPane.getDividerLocation());
    }

}
