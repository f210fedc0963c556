/*
 * Holds the display labels for fundamental data fields as package-visible string constants. Each
 * one is produced once, during class initialization, by calling getString_u with a resource key
 * under toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName and an English text. The
 * constants fall into blocks: per-share amounts, profitability and balance ratios, price-based
 * valuation ratios, absolute and growth figures, and descriptive company data. Some measures have
 * a _ROW and a _COL variant with separate keys, giving a longer and a shorter label for the same
 * measure. Because the fields are static finals, whatever getString_u returns at initialization is
 * what every reader sees afterwards.
 */
package com.fenvetro.tos.data.fundamental;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

/**
 * Package-private holder of constants only, so only classes in this package can reference these
 * labels.
 */
class FundamentalTypeGuiName {
    /**
     * The empty private constructor blocks instantiation from outside; every member is static, so
     * an instance would have nothing to hold.
     */
    private FundamentalTypeGuiName() {
    }

    /**
     * Per-share amounts start here. The TTM labels have keys separate from the plain
     * EARNINGS_PER_SHARE and DIVIDENDS_PER_SHARE labels further down, so changing the text of one
     * never changes the other.
     */
    public static final String EARNINGS_PER_SHARE_TTM =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.EarningsPerShareTTM", "Earnings Per Share - TTM");
    public static final String DIVIDENDS_PER_SHARE_TTM =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.DividendsPerShareTTM", "Dividends Per Share - TTM ");
    public static final String BOOK_VALUE_PER_SHARE =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.BookValuePerShare", "Book Value Per Share");
    /**
     * The key suffix does not always match the constant name: CASH_FLOW_PER_SHARE_CURRENT uses the
     * CashFlowPerShare key. When tracing a label to its resource entry, search by key rather than
     * by field name.
     */
    public static final String CASH_FLOW_PER_SHARE_CURRENT =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.CashFlowPerShare", "Cash Flow Per Share");
    public static final String FREE_CASH_FLOW_PER_SHARE =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.FreeCashFlowPerShare", "Free Cash Flow Per Share");
    public static final String SALES_PER_SHARE =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.SalesPerShare", "Sales Per Share");

    /**
     * Ratio block covering returns, margins, turnover, leverage and liquidity. Several labels
     * carry an abbreviation or formula in parentheses inside the text itself, so any translation
     * has to keep or adapt that part of the string.
     */
    public static final String RETURN_ON_EQUITY =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.ReturnOnEquity", "Return on Equity (ROE)");
    public static final String RETURN_ON_ASSETS =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.ReturnOnAssets", "Return on Assets (ROA)");
    public static final String GROSS_PROFIT_MARGIN =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.GrossProfitMargin", "Gross Profit Margin");
    public static final String OPERATING_PROFIT_MARGIN =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.OperatingProfitMargin", "Operating Profit Margin");
    public static final String TAX_RATE =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.TaxRate", "Tax Rate");
    public static final String INTEREST_RATE =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.InterestRate", "Interest Rate - Estimated Average");
    public static final String NET_PROFIT_MARGIN =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.NetProfitMargin", "Net Profit Margin");
    public static final String TOTAL_ASSET_TURNOVER =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.TotalAssetTurnover", "Total Asset Turnover");
    public static final String INVENTORY_TURNOVER =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.InventoryTurnover", "Inventory Turnover");
    public static final String LONG_TERM_DEBT_TO_CAPITAL =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.LongTermDebtToCapital", "Long-term Debt to Capital");
    public static final String FINANCIAL_LEVERAGE =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.FinancialLeverage", "Financial Leverage (Assets/Equity)");
    public static final String FIXED_CHARGE_COVERAGE_RATIO =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.FixedChargeCoverageRatio", "Fixed Charge Coverage Ratio");
    /**
     * DIVIDEND_PAYOUT_ROW and DIVIDEND_PAYOUT_COL are two labels for one measure. The _ROW text
     * spells out '% of Earnings' and the _COL text is shorter, so a wording change to one usually
     * needs a matching change to the other.
     */
    public static final String DIVIDEND_PAYOUT_ROW =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.DividendPayoutRow", "Dividend Payout (% of Earnings)");
    public static final String DIVIDEND_PAYOUT_COL =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.DividendPayoutCol", "Dividend Payout");
    public static final String QUICK_RATIO =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.QuickRatio", "Quick Ratio");
    public static final String CURRENT_RATIO =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.CurrentRatio", "Current Ratio");

    /**
     * Valuation block built on price and market capitalization.
     */
    public static final String PRICE_TO_EARNINGS_RATIO =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.PriceToEarningsRatio", "Price / Earnings Ratio");
    public static final String PRICE_TO_CASH_FLOW_RATIO =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.PriceToCashFlowRatio", "Price / Cash Flow Ratio");
    public static final String PRICE_TO_BOOK_VALUE_RATIO =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.PriceToBookValueRatio", "Price / Book Value Ratio");
    /**
     * The _ROW text writes out 'Market Capitalization' while the _COL text abbreviates it to
     * 'Market Cap'. Both keys share the MarketCapToCommonEquityRatio stem and differ only by a Row
     * or Col suffix.
     */
    public static final String MARKET_CAP_TO_COMMON_EQUITY_RATIO_ROW =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.MarketCapToCommonEquityRatioRow", "Market Capitalization / Common Equity Ratio");
    public static final String MARKET_CAP_TO_COMMON_EQUITY_RATIO_COL =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.MarketCapToCommonEquityRatioCol", "Market Cap / Common Equity Ratio");
    public static final String DIVIDEND_YIELD =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.DividendYield", "Dividend Yield");
    /**
     * As with the other _ROW/_COL pairs, the _ROW label carries the qualifier '(% of EPS)' and the
     * _COL label drops it.
     */
    public static final String DIVIDEND_PAYOUT_PER_SHARE_ROW =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.DividendPayoutPerShareRow",
                    "Dividend Payout Per Share (% of EPS)");
    public static final String DIVIDEND_PAYOUT_PER_SHARE_COL =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.DividendPayoutPerShareCol", "Dividend Payout Per Share");

    /**
     * Block of absolute totals and per-share figures that have no TTM qualifier.
     */
    public static final String TOTAL_SHARES_OUTSTANDING =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.TotalSharesOutstanding", "Total Shares Outstanding");
    public static final String MARKET_CAP =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.MarketCap", "Market Cap");
    public static final String REVENUE =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.Revenue", "Revenue");
    public static final String NET_INCOME =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.NetIncome", "Net Income");
    public static final String EARNINGS_PER_SHARE =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.EarningsPerShare", "Earnings Per Share");
    public static final String DIVIDENDS_PER_SHARE =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.DividendsPerShare", "Dividends Per Share");
    /**
     * BOOK_VALUE_PER_SHARE_2_ROW has the same English text as BOOK_VALUE_PER_SHARE but a different
     * key, while its _COL partner reads 'Book Value Per Share Growth'. The separate keys let the
     * two places be worded differently later without touching each other.
     */
    public static final String BOOK_VALUE_PER_SHARE_2_ROW =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.BookValuePerShare2Row", "Book Value Per Share");
    public static final String BOOK_VALUE_PER_SHARE_2_COL =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.BookValuePerShare2Col", "Book Value Per Share Growth");

    /**
     * Labels for company profile data: name, address parts, contact details and business
     * description.
     */
    public static final String COMPANY_NAME =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.CompanyName", "Company Name");
    public static final String COMPANY_ADDRESS_STREET =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.CompanyAddressStreet", "Company Address - Street");
    public static final String COMPANY_ADDRESS_CITY =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.CompanyAddressCity", "Company Address - City");
    public static final String COMPANY_ADDRESS_STATE =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.CompanyAddressState", "Company Address - State");
    public static final String COMPANY_ADDRESS_ZIP =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.CompanyAddressZip", "Company Address - Zip");
    public static final String COMPANY_ADDRESS_NATION =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.CompanyAddressNation", "Company Address - Nation");
    public static final String COMPANY_WEBSITE =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.CompanyWebsite", "Company Website");
    public static final String COMPANY_PHONE =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.CompanyPhone", "Company Phone");
    public static final String COMPANY_BUSINESS_DESCRIPTION =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.CompanyBusinessDescription", "Company Business Description");
    /**
     * The last entries label date values. Every key in the class uses the
     * toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName prefix followed by a name
     * mirroring the English text, and new entries should follow that pattern.
     */
    public static final String LAST_ANNUAL_FILING_DATE =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.LastAnnualFilingDate", "Last Annual Filing Date");
    public static final String LAST_INTERIM_FILING_DATE =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.LastInterimFilingDate", "Last Interim Filing Date");
    public static final String DATE_OF_INCORPORATION =
            getString_u("toscommonscannerfeature.data.fundamental.FundamentalTypeGuiName.DateOfIncorporation", "Date of Incorporation");
}
