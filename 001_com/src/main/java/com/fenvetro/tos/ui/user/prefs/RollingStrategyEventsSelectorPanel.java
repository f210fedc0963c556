/*
 * Shows one checkbox per rolling strategy event, followed by an explanatory note, and converts
 * between the checkbox states and a set of events. getFields reads the selected boxes into an
 * EnumSet. setFields applies a set, but always forces the active/inactive and routes-an-order
 * boxes to selected and disabled. lookAndFeelUpdated indents the note by the checkbox gap widths
 * of the current look and feel, so the note lines up with the checkbox text.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.RollingStrategyEvent;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.CheckBoxSizeScheme;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import static com.fenvetro.tos.enums.RollingStrategyEvent.BECOMES_ACTIVE_OR_INACTIVE;
import static com.fenvetro.tos.enums.RollingStrategyEvent.ORDER_EXPIRES_UNFILLED;
import static com.fenvetro.tos.enums.RollingStrategyEvent.ORDER_IS_CANCELLED_UNFILLED;
import static com.fenvetro.tos.enums.RollingStrategyEvent.ORDER_IS_REJECTED;
import static com.fenvetro.tos.enums.RollingStrategyEvent.ROUTES_AN_ORDER;

/**
 * This panel contains all of the fields for toggling rolling strategy notifications.
 */
public class RollingStrategyEventsSelectorPanel extends JPanel implements LAFAware {
    /**
     * Shown below the checkboxes in a multiline label that wraps at NOTE_AREA_COLUMNS.
     */
    private static final String NOTE = LocalizerHook.getString_u("userbase.prefs.RollingStrategyEventsSelectorPanel.Note",
            "Note: Orders are cancelled unfilled after user-specified activity time has elapsed.");

    private static final String STRATEGY_BECOMES_ACTIVE_INACTIVE =
            LocalizerHook.getString_u("userbase.prefs.RollingStrategyEventsSelectorPanel.StrategyBecomesActiveInactive",
                    "Strategy becomes active/inactive");
    private static final String STRATEGY_ROUTES_AN_ORDER =
            LocalizerHook.getString_u("userbase.prefs.RollingStrategyEventsSelectorPanel.StrategyRoutesAnOrder",
                    "Strategy routes an order");
    private static final String STRATEGY_ORDER_EXPIRES_UNFILLED =
            LocalizerHook.getString_u("userbase.prefs.RollingStrategyEventsSelectorPanel.StrategyOrderExpiresUnfilled",
                    "Strategy order expires unfilled");
    private static final String STRATEGY_ORDER_IS_REJECTED =
            LocalizerHook.getString_u("userbase.prefs.RollingStrategyEventsSelectorPanel.StrategyOrderIsRejected",
                    "Strategy order is rejected");
    private static final String STRATEGY_ORDER_IS_CANCELLED_UNFILLED =
            LocalizerHook.getString_u("userbase.prefs.RollingStrategyEventsSelectorPanel.StrategyOrderIsCancelledUnfilled",
                    "Strategy order is cancelled unfilled");

    private static final int NOTE_AREA_COLUMNS = 21;
    /**
     * Added to the checkbox left and right gaps when the note's indent is computed in
     * lookAndFeelUpdated.
     */
    private static final float TEXT_PANEL_LEFT_GAP_ADJUSTMENT = 1.1f;

    /**
     * Holds a box only for the five events in DISPLAYED_FIELDS; being an EnumMap, it is walked in
     * enum declaration order by getFields and setFields.
     */
    private final Map<RollingStrategyEvent, JCheckBox> checkBoxes = new EnumMap<>(RollingStrategyEvent.class);

    private final JPanel textPanel;

    // To guarantee iteration order
    private static final Map<RollingStrategyEvent, String> DISPLAYED_FIELDS;

    static {
        // Maps each displayed event to its localized checkbox text; wrapped as unmodifiable before
        // it is shared.
        Map<RollingStrategyEvent, String> fields = new EnumMap<>(RollingStrategyEvent.class);
        fields.put(BECOMES_ACTIVE_OR_INACTIVE, STRATEGY_BECOMES_ACTIVE_INACTIVE);
        fields.put(ROUTES_AN_ORDER, STRATEGY_ROUTES_AN_ORDER);
        fields.put(ORDER_EXPIRES_UNFILLED, STRATEGY_ORDER_EXPIRES_UNFILLED);
        fields.put(ORDER_IS_REJECTED, STRATEGY_ORDER_IS_REJECTED);
        fields.put(ORDER_IS_CANCELLED_UNFILLED, STRATEGY_ORDER_IS_CANCELLED_UNFILLED);
        DISPLAYED_FIELDS = Collections.unmodifiableMap(fields);
    }

    /**
     * Constructor that uses a ComponentRegistry for the creation of the components.
     *
     * @param registry A ComponentRegistry used to create the check boxes.
     */
    public RollingStrategyEventsSelectorPanel(ComponentRegistry registry) {
        // Stacks the checkboxes and the note vertically with a 0.5 line gap.
        super(new SeahorseVerticalLineLayout(0.5f));

        // Checkboxes come from the registry rather than being built here, so the registry controls
        // how they are created.
        for (Entry<RollingStrategyEvent, String> rollingStrategyEventEntry : DISPLAYED_FIELDS.entrySet()) {
            JCheckBox checkBox = registry.createCheckBox(rollingStrategyEventEntry.getValue());
            checkBoxes.put(rollingStrategyEventEntry.getKey(), checkBox);
        }

        // These explicit add calls fix the on-screen order, whatever order the map iterates in.
        add(checkBoxes.get(BECOMES_ACTIVE_OR_INACTIVE));
        add(checkBoxes.get(ROUTES_AN_ORDER));
        add(checkBoxes.get(ORDER_EXPIRES_UNFILLED));
        add(checkBoxes.get(ORDER_IS_REJECTED));
        add(checkBoxes.get(ORDER_IS_CANCELLED_UNFILLED));
        // textPanel is assigned only here, at the end of the constructor, which is why
        // lookAndFeelUpdated checks it for null.
        add(textPanel = createTextAreaPanel());
    }

    private static JPanel createTextAreaPanel() {
        final JPanel textPanel = UIName.set(new JPanel(new OneLineFlowLayout()), "RollingStrategyEventsSelectorPanel.2");
        final MultilineLabel noteArea = UIName.set(new MultilineLabel(NOTE), "RollingStrategyEventsSelectorPanel.1");
        noteArea.setColumns(NOTE_AREA_COLUMNS);
        textPanel.add(noteArea);
        return textPanel;
    }

    /**
     * Returns a new set on each call. Forced boxes are selected, so they are included: if
     * setFields ran and only ORDER_IS_REJECTED was then ticked, the result is
     * {BECOMES_ACTIVE_OR_INACTIVE, ROUTES_AN_ORDER, ORDER_IS_REJECTED}.
     */
    public Set<RollingStrategyEvent> getFields() {
        Set<RollingStrategyEvent> fields = EnumSet.noneOf(RollingStrategyEvent.class);

        for (Entry<RollingStrategyEvent, JCheckBox> entry : checkBoxes.entrySet()) {
            if (entry.getValue().isSelected()) {
                fields.add(entry.getKey());
            }
        }

        return fields;
    }

    /**
     * events must be non-null. The two forced events are selected whether or not they are in the
     * set, each other box mirrors membership, and events without a box are ignored. No box is ever
     * re-enabled here.
     */
    public void setFields(Set<RollingStrategyEvent> events) {
        for (Entry<RollingStrategyEvent, JCheckBox> entry : checkBoxes.entrySet()) {
            if (entry.getKey() == ROUTES_AN_ORDER || entry.getKey() == BECOMES_ACTIVE_OR_INACTIVE) {
                entry.getValue().setSelected(true);
                entry.getValue().setEnabled(false);
            } else {
                entry.getValue().setSelected(events.contains(entry.getKey()));
            }
        }
    }

    /**
     * Update text field margins according to the LAF scheme
     *
     * @param laf Look and feel that should be applied
     */
    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // A call that arrives before the constructor has assigned textPanel has nothing to indent
        // yet.
        if (textPanel == null) {
            return;
        }
        CheckBoxSizeScheme sizeScheme = laf.getControlsSizeScheme().getCheckBoxSizeScheme();
        // The indent spans the checkbox's own left and right gaps plus the adjustment; for
        // example, gaps of 1 and 0.5 give 2.6.
        float leftGap = sizeScheme.getLeftGap() + sizeScheme.getRightGap() + TEXT_PANEL_LEFT_GAP_ADJUSTMENT;
        textPanel.setBorder(new SeahorseEmptyBorder(0, leftGap, 0, 0));
    }

    /**
     * Applies the same forced state as setFields to the two fixed events, and leaves the other
     * boxes untouched.
     */
    public void setUnchangeableNotifyMethods() {
        JCheckBox activeInactiveEventOption = checkBoxes.get(BECOMES_ACTIVE_OR_INACTIVE);
        activeInactiveEventOption.setEnabled(false);
        activeInactiveEventOption.setSelected(true);

        JCheckBox routesAnOrderEventOption = checkBoxes.get(ROUTES_AN_ORDER);
        routesAnOrderEventOption.setEnabled(false);
        routesAnOrderEventOption.setSelected(true);
    }
}
