/*
 * Defines a catalogue of table columns over Instrument rows, where each InstrumentColumn instance
 * is one column and a private integer code picks its branch in every switch. Class initialisation
 * builds the columns through addColumn, which registers each one under its InstrumentColumnCode
 * name in a static map that getColumns exposes read-only. For a live table, setupTableColumn
 * installs renderers, editors and widths; getValueAt yields the display objects that export also
 * reuses; getComparableAt yields raw sort keys; setValueAt with isCellEditableAt lets the
 * tradeability and reference-symbol cells be edited. The four pixel widths that setupTableColumn
 * reads are written only by lookAndFeelUpdated and stay 0 before that call.
 */
package com.fenvetro.tos.ui.user.columns;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static javax.swing.SwingConstants.CENTER;
import static javax.swing.SwingConstants.LEFT;
import static javax.swing.SwingConstants.RIGHT;
import static javax.swing.SwingConstants.TRAILING;

import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.ExpirationDate;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.Tradeability;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.DateStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.controls.common.SymbolTextField;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TableCellComboBox;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.gics.GICSListAgent;
import com.fenvetro.tos.ui.user.columns.formatter.ExpirationDateComboFormatter;
import com.fenvetro.tos.ui.user.columns.formatter.UniversalExpirationComboFormatter;
import com.fenvetro.tos.ui.user.columns.renderer.FullSymbolColumnCellRenderer;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.util.ClientInstrument;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.tos.util.ExpirationFormatters;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.FuturesListedMonthExtractor;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.util.tda.InstrumentUtil;
import com.fenvetro.util.Pair;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.DefaultCellEditor;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance per column kind: the constructor stores columnCode, and every overridden method
 * switches on that code, so a new column needs a constant here, a registration below and a case in
 * each switch that should treat it specially.
 */
public class InstrumentColumn extends TosAbstractEntityColumn<Instrument> implements LAFAware {
    /**
     * Private switch codes, used only inside this class; they are distinct from the
     * InstrumentColumnCode enum names that key COLUMN_MAP and identify a column to the outside.
     */
    private static final int INSTRUMENT_ID = 0;
    private static final int TYPE = 1;
    private static final int EXPIRATION = 2;
    private static final int STRIKE = 3;
    private static final int CONTRACT_SIZE = 4;
    private static final int DOLLAR_VALUE = 5;
    private static final int OPRA = 6;
    private static final int DESCRIPTION = 7;
    private static final int IS_TRADED = 8;
    private static final int VOLATILITY = 9;
    private static final int DELTA = 10;
    private static final int GAMMA = 11;
    private static final int THETA = 12;
    private static final int RHO = 13;
    private static final int VEGA = 14;
    private static final int SPC = 16;
    private static final int SYMBOL = 17;
    private static final int SYMBOL_SPC = 18;
    private static final int STOCK_OPTION = 19;
    private static final int INITIAL_MARGIN = 20;
    private static final int MAINTENANCE_MARGIN = 21;
    private static final int CUSIP = 22;
    private static final int INDUSTRY_DIVISION = 23;
    private static final int INDUSTRY_SECTOR = 24;
    private static final int INDUSTRY_GROUP = 25;
    private static final int DAYS_LEFT = 26;
    private static final int TRADEABILITY = 27;
    private static final int REF_SYMBOL = 28;
    private static final int OPTION_CODE = 29;
    private static final int FIRST_NOTICE_DATE = 30;
    private static final int LAST_TRADE_DATE = 31;
    private static final int SYMBOL_AND_DESCRIPTION = 32;

    /**
     * Widths expressed in font-size units rather than pixels; lookAndFeelUpdated converts them
     * with the look and feel's FontSizeResolver, so these columns scale with the font scheme.
     */
    private static final float FS_SYMBOL_SPC = 6.5f;
    private static final float FS_TYPE = 5f;
    private static final float FS_EXPIRATION = 6f;
    private static final float FS_STRIKE = 5f;

    /**
     * Pixel widths derived from the FS_ constants in lookAndFeelUpdated and consumed by
     * setupTableColumn for the EXPIRATION, STRIKE, TYPE and SYMBOL_SPC cases.
     */
    private int strikeColumnWidth, typeColumnWidth, expirationColumnWidth, symbolSpcColumnWidth;
    /**
     * Width given to addColumn; setupTableColumn uses it only as an upper bound on the table
     * column's minimum width.
     */
    private int defaultWidth;
    /**
     * Selects this column's branch in getValueAt, getComparableAt, setupTableColumn and the other
     * switches; fixed at construction.
     */
    private final int columnCode;

    /**
     * Registry keyed by InstrumentColumnCode.name(). It must stay declared above the public column
     * fields and the static block, because Java runs static initialisers in textual order and
     * addColumn would otherwise put into a null map. A second registration under the same code
     * replaces the earlier entry in the map.
     */
    private static final Map<String, InstrumentColumn> COLUMN_MAP = new HashMap<>();

    //  Column Names constants
    private final static String INSTRUMENT_ID_COL_HEADER =
        getString_u("userbase.columns.InstrumentColumn.InstrumentId.Header", "Instrument ID");
    /**
     * Several columns have a HEADER and a NAME string: the first goes to addColumn as the header
     * text and the second as the GUI name, so a column can show a short header such as "Exp" while
     * its name reads "Expiration".
     */
    private final static String INSTRUMENT_ID_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.InstrumentId", "Id");

    private final static String TYPE_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.Type", "Type");

    private final static String EXPIRATION_COL_HEADER =
        getString_u("userbase.columns.InstrumentColumn.Expiration.Header", "Exp");
    private final static String EXPIRATION_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.Expiration", "Expiration");

    private final static String STRIKE_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.Strike", "Strike");

    private final static String CUSIP_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.Cusip", "Cusip");

    private static final String SECTOR_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.Sector", "Sector");

    private static final String INDUSTRY_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.Industry", "Industry");

    private static final String SUB_INDUSTRY_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.SubIndustry", "Sub-Industry");

    private final static String DAYS_LEFT_COL_HEADER =
        getString_u("userbase.columns.InstrumentColumn.DaysLeft.Header", "Days");
    private final static String DAYS_LEFT_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.DaysLeft", "Days left");

    private final static String STOCK_OPTION_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.StockOption", "Stock/Option");

    private final static String CONTRACT_SIZE_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.ContractSize", "Contract Size");

    private final static String DOLLAR_VALUE_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.DollarValue", "Dollar Value");

    private final static String OPRA_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.Opra", "Opra");

    private final static String OPTION_CODE_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.OptionCode", "Option Code");

    private final static String DESCRIPTION_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.Description", "Description");

    private final static String IS_TRADED_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.IsTraded", "Is Traded");

    private final static String VOLATILITY_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.Volatility", "Impl Vol");

    private final static String DELTA_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.Delta", "Delta");

    private final static String GAMMA_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.Gamma", "Gamma");

    private final static String THETA_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.Theta", "Theta");

    private final static String RHO_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.Rho", "Rho");

    private final static String VEGA_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.Vega", "Vega");

    private final static String SPC_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.SPC", "SPC");

    private final static String INITIAL_MARGIN_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.InitialMargin", "Initial Margin");

    private final static String MAINTENANCE_MARGIN_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.MaintenanceMargin", "Maintenance Margin");

    private final static String TRADEABILITY_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.Tradeability", "Tradeability");

    private final static String REF_SYMBOL_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.RefSymbol", "Active");

    private final static String FIRST_NOTICE_DATE_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.FirstNoticeDate", "First Notice Date");

    private final static String LAST_TRADE_DATE_COL_NAME =
        getString_u("userbase.columns.InstrumentColumn.LastTradeDate", "Last Trade Date");

    /**
     * SYMBOL_COLUMN and SYMBOL_SPC_COLUMN share the same header text but differ in value and
     * renderer: SYMBOL shows only the underlying symbol, while SYMBOL_SPC appends SPC details for
     * non-standard options and is the only hoverable column.
     */
    public final static InstrumentColumn SYMBOL_COLUMN = addColumn(Labels.SYMBOL, Labels.SYMBOL,
        InstrumentColumnCode.SYMBOL, SYMBOL, LEFT, 40, true);

    public final static InstrumentColumn SYMBOL_SPC_COLUMN = addColumn(Labels.SYMBOL, Labels.SYMBOL,
        InstrumentColumnCode.SYMBOL_SPC, SYMBOL_SPC, LEFT, 40, true);

    public final static InstrumentColumn TYPE_COLUMN = addColumn(TYPE_COL_NAME, TYPE_COL_NAME,
        InstrumentColumnCode.TYPE, TYPE, LEFT, 40, true);

    /**
     * Right-aligned; getValueAt returns a FormattedValue for each instrument that has an
     * expiration and null for those whose expiration day id is 0.
     */
    public final static InstrumentColumn EXPIRATION_COLUMN = addColumn(EXPIRATION_COL_HEADER, EXPIRATION_COL_NAME,
        InstrumentColumnCode.EXPIRATION, EXPIRATION, RIGHT, 40, true);

    public final static InstrumentColumn STRIKE_COLUMN = addColumn(STRIKE_COL_NAME, STRIKE_COL_NAME,
        InstrumentColumnCode.STRIKE, STRIKE, RIGHT, 40, true);

    public final static InstrumentColumn CUSIP_COLUMN = addColumn(CUSIP_COL_NAME, CUSIP_COL_NAME,
        InstrumentColumnCode.CUSIP, CUSIP, LEFT, 60, true);

    /**
     * The three industry columns hold classification levels 1, 2 and 3 (sector, industry,
     * sub-industry) and map to getClassificationName in getValueAt.
     */
    public final static InstrumentColumn IND_DIVISION_COLUMN = addColumn(SECTOR_COL_NAME, SECTOR_COL_NAME,
        InstrumentColumnCode.IND_DIVISION, INDUSTRY_DIVISION, LEFT, 100, true);

    public final static InstrumentColumn IND_SECTOR_COLUMN = addColumn(INDUSTRY_COL_NAME, INDUSTRY_COL_NAME,
        InstrumentColumnCode.IND_SECTOR, INDUSTRY_SECTOR, LEFT, 100, true);

    public final static InstrumentColumn IND_GROUP_COLUMN = addColumn(SUB_INDUSTRY_COL_NAME, SUB_INDUSTRY_COL_NAME,
        InstrumentColumnCode.IND_GROUP, INDUSTRY_GROUP, LEFT, 100, true);

    /**
     * The default width is only 10, so setupTableColumn lowers the table column's minimum width to
     * 10 whenever the minimum it inherits is larger.
     */
    public final static InstrumentColumn DAYS_LEFT_COLUMN = addColumn(DAYS_LEFT_COL_HEADER, DAYS_LEFT_COL_NAME,
        InstrumentColumnCode.DAYS_LEFT, DAYS_LEFT, LEFT, 10, true);

    static {
        // Columns registered here have no public field and can be reached only through getColumns
        // by their InstrumentColumnCode name.
        addColumn(INSTRUMENT_ID_COL_HEADER, INSTRUMENT_ID_COL_NAME,
            InstrumentColumnCode.INSTRUMENT_ID, INSTRUMENT_ID, RIGHT, 40, true);

        // Registered as not comparable; getComparableAt also sends STOCK_OPTION to setNA, so this
        // column never contributes a sort key.
        addColumn(STOCK_OPTION_COL_NAME, STOCK_OPTION_COL_NAME,
            InstrumentColumnCode.STK_OPT_NAME, STOCK_OPTION, LEFT, 40, false);

        addColumn(CONTRACT_SIZE_COL_NAME, CONTRACT_SIZE_COL_NAME,
            InstrumentColumnCode.C_SIZE, CONTRACT_SIZE, RIGHT, 40, true);

        addColumn(DOLLAR_VALUE_COL_NAME, DOLLAR_VALUE_COL_NAME,
            InstrumentColumnCode.D_VALUE, DOLLAR_VALUE, RIGHT, 40, true);

        addColumn(OPRA_COL_NAME, OPRA_COL_NAME,
            InstrumentColumnCode.OPRA, OPRA, LEFT, 40, true);

        addColumn(OPTION_CODE_COL_NAME, OPTION_CODE_COL_NAME,
            InstrumentColumnCode.OPTION_CODE, OPTION_CODE, LEFT, 40, true);

        addColumn(DESCRIPTION_COL_NAME, DESCRIPTION_COL_NAME,
            InstrumentColumnCode.DESCRIPTION, DESCRIPTION, 10, 60, true);

        addColumn(IS_TRADED_COL_NAME, IS_TRADED_COL_NAME,
            InstrumentColumnCode.IS_TRADED, IS_TRADED, RIGHT, 40, true);

        addColumn(VOLATILITY_COL_NAME, VOLATILITY_COL_NAME,
            InstrumentColumnCode.IMPL_VOL, VOLATILITY, RIGHT, 40, true);

        addColumn(DELTA_COL_NAME, DELTA_COL_NAME,
            InstrumentColumnCode.DELTA, DELTA, RIGHT, 40, true);

        addColumn(GAMMA_COL_NAME, GAMMA_COL_NAME,
            InstrumentColumnCode.GAMMA, GAMMA, RIGHT, 40, true);

        addColumn(THETA_COL_NAME, THETA_COL_NAME,
            InstrumentColumnCode.THETA, THETA, RIGHT, 40, true);

        addColumn(RHO_COL_NAME, RHO_COL_NAME,
            InstrumentColumnCode.RHO, RHO, RIGHT, 40, true);

        addColumn(VEGA_COL_NAME, VEGA_COL_NAME,
            InstrumentColumnCode.VEGA, VEGA, RIGHT, 40, true);

        // The SPC column uses the comparator overload instead of a comparable flag, so its
        // ordering comes from InstrumentSpcComparator; getComparableAt has no SPC case and would
        // only yield setNA.
        addColumn(SPC_COL_NAME, SPC_COL_NAME,
            InstrumentColumnCode.SPC, SPC, RIGHT, 40, new InstrumentSpcComparator());

        // TRAILING alignment is passed to the superclass as given, while exportHeader maps every
        // alignment except LEFT and CENTER to ColumnStyle.RIGHT, so these margin columns export as
        // right-aligned.
        addColumn(INITIAL_MARGIN_COL_NAME, INITIAL_MARGIN_COL_NAME,
            InstrumentColumnCode.INITIAL_MARGIN, INITIAL_MARGIN, TRAILING, 40, true);

        addColumn(MAINTENANCE_MARGIN_COL_NAME, MAINTENANCE_MARGIN_COL_NAME,
            InstrumentColumnCode.MAINTENANCE_MARGIN, MAINTENANCE_MARGIN, TRAILING, 40, true);

        // Tradeability is editable: setupTableColumn gives it a combo editor, and setValueAt
        // writes the chosen value back to the instrument.
        addColumn(TRADEABILITY_COL_NAME, TRADEABILITY_COL_NAME,
            InstrumentColumnCode.TRADEABILITY, TRADEABILITY, RIGHT, 20, true);

        addColumn(REF_SYMBOL_COL_NAME, REF_SYMBOL_COL_NAME,
            InstrumentColumnCode.REF_SYMBOL, REF_SYMBOL, LEFT, 10, true);

        addColumn(FIRST_NOTICE_DATE_COL_NAME, FIRST_NOTICE_DATE_COL_NAME,
            InstrumentColumnCode.FIRST_NOTICE_DATE, FIRST_NOTICE_DATE, RIGHT, 10, true);

        // The last registration is the combined symbol-and-description column, whose getValueAt
        // value is a Pair of symbol and description rather than a single cell value.
        addColumn(LAST_TRADE_DATE_COL_NAME, LAST_TRADE_DATE_COL_NAME,
            InstrumentColumnCode.LAST_TRADE_DATE, LAST_TRADE_DATE, RIGHT, 10, true);

        // special purpose column combining symbol and description
        addColumn("", "", InstrumentColumnCode.SYMBOL_AND_DESCRIPTION, SYMBOL_AND_DESCRIPTION, LEFT, 100, false);
    }

    /**
     * Builds a column with no custom comparator and registers it under code.name(). The columnCode
     * argument must match one of the int constants above for any switch to treat the column
     * specially. Registering the same code twice keeps only the later instance in the map, while a
     * public field would still refer to the earlier one.
     */
    private static InstrumentColumn addColumn(String header, String guiName, InstrumentColumnCode code, int columnCode,
        int alignment, int width, boolean isComparable)
    {
        InstrumentColumn column = new InstrumentColumn(header, guiName, code.name(), columnCode, alignment, width,
            isComparable, null);
        COLUMN_MAP.put(code.name(), column);
        return column;
    }

    /**
     * Comparator variant: it always passes false as the comparable flag together with the given
     * comparator, so ordering is decided by cmp.
     */
    private static InstrumentColumn addColumn(String header, String guiName, InstrumentColumnCode code, int columnCode,
        int alignment, int width, Comparator<Instrument> cmp)
    {
        InstrumentColumn column = new InstrumentColumn(header, guiName, code.name(), columnCode, alignment, width,
            false, cmp);
        COLUMN_MAP.put(code.name(), column);
        return column;
    }

    /**
     * Wraps COLUMN_MAP in an unmodifiable view, so callers cannot add or remove columns, though
     * the view still reflects the underlying map.
     */
    public static Map<String, InstrumentColumn> getColumns() {
        return Collections.unmodifiableMap(COLUMN_MAP);
    }

    /**
     * Public, but an instance built here directly is not entered into COLUMN_MAP; only addColumn
     * registers columns. Every column is created in ColumnCategory.BASIC.
     */
    public InstrumentColumn(String header, String guiName, String name, int columnCode, int alignment, int width,
        boolean isComparable, Comparator<Instrument> cmp)
    {
        super(header, name, ColumnCategory.BASIC, true, alignment, isComparable, cmp);
        this.columnCode = columnCode;
        this.defaultWidth = width;
        setGuiName(guiName);
    }

    /**
     * Runs the superclass setup first, then overrides parts of it per column code; cases that
     * assign no renderer or editor keep whatever the superclass installed.
     */
    @Override
    public void setupTableColumn(TableColumn column, NodeTable<Instrument> table) {
        super.setupTableColumn(column, table);
        // Caps the minimum width at the registered default, so a superclass minimum of 60 on a
        // column registered with width 10 becomes 10, and the user can shrink the column that far.
        if (column.getMinWidth() > defaultWidth)
            column.setMinWidth(defaultWidth);

        TableCellEditor cellEditor = null;
        TableCellRenderer cellRenderer = null;
        ColumnList columnList = table.getColumnList();
        // The model index is what ColumnList.setColumnWidth expects, not the view position, so
        // width settings follow the column even after the user reorders columns.
        int index = column.getModelIndex();

        switch (columnCode) {
        // Expiration uses two different combos: the renderer combo holds arbitrary Objects
        // formatted by UniversalExpirationComboFormatter, because getValueAt returns
        // FormattedValue objects, while the editor combo is typed to ExpirationDate and uses
        // ExpirationDateComboFormatter.
        case EXPIRATION:
            CustomComboBox<Object> rendererCombobox = TableCellComboBox.createRendererComboBox();
            rendererCombobox.setRenderer(UIName.set(new ExpirationComboBoxRenderer<>(new UniversalExpirationComboFormatter()), "InstrumentColumn.8"));
            cellRenderer = UIName.set(new ExpirationSwitchableComboBoxRenderer(rendererCombobox), "InstrumentColumn.1");
            CustomComboBox<ExpirationDate> editorComboBox = TableCellComboBox.createEditorComboBox();
            editorComboBox.setRenderer(UIName.set(new ExpirationComboBoxRenderer<>(new ExpirationDateComboFormatter()), "InstrumentColumn.9"));
            cellEditor = new DefaultCellEditor(editorComboBox);
            // Unlike STRIKE, TYPE and SYMBOL_SPC, which set the actual column width, expiration
            // only receives a minimum width from the font-scaled value.
            ColumnHelper.setMinWidth(column, expirationColumnWidth);
            break;
        case STRIKE:
            // Strike and type cells render through SwitchableComboBoxRenderer and edit through
            // combo editors; the strike editor combo is created without a fixed item list.
            cellRenderer = UIName.set(new SwitchableComboBoxRenderer(), "InstrumentColumn.5");
            cellEditor = new DefaultCellEditor(TableCellComboBox.createEditorComboBox());
            columnList.setColumnWidth(index, strikeColumnWidth);
            break;
        case TYPE:
            cellRenderer = UIName.set(new SwitchableComboBoxRenderer(), "InstrumentColumn.6");
            // The type editor offers only the localized CALL and PUT names, which are the same
            // strings getValueAt returns for options, so the current value of an option row
            // matches one of the items.
            cellEditor = new DefaultCellEditor(TableCellComboBox.createEditorComboBox(new String[] {
                OptionType.CALL.getLocalizedGuiName(),
                OptionType.PUT.getLocalizedGuiName() }));
            columnList.setColumnWidth(index, typeColumnWidth);
            break;
        case SYMBOL_SPC:
            // The renderer receives this column itself; SYMBOL_SPC also gets a font-scaled width,
            // whereas SYMBOL keeps the width from the superclass and only changes the layout
            // alignment to LEFT.
            cellRenderer = UIName.set(new FullSymbolColumnCellRenderer(this), "InstrumentColumn.2");
            columnList.setColumnWidth(index, symbolSpcColumnWidth);
            break;
        case SYMBOL:
            cellRenderer = UIName.set(new FullSymbolColumnCellRenderer(this, OneLineFlowLayout.Align.LEFT), "InstrumentColumn.3");
            break;
        case REF_SYMBOL: {
            // Reference symbol gets only an editor, a SymbolTextField, and keeps the superclass
            // renderer; setValueAt trims the text it produces before storing it.
            cellEditor = new DefaultCellEditor(UIName.set(new SymbolTextField(true), "InstrumentColumn.4"));
            break;
        }
        case TRADEABILITY: {
            cellRenderer = UIName.set(new SwitchableComboBoxRenderer(), "InstrumentColumn.7");
            // The editor lists every Tradeability value, including UNDEFINED, but setValueAt
            // ignores UNDEFINED, so choosing it leaves the instrument unchanged.
            cellEditor = new DefaultCellEditor(TableCellComboBox.createEditorComboBox(Tradeability.values()));
            break;
        }
        }

        // Applied after the switch so that a null from a branch never clears a renderer or editor
        // the superclass already installed.
        if (cellRenderer != null) {
            column.setCellRenderer(cellRenderer);
        }
        if (cellEditor != null) {
            column.setCellEditor(cellEditor);
        }
    }

    /**
     * Builds the display object for one cell. Every case handles a null instrument itself, usually
     * with a FormattedValue or Numeric N/A placeholder, and a returned null means an empty cell,
     * which export also turns into an empty cell.
     */
    @Override
    public Object getValueAt(ContextDescriptor cd, Instrument instrument, int offset) {
        // Volatility and Greeks exist only on the ClientInstrument subtype; for any other
        // Instrument these stay null and those columns show NA_DOUBLE.
        ClientInstrument client_instrument = null;
        if (instrument instanceof ClientInstrument) {
            client_instrument = (ClientInstrument)instrument;
        }

        switch (columnCode) {
        case INSTRUMENT_ID:
            // Uses the numeric NA placeholder for a null instrument and plain integer formatting
            // otherwise.
            return instrument == null ? FormattedValue.NA_DOUBLE
                    : FormattedValue.getInt(instrument.getInstrumentId(), DoubleFormat.INTEGER_PLAIN);

        case EXPIRATION: {
            // Order matters: the null check comes first, then instruments with expiration day id 0
            // get an empty cell, then futures show the listed month from
            // FuturesListedMonthExtractor instead of the real expiration, future options show the
            // option root with the default namespace dropped, and every other instrument shows the
            // localized expiration text from ExpirationFormatters. All non-empty branches pass the
            // expiration style, settlement type and FormatDetails along with the value.
            if (instrument == null) {
                return FormattedValue.NA_DATE;
            } else if (instrument.getExpirationDayId() == 0) {
                return null;
            } else if (instrument.isFuture()) {
                long listedTime = FuturesListedMonthExtractor.getListedMonth(instrument);
                return FormattedValue.getDate(listedTime, DateStyle.DATE_LISTED_MONTH, instrument.getExpirationStyle(),
                    instrument.getSettlementType(), ExpirationDate.FormatDetails.create(instrument));
            } else if (instrument.isFutureOption()) {
                String optionRoot = FutureUtil.dropDefaultNamespace(instrument, instrument.getOptionRoot());
                return FormattedValue.getValue(instrument.getRealExpiration(), optionRoot, instrument.getExpirationStyle(),
                    instrument.getSettlementType(), ExpirationDate.FormatDetails.create(instrument));
            } else {
                String stringValue = ExpirationFormatters.LOCALIZED.formatExpiration(instrument.getRealExpiration());
                return FormattedValue.getValue(instrument.getRealExpiration(), stringValue,
                    instrument.getExpirationStyle(), instrument.getSettlementType(), ExpirationDate.FormatDetails.create(instrument));
            }
        }

        case STRIKE:
            // A NaN strike yields an empty cell rather than a formatted NaN; otherwise the
            // instrument is passed along so the strike can be formatted for it.
            return instrument == null ? FormattedValue.NA_STRIKE
                    : Double.isNaN(instrument.getStrike()) ? null
                    : FormattedValue.getStrike(instrument.getStrike(), instrument);

        case TYPE:
            // Dummy order instruments and crypto instruments get empty cells; options show the
            // localized option type, such as the CALL or PUT name offered by the editor, and all
            // others show the instrument type's GUI name.
            if (instrument == null) {
                return FormattedValue.NA_ENUMERABLE;
            } else if (OrderDataNode.isDummyInstrument(instrument)) {
                return null;
            } else if (instrument.isCrypto()) {
                return null;
            }
            return instrument.isOption() ? instrument.getOptionType().getLocalizedGuiName()
                    : instrument.getType().getGuiName();

        case SYMBOL:
            return getSymbol(instrument);

        case SYMBOL_AND_DESCRIPTION:
            // Both parts fall back to Numeric.N_A independently, so a null instrument yields a
            // Pair of two N/A values rather than null.
            return Pair.of(getSymbol(instrument), getDescription(instrument));

        case STOCK_OPTION:
            return instrument == null ? Numeric.N_A : instrument.toString();

        // OPTION_CODE and OPRA show the same text: the option symbol without its first character,
        // with the default namespace dropped; any non-option or null instrument shows N/A.
        case OPTION_CODE:
        case OPRA:
            if (instrument != null && instrument.isOption()) {
                return FutureUtil.dropDefaultNamespace(instrument, instrument.getSymbol().substring(1));
            } else {
                return Numeric.N_A;
            }

        case CONTRACT_SIZE:
            // Contract size displays getSPC formatted as DoubleFormat.SPC, and DOLLAR_VALUE below
            // displays getDV; the SPC comparator sorts on these same two values.
            return instrument == null ? FormattedValue.NA_DOUBLE
                    : FormattedValue.getDouble(instrument.getSPC(), DoubleFormat.SPC);

        case DOLLAR_VALUE:
            return instrument == null ? FormattedValue.NA_DOUBLE
                    : FormattedValue.getDouble(instrument.getDV(), DoubleFormat.DV);

        case DESCRIPTION:
            return getDescription(instrument);

        case IS_TRADED:
            return instrument == null ? FormattedValue.NA_ENUMERABLE
                    : FormattedValue.getEnumerable(instrument.getStatus());

        case VOLATILITY:
            return client_instrument == null ? FormattedValue.NA_DOUBLE
                    : FormattedValue.getVolatility(client_instrument.getVolatility());

        case THETA:
            // The Greeks object can be null even on a ClientInstrument, so each Greek case checks
            // both the subtype and getGreeks before reading a value.
            return client_instrument != null && client_instrument.getGreeks() != null
                        ? FormattedValue.getGreeks(client_instrument.getGreeks().getTheta())
                        : FormattedValue.NA_DOUBLE;

        case DELTA:
            return client_instrument != null && client_instrument.getGreeks() != null
                    ? FormattedValue.getGreeks(client_instrument.getGreeks().getDelta())
                    : FormattedValue.NA_DOUBLE;

        case GAMMA:
            return client_instrument != null && client_instrument.getGreeks() != null
                    ? FormattedValue.getGreeks(client_instrument.getGreeks().getGamma())
                    : FormattedValue.NA_DOUBLE;

        case RHO:
            return client_instrument != null && client_instrument.getGreeks() != null
                    ? FormattedValue.getGreeks(client_instrument.getGreeks().getRho())
                    : FormattedValue.NA_DOUBLE;

        case VEGA:
            return client_instrument != null && client_instrument.getGreeks() != null
                    ? FormattedValue.getGreeks(client_instrument.getGreeks().getVega())
                    : FormattedValue.NA_DOUBLE;

        case SPC:
            // Returns the raw getSpcDvAdditionalUnderlyings object instead of a FormattedValue, so
            // export writes it through toString.
            return instrument == null ? Numeric.N_A : instrument.getSpcDvAdditionalUnderlyings();

        case SYMBOL_SPC:
            if (instrument == null)
                return Numeric.N_A;
            else {
                // Standard options and non-options show only the underlying symbol; a non-standard
                // option with underlying XYZ and an SPC value V shows "XYZ V", separated by one
                // space.
                String symbol = getUnderlyingSymbol(instrument);
                return instrument.isOption() && !instrument.isStandardOption()
                    ? symbol + " " + instrument.getSpcDvAdditionalUnderlyings()
                    : symbol;
            }

        case INITIAL_MARGIN:
            // Options and null instruments get NA_DOUBLE, while a non-option with a NaN margin
            // gets the distinct NA_DEFAULT placeholder; only a real number is formatted as a
            // percent. MAINTENANCE_MARGIN below follows the same three-way rule.
            if (instrument == null || instrument.getType() == InstrumentType.OPTION)
                return FormattedValue.NA_DOUBLE;
            else if (Double.isNaN(instrument.getInitialMargin()))
                return FormattedValue.NA_DEFAULT;
            else
                return FormattedValue.getPercent(instrument.getInitialMargin());

        case MAINTENANCE_MARGIN:
            if (instrument == null || instrument.getType() == InstrumentType.OPTION)
                return FormattedValue.NA_DOUBLE;
            else if (Double.isNaN(instrument.getMaintenanceMargin()))
                return FormattedValue.NA_DEFAULT;
            else
                return FormattedValue.getPercent(instrument.getMaintenanceMargin());

        case CUSIP:
            // CUSIP returns null for a null instrument, an empty cell, unlike most other cases,
            // which return an N/A placeholder.
            return instrument == null ? null : instrument.getCusip();

        // the last argument is the classification level: 1 - sector, 2 - industry, 3 - sub-industry
        case INDUSTRY_DIVISION:
            return getClassificationName(cd, instrument, 1);

        case INDUSTRY_SECTOR:
            return getClassificationName(cd, instrument, 2);

        case INDUSTRY_GROUP:
            return getClassificationName(cd, instrument, 3);

        case DAYS_LEFT:
            // The instrument is passed on without a null check, so a null row is left to
            // InstrumentUtil; TradingTime::getMillis is supplied as the function the helper calls
            // to get milliseconds.
            return InstrumentUtil.getDaysLeftAsString(instrument, TradingTime::getMillis);

        case TRADEABILITY:
            // A null instrument maps to UNDEFINED, the same enum value the editor lists and
            // setValueAt ignores.
            return instrument == null ? Tradeability.UNDEFINED : instrument.getTradeability();

        case REF_SYMBOL:
            // The reference symbol is shown with the default namespace dropped, while setValueAt
            // stores the edited text as entered after trimming.
            return instrument == null ? Numeric.N_A
                : FutureUtil.dropDefaultNamespace(instrument, instrument.getRefSymbol());

        case FIRST_NOTICE_DATE:
            return instrument == null ? Numeric.N_A
                : FormattedValue.getDate(instrument.getFirstNoticeTime(), DateStyle.DATE_SHORT);

        case LAST_TRADE_DATE:
            return instrument == null ? Numeric.N_A
                : FormattedValue.getDate(instrument.getLastTradingTime(), DateStyle.DATE_SHORT);
        }

        // Every int code above has its own case, so this is reached only for a column built
        // through the public constructor with some other code.
        return null;
    }

    /**
     * Shared by SYMBOL and SYMBOL_AND_DESCRIPTION so that both show exactly the same symbol text.
     */
    @NotNull private Object getSymbol(Instrument instrument) {
        return instrument == null ? Numeric.N_A : getUnderlyingSymbol(instrument);
    }

    /**
     * Shows the localized description, while getComparableAt sorts by getDescription, so sorting
     * may follow a different text from the one displayed.
     */
    @NotNull private Object getDescription(Instrument instrument) {
        return instrument == null ? Numeric.N_A : instrument.getLocalizedGUIDescription();
    }

    @Nullable
    @SuppressWarnings("squid:S2259")
    private static String getClassificationName(ContextDescriptor cd, Instrument instrument, int level) {
        // Resolves the instrument's industry at the requested GICS level through the context's
        // GICS utility and returns the name of the resulting WatchList; a null instrument or a
        // null result from findIndustry ends the chain with null, which gives an empty cell.
        return Optional.ofNullable(instrument)
            .map(inst -> GICSListAgent.getGICSUtil(cd).findIndustry(inst.getIndustry(), level))
            .map(WatchList::getName)
            .orElse(null);
    }

    /**
     * Returns the underlying symbol of the specified {@code instrument}.
     * <p>
     * This method is used both for the {@code Symbol} column and for the {@code Symbol/SPC} column, so
     * it must not return a complex thing like {@code expiration + strike}, as the {@code Symbol} column
     * must show only the underlying symbol.</p>
     *
     * @param instrument the instrument (not {@code null})
     * @return the underlying symbol (not {@code null})
     */
    @NotNull
    private static String getUnderlyingSymbol(@NotNull Instrument instrument) {
        // The namespace is dropped with the underlying instrument as context, not the option
        // itself, because the text shown belongs to the underlying.
        return FutureUtil.dropDefaultNamespace(instrument.getUnderlyingInstrument(), instrument.getUnderlyingSymbol());
    }

    /**
     * Fills the caller's reusable ComparableValue with a raw sort key instead of building a new
     * object. Keys are raw fields rather than display text: both symbol columns sort by the
     * unprocessed underlying symbol, DAYS_LEFT sorts by expiration, and the three industry columns
     * sort by the industry code rather than its name.
     */
    @Override
    public ComparableValue getComparableAt(Instrument instrument, ComparableValue value) {
        // A null row sorts as NA for every column, so the per-case code below may dereference the
        // instrument freely.
        if (instrument == null) {
            return value.setNA();
        }

        ClientInstrument client_instrument = null;
        if (instrument instanceof ClientInstrument) {
            client_instrument = (ClientInstrument)instrument;
        }

        switch (columnCode) {
        case INSTRUMENT_ID:
            return value.set(instrument.getInstrumentId());

        case TYPE:
            return value.set(
                instrument.isOption() ? instrument.getOptionType().getLocalizedGuiName() : instrument.getType().getGuiName());

        case CONTRACT_SIZE:
            return value.set(instrument.getSPC());

        case DOLLAR_VALUE:
            return value.set(instrument.getDV());

        case STRIKE:
            return value.set(instrument.getStrike());

        case EXPIRATION:
            // Expiration uses setTime, whereas DAYS_LEFT below passes the same getExpiration value
            // through plain set.
            return value.setTime(instrument.getExpiration());

        case SYMBOL:
        case SYMBOL_SPC:
            return value.set(instrument.getUnderlyingSymbol());

        case OPRA:
        case OPTION_CODE:
            // Unlike the display value, the sort key keeps any default namespace because
            // dropDefaultNamespace is not applied here.
            return instrument.isOption() ?
                value.set(instrument.getSymbol().substring(1)) :
                value.setNA();

        case DESCRIPTION:
            return value.set(instrument.getDescription());

        case IS_TRADED:
            return value.set(instrument.getStatus());

        case VOLATILITY:
            return client_instrument == null ? value.setNA() :
                value.set(client_instrument.getVolatility());

        case THETA:
            return client_instrument == null || client_instrument.getGreeks() == null ? value.setNA() :
                value.set(client_instrument.getGreeks().getTheta());

        case DELTA:
            return client_instrument == null || client_instrument.getGreeks() == null ? value.setNA() :
                value.set(client_instrument.getGreeks().getDelta());

        case GAMMA:
            return client_instrument == null || client_instrument.getGreeks() == null ? value.setNA() :
                value.set(client_instrument.getGreeks().getGamma());

        case RHO:
            return client_instrument == null || client_instrument.getGreeks() == null ? value.setNA() :
                value.set(client_instrument.getGreeks().getRho());

        case VEGA:
            return client_instrument == null || client_instrument.getGreeks() == null ? value.setNA() :
                value.set(client_instrument.getGreeks().getVega());

        case INITIAL_MARGIN:
            // Margins sort on the raw value even for options, which getValueAt displays as
            // NA_DOUBLE.
            return value.set(instrument.getInitialMargin());

        case MAINTENANCE_MARGIN:
            return value.set(instrument.getMaintenanceMargin());

        case CUSIP:
            return value.set(instrument.getCusip());

        case TRADEABILITY:
            return value.set(instrument.getTradeability());

        case REF_SYMBOL:
            return value.set(instrument.getRefSymbol());

        case INDUSTRY_DIVISION:
        case INDUSTRY_SECTOR:
        case INDUSTRY_GROUP:
            return value.set(instrument.getIndustry());

        case DAYS_LEFT:
            return value.set(instrument.getExpiration());

        case FIRST_NOTICE_DATE:
            return value.set(instrument.getFirstNoticeTime());

        case LAST_TRADE_DATE:
            return value.set(instrument.getLastTradingTime());

        // STOCK_OPTION, and through default also SPC and SYMBOL_AND_DESCRIPTION, give NA keys; SPC
        // is ordered by its comparator instead.
        case STOCK_OPTION:
        default:
            return value.setNA();
        }
    }

    @Override
    public boolean isExportable() {
        return true;
    }

    @Override
    public void exportHeader(Exporter exporter) {
        // Only LEFT and CENTER map to matching styles; RIGHT, TRAILING and any other alignment
        // value all become ColumnStyle.RIGHT.
        ColumnStyle style;
        if (getAlignment() == LEFT)
            style = ColumnStyle.LEFT;
        else
            style = getAlignment() == CENTER
                ? ColumnStyle.CENTER
                : ColumnStyle.RIGHT;

        // Every column is exported as a text column with the default hint, whatever type of value
        // it holds.
        exporter.addTextColumn(style, getHeaderValue().toString(), ColumnHint.DEFAULT_HINT);
    }

    @Override
    public void export(ContextDescriptor cd, Instrument entity, int offset, Exporter exporter) {
        // A null row becomes an empty cell without calling getValueAt, so none of the per-column
        // N/A placeholders appear in exports.
        if (entity == null) {
            exporter.addEmptyCell(CellStyle.NORMAL);
            return;
        }

        Object item = getValueAt(cd, entity, offset);

        // A FormattedValue writes itself, keeping its own export format; any other non-null value,
        // such as a plain String or the SYMBOL_AND_DESCRIPTION Pair, is written as toString text,
        // and null gives an empty cell.
        if (item instanceof FormattedValue) {
            ((FormattedValue)item).exportTo(CellStyle.NORMAL, exporter);
        } else if (item != null) {
            exporter.addTextCell(CellStyle.NORMAL, item.toString());
        } else {
            exporter.addEmptyCell(CellStyle.NORMAL);
        }
    }

    @Override
    public void configureCellRenderer(ConfigurableRenderer component, NodeTable<Instrument> table, Object entity,
        int offset, boolean isSelected, boolean hasFocus, boolean isEditable, Object value)
    {
        // The superclass styling is applied first, so the colour set below overrides its
        // foreground.
        super.configureCellRenderer(component, table, entity, offset, isSelected, hasFocus, isEditable, value);
        if (entity == null) {
            return;
        }
        final Instrument inst = (Instrument)entity;

        switch (columnCode) {
        case EXPIRATION:
        case STRIKE: {
            // Only editable expiration and strike cells are marked: when the row's instrument id
            // is 0, the foreground becomes the look-and-feel colour under the key
            // OrderEditor.InvalidComponent.Foreground.
            if (isEditable && inst.getInstrumentId() == 0) {
                component.setForeground(UIManager.getColor("OrderEditor.InvalidComponent.Foreground"));
            }
            break;
        }
        }
    }

    @Override
    @Nullable
    public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset,
        @Nullable List<Instrument> selected)
    {
        // Only the two symbol columns offer the symbol action menu; every other column, and any
        // selection state, yields null.
        switch (columnCode) {
            case SYMBOL:
            case SYMBOL_SPC:
                return SymbolActionItem.MENU;
        }
        return null;
    }

    @Override
    public void setValueAt(ContextDescriptor cd, Object entity, int offset, Object value) {
        // The entity is cast without checks, so it must be an Instrument; for TRADEABILITY the
        // value must be a Tradeability and for REF_SYMBOL a String or null, otherwise the casts
        // throw ClassCastException.
        Instrument instrument = (Instrument)entity;

        switch (columnCode) {
        case TRADEABILITY: {
            Tradeability tb = (Tradeability)value;
            // UNDEFINED, which getValueAt shows for a null instrument, is never written back, so
            // choosing it in the editor leaves the previous tradeability.
            if (tb != Tradeability.UNDEFINED)
                instrument.setTradeability(tb);
            break;
        }
        case REF_SYMBOL: {
            // Surrounding whitespace is trimmed, and a null value clears the reference symbol by
            // storing null.
            String sval = value != null ? ((String)value).trim() : null;
            instrument.setRefSymbol(sval);
            break;
        }
        default:
            super.setValueAt(cd, entity, offset, value);
            break;
        }
    }

    @Override
    public boolean isCellEditableAt(Instrument instrument, int offset) {
        // These two columns are always editable, matching the editors installed in
        // setupTableColumn; every other code defers to the superclass rule.
        switch (columnCode) {
        case TRADEABILITY:
        case REF_SYMBOL:
            return true;

        default:
            return super.isCellEditableAt(instrument, offset);
        }
    }

    @Override
    public boolean isHoverable() {
        // Hover feedback is enabled only for the SYMBOL_SPC column, the one rendered with the
        // full-symbol renderer at a font-scaled width.
        return columnCode == SYMBOL_SPC;
    }

    /**
     * Orders instruments for the SPC column in three tiers: SPC, then DV, then additional
     * underlyings, each compared with TosMath.compare. A null instrument sorts before any non-null
     * one, and two nulls compare as equal. For example, two instruments with the same SPC but
     * different DV are ordered by DV alone.
     */
    protected static class InstrumentSpcComparator implements Comparator<Instrument> {

        @Override
        public int compare(Instrument i1, Instrument i2) {
            if (i1 == null)
                return i2 == null ? 0 : -1;
            if (i2 == null)
                return 1;

            int res = TosMath.compare(i1.getSPC(), i2.getSPC());
            if (res != 0)
                return res;
            res = TosMath.compare(i1.getDV(), i2.getDV());
            if (res != 0)
                return res;
            return TosMath.compare(i1.getAdditionalUnderlyings(), i2.getAdditionalUnderlyings());
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        //Get font size resolver and set width
        FontSizeResolver resolver = laf.getFontSizeResolver();
        // Only assigns the four width fields and does not touch existing TableColumns, so columns
        // that are already set up keep their old widths until setupTableColumn runs again.
        expirationColumnWidth = resolver.convertFontSizeToPixels(FS_EXPIRATION);
        symbolSpcColumnWidth = resolver.convertFontSizeToPixels(FS_SYMBOL_SPC);
        strikeColumnWidth = resolver.convertFontSizeToPixels(FS_STRIKE);
        typeColumnWidth = resolver.convertFontSizeToPixels(FS_TYPE);
    }
}
