/*
 * Shows one of three prebuilt panels in its center, chosen on every calendar category change. The
 * choice is the symbol selector for symbol alerts, the custom event name combo for custom
 * categories, or an empty panel. Panels are made once and kept in a map, so a control keeps its
 * state while swapped out.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelectorComboBox;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;

public class EventAlertTopCenterPanel extends JPanel {
    private static final String SYMBOL = LocalizerHook.getString_u("userbase.alert.dialog.event.EventAlertTopCenterPanel.Symbol",
        "Symbol:");
    private static final String FOR = LocalizerHook.getString_u("userbase.alert.dialog.event.EventAlertTopCenterPanel.For", "for");
    private static final String EVENT_NAME = LocalizerHook.getString_u(
        "userbase.alert.dialog.event.EventAlertTopCenterPanel.EventName", "Event name:");

    @NonNls
    private static final String SYMBOL_SELECTOR = "symbol_selector";
    @NonNls
    private static final String EVENT_NAME_COMBO = "event_name_combo";

    private static final String EMPTY = LocalizerHook.getString_u("userbase.alert.dialog.event.EventAlertTopCenterPanel.Empty",
        "empty");
    /**
     * Keys are SYMBOL_SELECTOR, EVENT_NAME_COMBO and EMPTY; the category listener looks panels up
     * by these names.
     */
    private final Map<String, JPanel> panelMap = new HashMap<>();

    public EventAlertTopCenterPanel(ContextDescriptor cd, EventAlertModel alertModel) {
        super(new BorderLayout());

        SymbolSelector symbolSelector = new EventAlertSymbolSelector(cd, alertModel);
        SymbolSelectorComboBox symbolSelectorCombo = symbolSelector.getSymbolSelectorOnly();
        panelMap.put(SYMBOL_SELECTOR, getSymbolSelectorPanel(symbolSelectorCombo));
        panelMap.put(EVENT_NAME_COMBO, getEventNamePanel(cd, alertModel));
        panelMap.put(EMPTY, UIName.set(new JPanel(), "EventAlertTopCenterPanel.4"));

        alertModel.addAndFireCalendarCategoryListener(() -> {
            // Symbol alerts take precedence over custom categories; anything else gets the empty
            // panel.
            String cardName = alertModel.isAlertHasSymbol() ? SYMBOL_SELECTOR :
                              alertModel.isCustomCalendarCategory() ? EVENT_NAME_COMBO : EMPTY;
            // The old child is removed so only one card stays in CENTER, and revalidate plus
            // repaint make the swap show on a panel already on screen.
            removeAll();
            add(panelMap.get(cardName), BorderLayout.CENTER);
            revalidate();
            repaint();
        });
    }

    /**
     * Puts a bottom-aligned FOR label beside the captioned symbol combo, with a small bottom
     * border so its text lines up with the combo rather than its caption.
     */
    private static JPanel getSymbolSelectorPanel(JComponent symbolSelector) {
        JPanel panel = UIName.set(new JPanel(new SeahorseHorizontalLineLayout(EventAlertTopControlsPanel.GAP)),
            "EventAlertTopCenterPanel.2");
        JLabel label = UIName.set(new JLabel(FOR), "EventAlertTopCenterPanel.1");
        label.setVerticalAlignment(SwingConstants.BOTTOM);
        float bottom = 0.75f; // adjust to layout
        label.setBorder(new SeahorseEmptyBorder(0, 0, bottom, 0));
        panel.add(label);
        panel.add(EventAlertTopControlsPanel.getLabeledComponentPanel(symbolSelector, SYMBOL));
        return panel;
    }

    /**
     * Wraps a CustomEventNameComboBox under the event name caption using the shared labeled-panel
     * helper.
     */
    private static JPanel getEventNamePanel(ContextDescriptor cd, EventAlertModel alertModel) {
        JComponent eventNameCombo = UIName.set(new CustomEventNameComboBox(cd, alertModel), "EventAlertTopCenterPanel.3");
        return EventAlertTopControlsPanel.getLabeledComponentPanel(eventNameCombo, EVENT_NAME);
    }
}
