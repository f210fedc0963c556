/*
 * Enumerates fundamental data fields, each with a display name from LocalizerHook, a numeric CSV
 * field id, a historical flag and a text-field flag. Class initialization walks all constants once
 * to fill an id-to-constant map and to split the constants into the two public groups, which are
 * unmodifiable after that. getByFieldId and isKnownFieldId read that map, so an id resolves to its
 * constant, or to UNKNOWN when it is absent. The overloaded constructors set any flag left out to
 * false.
 */
package com.fenvetro.tos.data.fundamental;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/*
 * Fundamental data fields with their CSV field ids.
 *
 * - fields with TRUE as third parameter are historical fundamental fields
 * - fields with TRUE as fourth parameter are text fields
 * */

public enum FieldType {

    /**
     * Four-argument form: not historical and a text field, so it lands in CURRENT_INFO_FIELDS and
     * isTextField returns true.
     */
    STOCK_SYMBOL_DESCRIPTION(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.StockSymbolDescription", "Stock Symbol Description"), 5601, false, true),
    /**
     * Three-argument form with true: historical and not a text field, so it goes into
     * HISTORICAL_INFO_FIELDS.
     */
    EARNINGS_PER_SHARE_TTM(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.EarningsPerShareTTM", "Earnings Per Share - TTM"), 5255, true),
    DIVIDENDS_PER_SHARE_TTM(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.DividendsPerShareTTM", "Dividends Per Share - TTM"), 5145, true),
    BOOK_VALUE_PER_SHARE(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.BookValuePerShare", "Book Value Per Share"), 5476, true),
    CASH_FLOW_PER_SHARE_CURRENT(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.CashFlowPerShareCurrent", "Cash Flow Per Share (Current)"), 5510, true),
    FREE_CASH_FLOW_PER_SHARE(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.FreeCashFlowPerShare", "Free Cash Flow Per Share"), 5507, true),
    SALES_PER_SHARE(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.SalesPerShare", "Sales Per Share"), 5508, true),
    /**
     * Two-argument form: both flags are false, so this constant and every other two-argument
     * constant go into CURRENT_INFO_FIELDS.
     */
    PRICE_TO_EARNINGS_RATIO_CURRENT(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.PriceEarningsRatioCurrent", "Price / Earnings Ratio (Current)"), 9102),
    PRICE_TO_CASH_FLOW_RATIO_CURRENT(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.PriceCashFlowRatioCurrent", "Price / Cash Flow Ratio (Current)"), 9604),
    PRICE_TO_BOOK_VALUE_RATIO_CURRENT(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.PriceBookValueRatioCurrent", "Price / Book Value Ratio (Current)"), 9304),
    MARKET_CAPITALIZATION_TO_COMMON_EQUITY_RATIO_CURRENT(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.MarketCapitalizationCommonEquityRatioCurrent", "Market Capitalization / Common Equity Ratio (Current)"), 9704),
    DIVIDEND_YIELD_CURRENT(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.DividendYieldCurrent", "Dividend Yield (Current)"), 9404),
    DIVIDEND_PAYOUT_PER_SHARE_CURRENT(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.DividendPayoutPerSharePercentEPSCurrent", "Dividend Payout Per Share (% of EPS) (Current)"), 9504),
    PRICE_TO_EARNINGS_RATIO_5YR(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.PriceEarningsRatio5yr", "Price / Earnings Ratio (5yr)"), 9121),
    PRICE_TO_CASH_FLOW_RATIO_5YR(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.PriceCashFlowRatio5yr", "Price / Cash Flow Ratio (5yr)"), 9621),
    PRICE_TO_BOOK_VALUE_RATIO_5YR(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.PriceBookValueRatio5yr", "Price / Book Value Ratio (5yr)"), 9321),
    MARKET_CAPITALIZATION_TO_COMMON_EQUITY_RATIO_5YR(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.MarketCapitalizationCommonEquityRatio5yr", "Market Capitalization / Common Equity Ratio (5yr)"), 9721),
    DIVIDEND_YIELD_5YR(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.DividendYield5yr", "Dividend Yield (5yr)"), 9421),
    DIVIDEND_PAYOUT_PER_SHARE_5YR(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.DividendPayoutPerSharePercentEPS5yr", "Dividend Payout Per Share (% of EPS) (5yr)"), 9521),
    REVENUE_ANNUAL(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.RevenueAnnual", "Revenue (Annual)"), 8631),
    NET_INCOME_ANNUAL(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.NetIncomeAnnual", "Net Income (Annual)"), 8636),
    /**
     * Built with both flags false, so it sits in CURRENT_INFO_FIELDS and is also appended to
     * HISTORICAL_INFO_FIELDS by the static block; isHistorical still returns false for it.
     */
    EARNINGS_PER_SHARE_ANNUAL(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.EarningsPerShareAnnual", "Earnings Per Share (Annual)"), 10030),
    EARNINGS_PER_SHARE_CURRENT(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.EarningsPerShareCurrent", "Earnings Per Share (Current)"), 8601),
    DIVIDENDS_PER_SHARE_CURRENT(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.DividendsPerShareCurrent", "Dividends Per Share (Current)"), 8611),
    /**
     * DIVIDENDS_PER_SHARE_ANNUAL and DIVIDENDS_PER_SHARE_QUATERLY pass true and so are historical,
     * while nearby annual and 3yr/5yr entries such as BOOK_VALUE_PER_SHARE_ANNUAL and REVENUE_3YR
     * use the short form and are current.
     */
    DIVIDENDS_PER_SHARE_ANNUAL(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.DividendsPerShareAnnual", "Dividends Per Share (Annual)"), 5110, true),
    DIVIDENDS_PER_SHARE_QUATERLY(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.DividendsPerShareQuaterly", "Dividends Per Share (Quaterly)"), 5116, true),
    BOOK_VALUE_PER_SHARE_ANNUAL(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.BookValuePerShareAnnual", "Book Value Per Share (Annual)"), 8606),
    REVENUE_3YR(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.Revenue3yr", "Revenue (3yr)"), 8633),
    EARNINGS_PER_SHARE_3YR(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.EarningsPerShare3yr", "Earnings Per Share (3yr)"), 8604),
    BOOK_VALUE_PER_SHARE_3YR(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.BookValuePerShare3yr", "Book Value Per Share (3yr)"), 8608),
    DIVIDENDS_PER_SHARE_3YR(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.DividendsPerShare3yr", "Dividends Per Share (3yr)"), 8613),
    NET_INCOME_3YR(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.NetIncome3yr", "Net Income (3yr)"), 8638),
    REVENUE_5YR(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.Revenue5yr", "Revenue (5yr)"), 8635),
    NET_INCOME_5YR(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.NetIncome5yr", "Net Income (5yr)"), 8640),
    EARNINGS_PER_SHARE_5YR(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.EarningsPerShare5yr", "Earnings Per Share (5yr)"), 8605),
    DIVIDENDS_PER_SHARE_5YR(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.DividendsPerShare5yr", "Dividends Per Share (5yr)"), 8615),
    BOOK_VALUE_PER_SHARE_5YR(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.BookValuePerShare5yr", "Book Value Per Share (5yr)"), 8610),
    /**
     * RETURN_ON_EQUITY through CURRENT_RATIO are historical in two runs; the 5yr variants that
     * follow each run use the short form and are not historical.
     */
    RETURN_ON_EQUITY(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.ReturnOnEquity", "Return on Equity (ROE)"), 8301, true),
    RETURN_ON_ASSETS(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.ReturnOnAssets", "Return on Assets (ROA)"), 8326, true),
    GROSS_PROFIT_MARGIN(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.GrossProfitMargin", "Gross Profit Margin"), 8306, true),
    OPERATING_PROFIT_MARGIN(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.OperatingProfitMargin", "Operating Profit Margin"), 8316, true),
    TAX_RATE(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.TaxRate", "Tax Rate"), 8346, true),
    INTEREST_RATE_ESTIMATED_AVG(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.InterestRateEstimatedAverage", "Interest Rate - Estimated Average"), 8356, true),
    NET_PROFIT_MARGIN(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.NetProfitMargin", "Net Profit Margin"), 8366, true),
    RETURN_ON_EQUITY_5YR_AVG(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.ReturnOnEquity5yrAverages", "Return on Equity (5yr Averages)"), 8305),
    RETURN_ON_ASSETS_5YR_AVG(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.ReturnOnAssets5yrAverages", "Return on Assets (5yr Averages)"), 8330),
    NET_PROFIT_5YR_AVG(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.NetProfitMargin5yrAverages", "Net Profit Margin (5yr Averages)"), 8370),
    TOTAL_ASSET_TURNOVER(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.TotalAssetTurnover", "Total Asset Turnover"), 8401, true),
    INVENTORY_TURNOVER(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.InventoryTurnover", "Inventory Turnover"), 8136, true),
    LONG_TERM_DEBT_TO_CAPITAL(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.LongTermDebtToCapital", "Long-term Debt to Capital"), 8216, true),
    FINANCIAL_LEVERAGE(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.FinancialLeverageAssetsEquity", "Financial Leverage (Assets/Equity)"), 8287, true),
    FIXED_CHARGE_COVERAGE_RATIO(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.FixedChargeCoverageRatio", "Fixed Charge Coverage Ratio"), 8251, true),
    DIVIDEND_PAYOUT(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.DividendPayoutPercentEarnings", "Dividend Payout (% of Earnings)"), 8256, true),
    QUICK_RATIO(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.QuickRatio", "Quick Ratio"), 8101, true),
    CURRENT_RATIO(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.CurrentRatio", "Current Ratio"), 8106, true),
    LONG_TERM_DEBT_TO_CAPITAL_5YR(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.LongTermDebtToCapital5yr", "Long-term Debt to Capital (5yr)"), 8220),
    FIXED_CHARGE_COVERAGE_RATIO_5YR(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.FixedChargeCoverageRatio5yr", "Fixed Charge Coverage Ratio (5yr)"), 8255),
    DIVIDEND_PAYOUT_5YR(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.DividendPayoutPercentEarnings5yr", "Dividend Payout (% of Earnings) (5yr)"), 8260),
    QUICK_RATIO_5YR(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.QuickRatio5yr", "Quick Ratio (5yr)"), 8105),
    CURRENT_RATIO_5YR(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.CurrentRatio5yr", "Current Ratio (5yr)"), 8110),
    /**
     * CompanyProfileField refers to each company entry from here through DATE_OF_INCORPORATION by
     * identifier, so these must keep their names; all of them are text fields outside the
     * historical group.
     */
    COMPANY_NAME(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.CompanyName", "Company Name"), 6001, false, true),
    COMPANY_ADDRESS_STREET(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.CompanyAddressStreet", "Company Address - Street"), 6022, false, true),
    COMPANY_ADDRESS_CITY(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.CompanyAddressCity", "Company Address - City"), 6023, false, true),
    COMPANY_ADDRESS_STATE(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.CompanyAddressState", "Company Address - State"), 6024, false, true),
    COMPANY_ADDRESS_ZIP(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.CompanyAddressZip", "Company Address - Zip"), 6025, false, true),
    COMPANY_ADDRESS_NATION(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.CompanyAddressNation", "Company Address - Nation"), 6026, false, true),
    COMPANY_WEBSITE(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.CompanyWebsite", "Company Website"), 6030, false, true),
    COMPANY_PHONE(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.CompanyPhone", "Company Phone"), 6031, false, true),
    COMPANY_BUSINESS_DESCRIPTION(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.CompanyBusinessDescriptionExtended", "Company Business Description - Extended"), 6092, false, true),
    /**
     * The three date entries are also flagged as text fields, so isTextField alone does not
     * separate them from names or addresses; CompanyProfileField.isDateType does.
     */
    LAST_ANNUAL_FILLING_DATE(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.LastAnnualFilingDate", "Last Annual Filing Date"), 7016, false, true),
    LAST_INTERIM_FILLING_DATE(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.LastInterimFilingDate", "Last Interim Filing Date"), 7035, false, true),
    DATE_OF_INCORPORATION(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.DateOfIncorporation", "Date of Incorporation"), 18273, false, true),
    /**
     * UNKNOWN is also put into FIELD_TYPES under -1 and, with both flags false, into
     * CURRENT_INFO_FIELDS; so getByFieldId(-1) returns it and isKnownFieldId(-1) is true.
     */
    UNKNOWN(LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.FieldType.Unknown", "Unknown"), -1);

    // non-historical fields
    public static final Collection<FieldType> CURRENT_INFO_FIELDS;
    // historical fields, plus EARNINGS_PER_SHARE_ANNUAL
    public static final Collection<FieldType> HISTORICAL_INFO_FIELDS;
    /**
     * Sized to the number of constants. It is declared before the static block so it already
     * exists when the block fills it; the constructors cannot fill it, because an enum constructor
     * may not refer to a non-constant static field.
     */
    private static final Map<Integer, FieldType> FIELD_TYPES = new HashMap<>(values().length);

    static {
        // The groups are built in local lists and assigned to the public fields only once each
        // list is complete.
        Collection<FieldType> currentInfoFields = new ArrayList<>();
        Collection<FieldType> historicalInfoFields = new ArrayList<>();

        // A single pass over values() in declaration order, so each group keeps that order; with a
        // repeated id, the later constant would replace the earlier one in FIELD_TYPES.
        for (FieldType type: values()) {
            FIELD_TYPES.put(type.getCsvFieldId(), type);

            // Grouping follows only the historical flag and ignores isTextField.
            if (type.isHistorical()) historicalInfoFields.add(type);
            else currentInfoFields.add(type);
        }

        // listed as historical too, although its flag is false
        historicalInfoFields.add(EARNINGS_PER_SHARE_ANNUAL);

        // After wrapping, add or remove on the public collections throws
        // UnsupportedOperationException; the local lists are not kept anywhere else, so the
        // contents stay fixed.
        CURRENT_INFO_FIELDS = Collections.unmodifiableCollection(currentInfoFields);
        HISTORICAL_INFO_FIELDS = Collections.unmodifiableCollection(historicalInfoFields);
    }

    /**
     * Holds the display string from LocalizerHook; it is separate from the built-in name() method.
     */
    private final String name;
    /**
     * Numeric id used as the FIELD_TYPES key; it is -1 only for UNKNOWN.
     */
    private final int csvFieldId;
    /**
     * Decides the group in the static block: true puts the constant in HISTORICAL_INFO_FIELDS,
     * false puts it in CURRENT_INFO_FIELDS.
     */
    private final boolean historical;
    private final boolean isTextField;

    /**
     * Example: EARNINGS_PER_SHARE_TTM.getName() gives the LocalizerHook result for its key,
     * whereas name() gives "EARNINGS_PER_SHARE_TTM".
     */
    public String getName() {
        return name;
    }

    public int getCsvFieldId() {
        return csvFieldId;
    }

    /**
     * False for EARNINGS_PER_SHARE_ANNUAL even though HISTORICAL_INFO_FIELDS contains it, so
     * checking membership and checking this flag can disagree.
     */
    public boolean isHistorical() {
        return historical;
    }

    /**
     * True only for constants built with the four-argument form and a true last argument:
     * STOCK_SYMBOL_DESCRIPTION and the company and date entries.
     */
    public boolean isTextField() { return isTextField; }

    /**
     * Looks the id up in FIELD_TYPES and turns a miss into UNKNOWN, so it never returns null.
     * Example: 8601 gives EARNINGS_PER_SHARE_CURRENT, 1234 gives UNKNOWN, and -1 also gives
     * UNKNOWN, this time as a real map entry.
     */
    public static FieldType getByFieldId(int fieldId) {
        FieldType result = FIELD_TYPES.get(fieldId);

        return result != null ? result : FieldType.UNKNOWN;
    }

    /**
     * Boxes the id and checks the map's keys, so it agrees with getByFieldId: true exactly when
     * that call finds an entry, including -1 for UNKNOWN; 1234 gives false.
     */
    public static boolean isKnownFieldId(int fieldId) {
        return FIELD_TYPES.keySet().contains(fieldId);
    }

    /**
     * Short form: sets historical and isTextField to false, as for
     * PRICE_TO_EARNINGS_RATIO_CURRENT.
     */
    FieldType(String name, int csvFieldId) {
        this(name, csvFieldId, false, false);
    }

    /**
     * Adds the historical flag and keeps isTextField false, as for RETURN_ON_EQUITY.
     */
    FieldType(String name, int csvFieldId, boolean historical) {
        this(name, csvFieldId, historical, false);
    }

    /**
     * The full constructor that the other two delegate to; it stores the values unchanged and does
     * no validation, so an id already used by another constant is accepted here.
     */
    FieldType(String name, int csvFieldId, boolean historical, boolean isTextField) {
        this.name = name;
        this.csvFieldId = csvFieldId;
        this.historical = historical;
        this.isTextField = isTextField;
    }
}
