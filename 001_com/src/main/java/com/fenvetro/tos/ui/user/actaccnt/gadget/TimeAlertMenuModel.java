/*
 * Builds the menu components for active time alerts and hands them to a listener, once during
 * construction and again whenever the AlertAgent reports a change. Alerts are filtered to active
 * time alerts, wrapped in TimeAlertMenuItem and sorted by next start time. The first ten go
 * straight into the list after a separator, and the rest go into a reused LATEST submenu. A
 * create-alarm entry is appended when alert creation is allowed. The model works in a child of the
 * caller's context, and detachContext detaches that child from its parent.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomMenu;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomMenuItem;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.alert.dialog.time.TimeAlertHelper;
import com.fenvetro.tos.ui.user.centrals.AlertAgent;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class TimeAlertMenuModel {
    private static final String LATEST = LocalizerHook.getString_u("userbase.actaccnt.gadget.TimeAlertMenuModel.Latest", "Later alarms");
    public static final String CREATE_ALARM = LocalizerHook.getString_u("userbase.actaccnt.gadget.TimeAlertMenuModel.CreateAlarm", "Create Alarm");
    public static final int MAX_ALERTS_ON_FIRST_LEVEL = 10;

    private final CustomMenu latest;
    private final AlertAgent agent;
    private final CustomMenuItem createAlert;
    private final ContextDescriptor cd;

    public TimeAlertMenuModel(ContextDescriptor parentCd, MenuItemsListener menuItemsListener) {
        // The agent and the alert items use this child context. The create action uses the parent
        // context instead.
        cd = new ContextDescriptor(parentCd);
        latest = UIName.set(new CustomMenu(LATEST), "TimeAlertMenuModel.5");
        createAlert = UIName.set(new CustomMenuItem(CREATE_ALARM,
                        SeahorseIconsCache.getIcon(IconFontCharacter.CREATE_ALERT)),
                "TimeAlertMenuModel.4");
        createAlert.addActionListener(e -> TimeAlertHelper.showTimeAlertEditDialog(parentCd, createAlert));

        agent = new AlertAgent(cd);
        // The first build runs before the agent listener is set, so the caller's listener is
        // invoked synchronously, before this constructor returns.
        updateMenuItems(menuItemsListener);

        agent.setListener(alerts -> updateMenuItems(menuItemsListener));
    }

    public void detachContext() {
        cd.detachFromParent();
    }

    private void updateMenuItems(MenuItemsListener menuItemsListener) {
        menuItemsListener.menuItemsUpdated(getMenuItems());
    }

    private List<JComponent> getMenuItems() {
        // In on-demand mode the list is empty: no alerts, no separators and no create entry.
        if (OnDemandModeProperty.KEY.getValue(cd)) {
            return Collections.emptyList();
        }

        // The comparator calls getAlertTime, which recomputes the next start time on each
        // comparison.
        List<TimeAlertMenuItem> menuItems = getAlerts().stream()
                .filter(TimeAlertHelper::isActiveTimeAlert)
                .map(alert -> UIName.set(new TimeAlertMenuItem(cd, alert, agent), "TimeAlertMenuModel.1"))
                .sorted(Comparator.comparingLong(TimeAlertMenuItem::getAlertTime))
                .collect(Collectors.toList());

        // manageLaterPopup must run after packMenuItems has refilled LATEST, and the create entry
        // always comes last.
        List<JComponent> items = packMenuItems(menuItems);
        manageLaterPopup();
        addCreateAlertItem(items);

        return items;
    }

    protected Collection<AlertData> getAlerts() {
        return agent.getAlerts();
    }

    private List<JComponent> packMenuItems(Collection<TimeAlertMenuItem> alerts) {
        // LATEST is reused across rebuilds, so it is emptied first to keep old items from piling
        // up.
        latest.removeAll();
        List<JComponent> items = new ArrayList<>();
        if (!alerts.isEmpty()) {
            items.add(UIName.set(new JSeparator(), "TimeAlertMenuModel.2"));
        }

        int i = 0;
        for (TimeAlertMenuItem item : alerts) {
            // For example, 13 alerts put indices 0 to 9 in the list after the separator and
            // indices 10 to 12 into LATEST, which is then appended after them.
            if (i >= MAX_ALERTS_ON_FIRST_LEVEL) {
                latest.add(item);
            } else {
                items.add(item);
            }
            ++i;
        }

        if (latest.getMenuComponentCount() > 0) {
            items.add(latest);
        }
        return items;
    }

    /**
     * If the submenu's popup is open during a rebuild, it is resized to fit its new contents, or
     * hidden when it is now empty.
     */
    private void manageLaterPopup() {
        JPopupMenu menu = latest.getPopupMenu();

        if (menu.isShowing()) {
            if (menu.getComponentCount() > 0) {
                menu.pack();
            } else {
                menu.setVisible(false);
            }
        }
    }

    private void addCreateAlertItem(List<JComponent> items) {
        // The separator comes before the create entry even when there are no alerts.
        if (AlertCentral.lookup(cd).isEventAndTimeAlertCreationAllowed()) {
            items.add(UIName.set(new JSeparator(), "TimeAlertMenuModel.3"));
            items.add(createAlert);
        }
    }

    public interface MenuItemsListener {
        void menuItemsUpdated(List<JComponent> menuItems);
    }
}
