package com.fenvetro.tos.ui.user.columns.fundamentals;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.renderer.ConfiguredFundamentalColumnCellRenderer;
import com.fenvetro.tos.ui.user.regsheet.PriceValueColoringUtil;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;

import javax.swing.table.TableColumn;

/**
 * The <code>FundamentalEntityColumn</code> class is
 * the abstract base class for columns which
 * render and export values stored in the fundamental
 * information of full quote entity appropriately.
 * It uses the special cell renderer {@link ConfiguredFundamentalColumnCellRenderer}.
 */
public abstract class FundamentalEntityColumn extends TosAbstractEntityColumn<FullQuoteEntity> implements FundamentalColumn {
    /**
     * Splits the serialization prefix from the exportable data, and within
     * FundamentalHistoryColumn data the period type from the period.
     */
    public static final String PARAMETERS_SEPARATOR = ";";
    public static final String DASH = "-";
    public static final CellStyle STYLE = CellStyle.NORMAL;
    /**
     * The minimal column width for every <code>FundamentalEntityColumn</code>.
     */
    private static final int MIN_COLUMN_WIDTH = 20;

    /**
     * Constructor with name and gui name.
     *
     * @param guiName  gui name
     * @param name     name
     */
    protected FundamentalEntityColumn(String guiName, String name) {
        super(guiName, name, ColumnCategory.QUOTE_FUNDAMENTAL, true, 4, true, null);
    }

    /**
     * Returns serialization string of the column: a prefix with the column name followed by
     * {@link FundamentalEntityColumn#PARAMETERS_SEPARATOR} and then the exportable data.
     *
     * @return serialization string of the column
     */
    @Override
    public String getSerializationString() {
        return getSerializationString(getName());
    }

    public String getSerializationString(String name) {
        // For example, name "X" with exportable data "ANNUAL;CURRENT" gives
        // "CONFIGURABLE_FUNDAMENTAL_X;ANNUAL;CURRENT".
        return "CONFIGURABLE_FUNDAMENTAL_" + name + PARAMETERS_SEPARATOR + getExportableData();
    }

    /**
     * @return value to represent the current state of this column as string
     */
    protected abstract String getExportableData();

    protected abstract Object getValueAt(FundamentalEntity fundamentalEntity);

    /**
     * Returns value for <code>FullQuoteEntity</code>
     * by extracting a property from
     * {@link com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalEntity} that is the part of
     * <code>FullQuoteEntity</code> node.
     */
    @Override
    public Object getValueAt(ContextDescriptor cd, FullQuoteEntity node, int rowIndex) {
        return getValueAt(node);
    }

    /**
     * Returns null when the entity or its fundamental part is absent. export() turns that into an
     * empty cell.
     */
    public Object getValueAt(FullQuoteEntity fullQuoteEntity) {
        if (fullQuoteEntity == null) {
            return null;
        }
        FundamentalEntity fundamentalEntity = fullQuoteEntity.getFundamentalEntity();
        if (fundamentalEntity != null) {
            return getValueAt(fundamentalEntity);
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ComparableValue getComparableAt(FullQuoteEntity entity, ComparableValue value) {
        // Non-Comparable values, null included, sort as N/A. The passed-in holder is filled and
        // returned, not a new one.
        Object v = getValueAt(entity);
        if (v instanceof Comparable) {
            value.set((Comparable) v);
        } else {
            value.setNA();
        }
        return value;
    }

    /**
     * Exports a configured fundamental field or an empty cell
     * if corresponding <code>FullQuoteEntity</code>'s property
     * is not defined yet.
     */
    @Override
    public void export(ContextDescriptor cd, FullQuoteEntity node, int rowIndex, Exporter exporter) {
        // FormattedValue exports itself with its own formatting; any other non-null value is
        // exported as plain text.
        Object item = getValueAt(node);
        if (item == null) {
            exporter.addEmptyCell(STYLE);
        } else if (item instanceof FormattedValue) {
            ((FormattedValue) item).exportTo(STYLE, exporter);
        } else {
            exporter.addTextCell(STYLE, item.toString());
        }
    }

    @Override
    public boolean isExportable() {
        return true;
    }

    /**
     * Registers a special cell renderer for the column and
     * sets the column minimal width.
     */
    @Override
    public void setupTableColumn(TableColumn tableColumn, NodeTable<FullQuoteEntity> table) {
        tableColumn.setResizable(isResizable);
        // Every fundamental column shares the same minimum width, whatever its content.
        tableColumn.setMinWidth(MIN_COLUMN_WIDTH);
        tableColumn.setCellRenderer(UIName.set(new ConfiguredFundamentalColumnCellRenderer(), "FundamentalEntityColumn.1"));
    }

    /**
     * Returns the neutral color scheme getter to be used within all implementations of table cell renderers.
     *
     * @return resource getter to be used
     */
    @Override
    public ResourceGetter<? extends ComponentColorScheme> getRendererColorSchemeGetter(NodeTable<FullQuoteEntity> table, boolean isSelected, boolean hasFocus, int rowIndex, int columnIndex, Object value) {
        // Values are always drawn with the neutral scheme, regardless of selection, focus or
        // value.
        return PriceValueColoringUtil.FOREGROUND_PRICE_GETTERS.getNeutralColorSchemeGetter();
    }
}
