/*
 * Preferences page with a label and one checkbox per offered metric, backed by a multi-selection
 * model that also loads and saves the selection. Checkboxes and model mirror each other: ticking a
 * box updates the model, and every selection change resets each box from the model. Each selection
 * change is also validated, and the result is reported to the supplied listener, which receives an
 * error when nothing is checked. getVisibleMetrics returns the selected metrics in the fixed order
 * of the offered list, whatever order they were selected or stored in.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.bpcash;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationListener;
import com.fenvetro.tos.ui.user.actaccnt.AccountDisplayingRule;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.TruncatedValueTooltip;
import com.fenvetro.tos.ui.user.util.selection.ConfigurableMultiSelectionModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

class BPCashPreferencesPanel extends JPanel {
    /**
     * The offered metrics and their display order. The widget's defaults are a subset that leaves
     * out DTBP and FX_BP.
     */
    private static final AccountDisplayingRule[] METRICS = {
            AccountDisplayingRule.STOCK_BP,
            AccountDisplayingRule.OPTION_BP,
            AccountDisplayingRule.DTBP,
            AccountDisplayingRule.FX_BP,
            AccountDisplayingRule.CASH_AND_MONEY_MARKET_FUNDS,
    };

    private static final String SHOW_METRICS = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.bpcash.BPCashPreferencesPanel.ShowMetrics", "Show metrics:");
    private static final String AT_LEAST_ONE_METRIC_IS_REQUIRED = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.bpcash.BPCashPreferencesPanel.AtLeastOneMetricIsRequired", "At least one metric is required");

    /**
     * Stores each metric as its enum constant name and decodes it with Enum.valueOf. A stored name
     * with no matching constant makes the decoder throw IllegalArgumentException.
     */
    private final ConfigurableMultiSelectionModel<AccountDisplayingRule> model =
            new ConfigurableMultiSelectionModel<>("BP_CASH_WIDGET_ITEMS", Enum::name,
                    encoding -> Enum.valueOf(AccountDisplayingRule.class, encoding), METRICS);

    public BPCashPreferencesPanel(ValidationListener validationListener) {
        super(new SeahorseVerticalLineLayout(1f, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.ALL));

        // Makes all five offered metrics elements of the selection model.
        model.setElements(Arrays.asList(METRICS));

        add(UIName.set(new JLabel(SHOW_METRICS), "BPCashPreferencesPanel.1"));
        for (AccountDisplayingRule metric : METRICS) {
            add(createCheckbox(metric));
        }

        // Validation runs on every selection change, so the listener learns about an empty
        // selection as soon as the last box is unticked.
        model.addSelectionChangeListener(() -> validationListener.validated(validateInput()));
    }

    @NonNls
    private List<String> validateInput() {
        if (model.getSelectedItems().isEmpty()) {
            return Collections.singletonList(AT_LEAST_ONE_METRIC_IS_REQUIRED);
        }
        return Collections.emptyList();
    }

    private JCheckBox createCheckbox(AccountDisplayingRule metric) {
        JCheckBox cb = UIName.set(new JCheckBox(metric.getLabel()), "BPCashPreferencesPanel.2");
        // A Swing ChangeListener also fires on rollover and press, so the model is given the box's
        // current state repeatedly, not only when it toggles.
        cb.addChangeListener(e -> model.setSelected(metric, cb.isSelected()));
        new TruncatedValueTooltip(cb);
        // Keeps the box in step when the selection changes from outside, for example through
        // setVisibleMetrics or load.
        model.addSelectionChangeListener(() -> cb.setSelected(model.isSelected(metric)));
        return cb;
    }

    public List<AccountDisplayingRule> getVisibleMetrics() {
        // Filters in METRICS order. If CASH_AND_MONEY_MARKET_FUNDS and STOCK_BP are selected, the
        // result is [STOCK_BP, CASH_AND_MONEY_MARKET_FUNDS].
        return Arrays.stream(METRICS).filter(model::isSelected).collect(Collectors.toList());
    }

    public void setVisibleMetrics(List<AccountDisplayingRule> metrics) {
        model.setSelectedItems(metrics);
    }

    public void loadConfiguration(Preferences node) {
        model.load(node);
    }

    public void storeConfiguration(Preferences node) {
        model.save(node);
    }
}
