/*
 * Builds the Swing controls for the probability settings: a probability-type combo box, a percent
 * drop-down with a spinner, and a date picker. They are bound to the analysis model's
 * ProbabilityControlModel, and values flow both ways. User edits are written into the model, and
 * the model's probabilityChanged notification writes the day and percent back into the controls.
 * The EventController stops the spinner's own update from being echoed back into it. The caller
 * lays out the list from getComponents: the type combo, the labelled range control, and the
 * labelled date control only when dateNeeded is true.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.analysis.ProbabilityType;
import com.fenvetro.tos.ui.controls.common.LabeledComponent;
import com.fenvetro.tos.ui.controls.common.LabeledFlatComboBox;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;
import com.fenvetro.tos.ui.user.simeditor.PercentageDoubleUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.util.legacy.DropDownWithSpinner;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProbabilityControl implements ProbabilityChangeListener, ActionListener, ItemListener {
    private static final String PROB_MODE =
        LocalizerHook.getString_u("userbase.simeditor.chart.ProbabilityControl.ProbMode", "Prob mode: ");

    private static final String PROB_RANGE =
        LocalizerHook.getString_u("userbase.simeditor.chart.ProbabilityControl.ProbRange", "Prob range:");
    private static final String DATE =
        LocalizerHook.getString_u("userbase.simeditor.chart.ProbabilityControl.Date", "Date:");

    private static final float PERCENT_CONTROL_WIDTH_FS = 8.8f;
    private static final float DATE_CONTROL_WIDTH_FS = 12;

    /**
     * Unwraps a PercentSelectorItem to its numeric value before storing it, so the drop-down's
     * selected item is that number and not the enum constant.
     */
    DefaultComboBoxModel<PercentSelectorItem> comboBoxModel =
        new DefaultComboBoxModel<PercentSelectorItem>(PercentSelectorItem.values()) {
            @Override
            public void setSelectedItem(Object anObject) {
                if (anObject instanceof PercentSelectorItem) {
                    super.setSelectedItem(((PercentSelectorItem)anObject).getValue());
                } else {
                    super.setSelectedItem(anObject);
                }
            }
        };

    private final ProbabilityControlModel model;
    private final boolean dateNeeded;

    private final LabeledFlatComboBox<ProbabilityType> probabilityTypeControl;
    /**
     * The spinner model below runs from 0.0 to 0.9999 in steps of 0.01, starting at the model's
     * initial percent.
     */
    private final DropDownWithSpinner<Double, PercentSelectorItem, SpinnerModeInterface> probabilityPercent;
    /**
     * Built even when dateNeeded is false. probabilityChanged still sets its date, but it is added
     * to the component list and listened to only when the date is needed.
     */
    private final DatePickerSpinner dateControl;

    /**
     * Filled by initComponents in display order and returned as is by getComponents.
     */
    private final List<Component> components = new ArrayList<>();

    /**
     * Busy between enter() and leave() while the spinner writes into the model.
     */
    private final EventController ec = new EventController();

    public ProbabilityControl(AnalysisModel analysisModel, boolean dateNeeded) {
        this.dateNeeded = dateNeeded;
        model = analysisModel.getProbabilityControlModel();

        probabilityPercent = UIName.set(new DropDownWithSpinner<>(
            new PercentageDoubleUpDownSpinnerModel(0.01, 0.0, 0.9999,
                ProbabilityControlModel.INIT_PERCENT_VALUE, false),
            comboBoxModel,
            null,
            new DefaultListModel()
        ), "ProbabilityControl.4");
        probabilityPercent.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(
            PERCENT_CONTROL_WIDTH_FS, null));

        probabilityTypeControl = UIName.set(new LabeledFlatComboBox<>(model.getProbabilityTypeModel(), PROB_MODE), "ProbabilityControl.1");
        probabilityTypeControl.setRenderer(new SeahorseComboBoxRenderer<>(ProbabilityType::getName));
        dateControl = UIName.set(new DatePickerSpinner(), "ProbabilityControl.2");
        dateControl.setModel(model.getDateSelectorModel());
        dateControl.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(
            DATE_CONTROL_WIDTH_FS, null));

        initComponents();

        // Registered last, so the first notification finds every control built and wired.
        model.addListener(this);
    }

    public List<Component> getComponents() {
        return components;
    }

    private void initComponents() {
        probabilityTypeControl.addActionListener(this);
        probabilityTypeControl.addItemListener(this);

        probabilityPercent.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // leave() sits in a finally block, so the guard is released even if the model's
                // listeners throw. Otherwise probabilityChanged would stop updating the spinner.
                ec.enter();
                try {
                    model.setProbabilityPercent((Double) probabilityPercent.getSpinner().getValue());
                } finally {
                    ec.leave();
                }
            }
        });

        components.add(probabilityTypeControl);
        components.add(UIName.set(new LabeledComponent(PROB_RANGE, probabilityPercent), "ProbabilityControl.3"));
        if (dateNeeded) {
            // A date picked by the user is stored with daySet true, which marks the day as chosen
            // explicitly.
            dateControl.addChangeListener(e -> model.setProbabilityDay(dateControl.getDate(), true));
            components.add(UIName.set(new LabeledComponent(DATE, dateControl), "ProbabilityControl.5"));
        }
    }

    /**
     * Both this and itemStateChanged write the combo's selection into the model, so one selection
     * can reach setProbabilityType, and its notification, more than once.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == probabilityTypeControl) {
            model.setProbabilityType((ProbabilityType) probabilityTypeControl.getSelectedItem());
        }
    }

    /**
     * The date picker is always refreshed, but the spinner only when the change did not come from
     * it.
     */
    public void probabilityChanged() {
        dateControl.setDate(model.getProbabilityDay());
        // skip while the spinner itself is pushing its value into the model
        if (!ec.busy())
            probabilityPercent.getSpinner().setValue(model.getProbabilityPercent());
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        model.setProbabilityType((ProbabilityType) probabilityTypeControl.getSelectedItem());
    }
}
