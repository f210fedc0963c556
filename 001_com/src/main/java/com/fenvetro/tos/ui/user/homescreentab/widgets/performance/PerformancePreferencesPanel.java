/*
 * Lets the user choose which performance metrics a widget shows, with one checkbox per metric
 * bound both ways to a multi-selection model. The selection starts from the widget model's keys,
 * can be saved to and loaded from preferences, and is checked on every change so that an empty
 * selection reports a validation message.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.performance;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationListener;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.selection.ConfigurableMultiSelectionModel;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

class PerformancePreferencesPanel extends JPanel {

    private static final String SHOW_METRICS =
        LocalizerHook.getString_u("userbase.homescreentab.widgets.bpcash.PerformancePreferencesPanel.ShowMetrics",
            "Show metrics:");
    private static final String AT_LEAST_ONE_METRIC_IS_REQUIRED =
        LocalizerHook.getString_u("userbase.homescreentab.widgets.performance.PerformancePreferencesPanel.AtLeastOneMetricIsRequired",
            "At least one metric is required");

    /**
     * Stored under "PERFORMANCE_WIDGET_ITEMS" by enum name and decoded with valueOf, which throws
     * IllegalArgumentException on a name not in the enum.
     */
    private final ConfigurableMultiSelectionModel<PerformanceMetric> model =
        new ConfigurableMultiSelectionModel<>("PERFORMANCE_WIDGET_ITEMS", Enum::name,
            encoding -> Enum.valueOf(PerformanceMetric.class, encoding), PerformanceMetric.values());

    PerformancePreferencesPanel(PerformanceMetricModel model, ValidationListener validationListener) {
        super(new SeahorseVerticalLineLayout(1, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.LEFT));

        add(UIName.set(new JLabel(SHOW_METRICS), "PerformancePreferencesPanel.1"));

        // Creating the checkboxes first registers their sync listeners before the initial
        // selection is set.
        for (PerformanceMetric metric : PerformanceMetric.values()) {
            add(createCheckbox(metric));
        }

        this.model.setSelectedItems(model.getKeys());
        // Added after the initial selection, so validation reacts only to later changes.
        this.model.addSelectionChangeListener(() ->
            validationListener.validated(validateInput()));
    }

    @NonNls
    private Collection<String> validateInput() {

        // An empty selection yields the one error message; otherwise no messages.
        if (model.getSelectedItems().isEmpty()) {
            return Collections.singletonList(AT_LEAST_ONE_METRIC_IS_REQUIRED);
        }

        return Collections.emptyList();
    }

    private JCheckBox createCheckbox(PerformanceMetric metric) {

        JCheckBox cb = UIName.set(new JCheckBox(metric.getLabel()), "PerformancePreferencesPanel.2");

        // Checkbox to model; the listener below carries model changes back to the checkbox.
        cb.addChangeListener(e ->
            model.setSelected(metric, cb.isSelected()));

        model.addSelectionChangeListener(() ->
            cb.setSelected(model.isSelected(metric)));

        return cb;
    }

    /**
     * Returned in enum order, not in the order items were selected.
     */
    List<PerformanceMetric> getVisibleMetrics() {
        return Arrays.stream(PerformanceMetric.values())
            .filter(model::isSelected)
            .collect(Collectors.toList());
    }

    void setVisibleMetrics(List<PerformanceMetric> metrics) {
        model.setSelectedItems(metrics);
    }

    public void loadConfiguration(Preferences node) {
        model.load(node);
    }

    public void storeConfiguration(Preferences node) {
        model.save(node);
    }

}
