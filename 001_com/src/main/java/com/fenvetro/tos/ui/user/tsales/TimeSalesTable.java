/*
 * Shows a time-and-sales list in a configurable table whose rows come from one entity list
 * wrapper, which both the table model and the size filter act on. A factory builds the default
 * column list, and the private constructors share that list and the wrapper with the model. The
 * column set is saved and loaded through Preferences under one key. Callers push rows with
 * setEntities and narrow them with minimum and maximum quantity bounds; the bounds live in a
 * filter manager, and a new criteria object is set on the wrapper each time either bound changes.
 */
package com.fenvetro.tos.ui.user.tsales;

import com.fenvetro.nodetable.EntityListWrapper;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderTable;
import com.fenvetro.tos.ui.user.acttrader.CancelButton;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.ButtonAndTextColumnHeader;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.tables.ColumnListConfigurator;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosEditableTableHeader;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.tables.TosNodeTableWithEditableHeader;
import com.fenvetro.tos.ui.user.util.switcher.ColumnListDesc;

import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.table.JTableHeader;

import org.jetbrains.annotations.NonNls;

public class TimeSalesTable extends TosNodeTableWithEditableHeader<TimeSalesEntity> implements ConfigurableLayout {

    /**
     * Column spec used by the factory for new tables, and also the fallback when a preferences
     * node holds no entry under TIME_SALES_COLUMN.
     */
    @NonNls
    private static final String DEFAULT_COLUMNS = "TIME:30:F:F,PRICE:20:,SIZE:20:";
    /**
     * Passed together with DEFAULT_COLUMNS to the column configurator that produces customizeMenu.
     */
    @NonNls
    private static final String CONFIGURABLE_COLUMNS = "PRICE:20:,SIZE:20:,X:10:,BID:20:,ASK:20:";
    /**
     * Serves both as the preference key for the stored column list and as the layout name this
     * table reports.
     */
    @NonNls
    private static final String TIME_SALES_COLUMN = "TIME_SALES_COLUMN";

    /**
     * Header button handler: clicking the button on the time column opens the table's customize
     * menu, placed by CancelButton.showByMouseInfo.
     */
    public static final ButtonAndTextColumnHeader.ButtonListener<ActiveTraderTable> TABLE_CONFIGURE_COLUMNS =
            new ButtonAndTextColumnHeader.ButtonListener<>() {
                @Override
                public void buttonClicked(TosNodeTableWithEditableHeader<ActiveTraderTable> table) {
                    final JPopupMenu configureMenu = table.getCustomizeMenu();
                    CancelButton.showByMouseInfo(configureMenu, table);
                }
            };

    public static final String TIMES_AND_SALES = LocalizerHook.getString_u(
            "userbase.tsales.TimeSalesTable.TimesAndSales",
            "Times And Sales");

    private final EntityListWrapper<TimeSalesEntity> entityList;
    private final TimeSalesQuantityFilterManager quantityFilterManager = new TimeSalesQuantityFilterManager();

    private final TosColumnList columnList;
    private final JPopupMenu customizeMenu;

    /**
     * Starts from the default column spec and an empty wrapper, so rows appear only after
     * setEntities.
     */
    public static TimeSalesTable createStandardTable(ContextDescriptor cd) {
        TosColumnList columList = TosColumnListFactory.createColumnList(TimeSalesEntityColumn.getColumns(), DEFAULT_COLUMNS);
        return UIName.set(new TimeSalesTable(cd, new EntityListWrapper<>(), columList), "TimeSalesTable.1");
    }

    /**
     * Builds the model from the same wrapper and column list, so the table, the filter and the
     * model all see one list; the second constructor needs the finished model before super can
     * run.
     */
    private TimeSalesTable(ContextDescriptor cd, EntityListWrapper<TimeSalesEntity> entityList, TosColumnList columnList) {
        this(cd, entityList, columnList,
                new TosNodeTableModel<TimeSalesEntity>(cd, entityList, columnList));
    }

    private TimeSalesTable(ContextDescriptor cd, EntityListWrapper<TimeSalesEntity> entityList, TosColumnList columnList,
                           TosNodeTableModel<TimeSalesEntity> model) {
        super(cd, ActionGroup.LOCAL, model);
        ConfigurationPoint.registerChildComponent(cd, this);
        this.entityList = entityList;
        this.columnList = columnList;
        ArrowColumn.setStandardArrowHeader(model);
        setTableHeader((JTableHeader) UIName.set(new TosEditableTableHeader(getColumnModel()), "TimeSalesTable.2"));

        ColumnListDesc<TimeSalesEntity> desc = new ColumnListDesc.Default(TimeSalesEntityColumn.getColumns(),
                DEFAULT_COLUMNS, CONFIGURABLE_COLUMNS);
        // The returned menu is kept so that getCustomizeMenu and updateUI can reach it.
        customizeMenu = ColumnListConfigurator.installConfugurator(this, desc, TIMES_AND_SALES);
        ButtonAndTextColumnHeader.addEventListeners(TimeSalesEntityColumn.TIME_COLUMN, this, TABLE_CONFIGURE_COLUMNS);
    }

    @Override
    public void updateUI() {
        // The customize menu is refreshed explicitly so it follows look-and-feel changes together
        // with the table.
        super.updateUI();
        LAFUtil.updateComponentTreeUI(customizeMenu);
    }

    @Override
    public JPopupMenu getCustomizeMenu() {
        return customizeMenu;
    }

    /**
     * Replaces the rows by swapping the wrapper's underlying list rather than rebuilding the
     * model.
     */
    public void setEntities(List<TimeSalesEntity> entities) {
        entityList.setUnderlyingList(entities);
    }

    /**
     * A null bound removes that side of the range; each setter stores the bound and then rebuilds
     * the criteria.
     */
    public void setMinInterestedQuantity(Double quantity) {
        quantityFilterManager.setMinQuantity(quantity);
        updateFilter();
    }

    public void setMaxInterestedQuantity(Double quantity) {
        quantityFilterManager.setMaxQuantity(quantity);
        updateFilter();
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    /**
     * Reloads the columns from the stored spec, or from DEFAULT_COLUMNS when the node has nothing
     * under TIME_SALES_COLUMN.
     */
    public void loadConfiguration(Preferences node) {

        columnList.loadColumnList(TimeSalesEntityColumn.getColumns(),
                node.get(TIME_SALES_COLUMN, DEFAULT_COLUMNS));
    }

    @Override
    public String getLayoutName() {
        return TIME_SALES_COLUMN;
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Writes the current column spec back under the same key that loadConfiguration reads.
        node.put(TIME_SALES_COLUMN, columnList.storeColumnList());
    }

    TimeSalesQuantityFilterManager getQuantityFilterManager() {
        return quantityFilterManager;
    }

    /* Filtering of TimeAndSales Table */
    private void updateFilter() {
        // The criteria reads both bounds from the manager at filter time and compares the absolute
        // trade size, so negative sizes are judged by magnitude; with min 100 and max 500, a size
        // of -300 passes as 300, while 50 and 600 are dropped.
        entityList.setCriteria(new EntityListWrapper.Criteria<TimeSalesEntity>() {
            @Override
            public boolean filter(TimeSalesEntity entity) {
                long entitySize = Math.abs(entity.getSize());
                final Double minQuantity = quantityFilterManager.getMinQuantity();
                final Double maxQuantity = quantityFilterManager.getMaxQuantity();
                return (minQuantity == null || entitySize >= minQuantity) &&
                        (maxQuantity == null || entitySize <= maxQuantity);
            }
        });
    }

    /**
     * Re-applies the bounds already held by the manager, which reinstalls the size criteria on the
     * wrapper without changing the values.
     */
    void applyFilteringQuantities() {
        TimeSalesQuantityFilterManager quantityFilterManager = getQuantityFilterManager();
        Double minQuantity = quantityFilterManager.getMinQuantity();
        this.setMinInterestedQuantity(minQuantity);
        Double maxQuantity = quantityFilterManager.getMaxQuantity();
        this.setMaxInterestedQuantity(maxQuantity);
    }
}
