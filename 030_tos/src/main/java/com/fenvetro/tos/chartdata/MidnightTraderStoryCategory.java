package com.fenvetro.tos.chartdata;

import com.fenvetro.util.Timing;

/**
 * Story categories of the {@link NewsSource#MIDNIGHT_TRADER} news source. Each category has its
 * own system watch list of the symbols with stories in it, and the news server tags the stories
 * with the category's keyword.
 */
public enum MidnightTraderStoryCategory {
    /**
     * The watch list id follows from the ordinal, so new categories belong at the end.
     */
    CONSUMER_SECTOR,
    ENERGY_SECTOR,
    FINANCIAL_SECTOR,
    GOLD_AND_METALS_SECTOR,
    HEALTHCARE_SECTOR,
    MANUFACTURING_SECTOR,
    MINING_SECTOR,
    NATURAL_GAS_SECTOR,
    OIL_SECTOR,
    S_P_SECTOR_SUMMARY,
    TECH_SECTOR,
    BONDS,
    COMMODITIES,
    EQUITIES,
    ETF,
    FOREX,
    OPTIONS,
    PRE_MARKET,
    EXTENDED_HOURS,
    AFTER_HOURS,
    PREMARKET_DETAILED,
    MIDDAY_DETAILED,
    CLOSING_DETAILED,
    PREMARKET_MINI,
    MIDDAY_MINI,
    CLOSING_MINI,
    USA,
    AEROSPACE,
    AUTOMOTIVE,
    BASIC_MATERIALS,
    CANNABIS,
    CONSUMER_GOODS,
    CONSUMER_SERVICES,
    FINANCIALS,
    HEALTHCARE,
    INDUSTRIAL,
    INFRASTRUCTURE,
    MANUFACTURING,
    OIL_AND_GAS,
    REAL_ESTATE,
    TECHNOLOGY,
    TELECOMMUNICATIONS,
    TRANSPORTATION,
    UTILITIES,
    ANALYST_RATING_CHANGE,
    ANALYST_DOWNGRADE,
    ANALYST_INITIATES,
    ANALYST_REITERATED,
    ANALYST_UPGRADE,
    PRICE_TARGET_ONLY,
    MARKET_CHATTER,
    WATCH_LIST_REPORT,
    BANKRUPTCY_LIQUIDATION,
    C_LEVEL_CHANGE,
    CORPORATE_EARNINGS,
    EARNINGS_REVISION_GUIDANCE,
    CREDIT_RATINGS,
    DEAL_TERMINATION,
    DELISTING,
    DIVIDENDS,
    DRUG_UPDATES,
    ESG,
    EQUITY_DEBT_OFFERING,
    FDA_APPROVAL_REJECTIONS,
    GEOPOLITICS_MARKET_NEWS,
    IPO_NEWS,
    LEGAL_ACTION,
    LOANS_REVOLVERS,
    MERGERS_AND_ACQUISITIONS,
    MINING_AND_EXPLORATION,
    MINORITY_STAKE_DEALS,
    NAME_CHANGE,
    NEW_PROJECTS_VENTURES,
    OPERATIONS_UPDATE,
    PROPERTY_TRANSACTION,
    REGULATORY_ACTION,
    RESTRUCTURING,
    SHAREHOLDER_ACTIVISM,
    STAFFING_ADDS_CUTS,
    STOCK_BUYBACKS,
    TRADING_UPDATE;

    /**
     * Id of the first category's watch list; the ids lie in the range of the local watch lists,
     * after the account, profile and social media lists.
     */
    private static final int FIRST_WATCH_LIST_ID = 600;

    /**
     * Returns the id of the system watch list of this category.
     */
    public int getWatchListId() {
        return FIRST_WATCH_LIST_ID + ordinal();
    }

    /**
     * Returns the keyword that the news server tags this category's stories with.
     */
    public String getKeyword() {
        return name();
    }

    /**
     * Returns the time the category was last reset at or before the given time: the start of that
     * day in Eastern time, when the news day begins.
     */
    public long getPreviousResetTime(long currentTime) {
        return Timing.EST.getByTime(currentTime).day_start;
    }
}
