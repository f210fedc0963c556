/*
 * Shows a collapsible alert book: a title bar with a working/all mode combo box, a status counter
 * label, a cancel-all button and a menu, sitting over an AlertBookTablePanel that holds the rows.
 * The panel listens to the table model's entity list to recompute the counters, to an AlertAgent
 * to expand itself when the number of alerts grows, to the combo box to switch the table's filter,
 * and to the button to cancel alerts after a confirmation. Detaching builds a second instance in
 * detached mode, which adds a pin label, and sizes the detached frame from this panel's content.
 * Each construction also registers the alert actions for its context.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.centrals.AlertAgent;
import com.fenvetro.tos.ui.user.centrals.AlertListener;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.prefs.PreferencesDialog;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanel;
import com.fenvetro.tos.ui.user.util.AlertActionItem;
import com.fenvetro.tos.ui.user.util.AlertDuplicateActionItem;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;

@NonNls
public class AlertBookPanel extends ConfigurableDropDownPanel implements EntityListListener<OrderDataNode>, AlertListener,
    DetachableComponent, ActionListener, ItemListener {
    /**
     * Localized labels are resolved once when the class loads; itemStateChanged compares combo
     * items with these strings by identity, so the combo box must hold these same instances.
     */
    private static final String WORKING_ONLY_ITEM =
        LocalizerHook.getString_u("userbase.alert.AlertBookPanel.WorkingOnlyItem", "Working only");
    private static final String ALL_ALERTS_ITEM =
        LocalizerHook.getString_u("userbase.alert.AlertBookPanel.AllAlertsItem", "All alerts");
    private static final String CANCEL_ACTIVE_ALERTS =
        LocalizerHook.getString_u("userbase.alert.AlertBookPanel.CancelActiveAlerts", "Cancel active alerts");
    private static final String ALERT_BOOK_PANEL =
        LocalizerHook.getString_u("userbase.alert.AlertBookPanel.AlertBookPanel", "Alert Book");
    private static final String TITLE =
        LocalizerHook.getString_u("userbase.alert.AlertBookPanel.Title", "Alert Book");
    private static final String NOTIFICATION_SETUP_ITEM =
        LocalizerHook.getString_u("userbase.alert.AlertBookPanel.NotificationSetupItem", "Alert notifications...");
    /**
     * The engaged pattern wraps the already formatted counters as its first argument, giving text
     * such as " 2 active, 3 waiting, 1 triggered, 0 canceled".
     */
    private static final String COUNTERS_PATTERN_STRING =
        LocalizerHook.getString_u("userbase.alert.AlertBookPanel.CountersPatternString", " %1$d active, %2$d waiting");
    private static final String ENGAGED_COUNTERS_PATTERN_STRING =
        LocalizerHook.getString_u("userbase.alert.AlertBookPanel.EngagedCountersPatternString", "%1$s, %2$d triggered, %3$d canceled");
    private static final String CONFIRM_CANCEL =
        LocalizerHook.getString_u("userbase.alert.AlertBookPanel.ConfirmCancel", "You are about to cancel all active alerts. Are you sure?");
    private static final String CONFIRM =
        LocalizerHook.getString_u("userbase.alert.AlertBookPanel.Confirm", "Confirm");

    /**
     * The agent feeds alertsChanged; alertCount is the size of its alert list when last seen and
     * serves as the baseline for detecting growth.
     */
    private final AlertAgent alertAgent;
    private final AlertBookTablePanel alertTablePanel;
    private int alertCount;
    private final JComboBox<String> showAlertsMode;
    private final JButton cancelAllButton;
    private final JLabel counterLabel;

    /**
     * Builds the docked variant, without the pin label.
     */
    public AlertBookPanel(ContextDescriptor cd) {
        this(cd,false);
    }

    private AlertBookPanel(ContextDescriptor cd, boolean detached) {
        super(cd, TITLE, "ALERT_BOOK");
        counterLabel = UIName.set(new FlatLabel(), "AlertBookPanel.1");
        // table
        alertTablePanel = UIName.set(new AlertBookTablePanel(cd),"AlertBookPanel.2");
        // Every change to the table's rows goes through entityListChanged into updateCounters.
        alertTablePanel.getTableModel().getEntityList().addEntityListListener(this);
        setContent(alertTablePanel);
        alertAgent = new AlertAgent(cd);
        // combo box
        showAlertsMode = UIName.set(new FlatComboBox<>(new String[]{WORKING_ONLY_ITEM, ALL_ALERTS_ITEM}),
                                    "AlertBookPanel.8");
        // The initial choice mirrors the table panel's filter flag, and the listener is added only
        // afterwards, so this selection does not trigger a filter switch.
        showAlertsMode.setSelectedItem(alertTablePanel.isShowAllAlerts() ? ALL_ALERTS_ITEM : WORKING_ONLY_ITEM);
        showAlertsMode.addItemListener(this);
        // Seeds the baseline so that the first alertsChanged call expands the panel only if alerts
        // were added since construction.
        alertCount = alertAgent.getAlerts().size();
        setExpandedByDefault(true);
        // cancel button
        cancelAllButton = UIName.set(new FlatButton(SeahorseIconsCache.getIcon(IconFontCharacter.CANCEL)),
                                     "AlertBookPanel.4");
        cancelAllButton.addActionListener(this);
        cancelAllButton.setToolTipText(CANCEL_ACTIVE_ALERTS);
        // title
        DefaultTitlePanel titlePanel = UIName.set(new DefaultTitlePanel(), "AlertBookPanel.5");
        titlePanel.addToTheLeft(showAlertsMode);
        titlePanel.addToTheLeft(counterLabel);
        titlePanel.addToTheRight(cancelAllButton);
        if (detached) {
            titlePanel.addToTheRight(TitlePanel.createPinLabel(cd));
        }
        // menu
        MenuButton menuButton = UIName.set(new MenuButton(), "AlertBookPanel.6");
        menuButton.addGroup(createNotificationSetupItem(cd));
        menuButton.addGroup(TitlePanel.createDetachMenuItem(cd, this));
        menuButton.addAllGroups(new PrintExport(cd, this, menuButton, alertTablePanel).getAllMenuItemGroups());
        titlePanel.addToTheRight(menuButton);
        setTitle(titlePanel);
        // The agent listener is attached only after the baseline and all widgets exist.
        alertAgent.setListener(this);
        // Fills the counter label for the rows already present.
        updateCounters();

        // Registers the share, duplicate and notify-with actions for this context, then moves the
        // duplicate action into the ORDER group at its own weight.
        ActionRegistry.registerAction(cd, AlertActionItem.SHARE_ALERT, AlertActionItem.SHARE_ALERT_ACTION);
        ActionRegistry.registerAction(cd, AlertActionItem.COMPOSE_DUPLICATE_ALERT, new AlertDuplicateActionItem());
        ActionRegistry.registerAction(cd, AlertActionItem.EDIT_NOTIFY_WITH, AlertActionItem.EDIT_NOTIFY_WITH_ACTION);
        ActionRegistry.relocateAction(cd, AlertActionItem.COMPOSE_DUPLICATE_ALERT, ActionGroup.ORDER, AlertActionItem.COMPOSE_DUPLICATE_ALERT.getWeight());
    }

    /**
     * The item opens a PreferencesDialog on the notifications page, owned by the window stored
     * under DetachedFrame.KEY for the given context.
     */
    private static JMenuItem createNotificationSetupItem(ContextDescriptor cd) {
        JMenuItem item = UIName.set(new JMenuItem(NOTIFICATION_SETUP_ITEM),"AlertBookPanel.3");
        item.addActionListener(e -> new PreferencesDialog(cd,
            (Window) DetachedFrame.KEY.getValue(cd), PreferencesPanel.NOTIFICATIONS_NAME));
        return item;
    }

    /**
     * Returns a new expanded, static, detached instance and fits the frame over this panel. Width
     * is the larger of the required width and the current width; height is the header plus the
     * table's required height, with 110 added when this panel is collapsed and has fewer than 4
     * rows. For example, a required size of 300x120 while collapsed with 2 rows gives a height of
     * 230. It then relocates the alert actions and registers COMPOSE_ALERT with a null action.
     */
    @Override
    public AlertBookPanel detachComponent(ContextDescriptor cd) {
        AlertBookPanel content = UIName.set(new AlertBookPanel(cd,true),"AlertBookPanel.7");
        content.setExpanded(true);
        content.setStaticMode(true);
        DetachedFrame frame = DetachedFrame.lookup(cd);
        Dimension reqSize = getRequiredSize();
        if (!isExpanded() && alertTablePanel.getTableModel().getRowCount() < 4) {
            reqSize.height += 110;
        }
        frame.setBoundsOver(true, this, new Dimension(Math.max(reqSize.width, getWidth()), reqSize.height));
        @NonNls String layoutName = "ALERT BOOK";
        frame.setContentLayoutName(layoutName);
        frame.setTitleParameters(ALERT_BOOK_PANEL, false);
        AlertActionItem.relocateAlertActions(cd);
        ActionRegistry.registerAction(cd, AlertActionItem.COMPOSE_ALERT, null);
        return content;
    }

    /**
     * The header contributes only its height; Util combines it with the table panel's required
     * size.
     */
    private Dimension getRequiredSize() {
        Dimension headerRequiredSize = new Dimension(0, getHeaderHeight());
        return Util.sumTitleAndContentRequiredSize(headerRequiredSize, alertTablePanel.getRequiredSize());
    }

    /**
     * The passed collection is ignored and the agent's full list is counted again. The panel
     * expands only on growth: 3 to 4 expands it, 4 to 2 does not but lowers the baseline, so a
     * later 2 to 3 expands it again.
     */
    @Override
    public void alertsChanged(Collection<AlertData> alerts) {
        int newAlertCount = alertAgent.getAlerts().size();
        if (newAlertCount > alertCount)
            setExpanded(true);
        alertCount = newAlertCount;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == cancelAllButton) {
            // A result of 0 from the confirmation dialog is taken as consent; any other answer
            // leaves the alerts untouched.
            if (Dialogs.showConfirm(alertTablePanel, CONFIRM_CANCEL, CONFIRM, 0) == 0) {
                alertTablePanel.cancelAllAlerts();
            }
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // DESELECTED events are ignored, so each switch acts once, and items are matched by
        // identity against the constants.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            if (e.getItem() == ALL_ALERTS_ITEM) {
                alertTablePanel.showAllAlerts();
            } else if (e.getItem() == WORKING_ONLY_ITEM) {
                alertTablePanel.showWorkingOnlyAlerts();
            }
        }
    }

    @Override
    public void entityListChanged(EntityList<OrderDataNode> list, List<OrderDataNode> changedEntities) {
        updateCounters();
    }

    /**
     * Selecting All alerts goes through itemStateChanged, which switches the table to the
     * ALL_ALERTS filter.
     */
    public void reset() {
        showAlertsMode.setSelectedItem(ALL_ALERTS_ITEM);
    }

    /**
     * Counts the rows in the model's entity list by status. Active is ACTIVE, waiting is NEW plus
     * WAIT_TRG, and in all-alerts mode TRIGGERED and CANCELED are appended. Statuses ACTIVE,
     * ACTIVE, NEW, WAIT_TRG and TRIGGERED in all mode give " 2 active, 2 waiting, 1 triggered, 0
     * canceled". An empty list leaves the label blank.
     */
    private void updateCounters() {
        String result = "";
        EntityList<OrderDataNode> list = alertTablePanel.getTableModel().getEntityList();
        if (!list.isEmpty()) {
            Map<AlertStatus, Long> byStatus = list.stream()
                .collect(Collectors.groupingBy(OrderDataNode::getAlertStatus, Collectors.counting()));
            long active = byStatus.getOrDefault(AlertStatus.ACTIVE, 0L);
            long waiting =
                byStatus.getOrDefault(AlertStatus.NEW, 0L) + byStatus.getOrDefault(AlertStatus.WAIT_TRG, 0L);

            result = String.format(COUNTERS_PATTERN_STRING, active, waiting);

            // Any selection other than Working only adds the triggered and canceled counts.
            if (!showAlertsMode.getSelectedItem().equals(WORKING_ONLY_ITEM)) {
                result = String.format(ENGAGED_COUNTERS_PATTERN_STRING, result,
                    byStatus.getOrDefault(AlertStatus.TRIGGERED, 0L),
                    byStatus.getOrDefault(AlertStatus.CANCELED, 0L)
                );
            }
        }
        counterLabel.setText(result);
    }
}
