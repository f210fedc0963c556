/*
 * Builds the main client chat window content: a tabbed pane holding a Chat Rooms tab, an Audio
 * Settings tab and, depending on the user's permissions, Seminars and Trade Flash Feed tabs, shown
 * beside a right-aligned strip that holds the caller's button. The constructor wires a tab
 * controller, a change listener and an analytics reporter to the same pane. Selecting any tab
 * other than Audio Settings tells the audio settings panel to leave its settings. Closing the
 * panel resets voice chat settings when a voice chat central is found in the context.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.analytics.reporters.ChatTabChangeReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.ui.controls.panel.TabbedPaneWithRightComponent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.SegmentSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTabbedPane;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.user.centrals.chat.VoiceChatCentral;
import com.fenvetro.tos.ui.user.chat.seminar.SeminarCatalogPanel;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.thinkstuff.ThinkStuffTab;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;

/**
 * Tab titles are localized once at class load and also serve as the keys for looking tabs up by
 * title.
 */
public class ClientChatTabbedPanel extends ChatPanel {

    public static final String CHAT_ROOMS_TAB_TITLE = LocalizerHook.getString_u("userbase.chat.ClientChatTabbedPanel.ChatRoomsTabTitle", "Chat Rooms");
    public static final String AUDIO_SETTINGS_TAB_TITLE = LocalizerHook.getString_u("userbase.chat.ClientChatTabbedPanel.AudioSettingsTabTitle", "Audio Settings");
    public static final String SEMINARS_TAB_TITLE = LocalizerHook.getString_u("userbase.chat.ClientChatTabbedPanel.SeminarsTabTitle", "Seminars");
    public static final String THINKSTUFF_TAB_TITLE = LocalizerHook.getString_u("userbase.chat.ClientChatTabbedPanel.ThinkstuffTabTitle", "Trade Flash Feed");

    private final ChatTabbedPane tabsPane;
    /**
     * Index of the Audio Settings tab, fixed at construction and compared against the selected
     * index on each tab change.
     */
    private final int audioSettingsTab;
    private final ContextDescriptor cd;
    private final AudioSettingsPanel audioSettings;
    private final ChatTabsController chatTabsController;

    public ClientChatTabbedPanel(ContextDescriptor cd, JComponent button) {
        this.cd = cd;
        // Pins this panel to a fixed layout size scheme instead of resolving one from the
        // look-and-feel.
        setLayoutSizeSchemeGetter(new FixedResourceGetter<>(new LayoutSizeSchemeImpl(new FontSizeDimension(68f, 52f))));

        // create sub-panels
        tabsPane = UIName.set(
                new ChatTabbedPane(ChatActivator.getMain(cd)),
                "ClientChatTabbedPanel.1"
        );
        // The selection controller and the outer controller share tabsPane, so tab changes made
        // through getChatTabsController act on the pane built here.
        chatTabsController = new ChatTabsController(cd, new ChatTabsSelectionController(cd, tabsPane));
        audioSettings = UIName.set(new AudioSettingsPanel(cd), "ClientChatTabbedPanel.4");
        JPanel buttonPanel = UIName.set(
                new JPanel(new OneLineFlowLayout(OneLineFlowLayout.Align.RIGHT)),
                "ClientChatTabbedPanel.6"
        );
        // A separator comes before the caller's button, so the button sits at the far right of the
        // tab strip.
        buttonPanel.add(UIName.set(new SegmentSeparator(), "ClientChatTabbedPanel.10"));
        buttonPanel.add(button);
        JComponent tabWrapper = UIName.set(
                new TabbedPaneWithRightComponent<>(tabsPane, buttonPanel),
                "ClientChatTabbedPanel.9"
        );

        // Chat Rooms and Audio Settings are always added, in that order, before any optional tab.
        tabsPane.addTab(CHAT_ROOMS_TAB_TITLE, UIName.set(new ChatRoomsTab(cd, false), "ClientChatTabbedPanel.3"));
        // Audio settings scroll only vertically; horizontal scrolling is turned off, so the panel
        // has to fit the width it is given.
        tabsPane.addTab(AUDIO_SETTINGS_TAB_TITLE, UIName.set(new JScrollPane(audioSettings, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "ClientChatTabbedPanel.2"));
        // Read right after adding, so the value is 1 here. Tabs added later are appended after it
        // and do not shift it.
        audioSettingsTab = tabsPane.indexOfTab(AUDIO_SETTINGS_TAB_TITLE);
        // Seminars are shown only when the passport allows the seminar feature; otherwise no tab
        // is added, and later tabs take its place.
        if (UserPassportProperty.isAllowed(cd, FeaturePermission.CHAT_SEMINARS)) {
            tabsPane.addTab(SEMINARS_TAB_TITLE, UIName.set(new SeminarCatalogPanel(cd, 0, null, false), "ClientChatTabbedPanel.8"));
        }
        // Trade Flash Feed is a staff-only tab, gated on a separate staff permission.
        if (UserPassportProperty.isAllowed(cd, StaffPermission.WRITE_THINKSTUFF)) {
            tabsPane.addTab(THINKSTUFF_TAB_TITLE, UIName.set(new ThinkStuffTab(cd), "ClientChatTabbedPanel.5"));
        }
        // Registered after all tabs are added, so the tab inserts above do not trigger it.
        tabsPane.addChangeListener(this::tabsPaneChanged);

        // place them on the screen
        setLayout(new BorderLayout());
        add(tabWrapper, BorderLayout.CENTER);
        
        // The reporter listens to the same pane, so analytics see every tab switch.
        new ChatTabChangeReporter(cd).listen(tabsPane);
    }

    private void tabsPaneChanged(ChangeEvent e) {
        // Runs on every selection change, so leaveSettings is also called when switching between
        // two non-audio tabs, not only when leaving Audio Settings.
        if (tabsPane.getSelectedIndex() != audioSettingsTab)
            audioSettings.leaveSettings();
    }

    @Override
    public void closeOperationPerformed() {
        // The lookup can return null when no voice chat central exists for this context; in that
        // case closing does nothing.
        VoiceChatCentral vcc = VoiceChatCentral.lookup(cd);
        if (vcc != null)
            vcc.settingsReset();
    }

    @Override
    public ChatTabsController getChatTabsController() {
        return chatTabsController;
    }

    @Override
    public CustomTabbedPane getTabbedPane() {
        return tabsPane;
    }
}
