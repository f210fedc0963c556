/*
 * Defines the columns for a table of forex statement balances, one per Code constant, each turning
 * a balance into a formatted string: its currency, and its cash, unrealized P/L and in-conversion
 * amounts in local and base terms, plus two rates. A static initializer builds every column once
 * into a shared map keyed by column name, and getColumns hands out a read-only view for a column
 * list factory to pick from. Each column instance keeps its Code and switches on it when asked for
 * a cell value.
 */
package com.fenvetro.tos.ui.user.forex.viewbalances;

import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.data.forex.statement.FxStatementBalance;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.util.InstrumentFormatters;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

public class FxStatementBalanceEntityColumn extends TosAbstractEntityColumn<FxStatementBalance> {

    /**
     * Filled only by the static initializer below and never changed afterwards, so the
     * unmodifiable view returned by getColumns sees all nine columns.
     */
    private static final Map<String, TosEntityColumn<FxStatementBalance>> COLUMN_MAP = new HashMap<String, TosEntityColumn<FxStatementBalance>>();

    public enum Code {
        CURRENCY, CASH, CASH_BASE, CASH_RATE, UPL, UPL_BASE, UPL_RATE, IN_CONVERSION, IN_CONVERSION_BASE
    }

    private final Code columnCode;

    private static final String NAME_CURRENCY = LocalizerHook.getString_u("userbase.forex.viewbalances.FxStatementBalanceEntityColumn.Currency", "Currency");
    private static final String NAME_CASH = LocalizerHook.getString_u("userbase.forex.viewbalances.FxStatementBalanceEntityColumn.Cash", "Cash");
    private static final String NAME_CASH_USD = LocalizerHook.getString_u("userbase.forex.viewbalances.FxStatementBalanceEntityColumn.CashUsd", "Cash(USD)");
    private static final String NAME_CASH_RATE = LocalizerHook.getString_u("userbase.forex.viewbalances.FxStatementBalanceEntityColumn.CashRate", "Cash Rate");
    private static final String NAME_UNREALIZED_P_L = LocalizerHook.getString_u("userbase.forex.viewbalances.FxStatementBalanceEntityColumn.UnrealizedPL", "Unrealized P/L");
    private static final String NAME_UNREALIZED_P_L_USD = LocalizerHook.getString_u("userbase.forex.viewbalances.FxStatementBalanceEntityColumn.UnrealizedPLUsd", "Unrealized P/L(USD)");
    private static final String NAME_UPL_RATE = LocalizerHook.getString_u("userbase.forex.viewbalances.FxStatementBalanceEntityColumn.UplRate", "Upl Rate");
    private static final String NAME_IN_CONVERSION = LocalizerHook.getString_u("userbase.forex.viewbalances.FxStatementBalanceEntityColumn.InConversion", "In Conversion");
    private static final String NAME_IN_CONVERSION_USD = LocalizerHook.getString_u("userbase.forex.viewbalances.FxStatementBalanceEntityColumn.InConversionUsd", "In Conversion(USD)");

    static {
        // This block must stay below COLUMN_MAP and the NAME_ constants: static initializers run
        // top to bottom, so moving it up would meet a null map and null headers. Every column is
        // registered as comparable and left-aligned.
        addColumn(NAME_CURRENCY, Code.CURRENCY, true, JLabel.LEFT);
        addColumn(NAME_CASH, Code.CASH, true, JLabel.LEFT);
        addColumn(NAME_CASH_USD, Code.CASH_BASE, true, JLabel.LEFT);
        addColumn(NAME_CASH_RATE, Code.CASH_RATE, true, JLabel.LEFT);
        addColumn(NAME_UNREALIZED_P_L, Code.UPL, true, JLabel.LEFT);
        addColumn(NAME_UNREALIZED_P_L_USD, Code.UPL_BASE, true, JLabel.LEFT);
        addColumn(NAME_UPL_RATE, Code.UPL_RATE, true, JLabel.LEFT);
        addColumn(NAME_IN_CONVERSION, Code.IN_CONVERSION, true, JLabel.LEFT);
        addColumn(NAME_IN_CONVERSION_USD, Code.IN_CONVERSION_BASE, true, JLabel.LEFT);
    }

    private static void addColumn(String header, Code columnCode, boolean isComparable, int alignment) {
        addColumn(new FxStatementBalanceEntityColumn(header, columnCode, isComparable, alignment));
    }

    private static void addColumn(TosEntityColumn<FxStatementBalance> column) {
        // Keyed by getName(), so two columns with the same name would leave only the last one in
        // the map.
        COLUMN_MAP.put(column.getName(), column);
    }

    public static Map<String, TosEntityColumn<FxStatementBalance>> getColumns() {
        return Collections.unmodifiableMap(COLUMN_MAP);
    }

    private FxStatementBalanceEntityColumn(String header, Code columnCode, boolean isComparable, int alignment) {
        // setGuiName gives the localized header as the displayed name, while the Code's constant
        // name is passed to the superclass.
        super(header, columnCode.name(), ColumnCategory.BASIC, true, alignment, isComparable, null);
        this.columnCode = columnCode;
        this.setGuiName(header);
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, FxStatementBalance fxBalance, int offset) {
        // Amounts in the balance's own currency go through formatMoneySpecial, and base-currency
        // amounts go through formatMoney.
        switch (columnCode) {
            case CURRENCY:
                return fxBalance.getCurrency().getCurrencyCode();

            case CASH:
                return InstrumentFormatters.formatMoneySpecial(fxBalance.getBalance());
            case CASH_BASE:
                return InstrumentFormatters.formatMoney(fxBalance.getBalanceBaseCurrency());
            case CASH_RATE:
                // The rate is the base amount divided by the local amount, passed through
                // TosMath.round6 before formatting: a cash balance of 1000 worth 1100 in base
                // gives 1100 / 1000 = 1.1.
                return InstrumentFormatters.formatPrice(TosMath.round6(fxBalance.getBalanceBaseCurrency() / fxBalance.getBalance()));

            case UPL:
                return InstrumentFormatters.formatMoneySpecial(fxBalance.getUnrealized());
            case UPL_BASE:
                return InstrumentFormatters.formatMoney(fxBalance.getUnrealizedBaseCurrency());
            case UPL_RATE:
                return InstrumentFormatters.formatPrice(TosMath.round6(fxBalance.getUnrealizedBaseCurrency() / fxBalance.getUnrealized()));

            case IN_CONVERSION:
                return InstrumentFormatters.formatMoneySpecial(fxBalance.getInConversion());
            case IN_CONVERSION_BASE:
                return InstrumentFormatters.formatMoney(fxBalance.getInConversionBaseCurrency());
        }

        // Reached only for a Code with no case in the switch; each current constant has one, so
        // adding a constant without a case makes its column throw here.
        throw new IllegalArgumentException("Invalid column");
    }
}
