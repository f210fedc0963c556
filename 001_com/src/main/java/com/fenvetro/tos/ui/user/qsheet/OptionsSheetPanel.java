/*
 * Builds the option-chain section of a quote sheet for one context and wires it to a shared
 * OptionsPanelModel and a MixedOCFilter. The constructor assembles the select panel, the options
 * list inside a detachable drop-down panel, and a label shown instead of the list when the model
 * has no option series. A symbol change in the context updates the filter type and, if it changed,
 * refreshes the subpanels. A theo value published on the context expands the panel and applies it
 * as a dollar theo-price adjustment. Export, reset and configuration load and store delegate to
 * the subpanels and the model, with the columns and strike count kept in preferences.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.nodetable.DefaultEditingStrategy;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.gui.widgets.scrollable.floatingheader.ComponentWithFloatingHeaderWrapperPanel;
import com.fenvetro.tos.orders.template.OrderTemplate;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.panel.SeahorseDropDownPanelDefaults;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAdjustmentMode;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.qsheet.optionchain.MixedOCFilter;
import com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelType;
import com.fenvetro.tos.ui.user.tables.ColumnListHelper;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.trefis.CompanyProfileTheoPriceActionItem;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class OptionsSheetPanel {

    @NonNls private static final String CONFIGURATION_COLUMNS = "QSHEET_CONFIGURATION_COLUMNS";
    /**
     * Stored strike count; the default -1 stands for no stored value, and loadConfiguration
     * ignores it because it applies only positive counts.
     */
    private static final Node<Integer> STRIKE_QTY_NODE = Node.withCodecs("STRIKE_QTY", -1, OptionsListPanel::formatStrikes, OptionsListPanel::parseStrikes);
    @NonNls private static final String OPTIONS_LIST_PANEL = "OptionsListPanel";
    /**
     * Outer container: the no-options label on top and the wrapped options panel in the center.
     */
    final JPanel optionsWrapper = UIName.set(new JPanel(new BorderLayout()), "OptionsSheetPanel.2");
    final NoOptionsLabel noDataLabel = UIName.set(new NoOptionsLabel(), "OptionsSheetPanel.4");
    private final OptionsPanelModel optionsPanelModel;
    @NotNull
    final MixedOCFilter filter;
    final OptionSelectPanel optionsSelectPanel;
    final ComponentWithFloatingHeaderWrapperPanel optionsPanelWrapper;
    final DropDownPanel optionsPanel;
    final OptionsListPanel optionsListPanel;
    private final ContextDescriptor cd;

    public OptionsSheetPanel(final ContextDescriptor cd, boolean isThinkBack, final OptionsPanelModel optionsPanelModel) {
        this.cd = cd;
        this.optionsPanelModel = optionsPanelModel;

        filter = new MixedOCFilter(cd);
        optionsSelectPanel = UIName.set(new OptionSelectPanel(cd, optionsPanelModel, filter), "OptionsSheetPanel.5");

        // Filter defaults (regular expiration style plus the all-expiration-types flag) are set
        // before the list panel that takes this filter is built.
        initFilter(filter);

        // The ThinkBack flag goes into the model before the list panel is built from that model.
        optionsPanelModel.setThinkBack(isThinkBack);

        optionsListPanel = UIName.set(new OptionsListPanel(cd, optionsPanelModel, optionsSelectPanel.getListener(), new DefaultEditingStrategy<>(), true, false, false,filter), "OptionsSheetPanel.1");

        SeahorseDropDownPanelDefaults.addNestedDropDownPanelOffsetBorder(optionsListPanel);
        JPanel options = UIName.set(new JPanel(new BorderLayout()), "OptionsSheetPanel.3");
        options.add(UIName.set(new ComponentWithFloatingHeaderWrapperPanel(optionsListPanel), "OptionsSheetPanel.6"), BorderLayout.CENTER);
        optionsPanel = UIName.set(new DetachableAllProductsPanel(cd, AllProductsPanelType.OPTION_CHAIN, optionsSelectPanel, options), "OptionsSheetPanel.7");
        optionsPanelWrapper = UIName.set(new ComponentWithFloatingHeaderWrapperPanel(optionsPanel), "OptionsSheetPanel.8");

        // Each instrument change shows exactly one of the two: the no-options label, refreshed for
        // the current symbol, or the options panel.
        this.optionsPanelModel.addListener(new OptionsPanelModel.Adapter() {
            @Override
            public void onInstrumentChange() {
                if (optionsPanelModel.isOptionsListEmpty()) {
                    noDataLabel.updateState(cd, optionsPanelModel.getSymbol());
                    noDataLabel.setVisible(true);
                    optionsPanelWrapper.setVisible(false);
                } else {
                    optionsPanelWrapper.setVisible(true);
                    noDataLabel.setVisible(false);
                }
            }
        });
        optionsWrapper.add(noDataLabel, BorderLayout.NORTH);
        optionsWrapper.add(optionsPanelWrapper, BorderLayout.CENTER);

        // addAndFireListener also runs the handler once now, so the filter type matches the symbol
        // from construction on. The select and list panels refresh only when setCurrentFilterType
        // reports a change.
        cd.addAndFireListener(SymbolProperty.KEY, new PropertyListener() {
            public void propertyFired(PropertyKey<?> key) {
                String symbol = Util.dropExchange(SymbolProperty.KEY.getValue(cd));
                if (filter.setCurrentFilterType(symbol)) {
                    optionsSelectPanel.updateOnSymbolChanged();
                    optionsListPanel.reset();
                }
            }
        });

        JComponent expandLabel = TitlePanel.createExpandLabel(optionsListPanel);
        optionsSelectPanel.setExpandLabel(expandLabel);

        optionsSelectPanel.initColumnList();

        // Starts collapsed; a theo value on THEO_KEY or a call to reset expands it.
        optionsPanel.setExpanded(false);

        cd.addListener(CompanyProfileTheoPriceActionItem.THEO_KEY, new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> key) {
                Number value = CompanyProfileTheoPriceActionItem.THEO_KEY.getValue(cd);
                // A cleared theo value is ignored and leaves the panel as it is.
                if (value == null) {
                    return;
                }
                optionsPanel.setExpanded(true);
                // The layout is replaced by theo price plus mark only when THEO_PRICE is not
                // already shown, so an existing layout that contains it is kept.
                if (!optionsSelectPanel.getInformationLayout().contains("THEO_PRICE")) {
                    optionsSelectPanel.setInformationLayout("THEO_PRICE,MARK", true);
                }
                // Only a Double is applied as a dollar adjustment; any other Number still expands
                // the panel but sets no adjustment.
                if (value instanceof Double) optionsSelectPanel.setTheoPriceAdj(FullQuoteAdjustmentMode.DOLLAR, (Double) value);
            }
        });
    }

    private static void initFilter(MixedOCFilter dataFilter) {
        dataFilter.addSelectedExpirationType(ExpirationStyle.REGULAR);
        dataFilter.setAllExpirationType(true);
    }

    /**
     * Exports theo data, then each options drop-down in order, stopping at the first hidden one
     * rather than skipping it. Each table exports with its drop-down's expanded state. Every
     * drop-down's content must be an OptionsTablePanel or the cast throws.
     */
    void export(Exporter exporter) {
        optionsSelectPanel.exportTheoData(exporter);
        for (OptionsDropDown odd : optionsListPanel.getOptions()) {
            if (!odd.isVisible()) {
                break;
            }
            OptionsTablePanel otp = (OptionsTablePanel) odd.getContent();
            otp.exportTo(exporter, odd.isExpanded());
        }
    }

    /**
     * Resets the filter and select panel first, then expands the outer panel and collapses every
     * drop-down. Next it resets the model's exchange, template and strike count, each of which
     * notifies listeners if it changes. The list and select panels are reset last, after those
     * model events have run.
     */
    void reset() {
        filter.reset();
        optionsSelectPanel.reset();
        optionsPanel.setExpanded(true);
        for (OptionsDropDown odd : optionsListPanel.getOptions()) {
            odd.setExpanded(false);
        }
        optionsPanelModel.resetExchange(filter);
        optionsPanelModel.setTemplate(OrderTemplate.SINGLE);
        optionsPanelModel.resetStrikeQuantity(filter);
        optionsListPanel.reset();
        optionsSelectPanel.reset();
    }

    void loadConfiguration(Preferences node) {
        // A missing column setting falls back to the context's defaults; names not found among the
        // full-quote columns are trimmed before parsing and configuring.
        String columns = node.get(CONFIGURATION_COLUMNS, QSheetHelper.getDefaultColumns(cd));
        Map<String, TosEntityColumn<FullQuoteEntity>> fullQuoteColumns = FullQuoteColumn.getColumns();
        String patchedColumns = ColumnListHelper.trimWrongEntityColumns(columns, fullQuoteColumns);
        String guiNames = ColumnListHelper.fetchGuiNames(ColumnListHelper.parseColumns(patchedColumns, fullQuoteColumns));
        optionsSelectPanel.configureColumns(guiNames, patchedColumns);
        optionsSelectPanel.configure(node.node(optionsSelectPanel.getLayoutName()));
        int quantity = node.get(STRIKE_QTY_NODE);
        // A stored -1 or any other non-positive count keeps the model's current strike count.
        if (quantity > 0) {
            setStrikeQuantity(quantity);
        }
        optionsListPanel.loadConfiguration(node.node(OPTIONS_LIST_PANEL));
    }

    void setStrikeQuantity(int quantityValue) {
        optionsPanelModel.setStrikeQuantity(quantityValue, filter);
    }

    void storeConfiguration(@NonNls Preferences node) {
        String informationLayout = optionsSelectPanel.getInformationLayout();
        // An empty layout is stored as the marker <empty_list> rather than as an empty string.
        node.put(CONFIGURATION_COLUMNS, informationLayout.isEmpty() ? "<empty_list>" : informationLayout);
        node.put(STRIKE_QTY_NODE, optionsPanelModel.getStrikeQuantity());
        optionsListPanel.storeConfiguration(node.node(OPTIONS_LIST_PANEL));
        optionsSelectPanel.storeConfiguration(node.node(optionsSelectPanel.getLayoutName()));
    }

}
