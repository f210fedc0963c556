/*
 * Builds the condition section of the market alert dialog as a vertical stack: the symbol rows,
 * the spread combo, the trigger rows and the caller's note panel. The constructor creates the
 * child controls and wires the template selector through AlertTemplateSelectorModel. initLayout
 * then nests the controls in labelled sub-panels. A listener on the model's entity list hides the
 * Offset label whenever the first entity has a fixed price.
 */
package com.fenvetro.tos.ui.user.alert.dialog.market;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.alert.dialog.CreateAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertNotePanel;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelectorComboBox;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MarketAlertConditionPanel extends JPanel {
    /**
     * Shared by the symbol selector and the Symbol label, so both take the same 8F size.
     */
    public static final SimpleLayoutSizeSchemeGetter SYMBOL_SELECTOR_SIZE_SCHEME_GETTER = new SimpleLayoutSizeSchemeGetter(8F, null);
    /**
     * Each label text is looked up by localization key, with the English text as fallback.
     */
    private static final String SINGLE_TEMPLATE_SELECTOR_TEXT = LocalizerHook.getString_u("userbase.alert.dialog.market.MarketAlertConditionPanel.SingleTemplateSelectorText", "Single");
    private static final String SYMBOL_LABEL = LocalizerHook.getString_u("userbase.alert.dialog.market.MarketAlertConditionPanel.SymbolLabel", "Symbol:");
    private static final String SPREAD_LABEL = LocalizerHook.getString_u("userbase.alert.dialog.market.MarketAlertConditionPanel.SpreadLabel", "Spread:");
    private static final String PRICE_LABEL = LocalizerHook.getString_u("userbase.alert.dialog.market.MarketAlertConditionPanel.PriceLabel", "Price:");
    private static final String OFFSET_LABEL = LocalizerHook.getString_u("userbase.alert.dialog.market.MarketAlertConditionPanel.OffsetLabel", "Offset:");

    /**
     * Holds the MarketAlertTriggerPanel itself. initLayout declares a local of the same name for
     * the wrapper that adds labels above it, and so reaches this field through this.triggerPanel.
     */
    private final JPanel triggerPanel;
    private final AlertNotePanel alertNotePanel;
    private final DescriptiveSymbolSelector symbolSelector;
    private final DropDownButton templateSelector;
    private final MarketAlertSpreadCombo spreadCombo;

    public MarketAlertConditionPanel(ContextDescriptor cd, MarketAlertModel alertModel, AlertNotePanel alertNotePanel) {
        super(new SeahorseVerticalLineLayout(1));
        symbolSelector = UIName.set(new DescriptiveSymbolSelector(cd), "MarketAlertConditionPanel.1");
        templateSelector = new TemplateSelectorDropDownButton();
        templateSelector.setText(SINGLE_TEMPLATE_SELECTOR_TEXT);
        // No reference to the model is kept, so all of its wiring between templateSelector and
        // alertModel has to happen in its constructor.
        new AlertTemplateSelectorModel(cd, templateSelector, alertModel);
        spreadCombo = UIName.set(new MarketAlertSpreadCombo(cd, alertModel), "MarketAlertConditionPanel.11");
        triggerPanel = UIName.set(new MarketAlertTriggerPanel(cd, alertModel, false), "MarketAlertConditionPanel.2");
        this.alertNotePanel = alertNotePanel;

        initLayout(alertModel);
    }

    private void initLayout(MarketAlertModel alertModel) {
        JPanel symbolSelectorPanel = UIName.set(new JPanel(new SeahorseHorizontalLineLayout(1.5f)), "MarketAlertConditionPanel.3");
        // The cast requires getSymbolSelectorOnly to return a SymbolSelectorComboBox; any other
        // type throws ClassCastException here.
        SymbolSelectorComboBox symbolSelectorOnly = (SymbolSelectorComboBox) symbolSelector.getSymbolSelectorOnly();
        symbolSelectorOnly.setLayoutSizeSchemeGetter(SYMBOL_SELECTOR_SIZE_SCHEME_GETTER);

        templateSelector.setLayoutSizeSchemeGetter(new FixedResourceGetter<>(new LayoutSizeSchemeImpl(null, new FontSizeDimension(8F, null))));

        // The selector row uses the same WEST and CENTER constraints as the label row built below
        // it, so the Symbol label sits over the selector and the Spread label over the template
        // selector.
        symbolSelectorPanel.add(symbolSelectorOnly, BorderLayout.WEST);
        symbolSelectorPanel.add(templateSelector, BorderLayout.CENTER);
        CustomLabel symbolLabel = UIName.set(new CustomLabel(SYMBOL_LABEL), "MarketAlertConditionPanel.9");
        symbolLabel.setLayoutSizeSchemeGetter(SYMBOL_SELECTOR_SIZE_SCHEME_GETTER);
        JPanel symbolLabelsPanel = UIName.set(new JPanel(new SeahorseHorizontalLineLayout(1.5f)), "MarketAlertConditionPanel.4");
        symbolLabelsPanel.add(symbolLabel, BorderLayout.WEST);
        symbolLabelsPanel.add(UIName.set(new JLabel(SPREAD_LABEL), "MarketAlertConditionPanel.10"), BorderLayout.CENTER);
        JPanel symbolPanel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0)), "MarketAlertConditionPanel.6");
        symbolPanel.add(symbolLabelsPanel);
        symbolPanel.add(symbolSelectorPanel);

        JPanel triggerLabelsPanel = UIName.set(new JPanel(new BorderLayout()), "MarketAlertConditionPanel.5");
        JLabel priceLabel = UIName.set(new JLabel(PRICE_LABEL), "MarketAlertConditionPanel.12");
        CustomLabel offsetLabel = UIName.set(new CustomLabel(OFFSET_LABEL), "MarketAlertConditionPanel.8");
        // A fixed 19.3f size scheme for the Offset label, unlike the 8F scheme used for the symbol
        // controls.
        offsetLabel.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(19.3f, null));
        triggerLabelsPanel.add(priceLabel, BorderLayout.WEST);
        triggerLabelsPanel.add(offsetLabel, BorderLayout.EAST);
        // This local shadows the field; it wraps the price and offset labels together with the
        // field's trigger panel.
        JPanel triggerPanel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0)), "MarketAlertConditionPanel.7");
        triggerPanel.add(triggerLabelsPanel);
        triggerPanel.add(this.triggerPanel);

        // The order of these add calls sets the top-to-bottom order in the vertical line layout.
        add(symbolPanel);
        add(spreadCombo);
        add(triggerPanel);
        add(alertNotePanel);
        setBorder(CreateAlertPanel.CONDITION_PANEL_BORDER);

        // Visibility changes only when the list changes. An empty list leaves the label as it was,
        // and before the first change it keeps its default visibility.
        alertModel.getEntityAgent().getEntityList().addEntityListListener((list, changedEntities) -> {
            if (!(list.isEmpty())) {
                offsetLabel.setVisible(!(list.get(0)).isPriceFixed());
            }
        });
    }

    public static class TemplateSelectorDropDownButton extends DropDownButton {
    }
}
