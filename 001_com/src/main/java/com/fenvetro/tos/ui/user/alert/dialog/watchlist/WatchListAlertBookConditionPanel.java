/*
 * Builds the condition row of a watch-list alert as a sentence, "A symbol <event type> to scan
 * results", where a combo box supplies the event type. The combo box writes each selection into
 * the alert model. It also follows the model: it reselects the model's event type on every model
 * setup and is set once at construction.
 */
package com.fenvetro.tos.ui.user.alert.dialog.watchlist;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.WatchListEventType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WatchListAlertBookConditionPanel extends JPanel {
    public WatchListAlertBookConditionPanel(WatchListAlertModel alertModel) {

        super(new SeahorseVerticalLineLayout(1.5f));

        final JComboBox<WatchListEventType> eventTypeComboBox =
            UIName.set(new WatchListEventTypeComboBox(), "WatchListAlertBookConditionPanel.1");
        //noinspection Convert2MethodRef
        eventTypeComboBox.addActionListener(e -> alertModel.setEventType((WatchListEventType)eventTypeComboBox.getSelectedItem()));
        // This listener keeps the combo box in line when the model is set up again later, for
        // example when another alert is loaded.
        alertModel.addModelSetupListener(() -> eventTypeComboBox.setSelectedItem(alertModel.getEventType()));
        // The action listener is already attached here, so this initial selection follows the same
        // path as a user choice.
        eventTypeComboBox.setSelectedItem(alertModel.getEventType());

        final JPanel flow =
            UIName.set(new JPanel(new SeahorseHorizontalLineLayout(1f)), "WatchListAlertBookConditionPanel.2");
        flow.add(UIName.set(new JLabel(A_SYMBOL), "WatchListAlertBookConditionPanel.3"));
        flow.add(eventTypeComboBox);
        flow.add(UIName.set(new JLabel(TO_SCAN_RESULTS), "WatchListAlertBookConditionPanel.4"));

        add(flow);
    }

    public static final String A_SYMBOL = LocalizerHook.getString_u(
        "userbase.alert.dialog.watchlist.WatchListAlertBookConditionPanel.ASymbol",
        "A symbol");
    public static final String TO_SCAN_RESULTS = LocalizerHook.getString_u(
        "userbase.alert.dialog.watchlist.WatchListAlertBookConditionPanel.ToScanResults",
        "to scan results");
}
