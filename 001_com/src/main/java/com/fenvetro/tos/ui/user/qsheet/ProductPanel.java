/*
 * Shows a futures product list in a quote sheet. The title bar holds a displaying-mode combo box
 * and a spread-template drop-down. Below it, a header-only quote table (headerDonor) provides the
 * column header for a scrolling list of FuturesDropDown rows. ProductPanelModel gets mode,
 * instrument and symbol changes, and updateFuturesPanels keeps one row per entry in the model's
 * futures list. Every change to the header table's model resizes the row columns to match, and
 * choosing a template pushes the current spreads to every row.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.nodetable.renderers.ShiftedNodeTableHeaderRenderer;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.FuturesDislplayingMode;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.orders.template.OrderTemplate;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.controls.common.LabeledFlatDropDownButton;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatComboBox;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.fullquote.BaseQuoteTable;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelType;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.EntityExporter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jetbrains.annotations.NonNls;

import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;

public class ProductPanel extends DetachableAllProductsPanel implements SymbolOrderActionItem.MenuCommand,
    TableModelListener {

    /**
     * Column spec for the rows and header. The variant below, chosen when
     * ThinkBackState.canBeHistorical is true, omits BIDX, ASKX and BA_SIZE and uses different
     * suffixes on SYMBOL and EXPIRATION.
     */
    @NonNls
    public static final String PRODUCT_TABLE_COLUMNS = "SYMBOL:75,I.DAYS_LEFT,EXPIRATION:6," +
        "LASTX,NET_CHANGE,BIDX,ASKX,BA_SIZE,VOLUME,OPEN,HIGH,LOW,<arrow>";

    @NonNls
    public static final String PRODUCT_TABLE_COLUMNS_TB = "SYMBOL:55,I.DAYS_LEFT,EXPIRATION," +
        "LASTX,NET_CHANGE,VOLUME,OPEN,HIGH,LOW,<arrow>";

    public static final int MAX_SHOWN = 5;

    private static final String SPREAD_SELECTOR_PREFIX =
        LocalizerHook.getString_u("userbase.qsheet.ProductPanel.SpreadSelectorPrefix", "Spread: ");
    private static final String UNDERLYING =
        LocalizerHook.getString_u("userbase.qsheet.ProductPanel.Underlying", "UNDERLYING");

    // -------------------- private fields --------------------
    private final boolean spreadsAllowed;
    private final ContextDescriptor cd;
    /**
     * Supplies the column header shown above the rows, the column list that sizes each row, and
     * the table that exportTo writes out.
     */
    private final BaseQuoteTable headerDonor;
    private final JComboBox<FuturesDislplayingMode> displayingModeSelector;
    private final LabeledFlatDropDownButton templateSelector;
    /**
     * Starts as SINGLE. Any other template makes updateFuturesPanels resend spreads to the rows
     * when the row count changes.
     */
    private OrderTemplate selectedTemplate;
    private final ProductPanelModel panelModel;

    private final JPanel panelList;

    public ProductPanel(ContextDescriptor cd, boolean simpleLayout) {
        super(cd, AllProductsPanelType.UNDERLYING,
            set(new DefaultTitlePanel(), "ProductPanel.2"),
            set(new JPanel(), "ProductPanel.9"),
            UnderlyingPanelMode.PRODUCT_MODE.getCaption(), "FUTURES");
        this.cd = cd;

        // Controls whether the template selector can be shown and whether newly created rows are
        // put into static mode.
        spreadsAllowed =
            UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.FUTURES_SPREADS);

        this.panelList = set(
            new FuturesPanelList(0.1f, MAX_SHOWN),
            "ProductPanel.10");
        panelModel = new ProductPanelModel(cd, this);

        DefaultTitlePanel titlePanel = getTitle();

        displayingModeSelector = set(
            new FlatComboBox<>(new FuturesDislplayingMode[] {
                FuturesDislplayingMode.ACTIVE_ONLY,
                FuturesDislplayingMode.CLOSEST_3_MONTHS,
                FuturesDislplayingMode.ALL
            }), "ProductPanel.1");
        // A JComboBox fires an item event for both the deselected and the selected item, so one
        // user change can call setMode twice.
        displayingModeSelector.addItemListener(e -> panelModel.setMode(getDisplayingMode()));
        displayingModeSelector.setSelectedItem(FuturesDislplayingMode.ACTIVE_ONLY);
        displayingModeSelector.setRenderer(new SeahorseComboBoxRenderer<>(FuturesDislplayingMode::getGuiName));
        titlePanel.addToTheLeft(displayingModeSelector);
        selectedTemplate = OrderTemplate.SINGLE;

        // The popup is rebuilt before each action, and this panel is its listener, so a menu
        // choice arrives at onMenuCommandAction.
        templateSelector = set(new LabeledFlatDropDownButton(SPREAD_SELECTOR_PREFIX, selectedTemplate.getGuiName()) {
            @Override
            protected void beforeAction() {
                final JPopupMenu popupMenu =
                    TemplateMenuBuilder.builder().listener(ProductPanel.this).buildFuturesMenu().getPopupMenu();
                setPopupMenu(popupMenu);
            }
        }, "ProductPanel.3");
        // Hidden when spreads are not permitted or when the simple layout is requested.
        templateSelector.setVisible(spreadsAllowed && !simpleLayout);

        titlePanel.addToTheLeft(templateSelector);

        TosColumnList columnList =
            TosColumnListFactory.createColumnList(FullQuoteColumn.getColumns(), getTableColumns());
        NodeTableModel<FullQuoteEntity> model = new TosNodeTableModel<>(cd, new ArrayEntityList<>(), columnList);
        model.setSortingModel(null);
        headerDonor = set(new BaseQuoteTable(cd, ActionGroup.SYMBOL, model), "ProductPanel.6");
        headerDonor.getTableHeader().setDefaultRenderer(
            set(new ShiftedNodeTableHeaderRenderer(1.7f), "ProductPanel.7"));
        headerDonor.getTableHeader().setReorderingAllowed(false);
        headerDonor.setRowSelectionAllowed(false);
        headerDonor.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        headerDonor.getTableHeader().setResizingAllowed(true);

        // This registration makes every model change on the header table call tableChanged, which
        // resizes the columns of all rows.
        headerDonor.getModel().addTableModelListener(this);

        JScrollPane bodyScrollPane = set(
            new JScrollPane(panelList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
            "ProductPanel.4");
        // The width follows panelList so the header columns line up with the rows below. The
        // height is only the header's height, so no table body shows.
        JScrollPane headerScrollPane = set(
            new JScrollPane(headerDonor) {

                @Override
                public Dimension getPreferredSize() {
                    return new Dimension(
                        panelList.getWidth(), // we need the width of underlying panelList here!!!
                        headerDonor.getTableHeader().getHeight());
                }
            },
            "ProductPanel.8");
        bodyScrollPane.setColumnHeaderView(headerScrollPane);

        setContent(bodyScrollPane);
        // The combo box starts with its first item, ACTIVE_ONLY, already selected, so the
        // setSelectedItem above fires no item event. Without this explicit call the model would
        // never get its initial mode. It comes last, since the list's change event builds the
        // panels from the header table.
        panelModel.setMode(getDisplayingMode());
    }

    /**
     * setMode is also called directly because selecting the item that is already selected fires no
     * item event, and the model would otherwise miss the call.
     */
    public void setDisplayingMode(FuturesDislplayingMode displayingMode) {
        displayingModeSelector.setSelectedItem(displayingMode);
        panelModel.setMode(displayingMode);
    }

    public FuturesDislplayingMode getDisplayingMode() {
        return (FuturesDislplayingMode) displayingModeSelector.getSelectedItem();
    }

    /**
     * Only a root symbol lets the user pick a mode. For a symbol that differs from its root, the
     * combo box is disabled and forced to ALL, and that selection reaches the model through the
     * item listener if the item changed.
     */
    public void setInstrument(Instrument instrument, char exchange) {
        panelModel.setInstrument(instrument, exchange);
        boolean rootSymbol = instrument.getRootSymbol().equals(instrument.getSymbol());
        displayingModeSelector.setEnabled(rootSymbol);
        if (!rootSymbol) {
            displayingModeSelector.setSelectedItem(FuturesDislplayingMode.ALL);
        }
    }

    public void setSymbol(String symbol) {
        panelModel.setSymbol(symbol);
    }

    public void exportTo(Exporter exporter) {
        EntityExporter.exportTable(UNDERLYING, headerDonor, exporter);
    }

    public boolean hasValidInstruments() {
        return panelModel.hasValidInstruments();
    }

    /**
     * Only the combo box is reset. The model follows through the item listener, and only when the
     * selection actually changes.
     */
    public void reset() {
        displayingModeSelector.setSelectedItem(FuturesDislplayingMode.ACTIVE_ONLY);
    }

    /**
     * Reconciles the rows with the model's futures list by index. Existing rows are reused and
     * only get a new symbol when it differs. Missing rows are created with their own
     * ContextDescriptor copy and sized to the header. Extra rows are cleared and removed. For
     * example, with 5 rows and 3 entries, rows 0 to 2 are reused and two rows are removed from
     * index 3.
     */
    public void updateFuturesPanels() {
        int size = panelModel.getFuturesList().size();

        int oldSize = panelList.getComponentCount();

        for (int i = 0; i < size; i++) {
            FullQuoteEntity entity = panelModel.getFuturesList().get(i);
            if (panelList.getComponentCount() > i) {
                FuturesDropDown dd = (FuturesDropDown) panelList.getComponent(i);
                if (dd.getSymbol() == null || !dd.getSymbol().equals(entity.getSymbol())) {
                    dd.setSymbol(entity.getSymbol());
                }
            } else {
                FuturesDropDown dd = set(
                    new FuturesDropDown(new ContextDescriptor(cd), panelModel.getFuturesList(), getTableColumns()),
                    "ProductPanel.5");
                if (!spreadsAllowed) {
                    dd.setStaticMode(true);
                }

                panelList.add(dd);
                dd.setSymbol(entity.getSymbol());
                dd.changeColumnsSize(headerDonor.getModel().getColumnList());
            }
        }

        // Removing at index size each time works because the later components shift down after
        // every removal.
        while (size < panelList.getComponentCount()) {
            ((FuturesDropDown) panelList.getComponent(size)).clear();
            panelList.remove(size);
        }

        // Spreads are resent only when a non-single template is active and the row count changed,
        // so newly created rows receive them too.
        if (selectedTemplate != OrderTemplate.SINGLE && oldSize != size) {
            updateSeriesList(panelModel.getSpreads());
        }
    }

    private String getTableColumns() {
        if (ThinkBackState.canBeHistorical(cd)) {
            return PRODUCT_TABLE_COLUMNS_TB;
        } else {
            return PRODUCT_TABLE_COLUMNS;
        }
    }

    /**
     * Stores the chosen template, shows its name on the selector and sends the current spreads to
     * every row.
     */
    @Override
    public void onMenuCommandAction(TemplateMenuItem tmi, ActionEvent e) {
        selectedTemplate = tmi.getTemplate();
        templateSelector.setValueLabelText(tmi.getGUIName());
        updateSeriesList(panelModel.getSpreads());
    }

    /**
     * Every component in panelList is treated as a FuturesDropDown, because updateFuturesPanels
     * adds only those.
     */
    public void updateSeriesList(List<String> spreads) {
        for (Component c : panelList.getComponents()) {
            ((FuturesDropDown) c).setSpreads(selectedTemplate, spreads);
        }
    }

    @Override
    public boolean isCommandEnabled() {
        return true;
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        resizeColumns();
    }

    /**
     * Copies the header table's current column list into each row so the row columns stay the same
     * width as the header above them.
     */
    private void resizeColumns() {
        for (int i = 0; i < panelList.getComponentCount(); i++) {
            ((FuturesDropDown) panelList.getComponent(i)).changeColumnsSize(headerDonor.getModel().getColumnList());
        }
    }
}
