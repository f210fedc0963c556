/*
 * Lays out an event alert's condition section as a vertical stack under the shared condition
 * border: top controls first, then the event table, then the note panel supplied by the caller.
 * The top controls and the table share one child context that the constructor derives from the
 * parent and binds to the symbol property. Callers must call dispose so the table panel can
 * release what it holds.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.CreateAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertNotePanel;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;

import javax.swing.JPanel;

public class EventAlertConditionPanel extends JPanel {

    /**
     * Kept as a field only so that dispose can reach the table panel.
     */
    EventAlertTablePanel tablePanel;

    public EventAlertConditionPanel(ContextDescriptor parentCd, EventAlertModel alertModel, AlertNotePanel alertNotePanel) {
        super(new SeahorseVerticalLineLayout(1.0F));
        setBorder(CreateAlertPanel.CONDITION_PANEL_BORDER);
        ContextDescriptor cd = new ContextDescriptor(parentCd);
        cd.bind(SymbolProperty.KEY);
        add(UIName.set(new EventAlertTopControlsPanel(cd, alertModel), "EventAlertConditionPanel.1"));
        tablePanel = UIName.set(new EventAlertTablePanel(cd, alertModel), "EventAlertConditionPanel.2");
        add(tablePanel);
        add(alertNotePanel);
    }
    /**
     * Only the table panel is disposed; the top controls and the note panel are left as they are.
     */
    public void dispose() {
        tablePanel.dispose();
    }

}
