/*
 * Row holding the "Ending" label, two grouped radio buttons and a date picker that set when a
 * repeating event stops. A small model holds the endless flag. The radio buttons write the flag on
 * change, and the model's listener writes it back to the buttons. The picker is enabled only when
 * the event has an end, and getEndDayId reports 0 for an endless event and the picker's day id
 * otherwise.
 */
package com.fenvetro.tos.ui.user.controls.repeatevents;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * End date settings panel.
 * This panel consists of two parts. One part has the caption "Ending" and contains two radio-buttons with names
 * "Never" and "On". The second part is a {@link DatePickerSpinner} component.
 * <p>
 * When the "Never" radio-button is selected, the date picker is disabled.
 * When the "On" radio-button is selected, the date picker is enabled.
 * </p>
 */
public class RepeatingEventEndDatePanel extends JPanel {
    private static final String ENDING =
            LocalizerHook.getString_u("userbase.controls.repeatevents.RepeatingEventEndDatePanel.Ending", "Ending");
    public static final String NEVER = LocalizerHook.getString_u("userbase.controls.repeatevents.RepeatingEventEndDatePanel.Never", "Never");
    public static final String ON_DATE = LocalizerHook.getString_u("userbase.controls.repeatevents.RepeatingEventEndDatePanel.On", "On");

    private final DatePickerSpinner dateControl;
    private final JRadioButton neverEndingRadioButton;
    private final JRadioButton specifyDayRadioButton;

    private final RepeatingEventEndDatePanelModel model;

    public RepeatingEventEndDatePanel(ContextDescriptor cd, Date endDate, boolean isEndless) {
        super(new OneLineFlowLayout());
        dateControl = DatePickerSpinner.createTimeZonePickerSpinner(cd);
        if (!isEndless) {
            // endDate is applied only when the event has an end, so an endless panel keeps the
            // picker's default date.
            dateControl.setDate(endDate);
        }

        model = new RepeatingEventEndDatePanelModel(isEndless);
        // The listener refers to the radio button fields assigned further down, so a call made
        // before those assignments would find them null.
        model.setListener(new RepeatingEventEndDatePanelModel.Listener() {
            @Override
            public void onEndlessChanged() {
                neverEndingRadioButton.setSelected(model.isEndless());
                specifyDayRadioButton.setSelected(!model.isEndless());
            }
        });
        neverEndingRadioButton = UIName.set(new JRadioButton(NEVER), "RepeatingEventEndDatePanel.2");
        specifyDayRadioButton = UIName.set(new JRadioButton(ON_DATE), "RepeatingEventEndDatePanel.1");
        // Grouping makes the buttons exclusive, so selecting one deselects the other.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(neverEndingRadioButton);
        buttonGroup.add(specifyDayRadioButton);

        neverEndingRadioButton.setSelected(model.isEndless());
        specifyDayRadioButton.setSelected(!model.isEndless());

        add(UIName.set(new JLabel(ENDING), "RepeatingEventEndDatePanel.4"));
        add(createRadioSelectionPanel());
        add(dateControl);
        // Sets the picker's enabled state from the initial flag before any change listener is
        // attached.
        updateEndDateState();

        // A button's ChangeListener also fires for rollover, arm and press changes, so the handler
        // derives the flag again from isSelected each time. Repeated calls then give the same
        // result.
        neverEndingRadioButton.addChangeListener(e -> {
            model.setEndless(neverEndingRadioButton.isSelected());
            updateEndDateState();
        });

        // When the user switches buttons, the group changes both selections and both handlers run.
        // They agree, because "Never" selected and "On" deselected both mean endless.
        specifyDayRadioButton.addChangeListener(e -> {
            model.setEndless(!specifyDayRadioButton.isSelected());
            updateEndDateState();
        });
    }

    public int getEndDayId() {
        if (model.isEndless()) {
            // 0 marks an endless event in place of a day id.
            return 0;
        }
        return dateControl.getDayId();
    }

    public DatePickerSpinner getDateControl() {
        return dateControl;
    }

    private JPanel createRadioSelectionPanel() {
        JPanel panel = UIName.set(new JPanel(new VerticalLineLayout()), "RepeatingEventEndDatePanel.3");
        panel.add(neverEndingRadioButton);
        panel.add(specifyDayRadioButton);
        panel.setBorder(new SeahorseEmptyBorder(0, 1f, 0, 0));
        return panel;
    }

    private void updateEndDateState() {
        dateControl.setEnabled(!model.isEndless());
    }
}
