/*
 * Supplies the columns of a calendar-activity table: each instance is bound to one Code and
 * decides, per code, how a cell's value, sort key, renderer, header and export output are
 * produced. Static initializers build one instance per code into a shared map, and the column
 * lists are made by passing that map with a comma-separated spec string to TosColumnListFactory,
 * the calendar category choosing which spec. Row data comes from the activity or from its typed
 * payload (getObject), unwrapped by small instanceof helpers. Check-box selection lives in an
 * EventAlertSelectionManager fetched from the context descriptor, which both the cell and the
 * nested header renderer read and change.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.nodetable.NodeSelectionModel;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.nodetable.renderers.CheckBoxHeaderRenderer;
import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.chartdata.ConferenceCallData;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.chartdata.SplitData;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.link.URLLinkLabel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.actions.OpenConfCallWebsiteActionItem;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertSelectionManager;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.util.CalActivityColumnUtil;
import com.fenvetro.tos.ui.user.calendar.views.CalMainView;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.columns.CorporateActionColumnValues;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.FuturesLiquidationActionColumnValues;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.tables.UrlLabelRenderer;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.util.SingletonLanguageController;
import com.miginfocom.util.dates.DateRangeI;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.Nullable;

public class CalActivityColumn extends TosAbstractEntityColumn<CalendarActivity> {
    public static final int MAX_TIME_WIDTH = 160;
    public static final int MAX_TYPE_WIDTH = 270;
    /**
     * Shared by every column instance, and formatActivityTime sets its time zone before each
     * format, so the zone of the last call stays on it; the pattern yields text such as "Mar 5
     * 02:30 PM" in an English locale.
     */
    public static final DateFormat TIME_COLUMN_FORMAT = new SimpleDateFormat("MMM d hh:mm aaa", SingletonLanguageController.getLanguage());
    /**
     * Shown in the SYMBOL column instead of a symbol for activities of the ECONODAY category.
     */
    private static final String ECONODAY_SYMBOL = Numeric.N_A;

    /**
     * One constant per column; getValueAt throws for any constant without a case, so a new
     * constant needs a branch there.
     */
    public enum Code {
        IS_SELECTED,
        ICON,
        TIME,
        SYMBOL,
        TYPE,
        DESC,
        DETAILS,
        DIVIDEND_AMOUNT,
        DIVIDEND_ANNOUNCED_DATE,
        DIVIDEND_EX_DATE,
        DIVIDEND_RECORD_DATE,
        DIVIDEND_PAYABLE_DATE,
        DIVIDEND_PAYABLE_TIME,
        EARNINGS_QUARTER,
        EARNINGS_DATE_ESTIMATED,
        EARNINGS_DATE_ACTUAL,
        EARNINGS_TIME_ESTIMATED,
        EARNINGS_TIME_ACTUAL,
        EARNINGS_EPS_ESTIMATED,
        EARNINGS_EPS_ACTUAL,
        EARNINGS_STATUS,
        EARNINGS_PRESS_RELEASE,
        SPLIT_RATIO,
        SPLIT_DATE,
        SPLIT_PAYABLE_DATE,
        SPLIT_ANNOUNCED_DATE,
        CONF_CALL_DATE,
        CONF_CALL_TIME,
        CONF_CALL_LISTEN_ONLINE,
        CONF_CALL_LISTEN_BY_PHONE,
        FUT_LIQIDATION_SYMBOL,
        FUT_LIQIDATION_CONTRACT_DESC,
        FUT_LIQIDATION_EVENT,
        FUT_LIQIDATION_DATE,
        FUT_LIQIDATION_EVENT_MSG,
        ;
    }

    /**
     * Spec strings are code names joined by commas, each optionally followed by ":n"; this one
     * concatenates to "TIME:160,SYMBOL:120,TYPE:160,DESC,ICON", and TosColumnListFactory reads the
     * suffix.
     */
    private static final String DEFAULT_COLUMNS = Code.TIME + ":160," +
            Code.SYMBOL + ":120," +
            Code.TYPE + ":160," +
            Code.DESC + "," +
            Code.ICON;
    private static final String DIVIDENDS_COLUMNS = Code.SYMBOL + "," +
            Code.DIVIDEND_AMOUNT + "," +
            Code.DIVIDEND_ANNOUNCED_DATE + "," +
            Code.DIVIDEND_EX_DATE + "," +
            Code.DIVIDEND_RECORD_DATE + "," +
            Code.DIVIDEND_PAYABLE_DATE;
    private static final String EARNINGS_COLUMNS = Code.EARNINGS_DATE_ESTIMATED + ":25," +
            Code.EARNINGS_DATE_ACTUAL + ":25," +
            Code.EARNINGS_TIME_ESTIMATED + ":35," +
            Code.EARNINGS_TIME_ACTUAL+ ":50," +
            Code.SYMBOL+ ":20," +
            Code.EARNINGS_QUARTER + ":15," +
            Code.EARNINGS_EPS_ESTIMATED + ":20," +
            Code.EARNINGS_EPS_ACTUAL + ":20," +
            Code.EARNINGS_STATUS + ":30," +
            Code.EARNINGS_PRESS_RELEASE + ":30";
    private static final String SPLITS_COLUMNS = Code.SPLIT_DATE + "," +
            Code.SYMBOL + "," +
            Code.SPLIT_RATIO + "," +
            Code.SPLIT_PAYABLE_DATE + "," +
            Code.SPLIT_ANNOUNCED_DATE;
    private static final String CONFERENCE_CALLS_COLUMNS = Code.CONF_CALL_DATE + "," +
            Code.CONF_CALL_TIME + "," +
            Code.SYMBOL + "," +
            Code.CONF_CALL_LISTEN_ONLINE + "," +
            Code.CONF_CALL_LISTEN_BY_PHONE + ":120";
    private static final String FUT_LIQUIDATIONS_COLUMNS = Code.FUT_LIQIDATION_SYMBOL + ":120," +
            Code.FUT_LIQIDATION_CONTRACT_DESC + ":120," +
            Code.FUT_LIQIDATION_EVENT + "," +
            Code.FUT_LIQIDATION_DATE + "," +
            Code.FUT_LIQIDATION_EVENT_MSG + ":120";

    /**
     * Only four categories have their own spec; createColumnList checks futures liquidation
     * separately and sends every other category to the default list.
     */
    private final static Map<CalendarCategory, String> CATEGORY_COLUMNS = new HashMap<CalendarCategory, String>();
    static {
        CATEGORY_COLUMNS.put(BuiltInCalendarCategories.DIVIDENDS, DIVIDENDS_COLUMNS);
        CATEGORY_COLUMNS.put(BuiltInCalendarCategories.EARNINGS, EARNINGS_COLUMNS);
        CATEGORY_COLUMNS.put(BuiltInCalendarCategories.SPLITS, SPLITS_COLUMNS);
        CATEGORY_COLUMNS.put(BuiltInCalendarCategories.CONF_CALLS, CONFERENCE_CALLS_COLUMNS);
    }

    /**
     * Filled by addColumn from the static block below and handed out as this same map object by
     * getColumnMap.
     */
    private final static Map<String, TosEntityColumn<CalendarActivity>> COLUMN_MAP = new HashMap<String, TosEntityColumn<CalendarActivity>>();

    private final Code code;

    /**
     * Localized labels with English fallbacks; the IS_SELECTED and ICON texts never reach super as
     * a display name, because the constructor passes null for those two codes.
     */
    private static final String IS_SELECTED = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.IsSelected","IsSelected");
    private static final String ICON = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.Icon","Icon");
    private static final String EVENT = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.Event","Event");
    private static final String CLICK_FOR_DETAILS = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.ClickForDetails"," (click for details)");
    private static final String EVENT_DETAILS = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.EventDetails","Event details");
    private static final String DIV_AMOUNT = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.DivAmount","Div. Amount");
    private static final String DIV_ANNOUNCED_DATE = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.DivAnnouncedDate","Div. Announced Date");
    private static final String EX_DIV_DATE = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.ExDivDate","Ex Div. Date");
    private static final String DIV_RECORD_DATE = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.DivRecordDate","Div. Record Date");
    private static final String DIV_PAYABLE_DATE = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.DivPayableDate","Div. Payable Date");
    private static final String QUARTER = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.Quarter","Quarter");
    private static final String DATE_EST = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.DateEst","Date est");
    private static final String DATE_ACT = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.DateAct","Date act");
    private static final String TIME_EST = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.TimeEst","Time est");
    private static final String TIME_ACT = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.TimeAct","Time act");
    private static final String EPS_EST = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.EpsEst","EPS est");
    private static final String EPS_ACT = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.EpsAct","EPS act");
    private static final String STATUS = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.Status","Status");
    private static final String PRESS_RELEASE = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.PressRelease","Press Release");
    private static final String SPLIT_RATIO = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.SplitRatio","Split Ratio");
    private static final String SPLIT_DATE = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.SplitDate","Split Date");
    private static final String SPLIT_PAYABLE_DATE = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.SplitPayableDate","Split Payable Date");
    private static final String SPLIT_ANNOUNCED_DATE = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.SplitAnnouncedDate","Split Announced Date");
    private static final String LISTEN_ONLINE = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.ListenOnline","Listen online");
    private static final String LISTEN_BY_PHONE = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.ListenByPhone","Listen by Phone");
    private static final String CONTRACT_DESCRIPTION = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.ContractDescription","Contract Description");
    private static final String EVENT_MESSAGE = LocalizerHook.getString_u("userbase.calendar.CalActivityColumn.EventMessage","Event message");

    static {
        // Static fields initialize in source order, so this block must stay below COLUMN_MAP and
        // the label constants, or addColumn would meet a null map and headers would be built from
        // null labels.
        addColumn(new CalActivityColumn(IS_SELECTED, Code.IS_SELECTED));
        addColumn(new CalActivityColumn(ICON, Code.ICON));
        addColumn(new CalActivityColumn(Labels.TIME, Code.TIME));
        addColumn(new CalActivityColumn(Labels.SYMBOL, Code.SYMBOL));
        addColumn(new CalActivityColumn(EVENT, Code.TYPE));
        addColumn(new CalActivityColumn(Labels.DESCRIPTION + CLICK_FOR_DETAILS, Code.DESC));
        addColumn(new CalActivityColumn(EVENT_DETAILS, Code.DETAILS));
        addColumn(new CalActivityColumn(DIV_AMOUNT, Code.DIVIDEND_AMOUNT));
        addColumn(new CalActivityColumn(DIV_ANNOUNCED_DATE, Code.DIVIDEND_ANNOUNCED_DATE));
        addColumn(new CalActivityColumn(Labels.TIME, Code.DIVIDEND_PAYABLE_TIME));
        addColumn(new CalActivityColumn(EX_DIV_DATE, Code.DIVIDEND_EX_DATE));
        addColumn(new CalActivityColumn(DIV_RECORD_DATE, Code.DIVIDEND_RECORD_DATE));
        addColumn(new CalActivityColumn(DIV_PAYABLE_DATE, Code.DIVIDEND_PAYABLE_DATE));
        addColumn(new CalActivityColumn(QUARTER, Code.EARNINGS_QUARTER));
        addColumn(new CalActivityColumn(DATE_EST, Code.EARNINGS_DATE_ESTIMATED));
        addColumn(new CalActivityColumn(DATE_ACT, Code.EARNINGS_DATE_ACTUAL));
        addColumn(new CalActivityColumn(TIME_EST, Code.EARNINGS_TIME_ESTIMATED));
        addColumn(new CalActivityColumn(TIME_ACT, Code.EARNINGS_TIME_ACTUAL));
        addColumn(new CalActivityColumn(EPS_EST, Code.EARNINGS_EPS_ESTIMATED));
        addColumn(new CalActivityColumn(EPS_ACT, Code.EARNINGS_EPS_ACTUAL));
        addColumn(new CalActivityColumn(STATUS, Code.EARNINGS_STATUS));
        addColumn(new CalActivityColumn(PRESS_RELEASE, Code.EARNINGS_PRESS_RELEASE));
        addColumn(new CalActivityColumn(SPLIT_RATIO, Code.SPLIT_RATIO));
        addColumn(new CalActivityColumn(SPLIT_DATE, Code.SPLIT_DATE));
        addColumn(new CalActivityColumn(SPLIT_PAYABLE_DATE, Code.SPLIT_PAYABLE_DATE));
        addColumn(new CalActivityColumn(SPLIT_ANNOUNCED_DATE, Code.SPLIT_ANNOUNCED_DATE));
        addColumn(new CalActivityColumn(Labels.DATE, Code.CONF_CALL_DATE));
        addColumn(new CalActivityColumn(Labels.TIME, Code.CONF_CALL_TIME));
        addColumn(new CalActivityColumn(LISTEN_ONLINE, Code.CONF_CALL_LISTEN_ONLINE));
        addColumn(new CalActivityColumn(LISTEN_BY_PHONE, Code.CONF_CALL_LISTEN_BY_PHONE));
        addColumn(new CalActivityColumn(Labels.SYMBOL, Code.FUT_LIQIDATION_SYMBOL));
        addColumn(new CalActivityColumn(CONTRACT_DESCRIPTION, Code.FUT_LIQIDATION_CONTRACT_DESC));
        addColumn(new CalActivityColumn(EVENT, Code.FUT_LIQIDATION_EVENT));
        addColumn(new CalActivityColumn(Labels.DATE, Code.FUT_LIQIDATION_DATE));
        addColumn(new CalActivityColumn(EVENT_MESSAGE, Code.FUT_LIQIDATION_EVENT_MSG));
    }

    /**
     * ICON and IS_SELECTED get a null display name, ColumnCategory.ACTION and false for both
     * boolean flags; every other code gets its name, BASIC and true for both, with the same fixed
     * 2 and trailing null for all.
     */
    private CalActivityColumn(String name, Code code) {
        super((code == Code.ICON || code == Code.IS_SELECTED ? null : name),
                code.name(), (code == Code.ICON || code == Code.IS_SELECTED ? ColumnCategory.ACTION : ColumnCategory.BASIC),
                (code == Code.ICON || code == Code.IS_SELECTED ? false : true), 2, (code == Code.ICON || code == Code.IS_SELECTED ? false : true),
                null);
        this.code = code;
    }

    /**
     * Creates columns list with default columns
     */
    public static TosColumnList createDefaultColumnList() {
        // Resolves the codes of DEFAULT_COLUMNS against the registered column map.
        return TosColumnListFactory.createColumnList(getColumnMap(), DEFAULT_COLUMNS);
    }

    private static TosColumnList createFuturesLiquidationColumnList() {
        return TosColumnListFactory.createColumnList(getColumnMap(), FUT_LIQUIDATIONS_COLUMNS);
    }

    /**
     * Creates columns list with columns appropriate for given category
     */
    public static TosColumnList createColumnList(CalendarCategory category) {
        // The map lookup runs first but a futures-liquidation category wins over it; a null
        // category or one with no entry, such as ECONODAY, yields null here and falls back to the
        // default list, while DIVIDENDS gets DIVIDENDS_COLUMNS.
        String columns = CATEGORY_COLUMNS.get(category);
        if (category != null && category.isFuturesLiquidation()) {
            return createFuturesLiquidationColumnList();
        }
        return (columns == null ? createDefaultColumnList() :
                TosColumnListFactory.createColumnList(getColumnMap(), columns));
    }

    @Override
    public ComparableValue getComparableAt(CalendarActivity calendarActivity, ComparableValue value) {
        // TIME sorts on the activity itself and DIVIDEND_PAYABLE_TIME on the payable date; when an
        // activity has no dividend payload the break drops to the generic path below with its
        // display value.
        switch (code) {
            case TIME: return value.set(calendarActivity);
            case DIVIDEND_PAYABLE_TIME: {
                DividendData dividend = getDividend(calendarActivity);
                if (dividend == null)
                    break;
                return value.set(dividend.getPayableDate());
            }
            case SYMBOL:
            case TYPE:
            case DESC:
                // Symbol, type and description sort as the displayed text; getValueAt is called
                // with no context and no table model, so no date range applies.
                return value.set(getValueAt(null, calendarActivity, 0).toString());
            case DETAILS: return value.set(getDetailsText(calendarActivity));
        }
        // Every other code sorts through CorporateActionColumnValues.getComparable on the value
        // the cell would display.
        return CorporateActionColumnValues.getComparable(value, getValueAt(null, calendarActivity, 0));
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, CalendarActivity calendarActivity, int offset) {
        // Passing no table model means the TIME value uses getNextOccure with a null date range.
        return getValueAt(cd, calendarActivity, offset, (TosNodeTableModel) null);
    }

    public Code getCode() {
        return code;
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, CalendarActivity calendarActivity, int offset, TosNodeTableModel<CalendarActivity> tableModel) {
        // A date range exists only when the model is a CalendarActivityTableModel; any other
        // model, or none, gives null.
        DateRangeI dateRange = tableModel instanceof CalendarActivityTableModel
                ? ((CalendarActivityTableModel)tableModel).getDateRange()
                : null;
        switch (code) {
            // Shows the next occurrence of the activity within the table's date range, formatted
            // in the context's time zone.
            case TIME: return formatActivityTime(cd, calendarActivity.getNextOccure(dateRange));
            case DIVIDEND_PAYABLE_TIME: {
                DividendData dividend = getDividend(calendarActivity);
                // Non-dividend activities show FormattedValue.NA_DATE instead of a time.
                return (dividend == null) ? FormattedValue.NA_DATE : formatActivityTime(cd, dividend.getPayableDate());
            }
            case SYMBOL: {
                if (calendarActivity.getCategory() == BuiltInCalendarCategories.ECONODAY)
                    return ECONODAY_SYMBOL;

                // Unlike FUT_LIQIDATION_SYMBOL, this column passes the symbol through
                // dropDefaultNamespace.
                return CalActivityColumnUtil.dropDefaultNamespace(calendarActivity.getSymbol());
            }
            case TYPE: return calendarActivity.getCategory().getGuiName();
            case DESC: {
                String str = calendarActivity.getDescription(); 
                // Without a description the tooltip text is returned as is here, while
                // customExport passes it through Util.html2text first.
                return str != null ? str : CalMainView.getTooltip(calendarActivity, false);
            }
            // Returns the activity itself so DetailsRenderer can format it; getComparableAt sorts
            // this column by the formatted details text instead.
            case DETAILS: return calendarActivity;
            case ICON: return ArrowColumn.ICON;
            // Each payload helper returns null when the activity carries a different payload type,
            // so these getters receive null for activities outside their category.
            case DIVIDEND_AMOUNT: return CorporateActionColumnValues.getAmount(getDividend(calendarActivity));
            case DIVIDEND_ANNOUNCED_DATE: return CorporateActionColumnValues.getAnnouncedDate(getDividend(calendarActivity));
            case DIVIDEND_EX_DATE: return CorporateActionColumnValues.getExDividendDate(getDividend(calendarActivity));
            case DIVIDEND_RECORD_DATE: return CorporateActionColumnValues.getRecordDate(getDividend(calendarActivity));
            case DIVIDEND_PAYABLE_DATE: return CorporateActionColumnValues.getPayableDate(getDividend(calendarActivity));
            case EARNINGS_QUARTER: return CorporateActionColumnValues.getQuarter(getEarnings(calendarActivity));
            case EARNINGS_DATE_ESTIMATED: return CorporateActionColumnValues.getEstimatedDate(getEarnings(calendarActivity));
            case EARNINGS_DATE_ACTUAL: return CorporateActionColumnValues.getActualDate(getEarnings(calendarActivity));
            case EARNINGS_TIME_ESTIMATED: return CorporateActionColumnValues.getEstimatedTime(getEarnings(calendarActivity));
            case EARNINGS_TIME_ACTUAL: return CorporateActionColumnValues.getActualTime(getEarnings(calendarActivity));
            case EARNINGS_EPS_ESTIMATED: return CorporateActionColumnValues.getEstimatedEPS(getEarnings(calendarActivity));
            case EARNINGS_EPS_ACTUAL: return CorporateActionColumnValues.getActualEPS(getEarnings(calendarActivity));
            case EARNINGS_STATUS: return CorporateActionColumnValues.getStatus(getEarnings(calendarActivity));
            case EARNINGS_PRESS_RELEASE: return CorporateActionColumnValues.getPressRelease(getEarnings(calendarActivity));
            case SPLIT_RATIO: return CorporateActionColumnValues.getRatio(getSplit(calendarActivity));
            case SPLIT_DATE: return CorporateActionColumnValues.getDate(getSplit(calendarActivity));
            case SPLIT_PAYABLE_DATE: return CorporateActionColumnValues.getPayableDate(getSplit(calendarActivity));
            case SPLIT_ANNOUNCED_DATE: return CorporateActionColumnValues.getAnnouncedDate(getSplit(calendarActivity));
            case CONF_CALL_DATE: return CorporateActionColumnValues.getDate(getConferenceCall(calendarActivity));
            case CONF_CALL_TIME: return CorporateActionColumnValues.getTime(getConferenceCall(calendarActivity));
            case CONF_CALL_LISTEN_ONLINE: return CorporateActionColumnValues.getListenOnline(getConferenceCall(calendarActivity));
            case CONF_CALL_LISTEN_BY_PHONE: return CorporateActionColumnValues.getListenByPhone(getConferenceCall(calendarActivity));
            // Returns the raw symbol, with no namespace dropping and no ECONODAY substitution.
            case FUT_LIQIDATION_SYMBOL: return calendarActivity.getSymbol();
            case FUT_LIQIDATION_EVENT: return calendarActivity.getCategory().getGuiName();
            case FUT_LIQIDATION_DATE: return FuturesLiquidationActionColumnValues.getLiquidationDate(calendarActivity);
            case FUT_LIQIDATION_EVENT_MSG: return FuturesLiquidationActionColumnValues.getLiquidationEventMsg(calendarActivity);
            case FUT_LIQIDATION_CONTRACT_DESC: return FuturesLiquidationActionColumnValues.getContractDescription(calendarActivity);
            case IS_SELECTED:
                // The checked state is membership in the selection manager of this context,
                // returned as a Boolean.
                EventAlertSelectionManager selectionManager = EventAlertSelectionManager.KEY.getValue(cd);
                return selectionManager.contains(calendarActivity);
            default: throw new IllegalStateException(code.name());
        }
    }

    @Override
    public void setValueAt(ContextDescriptor cd, Object entity, int offset, Object value) {
        // For IS_SELECTED the value must be a non-null Boolean; true adds the activity to the
        // context's selection manager, false removes it.
        if (code == Code.IS_SELECTED) {
            EventAlertSelectionManager selectionManager = EventAlertSelectionManager.KEY.getValue(cd);
            CalendarActivity calActivity = (CalendarActivity) entity;
            boolean isSelected = (Boolean) value;
            if (isSelected) {
                selectionManager.add(calActivity);
            } else {
                selectionManager.remove(calActivity);
            }
        }
        // Runs for every code, including IS_SELECTED after the manager has been updated.
        super.setValueAt(cd, entity, offset, value);
    }

    /**
     * Returns the payload only when it is a DividendData, else null; the three helpers below
     * follow the same rule for their own types.
     */
    private static DividendData getDividend(CalendarActivity calendarActivity) {
        return calendarActivity.getObject() instanceof DividendData ?
                (DividendData) calendarActivity.getObject() : null;
    }

    private static EarningsData getEarnings(CalendarActivity calendarActivity) {
        return calendarActivity.getObject() instanceof EarningsData ?
                (EarningsData) calendarActivity.getObject() : null;
    }

    private static SplitData getSplit(CalendarActivity calendarActivity){
        return calendarActivity.getObject() instanceof SplitData ?
                (SplitData) calendarActivity.getObject() : null;
    }

    private static ConferenceCallData getConferenceCall(CalendarActivity calendarActivity) {
        return calendarActivity.getObject() instanceof ConferenceCallData ?
                (ConferenceCallData) calendarActivity.getObject() : null;
    }

    /**
     * The zone comes from the context on each call and is set on the shared format before the
     * epoch-millisecond time is formatted.
     */
    private static String formatActivityTime(ContextDescriptor cd, long time) {
        TimeZone timeZone = CalActivityListUtil.getCurrentTimeZone(cd);
        TIME_COLUMN_FORMAT.setTimeZone(timeZone);
        return TIME_COLUMN_FORMAT.format(time);
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<CalendarActivity> calActivityNodeTable) {
        // Super runs first so the per-code settings below override its defaults.
        super.setupTableColumn(column, calActivityNodeTable);
        switch (code) {
            case TIME:
            case DIVIDEND_PAYABLE_TIME:
                // Both time columns are capped at MAX_TIME_WIDTH, 160 pixels.
                column.setMaxWidth(MAX_TIME_WIDTH);
                break;
            case TYPE:
                column.setMaxWidth(MAX_TYPE_WIDTH);
                break;
            // Each setup of a DETAILS column gets its own DetailsRenderer and so its own link
            // label.
            case DETAILS: column.setCellRenderer(new DetailsRenderer());
                break;
            case ICON:
                // The width is the header icon width plus 5, so a 16-pixel icon gives a 21-pixel
                // column.
                int width = ArrowColumn.HEADER_ICON.getIconWidth() + 5;
                ColumnHelper.fixColumnWidth(column, width);
                break;
            case IS_SELECTED:
                column.setHeaderRenderer(new BooleanHeader());
                break;
        }
    }

    @Override
    @Nullable
    public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset, @Nullable List<CalendarActivity> selected) {
        // Only with exactly one selected activity, and only on the DETAILS column, is the
        // conference-call website action offered; null or multiple selections give no action.
        if (selected == null || selected.size() != 1)
            return null;
        if (code == Code.DETAILS)
            return OpenConfCallWebsiteActionItem.KEY;
        return null;
    }

    @Override
    public void configureCellRenderer(ConfigurableRenderer component, NodeTable<CalendarActivity> table,
                                      Object entity, int offset, boolean selected, boolean focused, boolean editable, Object value) {
        // Super configures the component first; the switch then adds the category icon for TYPE
        // and the link color for the two URL columns.
        super.configureCellRenderer(component, table, entity, offset, selected, focused, editable, value);
        CalendarActivity activity = (CalendarActivity) entity;
        switch (code) {
            case TYPE:
                component.setIcon(activity.getCategory().getIcon(activity.getObject()));
                break;
            case EARNINGS_PRESS_RELEASE:
            case CONF_CALL_LISTEN_ONLINE: {
                // The link color, read from UIManager, is applied only when the cell value equals
                // CorporateActionColumnValues.URL_VALUE.
                if (CorporateActionColumnValues.URL_VALUE.equals(value))
                    component.setForeground(UIManager.getColor("CorporateActions.linkColor"));
            }
        }
    }

    public static Map<String,TosEntityColumn<CalendarActivity>> getColumnMap() {
        return COLUMN_MAP;
    }

    @Override
    public void exportHeader(Exporter exporter) {
        switch (code) {
            // The description header is exported as plain Labels.DESCRIPTION, without the "(click
            // for details)" suffix the table header shows.
            case DESC: exporter.addTextColumn(getColumnStyle(getAlignment()), Labels.DESCRIPTION, getColumnHint()); break;
            default: super.exportHeader(exporter);
        }
    }

    @Override
    public boolean isExportable() {
        // The icon column and the two link columns are left out of exports.
        return code != Code.ICON &&
                code != Code.EARNINGS_PRESS_RELEASE &&
                code != Code.CONF_CALL_LISTEN_ONLINE;
    }

    @Override
    public void export(ContextDescriptor cd, CalendarActivity calendarActivity, int offset, Exporter exporter) {
        // Exports with no bounds, so TIME uses getNextOccure with null.
        customExport(cd, calendarActivity, offset, exporter, null);
    }

    /**
     * Callers may pass a date range so TIME exports the next occurrence inside it.
     */
    public void customExport(ContextDescriptor cd, CalendarActivity calendarActivity, int offset, Exporter exporter, DateRangeI bounds) {
        switch (code) {
            case TIME:
                exporter.addTextCell(CellStyle.NORMAL, formatActivityTime(cd, calendarActivity.getNextOccure(bounds)));
                return;
            case DESC: {
                String desc = calendarActivity.getDescription();
                if (desc == null) {
                    // A missing description falls back to the tooltip converted from HTML to plain
                    // text, unlike the table cell, which shows it unconverted.
                    desc = Util.html2text(CalMainView.getTooltip(calendarActivity, false));
                }
                exporter.addTextCell(CellStyle.NORMAL, desc);
                return;
            }
            default:
                // The remaining codes export their display value: null becomes an empty cell, a
                // FormattedValue writes itself, and anything else is written as its toString text.
                Object item = getValueAt(cd, calendarActivity, offset);
                if (item == null) {
                    exporter.addEmptyCell(CellStyle.NORMAL);
                } else {
                    if (item instanceof FormattedValue) {
                        ((FormattedValue) item).exportTo(CellStyle.NORMAL, exporter);
                    } else {
                        exporter.addTextCell(CellStyle.NORMAL, item.toString());
                    }
                }
        }
    }

    @Override
    public ColumnHint getColumnHint() {
        // Only the description column gets the default hint; all other columns get the low hint.
        if (code != Code.DESC)
            return ColumnHint.LOW_HINT;
        return ColumnHint.DEFAULT_HINT;
    }

    /**
     * Keyed by getName(); a later column with the same name replaces the earlier entry.
     */
    private static void addColumn(TosEntityColumn<CalendarActivity> column) {
        COLUMN_MAP.put(column.getName(), column);
    }

    /**
     * Renders DETAILS cells, whose value is the activity itself, reusing one non-hover link label
     * for every cell it draws.
     */
    private static class DetailsRenderer extends ConfigurableRenderer {
        private final URLLinkLabel urlLabel;

        public DetailsRenderer() {
            urlLabel = new UrlLabelRenderer.NonHoverURLLinkLabel();
            urlLabel.setHorizontalAlignment(SwingConstants.LEFT);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int r, int c) {
            // Empty cells clear the reused label so text from a previous row does not show.
            if (value == null) {
                urlLabel.setText("");
                return urlLabel;
            }
            CalendarActivity activity = (CalendarActivity) value;
            String text = getDetailsText(activity);
            // The link label is used when the activity's getID() is a ConferenceCallData, with the
            // formatted text serving as both label text and URL; otherwise the text renders as a
            // plain cell.
            if (activity.getID() instanceof ConferenceCallData) {
                return getUrlLabel(text);
            } else {
                return super.getTableCellRendererComponent(table, text, selected, focused, r, c);
            }
        }

        private Component getUrlLabel(String url) {
            urlLabel.setText(url);
            urlLabel.setUrl(url);
            return urlLabel;
        }
    }

    @Override
    public boolean isHeaderHoverable() {
        // Headers of the two time columns, DETAILS and IS_SELECTED report themselves hoverable;
        // every other column does not.
        switch (this.code) {
            case TIME:
            case DIVIDEND_PAYABLE_TIME:
            case DETAILS:
            case IS_SELECTED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Shared by sorting and rendering, so the DETAILS column sorts on the same text it shows.
     */
    private static String getDetailsText(CalendarActivity activity) {
        return EventDetailsFormatter.format(activity);
    }

    /**
     * Header for the IS_SELECTED column: draws a check box that is on when every row is selected,
     * and on a header click selects or clears all rows in the context's selection manager.
     */
    static class BooleanHeader extends CheckBoxHeaderRenderer implements MouseListener, PropertyChangeListener {
        private int column;
        private TosNodeTable<CalendarActivity> table;

        /**
         * Registers only when the table has no listener at all for the property, then calls
         * propertyChange(null) at once so the mouse listener reaches the current header without
         * waiting for a change.
         */
        private static void addAndFirePropertyChangeListener(JTable table, String property, PropertyChangeListener listener) {
            if (table.getPropertyChangeListeners(property).length == 0) {
                table.addPropertyChangeListener(property, listener);
                listener.propertyChange(null);
            }
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Outside a TosNodeTable there is no context to read selection from, so an empty named
            // label is drawn instead.
            if (!(table instanceof TosNodeTable))
                return UIName.set(new JLabel(""), "CalActivityColumn.1");

            // The first render binds this header to that table and remembers the view column index
            // it was drawn at; mouseReleased compares clicks against that index.
            if (this.table == null) {
                this.column = column;
                this.table = (TosNodeTable<CalendarActivity>) table;
                String propertyToListen = "tableHeader";
                addAndFirePropertyChangeListener(table, propertyToListen, this);
            }

            EventAlertSelectionManager manager = EventAlertSelectionManager.KEY.getValue(this.table.getContextDescriptor());
            Collection<CalendarActivity> activities = this.table.getModel().getEntityList();
            // An empty table shows unchecked unless the manager's show-all flag is set; with 5
            // rows and all 5 in the manager it shows checked.
            boolean allSelected = (manager.containsAll(activities) && !activities.isEmpty()) || manager.isShowAllSelected();
            return super.getTableCellRendererComponent(table, allSelected, isSelected, hasFocus, row, column);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Removing before adding keeps one registration on the current header even when the
            // property fires more than once.
            table.getTableHeader().removeMouseListener(this);
            table.getTableHeader().addMouseListener(this);
        }

        @Override
        public void mouseClicked(MouseEvent e) {}

        @Override
        public void mousePressed(MouseEvent e) {}

        @Override
        public void mouseReleased(MouseEvent e) {
            // Only releases on a table header while this renderer is enabled are handled.
            if (!(e.getSource() instanceof JTableHeader && isEnabled()))
                return;

            // getColumnIndexAtX gives -1 off the columns, and conversion keeps -1, which the check
            // below rejects.
            int viewColumn = table.getColumnModel().getColumnIndexAtX(e.getX());
            int column = table.convertColumnIndexToModel(viewColumn);
            if (viewColumn != this.column || column == -1)  //click not on our header
                return;

            EventAlertSelectionManager manager = EventAlertSelectionManager.KEY.getValue(table.getContextDescriptor());
            // The choice compares counts, not membership: with 10 rows and 3 selected every entity
            // is added, and with 10 selected the manager is cleared.
            boolean selected = manager.size() != table.getRowCount();
            NodeTableModel<CalendarActivity> model = table.getModel();
            if (selected) {
                manager.addAll(model.getEntityList());
            } else {
                manager.clear();
            }
            ((NodeSelectionModel) table.getSelectionModel()).notifyChanged();
        }

        @Override
        public void mouseEntered(MouseEvent e) {}

        @Override
        public void mouseExited(MouseEvent e) {}
    }

}
