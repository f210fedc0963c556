/*
 * Builds the title bar of an option chain view: a filters button, a spread template selector, an
 * information layout selector and a theo price button, each showing a summary of the current
 * MixedOCFilter or order template. The information layout is a comma-separated column list. It is
 * wrapped with warning and bid/ask columns, given pixel widths, and loaded into the model's put
 * and call column lists, and named layouts are saved to and deleted from user properties. Filter
 * summaries are rebuilt on model filter, exchange and theo visibility events and on every resize,
 * and shrink to a short count when the full text does not fit. The template and the stock and
 * futures filter settings are written to and read back from a Preferences node, with one child
 * node per filter type.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.orders.template.OrderTemplate;
import com.fenvetro.tos.ui.controls.common.FlatDropDownPanelButton;
import com.fenvetro.tos.ui.controls.common.LabeledFlatDropDownButton;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.KeyLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.ValueLabel;
import com.fenvetro.tos.ui.seahorselaf.util.validator.EmptyTextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TooLongTextValidator;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAdjustmentMode;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.fullquote.FullQuotePanel;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.qsheet.optionchain.DeliverablesItem;
import com.fenvetro.tos.ui.user.qsheet.optionchain.ExpirationTypeFilterControl;
import com.fenvetro.tos.ui.user.qsheet.optionchain.MixedOCFilter;
import com.fenvetro.tos.ui.user.qsheet.optionchain.OCFilter;
import com.fenvetro.tos.ui.user.qsheet.optionchain.OptionChainFilterPanel;
import com.fenvetro.tos.ui.user.qsheet.optionchain.PriceAdjustmentModel;
import com.fenvetro.tos.ui.user.qsheet.optionchain.TheoPricePanel;
import com.fenvetro.tos.ui.user.tables.ColumnListHelper;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.textdialog.TextDialog;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.text.Constants;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.tos.util.ExpirationStyleGuiName;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;
import com.fenvetro.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.font.FontRenderContext;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Title panel that also acts as a ConfigurableLayout, so its template and filter state are saved
 * under the OPTIONS_SELECT layout name. The raw-type warnings come from casting column list
 * entries to TosEntityColumn in setInformationLayout.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class OptionSelectPanel extends DefaultTitlePanel implements ConfigurableLayout {

    // The four action strings are compared against ActionEvent commands in popupListener. They
    // work as identifiers shared with the menu that QSheetHelper builds, so both sides must use
    // these same constants.
    static final String CUSTOMIZE_INFO_LAYOUT_ACTION = LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.CustomizeInfoLayoutAction",
            "Customize IL action");
    static final String SAVE_INFO_LAYOUT_ACTION = LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.SaveInfoLayoutAction",
            "Save IL action");
    static final String DELETE_INFO_LAYOUT_ACTION = LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.DeleteInfoLayoutAction",
            "Delete IL action");
    static final String LOAD_INFO_LAYOUT_ACTION = LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.LoadInfoLayoutAction",
            "Load IL action");
    // Prepended to a layout name to form its user property key. showSaveDialog subtracts its
    // length from 80 when it limits how long a name may be.
    @SuppressWarnings("HardCodedStringLiteral")
    @NonNls
    static final String INFO_LAYOUT_PREFIX = "INFO_LAYOUT_";

    // Label texts for the selector buttons. THEO_FILTER_TITLE_PREFIX also forms the first key of
    // the theo summary, with ": " appended.
    public static final String COMMON_FILTERS_TITLE_PREFIX =
        LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.CommonFiltersTitlePrefix", "Filters");
    public static final String TEMPLATE_FILTER_TITLE_PREFIX =
        LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.TemplateFilterTitlePrefix", "Spread: ");
    public static final String LAYOUT_FILTER_TITLE_PREFIX =
        LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.LayoutFilterTitlePrefix", "Layout: ");
    public static final String THEO_FILTER_TITLE_PREFIX =
            LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.TheoFilterTitlePrefix", "Theo Price");

    // Shown in the save dialog instead of the column list when the current information layout is
    // the empty string.
    private static final String EMPTY_LIST =
            LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.EmptyList", "<empty_list>");

    @NonNls
    private static final String LAYOUT_NAME = "OPTIONS_SELECT";
    // Preference keys: the template name is stored directly on the layout node, and each filter
    // type gets its own child node, so stock and futures filters keep separate settings.
    @NonNls
    private static final String TEMPLATE_FILTER_NAME = "TEMPLATE_FILTER_NAME";
    @NonNls
    private static final String STOCK_FILTER_NAME = "STOCK_FILTER_NAME";
    @NonNls
    private static final String FUTURES_FILTER_NAME = "FUTURES_FILTER_NAME";
    @NonNls
    private static final String THEO_ADJ_VALUES_NAME = "THEO_ADJ_VALUES_NAME";

    // Each Node pairs a preference key with a default. Reading a missing key returns the default,
    // so for example a node with no data gives an unrestricted filter showing both sides.
    private static final Node<Boolean> ALL_SIDES_PROPERTY = Node.ofBoolean("ALL_SIDES", true);
    private static final Node<OptionSide> SELECTED_SIDE_PROPERTY =
            Node.ofEnum("SELECTED_SIDE", OptionSide.BOTH, OptionSide.class);
    private static final Node<Boolean> ALL_EXPIRATION_TYPES_PROPERTY = Node.ofBoolean("ALL_EXPIRATION_TYPES", true);
    // Expiration types are stored as a list of enum names, with ";" passed as the list separator,
    // and default to an empty list.
    @SuppressWarnings("HardCodedStringLiteral")
    @NonNls
    private static final Node<List<String>> SELECTED_EXPIRATION_TYPES_PROPERTY = Node.list(
            Node.ofString("SELECTED_EXPIRATION_TYPES"),
            Collections.<String>emptyList(),
            ";");
    private static final Node<Boolean> ALL_EXPIRATION_DAYS_PROPERTY = Node.ofBoolean("ALL_EXPIRATION_DAYS", true);
    // Min and max days and strikes default to null, which the filter and the summary code treat as
    // an open bound.
    private static final Node<Integer> MIN_EXPIRATION_DAY_PROPERTY = Node.ofInteger("MIN_EXPIRATION_DAY", null);
    private static final Node<Integer> MAX_EXPIRATION_DAY_PROPERTY = Node.ofInteger("MAX_EXPIRATION_DAY", null);
    private static final Node<Boolean> ALL_STRIKES_PROPERTY = Node.ofBoolean("ALL_STRIKES", true);
    private static final Node<Double> MIN_STRIKES_PROPERTY = Node.ofDouble("MIN_STRIKE", null);
    private static final Node<Double> MAX_STRIKES_PROPERTY = Node.ofDouble("MAX_STRIKE", null);
    private static final Node<Boolean> ALL_EXCHANGES_PROPERTY = Node.ofBoolean("ALL_EXCHANGES", true);
    // The exchange is encoded through its configuration name and decoded back through
    // ExchangeItem.getExchangeItem, with the default exchange used when nothing is stored.
    private static final Node<ExchangeItem> SELECTED_EXCHANGES_PROPERTY = Node.withCodecs("SELECTED_EXCHANGES",
            ExchangeItem.getDefaultExchange(), ExchangeItem::getConfigurationName, ExchangeItem::getExchangeItem);
    // The theo date is stored as a day id. A null is written for today (see
    // storeTheoAdjModesConfiguration), and the loader substitutes today's id when the key is
    // missing.
    private static final Node<Integer> THEO_DATE_PROPERTY = Node.ofInteger("THEO_DATE", 0);
    private static final Node<FullQuoteAdjustmentMode> THEO_ADJ_TYPE_PROPERTY =
            Node.ofEnum("THEO_ADJ_TYPE", FullQuoteAdjustmentMode.DOLLAR, FullQuoteAdjustmentMode.class);
    private static final Node<Double> THEO_VOL_ADJ_PROPERTY = Node.ofDouble("THEO_VOL_ADJ", 0.0);
    private static final Node<Boolean> ALL_DELIVERABLES_PROPERTY = Node.ofBoolean("ALL_DELIVERABLES", true);
    private static final Node<DeliverablesItem> SELECTED_DELIVERABLES_PROPERTY =
        Node.ofEnum("SELECTED_DELIVERABLES", DeliverablesItem.REGULAR, DeliverablesItem.class);

    private static final String CUSTOMIZE_INFORMATION_LAYOUT =
        LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.CustomizeInformationLayout", "Customize Information Layout");
    private static final String SAVE_INFORMATION_TITLE =
        LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.SaveInformationTitle", "Save Information Layout");
    private static final String FILTER = LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.Filter", "Filter: ");
    private static final String SIDES = LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.Sides", "Sides: ");
    private static final String SAVE_LAYOUT = LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.SaveLayout", "Save layout");
    private static final String EXPIRATION_TYPES = LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.ExpirationTypes", "Exp. types: ");
    private static final String DAYS_TO_EXPIRATION = LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.DaysToExpiration", "Days to exp.: ");
    private static final String STRIKE_PRICE = LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.StrikePrice", "Strike Price: ");
    private static final String EXCHANGE = LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.Exchange", "Exchange: ");
    private static final String DELIVERABLES = LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.Deliverables", "Deliverables: ");
    private static final String STOCK = LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.Stock", "Stock: ");
    private static final String VOLATILITY = LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.Volatility", "Vol: ");
    // Format for the short filter summary: the first argument is the count of active restrictions,
    // the second is how many restrictions apply to the instrument.
    private static final String OUT_OF = LocalizerHook.getString_u("userbase.qsheet.OptionSelectPanel.OutOf", " %1$d out of %2$d");

    // These selectors are assigned in addLeftExtraComponents, which the constructor calls, so they
    // are set before any listener or summary method runs.
    private LabeledFlatDropDownButton templateSelector;
    private LabeledFlatDropDownButton layoutSelector;
    private FlatDropDownPanelButton filtersSelector;
    private FlatDropDownPanelButton theoPriceFilterSelector;
    private final JPanel expandButtonWrapper;

    private final ContextDescriptor cd;
    private final OptionsPanelModel model;
    // Comma-separated column ids without the wrapping columns or widths. It is null until
    // setInformationLayout first runs, through initColumnList, reset or configureColumns.
    private String informationLayout; // Holds info layout concatenated via comma
    // The popup shown by theoPriceFilterSelector. It is built in the constructor before
    // addLeftExtraComponents because that method installs it as the selector's popup menu.
    private final TheoPricePanel theoPricePopup;

    // The constructor rejects null here, so every method below can use this filter directly. Only
    // getFilterDescMap and getTheoParams still check for a null argument.
    @NotNull
    private final MixedOCFilter filter;

    // The template menu is built once with the instance, and loadTemplateFilterConfiguration
    // searches this same tree. Choosing an item applies its template to the model and the selector
    // label.
    private final JPopupMenu templatePopup = TemplateMenuBuilder.createOptionMenuPopup(new SymbolOrderActionItem.MenuCommand() {
        @Override
        public boolean isCommandEnabled() {
            return true;
        }

        @Override
        public void onMenuCommandAction(TemplateMenuItem tmi, ActionEvent e) {
            applyTemplate(tmi.getTemplate());
        }
    });

    // Handed out through getListener so other code can push a layout or open the column
    // configurator. It forwards to this panel's own methods.
    private final InformationLayoutListener listener = new InformationLayoutListener() {
        @Override
        public void setInformationLayout(String info_layout, boolean adjust_text) {
            OptionSelectPanel.this.setInformationLayout(info_layout, adjust_text);
        }

        @Override
        public void doConfigureColumns() {
            OptionSelectPanel.this.doConfigureColumns();
        }

    };

    private final ActionListener popupListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {
            // Dispatches on the action command set on the layout menu item. Load and delete read
            // the item's custom name, so their source must be a QSheetHelper.InfoLayoutMenuItem,
            // or the cast fails.
            String command = ae.getActionCommand();
            if (LOAD_INFO_LAYOUT_ACTION.equals(command)) {
                QSheetHelper.InfoLayoutMenuItem layoutMenuItem = (QSheetHelper.InfoLayoutMenuItem) ae.getSource();
                // Applies the stored columns and name without reformatting the label, then passes
                // the filter back to the model.
                configureColumns(layoutMenuItem.getCustomName(),
                    layoutMenuItem.getColumns());
                model.setFilter(filter);
            } else if (SAVE_INFO_LAYOUT_ACTION.equals(command))
                // it will generate column layout which should be saved as user property
            {
                // The current raw layout is offered for saving, and its column gui names become
                // the dialog's suggested text.
                String info_layout = getInformationLayout();
                showSaveDialog(ColumnListHelper.fetchGuiNames(ColumnListHelper.parseColumns(info_layout, FullQuoteColumn.getColumns())),
                    info_layout.isEmpty() ? EMPTY_LIST : info_layout);
            } else if (DELETE_INFO_LAYOUT_ACTION.equals(command)) // removes user property
            {
                QSheetHelper.InfoLayoutMenuItem item = (QSheetHelper.InfoLayoutMenuItem) ae.getSource();
                // Deletes the saved layout by storing null under the prefixed key.
                UserProperties.KEY.add(cd, INFO_LAYOUT_PREFIX + item.getCustomName(), null);
            } else if (CUSTOMIZE_INFO_LAYOUT_ACTION.equals(command)) {
                doConfigureColumns();
            }
        }
    };

    // The filter must be non-null or requireNonNull throws before any component is built.
    public OptionSelectPanel(ContextDescriptor cd, OptionsPanelModel model, MixedOCFilter filter) {
        // Both title arguments are null because the left side is filled by addLeftExtraComponents
        // and the right side by expandButtonWrapper.
        super(null, null);
        this.cd = cd;
        this.model = model;
        this.filter = Objects.requireNonNull(filter);
        theoPricePopup = UIName.set(new TheoPricePanel(cd, filter, model), "OptionSelectPanel.5");
        addLeftExtraComponents();
        // The wrapper is a placeholder. setExpandLabel swaps its single child at any time without
        // rebuilding the rest of the title bar.
        expandButtonWrapper = UIName.set(new JPanel(new BorderLayout()), "OptionSelectPanel.3");
        addToTheRight(expandButtonWrapper);
    }

    // Adds the four selectors left to right (filters, template, layout, theo), wires the model
    // listener, and computes the first summaries. Nothing happens after it in the constructor, so
    // the listeners are live once construction ends.
    private void addLeftExtraComponents() {
        filtersSelector = (FlatDropDownPanelButton)UIName.set(new FlatDropDownPanelButton() {
            protected void beforeAction() {
                // A new OptionChainFilterPanel is built each time the button opens, so the popup
                // shows the filter's current state rather than its state when the panel was built.
                setPopupMenu((JPopupMenu)UIName.set(new FormPopupMenu((JComponent)UIName.set(new OptionChainFilterPanel(filter, OptionSelectPanel.this.model), "OptionSelectPanel.8")), "OptionSelectPanel.6"));
            }
        }, "OptionSelectPanel.1");
        // These key labels are placeholders. updateCurrentFilterTitles at the end of this method
        // clears each selector's children and fills them with key/value labels.
        filtersSelector.add(UIName.set(new KeyLabel(COMMON_FILTERS_TITLE_PREFIX), "OptionSelectPanel.2"));
        addToTheLeft(filtersSelector);

        templateSelector = UIName.set(new LabeledFlatDropDownButton(TEMPLATE_FILTER_TITLE_PREFIX, model.getTemplate().getGuiName()), "OptionSelectPanel.12");
        templateSelector.setPopupMenu(templatePopup);
        addToTheLeft(templateSelector);

        Map<String, TosEntityColumn<FullQuoteEntity>> fqColumns = FullQuoteColumn.getColumns();
        // The layout label starts with the gui names of the default columns. informationLayout
        // itself stays null until initColumnList or reset runs.
        List<TosEntityColumn<FullQuoteEntity>> defaultEntityColumns = ColumnListHelper.parseColumns(QSheetHelper.getDefaultColumns(cd), fqColumns);
        layoutSelector = (LabeledFlatDropDownButton)UIName.set(new LabeledFlatDropDownButton(LAYOUT_FILTER_TITLE_PREFIX, ColumnListHelper.fetchGuiNames(defaultEntityColumns)) {
            protected void beforeAction() {
                // The layout menu is rebuilt on every open, so layouts saved or deleted since the
                // last open appear without extra refresh code.
                setPopupMenu(QSheetHelper.createInformationLayoutMenu(cd, popupListener));
            }
        }, "OptionSelectPanel.7");
        addToTheLeft(layoutSelector);

        theoPriceFilterSelector = (FlatDropDownPanelButton)UIName.set(new FlatDropDownPanelButton() {
            @Override
            protected void beforeAction() {
                // The theo popup reloads its values and its option chain panel just before it
                // opens, so it reflects the current filter and model.
                theoPricePopup.updateValues();
                theoPricePopup.updateOptionChainPanel();
            }
        }, "OptionSelectPanel.11");
        theoPriceFilterSelector.add(UIName.set(new KeyLabel(THEO_FILTER_TITLE_PREFIX), "OptionSelectPanel.4"));
        theoPriceFilterSelector.setPopupMenu(theoPricePopup);
        addToTheLeft(theoPriceFilterSelector);

        // Keeps the title bar in step with the model. Filter and exchange changes redraw the
        // summaries, and a theo visibility change shows or hides the theo button.
        model.addListener(new OptionsPanelModel.Adapter() {
            @Override public void onTheoVisibilityChange(boolean is_visible) {
                theoPriceFilterSelector.setVisible(is_visible);
            }

            @Override public void onFilterChange(MixedOCFilter filter) {
                updateFilterTitles(filter);
            }

            @Override public void onExchangeChange(ExchangeItem oldExchange, MixedOCFilter filter) {
                updateFilterTitles(filter);
            }

            @Override
            public void onTemplateChange(OrderTemplate template, OrderTemplate oldTemplate) {
                templateSelector.setValueLabelText(template.getGuiName());
            }
        });

        updateCurrentFilterTitles();
        // A resize changes the space that getFilterDescMap allows, so the choice between full and
        // short summary is made again for every new width.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateCurrentFilterTitles();
            }
        });
    }

    // Sets the model first and then the label. The label text also comes from the onTemplateChange
    // listener when the model fires that event.
    private void applyTemplate(OrderTemplate orderTemplate) {
        model.setTemplate(orderTemplate);
        templateSelector.setValueLabelText(orderTemplate.getGuiName());
    }

    public void updateCurrentFilterTitles() {
        updateFilterTitles(filter);
    }

    /**
     * Allows to update UI components on a symbol change.
     */
    public void updateOnSymbolChanged() {
        // A new symbol can change the theo values and, through futures detection in getShortDesc
        // and getExpTypes, how the filter summary reads.
        theoPricePopup.updateValues();
        updateCurrentFilterTitles();
    }

    public void exportTheoData(Exporter exporter) {
        // The theo data is exported only while the theo button is visible, and that visibility
        // follows the model's theo visibility events, which setInformationLayout triggers when a
        // layout contains THEO_PRICE.
        if (theoPriceFilterSelector.isVisible()) {
            theoPricePopup.exportTo(exporter);
        }
    }

    // Builds an editable column list from the current layout, lets FullQuotePanel.configureColumns
    // edit it against the default and stored column sets, then applies the list's stored form and
    // refreshes the layout label.
    public void doConfigureColumns() {
        TosColumnList column_list = TosColumnListFactory.createColumnList(FullQuoteColumn.getColumns(), getInformationLayout());
        FullQuotePanel.configureColumns(cd, layoutSelector, CUSTOMIZE_INFORMATION_LAYOUT, QSheetHelper.getDefaultColumns(cd), QSheetHelper.getColumnList(cd), column_list);
        setInformationLayout(column_list.storeColumnList(), true);
    }

    public String getInformationLayout() {
        return informationLayout;
    }

    /**
     * Sets this component's information layout
     * @param info_layout -- information layout
     * @param adjust_text -- if true, will call setLayoutText();
     */
    public void setInformationLayout(@NonNls String info_layout, boolean adjust_text) {
        // info_layout must be non-null, because contains and isEmpty are called on it. The theo
        // button is shown only when some column id contains THEO_PRICE.
        informationLayout = info_layout;
        model.setTheoVisible(info_layout.contains("THEO_PRICE"));
        // A trailing comma lets the layout be spliced before the closing columns. An empty layout
        // adds nothing, so no double comma appears.
        if (!info_layout.isEmpty())
            info_layout += ",";
        @NonNls
        String columns_call;
        @NonNls String columns_put;
        // Calls and puts mirror each other: warnings then layout then bid/ask for calls, and the
        // reverse for puts. Historical contexts use BID and ASK, live ones use BIDX and ASKX. For
        // example, the live layout "DELTA,THEO_PRICE" gives calls
        // "POS_WARNING,ORD_WARNING,DELTA,THEO_PRICE,BIDX,ASKX".
        if (ThinkBackState.canBeHistorical(cd)) {
            columns_call = "POS_WARNING,ORD_WARNING," + info_layout + "BID,ASK";
            columns_put = "BID,ASK," + info_layout + "POS_WARNING,ORD_WARNING";
        } else {
            columns_call = "POS_WARNING,ORD_WARNING," + info_layout + "BIDX,ASKX";
            columns_put = "BIDX,ASKX," + info_layout + "POS_WARNING,ORD_WARNING";
        }
        //wrapping columns with width
        columns_call = patch(columns_call);
        columns_put = patch(columns_put);

        // Both column lists are reloaded from the patched strings, so every layout change rebuilds
        // the put and call tables' columns.
        model.getPutColumnList().loadColumnList(FullQuoteColumn.getColumns(), columns_put);
        model.getCallColumnList().loadColumnList(FullQuoteColumn.getColumns(), columns_call);

        // Removes the trailing comma added above before parsing. For "DELTA,THEO_PRICE," this
        // gives "DELTA,THEO_PRICE", whose gui names become the label. An empty layout leaves the
        // label unchanged.
        if (adjust_text && !info_layout.isEmpty()) {
            info_layout = info_layout.substring(0, info_layout.length() - 1);
            TosColumnList column_list = TosColumnListFactory.createColumnList(FullQuoteColumn.getColumns(), info_layout);
            List<TosEntityColumn<FullQuoteEntity>> list = new ArrayList<TosEntityColumn<FullQuoteEntity>>();
            for (int j = 0; j < column_list.size(); j++)
                list.add((TosEntityColumn) column_list.get(j));
            setLayoutText(ColumnListHelper.fetchGuiNames(list));
        }
    }

    public void setTheoPriceAdj(FullQuoteAdjustmentMode mode, double value) {
        theoPricePopup.setExternTheoPriceAdj(mode, value);
    }

    public InformationLayoutListener getListener() {
        return listener;
    }

    private void setLayoutText(String text) {
        // The label is capped at 42 characters by Utilities.limitedString, so long column lists
        // fit the title bar.
        layoutSelector.setValueLabelText(Utilities.limitedString(text, 42));
    }

    // Restores the default columns and the theo controls. The stored filter and template are not
    // touched here.
    @Override
    public void reset() {
        setInformationLayout(QSheetHelper.getDefaultColumns(cd), true);
        theoPricePopup.resetControls();
    }

    // The dialog stores columns under INFO_LAYOUT_PREFIX plus the entered name. An existing name
    // is replaced through the same UserProperties key.
    private void showSaveDialog(String gui_name, final String columns) {
        final TextDialog text_dialog = new TextDialog(cd, SAVE_INFORMATION_TITLE, gui_name, new TextDialog.TextDialogAction() {
            @Override
            public boolean applyText(String text, Component parent) {
                UserProperties.KEY.add(cd, INFO_LAYOUT_PREFIX + text, columns);
                return true;
            }
        }, false);

        // With the 12-character prefix the name may have at most 68 characters, so the full
        // property key stays within 80. The validators also reject an empty name.
        int length = 80 - INFO_LAYOUT_PREFIX.length();
        text_dialog.addTextValidator(new EmptyTextValidator(TextDialog.ENTER_NAME));
        text_dialog.addTextValidator(new TooLongTextValidator(TextDialog.NAME_IS_TOO_LONG, length));
        text_dialog.setMaxTextLength(length);
        text_dialog.setNameHint(SAVE_LAYOUT);

        text_dialog.show(layoutSelector);
    }

    /**
     * Sets the given column list as a column list to display in entity table and sets given text to the label
     * @param guiNames -- layout text to show as a label (NOTE: will be trimmed to 42 symbols)
     * @param patchedColumns -- column list to display
     */
    public void configureColumns(String guiNames, String patchedColumns) {
        // The label is set directly and adjust_text is false, so setInformationLayout does not
        // overwrite the given gui names with names parsed from the columns.
        setLayoutText(guiNames);
        setInformationLayout(patchedColumns, false);
    }

    // Turns each column id into "ID:width:" measured in the table font, except warning columns,
    // which are left bare. For example, "BIDX,ASKX,POS_WARNING" becomes
    // "BIDX:w:,ASKX:w:,POS_WARNING", where w is the pixel width of "Net Chng".
    private String patch(@NonNls String list) {
        // replaceAll treats the first argument as a regular expression, in which the dot matches
        // any character.
        list = list.replaceAll("I.OPRA", "I.OPTION_CODE");
        FontMetrics fm = getFontMetrics(UIManager.getFont("Table.font"));
        // Two sample strings give the two widths: a long one for option code columns and a short
        // one for every other column.
        int big_width_example = fm.stringWidth("/6J3JOCO.01425");
        int small_width_example = fm.stringWidth("Net Chng");
        StringBuilder sb = new StringBuilder();
        String[] columns = list.split(",");
        for (int i = 0; i < columns.length; i++) {
            @NonNls String column = columns[i];
            if (i > 0)
                sb.append(',');
            // Any existing ":width:" suffix is removed first, so patching an already patched list
            // gives the same result rather than stacking widths.
            if (column.contains(":"))
                column = column.substring(0, column.indexOf(':'));
            sb.append(column);
            if (!column.contains("WARNING")) {
                sb.append(':');
                sb.append(column.contains("OPTION_CODE") ? big_width_example : small_width_example);
                sb.append(':');
            }
        }
        return sb.toString();
    }

    // Same layout as reset but leaves the theo controls alone. It is meant for the first fill of
    // the column lists.
    public void initColumnList() {
        setInformationLayout(QSheetHelper.getDefaultColumns(cd), true);
    }

    public void setExpandLabel(JComponent expandLabel) {
        expandButtonWrapper.removeAll();
        expandButtonWrapper.add(expandLabel);
    }

    // The theo summary is built first because getFilterDescMap reads theoPriceFilterSelector's
    // preferred size when it budgets width.
    private void updateFilterTitles(MixedOCFilter ocFilter) {
        updateComponents(theoPriceFilterSelector, getTheoParams(ocFilter));
        updateComponents(filtersSelector, getFilterDescMap(ocFilter));
    }

    // Clears the owner and adds one KeyLabel and one ValueLabel per entry in map order, which is
    // why the summary maps are LinkedHashMaps.
    private static void updateComponents(Container owner, Map<String, String> keyValuePairs) {
        owner.removeAll();
        owner.setLayout(new OneLineFlowLayout(OneLineFlowLayout.Align.LEFT));
        for (Map.Entry<String, String> keyValuePair : keyValuePairs.entrySet()) {
            owner.add(UIName.set(new KeyLabel(keyValuePair.getKey()), "OptionSelectPanel.9"));
            owner.add(UIName.set(new ValueLabel(keyValuePair.getValue()), "OptionSelectPanel.10"));
        }
    }

    // With no restriction active, or a null filter, the summary reads "Filter: Off". Otherwise the
    // full text is used only if it is narrower than the width left after the other selectors, the
    // theo button and 180 pixels of padding.
    private Map<String, String> getFilterDescMap(MixedOCFilter ocFilter) {
        if (ocFilter != null && checkFilterOn(ocFilter)) {
            Dimension filterSize = getSize();
            // Example: a panel 900 pixels wide, a template selector of 120, a layout selector of
            // 200 and a visible theo button of 150 leave 900 - (335 + 150 + 180) = 235 pixels. A
            // 300-pixel full summary then falls back to the short form.
            int separatorsSize = 5 + templateSelector.getPreferredSize().width + 5 +
                layoutSelector.getPreferredSize().width + 5;
            int theoSize = theoPriceFilterSelector.isVisible() ? theoPriceFilterSelector.getPreferredSize().width : 0;
            int paddingsSize = 180;
            int filterMaxWidth = filterSize.width - (separatorsSize + theoSize + paddingsSize);
            // getFullDesc stores the concatenated line under a null key, which LinkedHashMap
            // allows. It is measured and then removed, so only the real key/value pairs are shown.
            Map<String, String> desc = getFullDesc(ocFilter);
            int fullDescSize = getStringSize(desc.get(null));
            desc.remove(null);
            if (filterMaxWidth > fullDescSize) {
                return desc;
            } else {
                return getShortDesc(ocFilter);
            }
        } else {
            Map<String, String> result = new LinkedHashMap<>();
            result.put(FILTER, Constants.OFF);
            return result;
        }
    }

    // Counts the restricted categories out of six. Futures and futures option symbols report a
    // total of four, so a futures filter with sides and exchange restricted reads " 2 out of 4".
    // The count still checks all six flags.
    private Map<String, String> getShortDesc(MixedOCFilter ocFilter) {
        int sum = 0;
        if (!ocFilter.isAllSides())
            sum++;
        if (!ocFilter.isAllPrices())
            sum++;
        if (!ocFilter.isAllExpirationTypes())
            sum++;
        if (!ocFilter.isAllExpDays())
            sum++;
        if (!ocFilter.isAllExchanges())
            sum++;
        if (!ocFilter.isAllDeliverables())
            sum++;
        int totalOptions = 6;
        Instrument instrument = model.getInstrument();
        if (instrument != null && (SymbolUtil.isFuturesSymbol(instrument.getSymbol()) || SymbolUtil.isFuturesOptionSymbol(instrument.getSymbol())))
            totalOptions = 4;

        Map<String, String> map = new LinkedHashMap<>();
        // The whole summary is a single key with an empty value, so it is drawn as one KeyLabel
        // followed by an empty ValueLabel.
        map.put(String.format(OUT_OF, sum, totalOptions), "");
        return map;
    }

    // Measures with an identity transform and antialiased, fractional metrics. The result can
    // differ from the component's own FontMetrics by a few pixels.
    private int getStringSize(String desc) {
        return (int) getFont().getStringBounds(desc, new FontRenderContext(null, true, true)).getWidth();
    }

    // Each add method adds a key/value pair to result and returns the same text with its key, so
    // the map and the measured line hold the same categories in the same order.
    private Map<String, String> getFullDesc(MixedOCFilter ocFilter) {
        Map<String, String> result = new LinkedHashMap<>();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder
            .append(addSidesDesc(ocFilter, result))
            .append(addExpTypesDesc(ocFilter, result))
            .append(addDaysToExpDesc(ocFilter, result))
            .append(addPriceRangeDesc(ocFilter, result))
            .append(addExchangeDesc(ocFilter, result))
            .append(addDeliverablesDesc(ocFilter, result));
        result.put(null, stringBuilder.toString());
        return result;
    }

    // The add methods share one rule: an unrestricted category adds nothing and returns "". A
    // restricted one adds its value with a trailing space and returns key plus value plus space.
    public String addSidesDesc(MixedOCFilter ocFilter, Map<String, String> map) {
        String sides = getSides(ocFilter);
        if (!sides.isEmpty()) {
            map.put(SIDES, sides + " ");
            sides = SIDES + sides + " ";
        }
        return sides;
    }

    // An empty string means all sides are allowed. Otherwise the selected OptionSide's toString is
    // shown.
    private static String getSides(MixedOCFilter ocFilter) {
        if (ocFilter.isAllSides())
            return "";
        return ocFilter.getSelectedSide().toString();
    }

    public String addExpTypesDesc(MixedOCFilter ocFilter, Map<String, String> map) {
        String expTypes = getExpTypes(ocFilter);
        if (!expTypes.isEmpty()) {
            map.put(EXPIRATION_TYPES, expTypes + " ");
            expTypes = EXPIRATION_TYPES + expTypes + " ";
        }
        return expTypes;
    }

    // Lists only styles valid for the instrument kind. Futures and futures option symbols use
    // FUTURES_EXPIRATIONS_TYPES, others use EXPIRATIONS_TYPES. If none of the selected styles
    // qualifies, "none" is shown.
    private String getExpTypes(MixedOCFilter ocFilter) {
        if (ocFilter.isAllExpirationTypes())
            return "";
        StringBuilder stringBuilder = new StringBuilder();
        Instrument instrument = model.getInstrument();
        boolean isFutureOrFutureOptionSymbol = instrument != null && (SymbolUtil.isFuturesSymbol(instrument.getSymbol())
                || SymbolUtil.isFuturesOptionSymbol(instrument.getSymbol()));
        for (ExpirationStyle style : ocFilter.getSelectedExpirationTypes()) {
            if ((isFutureOrFutureOptionSymbol && ExpirationTypeFilterControl.FUTURES_EXPIRATIONS_TYPES.contains(style))
                    || (!isFutureOrFutureOptionSymbol && ExpirationTypeFilterControl.EXPIRATIONS_TYPES.contains(style)))
                stringBuilder.append(ExpirationStyleGuiName.getLocalized(style)).append(", ");
        }
        // Trims the final ", ": "A, B, " loses its last comma to become "A, B " and then its last
        // space to become "A, B". With nothing appended, lastIndexOf returns -1 and no character
        // is deleted.
        int indexForDelete = stringBuilder.lastIndexOf(",");
        if (indexForDelete > 0) {
            stringBuilder.deleteCharAt(indexForDelete);
            indexForDelete = stringBuilder.lastIndexOf(" ");
            if (indexForDelete > 0) {
                stringBuilder.deleteCharAt(indexForDelete);
            }
        }
        String retVal = stringBuilder.toString();
        return retVal.isEmpty() ? "none" : retVal;
    }

    public String addDaysToExpDesc(MixedOCFilter ocFilter, Map<String, String> map) {
        String daysToExpRange = getDaysToExpRange(ocFilter);
        if (!daysToExpRange.isEmpty()) {
            map.put(DAYS_TO_EXPIRATION, daysToExpRange + " ");
            daysToExpRange = DAYS_TO_EXPIRATION + daysToExpRange + " ";
        }
        return daysToExpRange;
    }

    // Null bounds become 0 and 366, and values at or beyond them print as Numeric.MIN and
    // Numeric.MAX. For example min 7 with max null gives " 7 - " followed by Numeric.MAX.
    private static String getDaysToExpRange(MixedOCFilter ocFilter) {
        if (ocFilter.isAllExpDays())
            return "";
        Integer min = ocFilter.getMinDaysToExp();
        min = min == null ? 0 : min;
        Integer max = ocFilter.getMaxDaysToExp();
        max = max == null ? 366 : max;
        return " " + (min <= 0 ? Numeric.MIN : min) + " - " + (max >= 366 ? Numeric.MAX : max);
    }

    public String addPriceRangeDesc(MixedOCFilter ocFilter, Map<String, String> map) {
        String priceRange = getPriceRange(ocFilter);
        if (!priceRange.isEmpty()) {
            map.put(STRIKE_PRICE, priceRange + " ");
            priceRange = STRIKE_PRICE + priceRange + " ";
        }
        return priceRange;
    }

    // Same scheme as the day range with a 10000.0 cap. Prices print as Double, so a min of 50
    // appears as "50.0".
    private static String getPriceRange(MixedOCFilter ocFilter) {
        if (ocFilter.isAllPrices())
            return "";
        Double min = ocFilter.getLeftPrice();
        min = min == null ? 0.0 : min;
        Double max = ocFilter.getRightPrice();
        max = max == null ? 10000.0 : max;
        return " " + (min <= 0 ? Numeric.MIN : min) + " - " + (max >= 10000.0 ? Numeric.MAX : max);
    }

    public String addExchangeDesc(MixedOCFilter ocFilter, Map<String, String> map) {
        String exchange = "";
        // getExchange is called only when exchanges are restricted. The assignment inside the
        // condition keeps its result for the map entry and the returned text.
        if (!ocFilter.isAllExchanges() && !(exchange = getExchange(ocFilter)).isEmpty()) {
            map.put(EXCHANGE, exchange + " ");
            exchange = EXCHANGE + exchange + " ";
        }
        return exchange;
    }

    // The selected DeliverablesItem is shown through its toString when deliverables are
    // restricted.
    public String addDeliverablesDesc(MixedOCFilter ocFilter, Map<String, String> map) {
        if (!ocFilter.isAllDeliverables()) {
            map.put(DELIVERABLES, ocFilter.getSelectedDeliverables() + " ");
            return DELIVERABLES + ocFilter.getSelectedDeliverables() + " ";
        }
        return "";
    }

    private static String getExchange(MixedOCFilter ocFilter) {
        return " " + ocFilter.getSelectedExchange();
    }

    // Builds three theo entries: the adjustment date as MM/dd/yyyy in the server time zone, the
    // stock adjustment, and the volatility adjustment. A new formatter is made on each call.
    private static Map<String, String> getTheoParams(MixedOCFilter ocFilter) {

        DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        df.setTimeZone(TimeDef.SERVER.getTimeZone());

        long timeInMs;
        FullQuoteAdjustmentMode mode = null;
        double stockPriceValue = 0;
        double volatilityAdjValue = 0;

        if (ocFilter != null) {
            MixedOCFilter.PriceAdjustmentValues adjValues = ocFilter.getPriceAdjustmentValues();
            // The day id becomes a millisecond time at GMT noon, which keeps it on the same
            // calendar date in time zones within twelve hours of GMT.
            timeInMs = Timing.getGMTNoon(adjValues.getAdjustmentDayId());
            mode = adjValues.getAdjustmentMode();
            stockPriceValue = adjValues.getRootAdjustment();
            volatilityAdjValue = adjValues.getVolatilityAdjustment();
        } else {
            timeInMs = System.currentTimeMillis();
        }

        Map<String, String> result = new LinkedHashMap<>();
        result.put(THEO_FILTER_TITLE_PREFIX + ": ", df.format(new Date(timeInMs)) + " ");
        result.put(STOCK, TheoPricePanel.formatStockPriceAdjustment(mode, stockPriceValue) + " ");
        result.put(VOLATILITY, TheoPricePanel.formatVolatilityAdjustment(volatilityAdjValue, false));
        return result;
    }

    // True as soon as any one of the six categories is restricted. getFilterDescMap uses it to
    // choose between a summary and "Off".
    private static boolean checkFilterOn(MixedOCFilter ocFilter) {
        return !ocFilter.isAllSides() || !ocFilter.isAllExpirationTypes() || !ocFilter.isAllExpDays()
            || !ocFilter.isAllPrices() || !ocFilter.isAllExchanges() || !ocFilter.isAllDeliverables();
    }

    @Override
    public String getLayoutName() {
        return LAYOUT_NAME;
    }

    // Applying a layout is the same as loading it: the template first, then the stock and futures
    // filters.
    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    public void loadConfiguration(Preferences node) {
        loadTemplateFilterConfiguration(node);
        // Each filter type reads its own child node, so stock and futures settings do not
        // overwrite each other.
        loadFilterConfiguration(node.node(STOCK_FILTER_NAME), filter.getFilter(MixedOCFilter.FilterType.NON_FUTURES));
        loadFilterConfiguration(node.node(FUTURES_FILTER_NAME), filter.getFilter(MixedOCFilter.FilterType.FUTURES));
    }

    private void loadTemplateFilterConfiguration(Preferences node) {
        // A missing key falls back to the current template's name, so loading a layout without one
        // leaves the template as it is.
        String storedSpreadTitle = node.get(TEMPLATE_FILTER_NAME, model.getTemplate().getName());
        MenuElement[] menuElements = templatePopup.getSubElements();
        traverseMenuElements(storedSpreadTitle, menuElements);
    }

    // Depth-first search through nested submenus. The first TemplateMenuItem whose template name
    // matches is applied, and true stops the search. If nothing matches, the model's template is
    // left unchanged.
    private boolean traverseMenuElements(String storedTemplateName, MenuElement... menuElements) {
        for (MenuElement el : menuElements) {
            if (el instanceof TemplateMenuItem) {
                OrderTemplate orderTemplate = ((TemplateMenuItem) el).getTemplate();
                if (orderTemplate.getName().equals(storedTemplateName)) {
                    applyTemplate(orderTemplate);
                    return true;
                }
            }
            MenuElement[] subelements = el.getSubElements();
            if (subelements.length > 0) {
                if (traverseMenuElements(storedTemplateName, subelements)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Each category sets its "all" flag, clears the previous selection and applies the stored one.
    // Bounds are cleared to null whenever the matching "all" flag is set.
    private static void loadFilterConfiguration(@NotNull Preferences node, @NotNull OCFilter dataFilter) {
        dataFilter.setAllSides(node.get(ALL_SIDES_PROPERTY));
        dataFilter.clearSelectedSide();
        dataFilter.setSelectedSide(node.get(SELECTED_SIDE_PROPERTY));
        dataFilter.setAllExpirationType(node.get(ALL_EXPIRATION_TYPES_PROPERTY));
        dataFilter.clearSelectedExpirationTypes();
        // Stored names map to ExpirationStyle, with the two legacy spellings translated first. An
        // unknown name becomes REGULAR through parseExpirationStyle.
        node.get(SELECTED_EXPIRATION_TYPES_PROPERTY).stream()
                .map(expTypeName -> {
                    // legacy stored names
                    if ("Weekly".equals(expTypeName)) return ExpirationStyle.WEEKLYS;
                    if ("Quarterly".equals(expTypeName)) return ExpirationStyle.QUARTERLYS;
                    return parseExpirationStyle(expTypeName);
                })
                .filter(Objects::nonNull)
                .forEach(dataFilter::addSelectedExpirationType);
        dataFilter.setAllExpDays(node.get(ALL_EXPIRATION_DAYS_PROPERTY));
        Integer minExpDays = node.get(MIN_EXPIRATION_DAY_PROPERTY);
        Integer maxExpDays = node.get(MAX_EXPIRATION_DAY_PROPERTY);
        // When all days are allowed, any saved bounds are dropped, so turning the range back on
        // later starts open rather than from stale values.
        if (dataFilter.isAllExpDays()) {
            minExpDays = null;
            maxExpDays = null;
        }
        dataFilter.setMinExpirationDays(minExpDays);
        dataFilter.setMaxExpirationDays(maxExpDays);
        dataFilter.setAllPrices(node.get(ALL_STRIKES_PROPERTY));
        Double minStrike = node.get(MIN_STRIKES_PROPERTY);
        Double maxStrike = node.get(MAX_STRIKES_PROPERTY);
        if (dataFilter.isAllPrices()) {
            minStrike = null;
            maxStrike = null;
        }
        dataFilter.setLeftPrice(minStrike);
        dataFilter.setRightPrice(maxStrike);
        dataFilter.setAllExchanges(node.get(ALL_EXCHANGES_PROPERTY));
        dataFilter.clearSelectedExchange();
        // The stored ALL_EXCHANGES flag is overridden: the filter counts as unrestricted exactly
        // when the stored exchange equals the default exchange, which matches how
        // storeFilterConfiguration writes the default for an unrestricted filter.
        ExchangeItem selectedExchangesStr = node.get(SELECTED_EXCHANGES_PROPERTY);
        dataFilter.setSelectedExchange(selectedExchangesStr);
        dataFilter.setAllExchanges(ExchangeItem.getDefaultExchange().equals(selectedExchangesStr));
        loadTheoAdjModesConfiguration(node, dataFilter);
        dataFilter.setAllDeliverables(node.get(ALL_DELIVERABLES_PROPERTY));
        dataFilter.setSelectedDeliverables(node.get(SELECTED_DELIVERABLES_PROPERTY));
    }

    // Restores the theo adjustment: the mode (switched with false as its second argument), the
    // volatility adjustment, the day, then one root price value per control mode from a child
    // node.
    private static void loadTheoAdjModesConfiguration(@NotNull final Preferences node, @NotNull final OCFilter dataFilter) {

        final PriceAdjustmentModel adjModel = dataFilter.getPriceAdjModel();

        // The mode is switched before any values are set, so the values below are applied with the
        // restored mode already in place.
        adjModel.switchToMode(node.get(THEO_ADJ_TYPE_PROPERTY), false);
        adjModel.setVolatilityAdjustment(node.get(THEO_VOL_ADJ_PROPERTY));
        // A missing date means today, so a layout saved on "today" follows the current day when
        // loaded.
        int dayId = node.get(THEO_DATE_PROPERTY, Timing.LOCAL.today().day_id);
        // Today's local day id fills in for a missing key, so a layout saved on its own day
        // follows the calendar when it is loaded later.
        adjModel.setAdjustmentDayId(dayId);

        Preferences subNode = node.node(THEO_ADJ_VALUES_NAME);
        FullQuoteAdjustmentMode[] modes = PriceAdjustmentModel.getControlModes();
        Map<FullQuoteAdjustmentMode, Number> valuesMap = new EnumMap<>(FullQuoteAdjustmentMode.class);
        // Each control mode reads a Double under its enum name and gets 0.0 when absent, so the
        // map always has one entry per control mode.
        for (FullQuoteAdjustmentMode mode : modes) {
            valuesMap.put(mode, subNode.get(mode.name(), 0.0, Double.class));
        }
        adjModel.importRootPriceAdjValues(valuesMap);
    }

    // Mirrors loadConfiguration: the template name on the node itself, then each filter type in
    // its own child node.
    @Override
    public void storeConfiguration(Preferences node) {
        storeTemplateFilterConfiguration(node);
        storeFilterConfiguration(node.node(STOCK_FILTER_NAME), filter.getFilter(MixedOCFilter.FilterType.NON_FUTURES));
        storeFilterConfiguration(node.node(FUTURES_FILTER_NAME), filter.getFilter(MixedOCFilter.FilterType.FUTURES));
    }

    private void storeTemplateFilterConfiguration(Preferences node) {
        node.put(TEMPLATE_FILTER_NAME, model.getTemplate().getName());
    }

    // Writes every category even when its "all" flag is set. The exchange and deliverables
    // selections are replaced by their defaults in that case, so loading gets a predictable value.
    private static void storeFilterConfiguration(@NotNull Preferences node, @NotNull OCFilter dataFilter) {
        node.put(ALL_SIDES_PROPERTY, dataFilter.isAllSides());
        node.put(SELECTED_SIDE_PROPERTY, dataFilter.getSelectedSide());
        node.put(ALL_EXPIRATION_TYPES_PROPERTY, dataFilter.isAllExpirationTypes());
        // Expiration styles are saved by enum name, which parseExpirationStyle matches exactly
        // when reading.
        List<String> types = dataFilter.getSelectedExpirationTypes()
                .stream()
                .map(Enum::name)
                .collect(Collectors.toList());
        node.put(SELECTED_EXPIRATION_TYPES_PROPERTY, types);
        node.put(ALL_EXPIRATION_DAYS_PROPERTY, dataFilter.isAllExpDays());
        node.put(MIN_EXPIRATION_DAY_PROPERTY, dataFilter.getMinDaysToExp());
        node.put(MAX_EXPIRATION_DAY_PROPERTY, dataFilter.getMaxDaysToExp());
        node.put(ALL_STRIKES_PROPERTY, dataFilter.isAllPrices());
        node.put(MIN_STRIKES_PROPERTY, dataFilter.getLeftPrice());
        node.put(MAX_STRIKES_PROPERTY, dataFilter.getRightPrice());
        node.put(ALL_EXCHANGES_PROPERTY, dataFilter.isAllExchanges());
        node.put(SELECTED_EXCHANGES_PROPERTY, dataFilter.isAllExchanges() ?
                ExchangeItem.getDefaultExchange() : dataFilter.getSelectedExchange());
        storeTheoAdjModesConfiguration(node, dataFilter);
        node.put(ALL_DELIVERABLES_PROPERTY, dataFilter.isAllDeliverables());
        node.put(SELECTED_DELIVERABLES_PROPERTY, dataFilter.isAllDeliverables() ?
            DeliverablesItem.REGULAR : dataFilter.getSelectedDeliverables());
    }

    private static void storeTheoAdjModesConfiguration(@NotNull final Preferences node,
                                                       @NotNull final OCFilter dataFilter) {

        final MixedOCFilter.PriceAdjustmentValues adjValues = dataFilter.getPriceAdjustmentValues();

        node.put(THEO_ADJ_TYPE_PROPERTY, adjValues.getAdjustmentMode());
        node.put(THEO_VOL_ADJ_PROPERTY, adjValues.getVolatilityAdjustment());
        int dayId = adjValues.getAdjustmentDayId();
        // Only a day other than today is written as a number. Today is saved as null, so the
        // loader's default of "today" applies.
        node.put(THEO_DATE_PROPERTY, isToday(dayId) ? null : dayId);

        Preferences subNode = node.node(THEO_ADJ_VALUES_NAME);
        final PriceAdjustmentModel adjModel = dataFilter.getPriceAdjModel();

        // Root price values are written as strings of their double value under each mode's name.
        // The loader reads them back as Double from the same child node.
        Map<FullQuoteAdjustmentMode, Number> valuesMap = adjModel.exportRootPriceAdjValues();
        for (Map.Entry<FullQuoteAdjustmentMode, Number> entry : valuesMap.entrySet()) {
            subNode.put(entry.getKey().name(), String.valueOf(entry.getValue().doubleValue()));
        }
    }

    // Compares against today's day id in local time, the same clock the loader uses for its
    // default.
    private static boolean isToday(int dayId) {
        return Timing.LOCAL.today().day_id == dayId;
    }

    // Exact, case-sensitive match on enum names. Any other string falls back to REGULAR, so a
    // misspelled stored value is read as REGULAR.
    private static ExpirationStyle parseExpirationStyle(String style) {
        for (ExpirationStyle expirationStyle : ExpirationStyle.values()) {
            if (expirationStyle.name().equals(style)) {
                return expirationStyle;
            }
        }
        // default value if style wasn't recognized
        return ExpirationStyle.REGULAR;
    }
}
