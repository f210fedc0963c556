/*
 * Defines one localized description text per phase-scores datapoint, each obtained from
 * LocalizerHook.getString_u with a resource key and an English text. The field names match those
 * in DatapointGuiName, so a datapoint's label and its description can be paired by the same
 * constant name. As static final fields they are evaluated once, when the class is first
 * initialized, so a later locale change does not alter values already read here.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores;

import com.fenvetro.tos.localizer.LocalizerHook;

class DatapointDescription {
    /**
     * Scores are percentages of the 30-day average volume. A score of 100 means the 5-day average
     * equals it, and 150 means 50% above it, which is the threshold the text suggests for
     * unusually high volume.
     */
    public static final String VOLUME_RATIO_5_30_DAY = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.VolumeRatio530Day", "The ratio of the most recent 5 day average volume to the 30-day average. Values are expressed in percentage terms, meaning a score of 100 equates 100 percent of the average volume. To screen for stocks trading on unusually high volume, look for scores of 150 (50% above normal volume).");
    /**
     * This text uses the acute-accent escape as its apostrophe, as several other entries do.
     * Others use the right-single-quote escape or a plain quote, so searching these texts for one
     * apostrophe form misses the rest.
     */
    public static final String PE_RATIO = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.PeRatio", "P/E Ratio (also referred to as P/E) is the ratio of a stock\u00b4s price to its (trailing year) earnings per share. Values correspond directly to P/E ratios (e.g. 1 = P/E of 1).");
    /**
     * The stated 0 to 100 range is relative to the stock's own historical P/E extremes, which the
     * text says need five years of data; 0 is the all-time low valuation.
     */
    public static final String PE_RELATIVE_RATIO = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.PeRelativeRatio", "Relative P/E Ratio is the ratio of a stock\u00b4s P/E to its historical high and low P/E. The historical high and low P/E\u00b4s can be determined if five years of data is present. Values range from 0-100, with 0 indicating an all-time low valuation and 100 indicating an all-time high valuation.");
    public static final String PROJ_EPS_1M_CHG_CFY = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.ProjEps1mChgCfy", "Month-to-month change of mean analysts\u2019 estimate of a company\u2019s earnings per share (EPS) for the current fiscal year.");
    /**
     * Values are in percent units, so 1 reads as 1%; positive values mean rising EPS and negative
     * values falling EPS.
     */
    public static final String EPS_GROWTH_5YR = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.EpsGrowth5yr", "The change in EPS from the specified time frame. Values are expressed in percentage terms (e.g. 1=1%) with rising profits represented by positive numbers.");
    public static final String ACCUMULATION_DISTRIBUTION = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.AccumulationDistribution", "Accumulation/Distribution is an indicator that measures whether big money has been entering or exiting the stock recently. If the stock has been rising on the days volume is above average, then Accumulation/Distribution increases, which is a sign that big money is quietly entering the stock. If on the days of above-average volume the stock has been trending downward, it is a sign that big money is exiting the stock.");
    /**
     * Same convention as EPS_GROWTH_5YR: 1 reads as 1%, and positive values mean rising cash flow.
     */
    public static final String CASH_FLOW_GROWTH_5_YR = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.CashFlowGrowth5Yr", "The change in cash flow for the specified period. Values are expressed in percentage terms (e.g. 1=1%) with rising cash flow represented by positive numbers.");
    /**
     * The resource key ends in LongTermDebtCapital rather than mirroring the field name, so
     * renaming the field leaves the key unchanged.
     */
    public static final String LONG_TERM_DEBT_TO_CAPITAL = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.LongTermDebtCapital", "The long-term debt to capitalization ratio is calculated by dividing a company\u2019s debt by its available capital to indicate the amount of leverage utilized. Generally, companies that finance a greater portion of their capital via debt are considered riskier than those with lower leverage ratios.");
    /**
     * Price rank above 70 is described as strong and below 30 as low; values in between get no
     * label in the text.
     */
    public static final String PRICE_RANK = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.PriceRank", "Measures a stock's price performance based on a weighted sum of quarterly returns, with heaviest emphasis placed on the most recent three months. Strong prices ranks can have scores in excess of 70 and low price ranks can have scores below 30.");
    /**
     * The text gives three bands: 80 and up is positive, 60 to 79 neutral and below 60 negative.
     * For example, 79 falls in neutral and 80 in positive.
     */
    public static final String GROUP_RANK = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.GroupRank", "Indicates whether the industry group is in favor with institutions. A score 80 and above is positive, 79-60 is neutral, below 60 is negative.");
    public static final String EARNINGS_RANK = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.EarningsRank", "Earnings rank is a measure of a company\u2019s earnings performance over the last five years with the most recent quarter weighted the heaviest while also factoring in the stability of the earnings. Higher values indicate better performers in terms of earnings growth.");
    /**
     * Combines the FINANCIALS and ESTIMATES entries below; the text gives the combined scale as
     * 1.0 to 4.0.
     */
    public static final String FE_SCORE = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.FeScore", "The F/E Score is the combination of the Financials and Estimates scores. It is designed to give an overview of the financial health of a company. Specifically, the Financials score looks at how the company has performed in the past by reviewing growth rates and other ratios to help investors discern whether the management of a company is operating wisely. The Estimates score looks at what analysts are saying about the company\u00b4s future potential. If analysts like the growth potential of a company, it will be reflected by a high estimates score. Values are expressed on a scale of 1.0 to 4.0.");
    /**
     * Unlike FINANCIALS, this text states no value scale.
     */
    public static final String ESTIMATES = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.Estimates", "Scores the future performance of the company based on analyst ratings and expectations.");
    public static final String FINANCIALS = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.Financials", "Scores the past performance of the company from a fundamental perspective. Focuses on things such as past earnings, revenue, cash flow, and return on equity. Values are expressed on a scale of 1.0 to 4.0.");
    /**
     * On this scale about 0 is a strong downtrend, 2 flat and 4 a strong uptrend, so a score of 3
     * lies between flat and strong uptrend.
     */
    public static final String PRICE_PATTERN = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.PricePattern", "Price Pattern recognizes the strength of the trend of the stock over the last one and five year time frame. A score near zero would indicate a strong downtrend, a two would indicate a flat trend, while a four would indicate a strong uptrend.");
    /**
     * Higher means calmer: within 0 to 4, scores above 2.0 mark low volatility and scores below
     * 2.0 high volatility.
     */
    public static final String VOLATILITY = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.Volatility", "The Stock Volatility Score is a component of the Phase 2 score of fundamental analysis. Scores range from 0 to 4 with low volatility stocks scoring higher than 2.0 and high volatility stocks scoring lower than 2.0.");
    /**
     * Values are in dollars, so 1 reads as $1 per share.
     */
    public static final String EPS_TTM = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.EpsTtm", "Earnings Per Share (EPS) reflects the company\u00b4s net after-tax earnings divided by the number of outstanding shares. Values are expressed in dollar terms (e.g. 1=$1).");
    /**
     * The text gives the range 1 to 100 for this ranking of the sum of the EPS, price and group
     * ranks.
     */
    public static final String EPG = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.Epg", "EPG is the sum of three rankings - EPS rank, price rank and group rank - which sum is then ranked against all other companies. This allows you to use one indicator to search for stocks which are exhibiting the most momentum with respect to price, earnings, and industry rank. Numbers for this indicator range from 1 to 100.");
    public static final String EST_EARNINGS_DATE = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.EstEarningsDate", "The estimated date of a company\u2019s next earnings announcement.");
    public static final String DIVIDEND_YIELD = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.DividendYield", "A company\u2019s annualized dividend divided by the stock price, expressed as a percentage.");
    /**
     * Worked from the text's method: take the highest implied yield in each of the previous 10
     * calendar years, then average those 10 figures.
     */
    public static final String AVG_HI_LO_YIELD = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.AvgHiLoYield", "The average high (or low) implied dividend yield for a security. This figure is determined by identifying the security's highest (or lowest) implied dividend yield for each of the previous 10 calendar years, and then calculating the average.");
    /**
     * The streak is counted within the last 5 fiscal years, so it can be at most 5.
     */
    public static final String ANNUAL_DIV_INCREASES = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.AnnualDivIncreases", "Displays the current streak, out of the last 5 consecutive fiscal years, in which a company has raised its dividend.");
    /**
     * The key ends in DividendGrowthRate, without the Annual prefix of the field name.
     */
    public static final String ANNUAL_DIVIDEND_GROWTH_RATE = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.DividendGrowthRate", "The percentage growth rate of dividends over a specific time period.");
    public static final String FREE_CASH_FLOW_GROWTH = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.FreeCashFlowGrowth", "The growth of cash available, after accounting for capital expenditures, for a company to maintain or expand its asset base.");
    /**
     * Payout and the return ratios below are all stated as percentages, so 40 reads as 40%.
     */
    public static final String DIV_PAYOUT_RATIO = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.DivPayoutRatio", "Annual dividends divided by a company\u2019s earnings, expressed as a percentage.");
    public static final String RETURN_ON_EQUITY = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.ReturnOnEquity", "A company\u2019s net income divided by shareholder equity, expressed as a percentage.");
    public static final String RETURN_ON_INVESTMENT = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.ReturnOnInvestment", "A company\u2019s net income after taxes divided by total long-term debt and shareholder equity, expressed as a percentage.");
    /**
     * Unlike most entries above, this ratio's text states no unit or range.
     */
    public static final String EV_EBITDA = LocalizerHook.getString_u("userbase.centrals.phasescores.DatapointDescription.EvEbitda", "A company\u2019s enterprise value (EV) divided by its earnings before interest, taxes, depreciation, and amortization (EBITDA).");

}
