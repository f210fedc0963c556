/*
 * Popup menu with a two-option time zone choice at the top, followed by the time-alert entries
 * from a TimeAlertMenuModel. The model calls buildMenu during construction and on each alert
 * change, and buildMenu rebuilds the whole menu from scratch. Choosing a radio item writes the
 * LOCALIZED_TIME_ZONE user property. When the popup is hidden or canceled, the model's context is
 * detached through Threads.invokeLater.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class TimeZoneAlertsPopupMenu extends JPopupMenu {
    private static final String OPTION_EASTERN_STANDARD_TIME =
            LocalizerHook.getString_u("userbase.actaccnt.gadget.TimeZoneAlertsPopupMenu.OptionEasternStandardTime", "Eastern standard time");
    private static final String OPTION_LOCALIZED_TIME =
            LocalizerHook.getString_u("userbase.actaccnt.gadget.TimeZoneAlertsPopupMenu.OptionLocalizedTime", "Localized time");

    public TimeZoneAlertsPopupMenu(ContextDescriptor cd) {
        // The model calls back from inside its own constructor, so the menu is already filled
        // before the popup listener is added.
        TimeAlertMenuModel timeAlertMenuModel = new TimeAlertMenuModel(cd, menuItems -> buildMenu(cd, menuItems));
        addPopupMenuListener(new DetachModelContextListener(timeAlertMenuModel));
    }

    private void buildMenu(ContextDescriptor cd, List<JComponent> alertMenuComponents) {
        // removeAll also drops the radio items. They are created again, with a new button group,
        // on every rebuild.
        removeAll();
        buildTimeZonePart(cd);
        addAlertComponents(alertMenuComponents);
        pack();
    }

    private void buildTimeZonePart(ContextDescriptor cd) {
        // True means the localized option is the one selected.
        boolean isLocalSelected = UserProperties.get(cd, UserProperty.LOCALIZED_TIME_ZONE);
        // Each item is selected when isLocal equals isLocalSelected. For example, with the
        // property true the localized item is selected and the Eastern item is not.
        JMenuItem jmiEstTime = new TimeZoneMenuItem(cd, OPTION_EASTERN_STANDARD_TIME, false, isLocalSelected);
        JMenuItem jmiLocalizedTime = new TimeZoneMenuItem(cd, OPTION_LOCALIZED_TIME, true, isLocalSelected);

        ButtonGroup group = new ButtonGroup();
        group.add(jmiEstTime);
        group.add(jmiLocalizedTime);
        add(jmiEstTime);
        add(jmiLocalizedTime);
    }

    private void addAlertComponents(List<JComponent> alertMenuComponents) {
        // Components are added in the order the model produced them, after the time zone items.
        alertMenuComponents.forEach(this::add);
    }

    private static class TimeZoneMenuItem extends JRadioButtonMenuItem implements ActionListener {
        private final ContextDescriptor cd;
        private final boolean isLocal;

        TimeZoneMenuItem(ContextDescriptor cd, String text, boolean isLocal, boolean isLocalSelected) {
            super(text);
            this.cd = cd;
            this.isLocal = isLocal;
            setSelected(isLocal == isLocalSelected);
            addActionListener(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The item writes only its own choice. The button group takes care of deselecting the
            // other item.
            setTimeZone(isLocal);
        }

        private void setTimeZone(boolean isLocal) {
            UserProperties.set(cd, UserProperty.LOCALIZED_TIME_ZONE, isLocal);
        }
    }

    private static class DetachModelContextListener implements PopupMenuListener {

        private final TimeAlertMenuModel timeAlertMenuModel;

        DetachModelContextListener(TimeAlertMenuModel timeAlertMenuModel) {
            this.timeAlertMenuModel = timeAlertMenuModel;
        }

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            // Both the hide path and the cancel path detach the context.
            detachContextLater();
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
            detachContextLater();
        }

        private void detachContextLater() {
            // The detach is queued through Threads.invokeLater, so it runs later instead of inside
            // the popup event handler.
            Threads.invokeLater(timeAlertMenuModel::detachContext);
        }
    }
}
