/*
 * Defines the base for rules that decide which positions fall into a position-statement group,
 * plus three built-in instances of it. Each acceptor tests a position with accept and may split a
 * position into an accepted part and a remainder. By default it does not split, and product
 * positions are split one futures component at a time. Each acceptor also holds a comma-separated
 * column list that falls back to its defaults, and forex acceptors use their own available columns
 * and drop removed ones. compareTo puts non-forex before forex, custom before built-in, Others
 * after the other non-forex acceptors, and then sorts by name.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.fullquote.FullQuotePanel;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pstate.PositionBalancesFilter;
import com.fenvetro.tos.ui.user.pstate.PositionGrouping;
import com.fenvetro.tos.ui.user.pstate.PositionStatementEntity;
import com.fenvetro.tos.ui.user.pstate.columns.decorators.PositionFullQuoteColumnDecorator;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.StringConfigurationHelper;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;

/**
 * Base implementation of Position Acceptor which provides configurable columns handling and corresponding methods
 */
public abstract class PositionAcceptor implements Comparable<PositionAcceptor> {
    public static final int MAX_GROUP_NAME_LENGTH = 50;
    /**
     * Column keys offered by getConfigurableColumns to non-forex acceptors, in the order they are
     * listed; "<empty>" is itself one of the selectable entries.
     */
    private static final List<String> AVAILABLE_COLUMNS = Arrays.asList("QTY", "DAYS", "MARK_PRICE", "MARK_CHANGE", "DELTA", "GAMMA", "THETA", "VEGA",
        "PERCENT_CHANGE", "TRADE_PRICE", "ACCOUNT_CODE", "ACCOUNT_NAME", "ORDER_ID", "SPC", "EXP", "STRIKE", "OPTION_TYPE","NET_LIQ",
        "INSTRUMENT_TYPE", "PL_OPEN", "PL_PERCENT", "PL_DAY", "PL_YEAR", "VOLATILITY", "CLOSE_PRICE", "NOTES", "<empty>"
    );
    /**
     * Forex counterpart: it adds the FX_ cost and P/L columns and leaves out the Greeks, EXP,
     * STRIKE, OPTION_TYPE, PL_OPEN and PL_DAY.
     */
    private static final List<String> AVAILABLE_FOREX_COLUMNS = Arrays.asList("QTY", "DAYS", "MARK_PRICE", "MARK_CHANGE", "PERCENT_CHANGE",
        "TRADE_PRICE", "FX_COST_BASIS_PRICE", "ACCOUNT_CODE", "ACCOUNT_NAME", "ORDER_ID", "SPC", "NET_LIQ",
        "INSTRUMENT_TYPE", "FX_PL_OPEN", "PL_PERCENT", "PL_YEAR", "FX_FPL", "FX_UPL", "FX_IN_CONV_PL", "FX_SETTLED_PL", "FX_ROLL_PL",
        "VOLATILITY", "CLOSE_PRICE", "NOTES", "<empty>"
    );
    /**
     * Used by getOptionalColumns while no columns configuration has been set.
     */
    @NonNls
    public static final String DEFAULT_COLUMNS = "QTY,DAYS,TRADE_PRICE,MARK_PRICE,MARK_CHANGE";
    @NonNls
    public static final String DEFAULT_FOREX_COLUMNS = "QTY,TRADE_PRICE,MARK_PRICE,MARK_CHANGE";
    @NonNls
    private static final String PL_DAY = "PL_DAY";
    /**
     * Stripped from a forex acceptor's stored columns by setColumnsConfiguration, and reported by
     * isColumnRemoved.
     */
    private static final Set<String> REMOVED_FOREX_COLUMNS = Collections.singleton(PL_DAY);

    /**
     * toString combines name with prefix; when prefix is null only the name is shown.
     */
    protected String name;
    protected String prefix;
    protected final String defaultColumns;
    /**
     * Null until setColumnsConfiguration is called; while it is null, getOptionalColumns returns
     * defaultColumns.
     */
    private String columnsConfiguration;

    /**
     * Unlike name, which is localized, this stays fixed; it is the first element of the encoded
     * configuration and the base of the encoder's id string.
     */
    private final String configurationName;

    /**
     * Accepts all positions except forex and money market ones.
     */
    static final PositionAcceptor OTHER_WITHOUT_FOREX =
        new PositionAcceptor(LocalizerHook.getString_u("usermonitor.pstate.grouping.PositionAcceptor.Others", "Others"),
                             DEFAULT_COLUMNS, "Others") {
            @Override
            public boolean accept(ContextDescriptor cd, Position position) {
                // Money-market positions are kept out of this group, and so is forex.
                return !position.isForex() && !position.isMoneyMarket();
            }
        };

    /**
     * Accepts exactly what Others accepts and differs only in name and configuration key;
     * compareTo gives only OTHER_WITHOUT_FOREX special treatment, so this one sorts by name.
     */
    static final PositionAcceptor NO_GROUPING_WITHOUT_FOREX =
        new PositionAcceptor(LocalizerHook.getString_u("usermonitor.pstate.grouping.PositionAcceptor.None", "None"),
                             DEFAULT_COLUMNS, "None") {
            @Override
            public boolean accept(ContextDescriptor cd, Position position) {
                return OTHER_WITHOUT_FOREX.accept(cd, position);
            }
        };

    public static final PositionAcceptor ALWAYS =
        new PositionAcceptor(LocalizerHook.getString_u("usermonitor.pstate.grouping.PositionAcceptor.Position", "Position"),
                             DEFAULT_COLUMNS, "Position") {
            @Override
            public boolean accept(ContextDescriptor cd, Position position) {
                // Forex positions are included; only money-market positions are rejected.
                return !position.isMoneyMarket();
            }

            @Override
            public PositionGrouping getSpecificGrouping(ContextDescriptor cd) {
                // A forex symbol in the context forces INSTRUMENT grouping; any other symbol gives
                // null, which means no override.
                return SymbolUtil.isForexSymbol(SymbolProperty.KEY.getValue(cd)) ? PositionGrouping.INSTRUMENT : null;
            }
        };

    protected PositionAcceptor(String name, String defaultColumns, @NonNls String configurationName) {
        this.name = name;
        // A null prefix makes toString return just the name until prefix is assigned.
        this.prefix = null;
        this.defaultColumns = defaultColumns;
        this.configurationName = configurationName;
    }

    public abstract boolean accept(ContextDescriptor cd, Position position);

    public String getConfigurationName() {
        return configurationName;
    }

    /**
     * Attempts to split the specified position into two components - the one that was accepted by this
     * position acceptor and the rest. Returns positions array having both components, but having null in
     * one of them if component is empty. These components and a state of the original position are accounted properly.
     * The original position instance is not modified. However, its nested components may be modified.
     * Note: the classes that derive from PositionAcceptor must override this method to return
     * composite positions such as ProductPosition if they do.
     * @param position position to split
     * @return array having components.
     */
    public Position[] split(ContextDescriptor cd, Account account, Position position) {
        // The whole position counts as accepted and the remainder slot is null.
        return new Position[] {position, null}; // by default does not split
    }

    protected CharSequence encodeConfiguration(ContextDescriptor cd) {
        // Stores the configuration name and the current columns as one escaped pair, so the
        // columns can later be matched back to this acceptor.
        return encodeAcceptorConfiguration(getOptionalColumns(cd));
    }

    public CharSequence encodeAcceptorConfiguration(String configuration) {
        return StringConfigurationHelper.escape(new String[] {getConfigurationName(), configuration});
    }

    public String getOptionalColumns(ContextDescriptor cd) {
        return columnsConfiguration != null ? columnsConfiguration : defaultColumns;
    }

    /**
     * Returns the default optional columns of this acceptor.
     */
    public String getDefaultOptionalColumns() {
        return defaultColumns;
    }

    /**
     * Forex and non-forex acceptors get different base lists. Full-quote columns follow them,
     * renamed to position-statement names, with empty names and names already defined as standard
     * or header columns dropped, then passed through getDecoratedName.
     */
    public String getConfigurableColumns(ContextDescriptor cd) {
        List<String> positionColumns = isForex() ? AVAILABLE_FOREX_COLUMNS : AVAILABLE_COLUMNS;
        Set<String> allPositionColumns = getAllStandardAndPositionColumns();

        List<String> fullQuoteColumns = FullQuotePanel.getConfigurableColumns(cd);
        Stream<String> decoratedColumnsStream = fullQuoteColumns.stream()
            .map(GroupingPositionHeaderEntityColumn::convertFQtoPSColumnName)
            .filter(s -> !allPositionColumns.contains(s) && !s.isEmpty())
            .map(PositionFullQuoteColumnDecorator::getDecoratedName);

        return Stream.concat(positionColumns.stream(), decoratedColumnsStream).collect(Collectors.joining(","));
    }

    /**
     * Union of the names in the standard and position header column lists; the HashSet collapses
     * names that appear in both.
     */
    private static Set<String> getAllStandardAndPositionColumns() {
        List<TosEntityColumn<PositionStatementEntity>> standardColumns = GroupingPositionHeaderEntityColumn.getStandardColumns();
        List<GroupingPositionHeaderEntityColumn> positionColumns = GroupingPositionHeaderEntityColumn.getPositionColumns();
        Set<String> allColumns = new HashSet<>();

        for (TosEntityColumn<?> column : standardColumns) {
            allColumns.add(column.getName());
        }
        for (TosEntityColumn<?> column : positionColumns) {
            allColumns.add(column.getName());
        }

        return allColumns;
    }

    public void setColumnsConfiguration(String columnsConfiguration) {
        // For a forex acceptor the argument must be non-null because it is split; for example
        // "QTY,PL_DAY,MARK_PRICE" is stored as "QTY,MARK_PRICE". Non-forex input is stored as
        // given.
        this.columnsConfiguration = isForex() ? Arrays.stream(columnsConfiguration.split(",")).filter(((Predicate<String>) this::isColumnRemoved).negate()).collect(Collectors.joining(",")) : columnsConfiguration;
    }

    /**
     * Returns whether acceptor is forex acceptor
     */
    public boolean isForex() {
        // The base answer is false; it picks the column list, whether columns are removed, and
        // where the acceptor sorts.
        return false;
    }

    public PositionBalancesFilter getSpecificGrouping(ContextDescriptor cd) {
        // Null means this acceptor imposes no grouping of its own.
        return null;
    }

    @Override
    public String toString() {
        // With prefix "Acct" and name "Main" this gives "Acct (Main)"; with an empty name it gives
        // "Acct"; with a null prefix it gives "Main".
        return prefix != null ? prefix + (!name.isEmpty() ? " (" + name + ")" : "") : name;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Returns the name of the acceptor.
     * @see #toString()
     */
    public String getName() {
        return name;
    }

    public boolean isColumnRemoved(String column) {
        // Always false for non-forex acceptors; for forex ones only PL_DAY counts as removed.
        return isForex() && REMOVED_FOREX_COLUMNS.contains(column);
    }

    /**
     * Returns name of this acceptor suitable for showing in GUI (tabs, menus).
     */
    public String getGuiTitle() {
        return this.toString();
    }

    /**
     * Returns true if acceptor is custom and false if it's system or standard
     * @return true if acceptor is custom
     */
    public boolean isCustom() {
        return false;
    }

    /**
     * Is used to determine whether this acceptor is shown when it has zero positions.
     * @return if acceptor is enabled for empty underlings.
     */
    public boolean isVisibleWhenEmpty() {
        return false;
    }

    @Override
    public int compareTo(PositionAcceptor o) {
        if (this == o)
            return 0;
        if (isForex() && !o.isForex())
            return 1;
        if (!isForex() && o.isForex())
            return -1;
        // Any two forex acceptors compare equal, so their relative order is not decided here.
        if (isForex() && o.isForex())
            return 0;
        // Others sorts after every other non-forex acceptor.
        if (this == OTHER_WITHOUT_FOREX)
            return 1;
        if (o == OTHER_WITHOUT_FOREX)
            return -1;
        boolean b1 = this instanceof CustomAcceptor;
        boolean b2 = o instanceof CustomAcceptor;
        // If o is custom and this is not, the result is 1, so custom acceptors come before
        // built-in ones.
        if (b1 != b2)
            return b2 ? 1 : -1;
        if (b1 && b2)
            return ((CustomAcceptor)this).getType().compareTo(((CustomAcceptor)o).getType());
        // String.valueOf turns a null name into "null" instead of throwing.
        return String.valueOf(getName()).compareToIgnoreCase(String.valueOf(o.getName()));
    }

    /**
     * Both parts first copy the original's state. Each part's year value cost is then its own
     * value minus the original's value: if the original is worth 1000 and the accepted part 600,
     * the accepted part gets -400 and the remainder, worth 400, gets -600.
     */
    protected void inheritState(Position original, Position accepted, Position remainder) {
        accepted.acceptState(original);
        remainder.acceptState(original);
        // adjust YearValueCost of both parts relative to the original position's value
        double originalPLYear = original.getValue(InstrumentPricing.DEFAULT);
        accepted.setYearValueCost(accepted.getValue(InstrumentPricing.DEFAULT) - originalPLYear);
        remainder.setYearValueCost(remainder.getValue(InstrumentPricing.DEFAULT) - originalPLYear);
    }

    /**
     * Splits product position component by component.
     */
    protected Position[] splitProductPosition(ContextDescriptor cd, Account account, ProductPosition position) {
        CurrencyConverter currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);
        CoercedStrikeCalculator coercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);
        // Both new product positions are built from the same converter, underlying instrument,
        // account key and strike calculator, so they stay comparable with the original.
        ProductPosition acceptedPosition = new ProductPosition(currencyConverter,
            position.getUnderlying().getInstrument(), position.getAccountKey(), coercedStrikeCalculator);
        ProductPosition remainingPosition = new ProductPosition(currencyConverter,
            position.getUnderlying().getInstrument(), position.getAccountKey(), coercedStrikeCalculator);

        for (Position component : position.getFuturesPositions()) {
            // Each futures component goes through this acceptor's split. A missing half is
            // replaced by a position carrying the component's state, so both products end up with
            // one entry per component.
            Position[] split = split(cd, account, component);
            acceptedPosition.addPosition(split[0] != null ? split[0] : emptyPositionWithStateOf(component));
            remainingPosition.addPosition(split[1] != null ? split[1] : emptyPositionWithStateOf(component));
        }
        // Unlike the default split, neither element is null here.
        return new Position[] {acceptedPosition, remainingPosition};
    }

    private static Position emptyPositionWithStateOf(Position source) {
        // A new position on the source's instrument that takes the source's state through
        // acceptState.
        Position empty = new Position(source.getUnderlying().getInstrument());
        empty.acceptState(source);
        return empty;
    }
}
