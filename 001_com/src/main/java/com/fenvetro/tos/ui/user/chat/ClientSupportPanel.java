/*
 * Builds the support chat window content: a tabbed pane fed by the support chat activator, with a
 * single Live Support tab and a right-aligned strip holding the caller's button. A change listener
 * refreshes the Live Support tab's configuration each time that tab becomes selected. The
 * controller and the analytics reporter are bound to the same pane.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.analytics.reporters.ChatTabChangeReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.panel.TabbedPaneWithRightComponent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.SegmentSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTabbedPane;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

public class ClientSupportPanel extends ChatPanel {

    public ClientSupportPanel(ContextDescriptor cd, JComponent button) {
        // Fixed layout size scheme for this panel; the second dimension differs from the main chat
        // panel's.
        setLayoutSizeSchemeGetter(new FixedResourceGetter<>(new LayoutSizeSchemeImpl(new FontSizeDimension(68f, 58f))));

        // create sub-panels
        tabsPane = UIName.set(
                new ChatTabbedPane(ChatActivator.getSupport(cd)),
                "ClientSupportPanel.1"
        );
        chatTabsController = new ChatTabsController(cd, new ChatTabsSelectionController(cd, tabsPane));
        JPanel buttonPanel = UIName.set(
                new JPanel(new OneLineFlowLayout(OneLineFlowLayout.Align.RIGHT)),
                "ClientSupportPanel.6"
        );
        buttonPanel.add(UIName.set(new SegmentSeparator(), "ClientSupportPanel.10"));
        // The caller's button is placed after a separator, at the right edge of the tab row.
        buttonPanel.add(button);
        JComponent tabWrapper = UIName.set(
                new TabbedPaneWithRightComponent<>(tabsPane, buttonPanel),
                "ClientSupportPanel.9"
        );

        // Kept in a field so the change listener can refresh this exact tab instance.
        liveSupportTab = new LiveSupportTab(cd);
        tabsPane.addTab(LIVE_SUPPORT_TAB_TITLE, UIName.set(liveSupportTab, "ClientSupportPanel.11"));
        // Added after the tab is inserted, so inserting the tab does not trigger it.
        tabsPane.addChangeListener(this::tabsPaneChanged);

        // place them on the screen
        setLayout(new BorderLayout());
        add(tabWrapper, BorderLayout.CENTER);

        // Reports tab switches on this pane to analytics.
        new ChatTabChangeReporter(cd).listen(tabsPane);
    }

    /**
     * Static, so it is set at class load, before the constructor uses it as a title and as the
     * lookup key in tabsPaneChanged.
     */
    public static final String LIVE_SUPPORT_TAB_TITLE = LocalizerHook.getString_u("userbase.chat.ClientSupportPanel.LiveSupportTabTitle", "Live Support");
    private final ChatTabbedPane tabsPane;
    private final LiveSupportTab liveSupportTab;
    private final ChatTabsController chatTabsController;

    private void tabsPaneChanged(ChangeEvent e) {
        // The index is looked up by title on each change instead of being cached, so the check
        // still works if tabs are added before this one.
        if (tabsPane.getSelectedIndex() == tabsPane.indexOfTab(LIVE_SUPPORT_TAB_TITLE))
            liveSupportTab.configurationUpdated();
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
