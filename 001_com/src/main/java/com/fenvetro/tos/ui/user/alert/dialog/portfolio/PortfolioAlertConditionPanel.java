/*
 * Builds the condition section of the portfolio alert dialog in two forms. The editable form
 * stacks an account row (label and account combo), then a condition row with the metric combo, an
 * "is" label and the threshold table, and then an optional note panel. Metric choices are pushed
 * into PortfolioAlertModel.setField. The offset label follows the price-fixed flag of the first
 * threshold entity. The read-only form shows the model's current field as text, followed by the
 * threshold table. Both forms share state only through the PortfolioAlertModel and the context
 * descriptor.
 */
package com.fenvetro.tos.ui.user.alert.dialog.portfolio;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.actaccnt.AccountItem;
import com.fenvetro.tos.ui.user.alert.dialog.CreateAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertNotePanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PortfolioAlertConditionPanel extends JPanel {
    /**
     * Shared by the account and metric combos so both use one layout size scheme.
     */
    private static final SimpleLayoutSizeSchemeGetter SIMPLE_LAYOUT_SIZE_SCHEME_GETTER =
        new SimpleLayoutSizeSchemeGetter(17, null);

    public PortfolioAlertConditionPanel(ContextDescriptor cd, PortfolioAlertModel alertModel, AlertNotePanel alertNotePanel) {
        super(new SeahorseVerticalLineLayout(1.0F));
        setBorder(CreateAlertPanel.CONDITION_PANEL_BORDER);

        //create combo box for accounts
        CustomComboBox<AccountItem> accountComboBox = UIName.set(
            new CustomComboBox<>(alertModel.getAccountComboModel()),
            "PortfolioAlertConditionPanel.15");
        // The combo shows the account model owned by PortfolioAlertModel, so a choice here sets
        // ACCOUNT_KEY and through it refills the metric list.
        accountComboBox.setLayoutSizeSchemeGetter(SIMPLE_LAYOUT_SIZE_SCHEME_GETTER);

        //create account panel
        JPanel accountPanel = UIName.set(
            new JPanel(new SeahorseVerticalLineLayout(0.0F)),
            "PortfolioAlertConditionPanel.7");
        JPanel accountCombo = UIName.set(new JPanel(new BorderLayout()),
            "PortfolioAlertConditionPanel.2");
        JPanel accountLabel = UIName.set(new JPanel(new BorderLayout()),
            "PortfolioAlertConditionPanel.3");
        // Each control sits WEST in its own BorderLayout panel, so it keeps its preferred width on
        // the left instead of stretching across the row.
        accountCombo.add(accountComboBox, BorderLayout.WEST);
        accountLabel.add(UIName.set(new JLabel(ACCOUNT_LABEL),
            "PortfolioAlertConditionPanel.1"), BorderLayout.WEST);
        accountPanel.add(accountLabel);
        accountPanel.add(accountCombo);

        add(accountPanel);
        //create combo box for portfolio condition fields
        JPanel conditionControlsPanel = UIName.set(new JPanel(new BorderLayout()),
            "PortfolioAlertConditionPanel.4");
        JLabel isLabel = UIName.set(new JLabel(IS_LABEL),
            "PortfolioAlertConditionPanel.12");
        isLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The "is" label takes CENTER, between the metric combo on the left and the threshold
        // table on the right.
        conditionControlsPanel.add(isLabel, BorderLayout.CENTER);
        CustomComboBox<PortfolioAlertFieldItem> portfolioFieldCombo = UIName.set(new CustomComboBox<>(
            new PortfolioAlertFieldComboBoxModel(cd, alertModel)), "PortfolioAlertConditionPanel.13");
        portfolioFieldCombo.setLayoutSizeSchemeGetter(SIMPLE_LAYOUT_SIZE_SCHEME_GETTER);
        // Every combo action copies the selected metric into the alert model, so the model's field
        // follows the combo.
        portfolioFieldCombo.addActionListener(e -> {
            PortfolioAlertFieldItem selectedItem = (PortfolioAlertFieldItem) portfolioFieldCombo.getSelectedItem();
            alertModel.setField(selectedItem);
        });

        conditionControlsPanel.add(portfolioFieldCombo, BorderLayout.WEST);

        //create threshold table
        PortfolioThresholdTable portfolioThresholdPanel = UIName.set(
            new PortfolioThresholdTable(cd, alertModel), "PortfolioAlertConditionPanel.9");
        conditionControlsPanel.add(portfolioThresholdPanel, BorderLayout.EAST);

        //add panel with Metric: and offset labels
        JPanel conditionLabelsPanel = UIName.set(new JPanel(new BorderLayout()),
            "PortfolioAlertConditionPanel.5");
        conditionLabelsPanel.add(UIName.set(new JLabel(METRIC_LABEL),
            "PortfolioAlertConditionPanel.16"), BorderLayout.WEST);
        CustomLabel offsetLabel = UIName.set(new CustomLabel(OFFSET_LABEL),
            "PortfolioAlertConditionPanel.14");
        offsetLabel.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(11.25f, null));
        conditionLabelsPanel.add(offsetLabel, BorderLayout.EAST); // OFFSET label is hidden while the price is fixed

        JPanel conditionPanel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0.0F)),
            "PortfolioAlertConditionPanel.8");
        conditionPanel.add(conditionLabelsPanel);
        conditionPanel.add(conditionControlsPanel);
        add(conditionPanel);
        // The note panel is optional; passing null leaves it out.
        if (alertNotePanel != null)
            add(alertNotePanel);

        // Changes that leave the entity list empty are ignored, so the offset label keeps its last
        // visibility.
        alertModel.getEntityAgent().getEntityList()
            .addEntityListListener((list, changedEntities) -> {
                if (!list.isEmpty()) {
                    // Only the first entity decides; when it is price-fixed the offset label is
                    // hidden.
                    boolean isPriceFixed = list.get(0).isPriceFixed();
                    offsetLabel.setVisible(!isPriceFixed);
                }
            });
    }

    private static final String ACCOUNT_LABEL = LocalizerHook.getString_u(
        "userbase.alert.dialog.portfolio.PortfolioAlertConditionPanel.AccountLabel",
        "Account:");

    private static final String IS_LABEL = LocalizerHook.getString_u(
        "userbase.alert.dialog.portfolio.PortfolioAlertConditionPanel.IsLabel",
        "is");

    /**
     * Format whose %s takes the field text; only the read-only form uses it.
     */
    private static final String IS_TEXT = LocalizerHook.getString_u(
        "userbase.alert.dialog.portfolio.PortfolioAlertConditionPanel.Is",
        "%s is ");

    private static final String METRIC_LABEL = LocalizerHook.getString_u(
        "userbase.alert.dialog.portfolio.PortfolioAlertConditionPanel.MetricLabel",
        "Metric:");

    private static final String OFFSET_LABEL = LocalizerHook.getString_u(
        "userbase.alert.dialog.portfolio.PortfolioAlertConditionPanel.OffsetLabel",
        "Offset:");

    /**
     * Read-only form; the field text is built once from alertModel.getField(), which must be
     * non-null, and later field changes are not shown.
     */
    public PortfolioAlertConditionPanel(ContextDescriptor cd, PortfolioAlertModel alertModel) {
        super(new SeahorseVerticalLineLayout(1.0F));
        setBorder(CreateAlertPanel.CONDITION_PANEL_BORDER);
        JPanel conditionControlsPanel = UIName.set(new JPanel(new BorderLayout()),
            "PortfolioAlertConditionPanel.6");
        Component portfolioField = UIName.set(new JLabel(String.format(IS_TEXT, alertModel.getField().toString())),
            "PortfolioAlertConditionPanel.11");

        conditionControlsPanel.add(portfolioField, BorderLayout.WEST);
        conditionControlsPanel.add(UIName.set(new PortfolioThresholdTable(cd, alertModel),
            "PortfolioAlertConditionPanel.10"), BorderLayout.EAST);
        add(conditionControlsPanel);
    }

}
