/*
 * Defines the localized display label for each phase-scores datapoint, each taken from
 * LocalizerHook.getString_u with a resource key and English text. Field names mirror
 * DatapointDescription, so the same constant name yields a label here and its explanatory text
 * there. Adding a datapoint therefore means adding the field in both classes. Values are fixed
 * when the class is first initialized.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores;

import com.fenvetro.tos.localizer.LocalizerHook;

class DatapointGuiName {
    /**
     * For most entries, keys differ from DatapointDescription's keys only in the class segment, so
     * each label and its description are looked up under separate keys.
     */
    public static final String VOLUME_RATIO_5_30_DAY = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.VolumeRatio530Day", "Volume Ratio 5/30 Day");
    public static final String PE_RATIO = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.PeRatio", "P/E Ratio");
    public static final String PE_RELATIVE_RATIO = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.PeRelativeRatio", "P/E Relative Ratio");
    public static final String PROJ_EPS_1M_CHG_CFY = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.ProjEps1mChgCfy", "Proj EPS 1M Chg CFY");
    public static final String EPS_GROWTH_5YR = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.EpsGrowth5yr", "EPS Growth 5 Yr");
    public static final String ACCUMULATION_DISTRIBUTION = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.AccumulationDistribution", "Accumulation/Distribution");
    public static final String CASH_FLOW_GROWTH_5_YR = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.CashFlowGrowth5Yr", "Cash Flow Growth 5 Yr");
    /**
     * As in DatapointDescription, the key suffix LongTermDebtCapital does not spell out the field
     * name.
     */
    public static final String LONG_TERM_DEBT_TO_CAPITAL = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.LongTermDebtCapital", "Long-Term Debt to Capital");
    public static final String PRICE_RANK = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.PriceRank", "Price Rank");
    public static final String GROUP_RANK = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.GroupRank", "Group Rank");
    public static final String EARNINGS_RANK = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.EarningsRank", "Earnings Rank");
    /**
     * The ESTIMATES and FINANCIALS labels below are the two parts that the F/E Score description
     * says this score combines.
     */
    public static final String FE_SCORE = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.FeScore", "F/E Score");
    public static final String ESTIMATES = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.Estimates", "Estimates");
    public static final String FINANCIALS = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.Financials", "Financials");
    public static final String PRICE_PATTERN = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.PricePattern", "Price Pattern");
    public static final String VOLATILITY = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.Volatility", "Volatility");
    /**
     * The matching description states this value is in dollars, so 1 reads as $1.
     */
    public static final String EPS_TTM = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.EpsTtm", "EPS (TTM)");
    public static final String EPG = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.Epg", "EPG");
    public static final String EST_EARNINGS_DATE = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.EstEarningsDate", "Est. Earnings Date");
    /**
     * This key ends in DividendYield1, while the matching description key ends in DividendYield,
     * so the two entries do not share one key suffix.
     */
    public static final String DIVIDEND_YIELD = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.DividendYield1", "Dividend Yield");
    public static final String AVG_HI_LO_YIELD = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.AvgHiLoYield", "Avg. Hi/Lo Yield");
    public static final String ANNUAL_DIV_INCREASES = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.AnnualDivIncreases", "Annual Div. Increases");
    /**
     * The key suffix DividendGrowthRate drops the Annual prefix, matching the description's key
     * for the same field.
     */
    public static final String ANNUAL_DIVIDEND_GROWTH_RATE = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.DividendGrowthRate", "Annual Dividend Growth Rate");
    public static final String FREE_CASH_FLOW_GROWTH = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.FreeCashFlowGrowth", "Free Cash Flow Growth");
    public static final String DIV_PAYOUT_RATIO = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.DivPayoutRatio", "Div. Payout Ratio");
    public static final String RETURN_ON_EQUITY = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.ReturnOnEquity", "Return on Equity");
    public static final String RETURN_ON_INVESTMENT = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.ReturnOnInvestment", "Return on Investment");
    /**
     * The label is the bare ratio name, and its description entry gives no unit or range for the
     * value.
     */
    public static final String EV_EBITDA = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointGuiName.EvEbitda", "EV/EBITDA");
}
