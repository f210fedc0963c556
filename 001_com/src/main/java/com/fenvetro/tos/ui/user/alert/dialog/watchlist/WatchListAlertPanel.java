/*
 * Builds the body of the scan alert dialog on top of CreateAlertPanel from three sections:
 * condition, notification and options, in that order. The condition section is a static section
 * titled "Notify me on". Its header shows the fixed text "Change of scan results", and its content
 * is a WatchListConditionPanel that shares the alert model and note panel. Options come from
 * WatchListOptionDDPanel. Every created component gets a UIName.
 */
package com.fenvetro.tos.ui.user.alert.dialog.watchlist;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.user.alert.dialog.CreateAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;
import com.fenvetro.tos.ui.user.alert.dialog.watchlist.options.WatchListOptionDDPanel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Main panel for Create / Edit Alert dialog for scan alerts
 *
 */
public class WatchListAlertPanel extends CreateAlertPanel<WatchListAlertModel> {

    // ====================== constructor =========================

    public WatchListAlertPanel(ContextDescriptor cd, ComboBoxModel<AlertType> alertTypeModel,
        AlertOptionsModel alertOptionsModel, WatchListAlertModel alertModel) {

        super(cd, alertTypeModel, alertOptionsModel, alertModel);
    }

    // ====================== override protected methods =========================

    @Override
    protected JComponent[] getSections() {
        // The notification section is the inherited one; only condition and options are
        // scan-specific.
        return new JComponent[] {getConditionDDPanel(), getNotificationDDPanel(), getOptionsDDPanel()};
    }

    public static final String NOTIFY_ME_ON =
        LocalizerHook.getString_u("userbase.alert.dialog.watchlist.WatchListAlertPanel.NotifyMeOn", "Notify me on");

    public static final String CHANGE_OF_SCAN_RESULTS =
        LocalizerHook.getString_u("userbase.alert.dialog.watchlist.WatchListAlertPanel.ChangeOfScanResults",
            "Change of scan results");

    /**
     *
     * @return non-null ConditionDDPanel with content from {@link #getConditionPanelContent()} method
     */
    @Override
    protected JComponent getConditionDDPanel() {
        // The header holds only the fixed alert type label, with no selector.
        JComponent headerContent = new DefaultTitlePanel(new Component[] {getAlertTypeLabel()}, null);
        UIName.set(headerContent, "WatchListAlertPanel.2");

        return new StaticSection(NOTIFY_ME_ON, headerContent, getConditionPanelContent());
    }

    /**
     * @return non-null Panel as content of condition section in main alert panel
     */
    @Override
    protected JPanel getConditionPanelContent() {
        // Each call builds a new panel, and that panel registers its own listeners on alertModel.
        JPanel dialogPanel = new WatchListConditionPanel(cd, alertModel, alertNotePanel);
        UIName.set(dialogPanel, "WatchListAlertPanel.3");

        return dialogPanel;
    }

    /**
     * @return non-null DropDownPanel content of which will be used in options section in main alert panel
     */
    @Override
    protected DropDownPanel getOptionsDDPanel() {
        DropDownPanel dropDownPanel = new WatchListOptionDDPanel(cd, alertModel, alertOptionsModel);
        UIName.set(dropDownPanel, "WatchListAlertPanel.4");
        return dropDownPanel;
    }

    // ====================== private methods =========================

    private static Component getAlertTypeLabel() {
        // Static, yet it returns a fresh label on each call, because a Swing component can have
        // only one parent.
        return UIName.set(new FlatLabel(CHANGE_OF_SCAN_RESULTS), "WatchListAlertPanel.1");
    }
}
