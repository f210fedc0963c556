/*
 * Builds a fixed catalogue of news categories and offers lookups over it. Each constant ties
 * together a group, a story category from the chartdata package, a plain literal name and three
 * display strings. While the constants are being built, those display strings are read from three
 * private holder classes, and each holder fetches all of its strings from LocalizerHook once, when
 * it first initializes. Once every constant exists, the static code builds a fixed default
 * selection and an unmodifiable map from watchlist id to constant. Callers can then filter the
 * constants by group, turn a watchlist id back into a constant, or ask the wrapped story category
 * for its id and last reset time.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.chartdata.MidnightTraderStoryCategory;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.util.IntHashMap;
import com.fenvetro.util.IntMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Every constant passes six arguments in the same order: group, story category, a plain literal,
 * then the short GUI, full name and description strings. Each of the last three is read from the
 * holder field that has the same name as the constant. Declaration order is ordinal order. That
 * order fixes the iteration order of values() and of every set returned by getCategories. It also
 * decides which constant the id map keeps if two constants report the same watchlist id.
 */
public enum MTNewsCategory {
    /**
     * The eleven constants from here through TECH_SECTOR are in the SECTOR_SUMMARY group, so
     * getCategories(MTCategoryGroup.SECTOR_SUMMARY) returns these eleven in this order. Arguments
     * are evaluated left to right. Building this first constant therefore reads ShortGUINames,
     * then FullNameGUINames, then DescriptionGUINames, and each first read runs that holder's
     * whole static initializer. All localizer calls happen at this point, before DEFAULT_LIST or
     * ID_MAPPING is assigned.
     */
    CONSUMER_SECTOR(MTCategoryGroup.SECTOR_SUMMARY, MidnightTraderStoryCategory.CONSUMER_SECTOR, "Consumer Sector", ShortGUINames.CONSUMER_SECTOR, FullNameGUINames.CONSUMER_SECTOR, DescriptionGUINames.CONSUMER_SECTOR),
    ENERGY_SECTOR(MTCategoryGroup.SECTOR_SUMMARY, MidnightTraderStoryCategory.ENERGY_SECTOR, "Energy Sector", ShortGUINames.ENERGY_SECTOR, FullNameGUINames.ENERGY_SECTOR, DescriptionGUINames.ENERGY_SECTOR),
    FINANCIAL_SECTOR(MTCategoryGroup.SECTOR_SUMMARY, MidnightTraderStoryCategory.FINANCIAL_SECTOR, "Financial Sector", ShortGUINames.FINANCIAL_SECTOR, FullNameGUINames.FINANCIAL_SECTOR, DescriptionGUINames.FINANCIAL_SECTOR),
    /**
     * The literal here is Gold and Metals, while both the short GUI and full name holders pair
     * their keys with Gold and Metals Sector. toString and getShortGUIName can therefore return
     * different text for this constant even when no translation is applied.
     */
    GOLD_AND_METALS_SECTOR(MTCategoryGroup.SECTOR_SUMMARY, MidnightTraderStoryCategory.GOLD_AND_METALS_SECTOR, "Gold and Metals", ShortGUINames.GOLD_AND_METALS_SECTOR, FullNameGUINames.GOLD_AND_METALS_SECTOR, DescriptionGUINames.GOLD_AND_METALS_SECTOR),
    HEALTHCARE_SECTOR(MTCategoryGroup.SECTOR_SUMMARY, MidnightTraderStoryCategory.HEALTHCARE_SECTOR, "Healthcare Sector", ShortGUINames.HEALTHCARE_SECTOR, FullNameGUINames.HEALTHCARE_SECTOR, DescriptionGUINames.HEALTHCARE_SECTOR),
    MANUFACTURING_SECTOR(MTCategoryGroup.SECTOR_SUMMARY, MidnightTraderStoryCategory.MANUFACTURING_SECTOR, "Manufacturing Sector", ShortGUINames.MANUFACTURING_SECTOR, FullNameGUINames.MANUFACTURING_SECTOR, DescriptionGUINames.MANUFACTURING_SECTOR),
    /**
     * MINING_SECTOR, NATURAL_GAS_SECTOR and OIL_SECTOR are the three sector constants that
     * DEFAULT_LIST leaves out. The other eight sector constants are in it. Adding or removing a
     * sector here does not change the default selection; that list has to be edited on its own.
     */
    MINING_SECTOR(MTCategoryGroup.SECTOR_SUMMARY, MidnightTraderStoryCategory.MINING_SECTOR, "Mining Sector", ShortGUINames.MINING_SECTOR, FullNameGUINames.MINING_SECTOR, DescriptionGUINames.MINING_SECTOR),
    NATURAL_GAS_SECTOR(MTCategoryGroup.SECTOR_SUMMARY, MidnightTraderStoryCategory.NATURAL_GAS_SECTOR, "Natural Gas Sector", ShortGUINames.NATURAL_GAS_SECTOR, FullNameGUINames.NATURAL_GAS_SECTOR, DescriptionGUINames.NATURAL_GAS_SECTOR),
    OIL_SECTOR(MTCategoryGroup.SECTOR_SUMMARY, MidnightTraderStoryCategory.OIL_SECTOR, "Oil Sector", ShortGUINames.OIL_SECTOR, FullNameGUINames.OIL_SECTOR, DescriptionGUINames.OIL_SECTOR),
    /**
     * toString returns the literal S&P Sector Summary. The short GUI and full name holders both
     * pair their keys with the shorter S&P Sector, and the description holder has its own text for
     * this entry. Code that compares category labels must use one path consistently.
     */
    S_P_SECTOR_SUMMARY(MTCategoryGroup.SECTOR_SUMMARY, MidnightTraderStoryCategory.S_P_SECTOR_SUMMARY, "S&P Sector Summary", ShortGUINames.S_P_SECTOR_SUMMARY,FullNameGUINames.S_P_SECTOR_SUMMARY, DescriptionGUINames.S_P_SECTOR_SUMMARY),
    TECH_SECTOR(MTCategoryGroup.SECTOR_SUMMARY, MidnightTraderStoryCategory.TECH_SECTOR, "Tech Sector", ShortGUINames.TECH_SECTOR, FullNameGUINames.TECH_SECTOR, DescriptionGUINames.TECH_SECTOR),

    /**
     * The six ASSET_CLASS constants run from here through OPTIONS. None of them is in
     * DEFAULT_LIST, so callers reach them only through values(),
     * getCategories(MTCategoryGroup.ASSET_CLASS) or a watchlist id lookup.
     */
    BONDS(MTCategoryGroup.ASSET_CLASS, MidnightTraderStoryCategory.BONDS, "Bonds", ShortGUINames.BONDS, FullNameGUINames.BONDS, DescriptionGUINames.BONDS),
    COMMODITIES(MTCategoryGroup.ASSET_CLASS, MidnightTraderStoryCategory.COMMODITIES, "Commodities", ShortGUINames.COMMODITIES, FullNameGUINames.COMMODITIES, DescriptionGUINames.COMMODITIES),
    EQUITIES(MTCategoryGroup.ASSET_CLASS, MidnightTraderStoryCategory.EQUITIES, "Equities", ShortGUINames.EQUITIES, FullNameGUINames.EQUITIES, DescriptionGUINames.EQUITIES),
    ETF(MTCategoryGroup.ASSET_CLASS, MidnightTraderStoryCategory.ETF, "ETF", ShortGUINames.ETF, FullNameGUINames.ETF, DescriptionGUINames.ETF),
    /**
     * This constant shows the two naming paths clearly. toString and getShortName return the
     * literal Forex. getShortGUIName and getFullName return whatever LocalizerHook gave for the
     * Forex keys, whose paired English text is Foreign Exchange. A list that shows toString and a
     * tree that shows the GUI name can label this one constant in two different ways.
     */
    FOREX(MTCategoryGroup.ASSET_CLASS, MidnightTraderStoryCategory.FOREX, "Forex", ShortGUINames.FOREX, FullNameGUINames.FOREX, DescriptionGUINames.FOREX),
    OPTIONS(MTCategoryGroup.ASSET_CLASS, MidnightTraderStoryCategory.OPTIONS, "Options", ShortGUINames.OPTIONS, FullNameGUINames.OPTIONS, DescriptionGUINames.OPTIONS),

    /**
     * PRE_MARKET, EXTENDED_HOURS and AFTER_HOURS make up the MARKET_SESSION group. Of the three,
     * only PRE_MARKET is part of DEFAULT_LIST.
     */
    PRE_MARKET(MTCategoryGroup.MARKET_SESSION, MidnightTraderStoryCategory.PRE_MARKET, "Pre-Market Movers", ShortGUINames.PRE_MARKET, FullNameGUINames.PRE_MARKET, DescriptionGUINames.PRE_MARKET),
    EXTENDED_HOURS(MTCategoryGroup.MARKET_SESSION, MidnightTraderStoryCategory.EXTENDED_HOURS, "Extended Hours", ShortGUINames.EXTENDED_HOURS, FullNameGUINames.EXTENDED_HOURS, DescriptionGUINames.EXTENDED_HOURS),
    /**
     * Enum.valueOf matches the constant name AFTER_HOURS, not the Post-Market Movers text that
     * toString returns. A string produced by toString therefore cannot be fed back through
     * valueOf; valueOf throws IllegalArgumentException for it. Code that stores a category as text
     * should store name() or the watchlist id instead.
     */
    AFTER_HOURS(MTCategoryGroup.MARKET_SESSION, MidnightTraderStoryCategory.AFTER_HOURS, "Post-Market Movers", ShortGUINames.AFTER_HOURS, FullNameGUINames.AFTER_HOURS, DescriptionGUINames.AFTER_HOURS),

    /**
     * The seven MARKET_SUMMARY constants run from here through USA, and none of them is in
     * DEFAULT_LIST. The detailed and mini constants for the same time of day pair their
     * description keys with identical English text, for example Pre-open US market summary for
     * both pre-market entries. getDescription alone does not tell those two apart unless a
     * translation does.
     */
    PREMARKET_DETAILED(MTCategoryGroup.MARKET_SUMMARY, MidnightTraderStoryCategory.PREMARKET_DETAILED, "Pre-Market Detailed", ShortGUINames.PREMARKET_DETAILED, FullNameGUINames.PREMARKET_DETAILED, DescriptionGUINames.PREMARKET_DETAILED),
    MIDDAY_DETAILED(MTCategoryGroup.MARKET_SUMMARY, MidnightTraderStoryCategory.MIDDAY_DETAILED, "Mid-Day Detailed", ShortGUINames.MIDDAY_DETAILED, FullNameGUINames.MIDDAY_DETAILED, DescriptionGUINames.MIDDAY_DETAILED),
    CLOSING_DETAILED(MTCategoryGroup.MARKET_SUMMARY, MidnightTraderStoryCategory.CLOSING_DETAILED, "Closing Detailed", ShortGUINames.CLOSING_DETAILED, FullNameGUINames.CLOSING_DETAILED, DescriptionGUINames.CLOSING_DETAILED),
    PREMARKET_MINI(MTCategoryGroup.MARKET_SUMMARY, MidnightTraderStoryCategory.PREMARKET_MINI, "Pre-Market Mini", ShortGUINames.PREMARKET_MINI, FullNameGUINames.PREMARKET_MINI, DescriptionGUINames.PREMARKET_MINI),
    MIDDAY_MINI(MTCategoryGroup.MARKET_SUMMARY, MidnightTraderStoryCategory.MIDDAY_MINI, "Mid-Day Mini", ShortGUINames.MIDDAY_MINI, FullNameGUINames.MIDDAY_MINI, DescriptionGUINames.MIDDAY_MINI),
    CLOSING_MINI(MTCategoryGroup.MARKET_SUMMARY, MidnightTraderStoryCategory.CLOSING_MINI, "Closing Mini", ShortGUINames.CLOSING_MINI, FullNameGUINames.CLOSING_MINI, DescriptionGUINames.CLOSING_MINI),
    /**
     * USA shares the MARKET_SUMMARY group with the six timed summaries above. getCategories for
     * that group returns it last, after CLOSING_MINI, because of declaration order.
     */
    USA(MTCategoryGroup.MARKET_SUMMARY, MidnightTraderStoryCategory.USA, "USA", ShortGUINames.USA, FullNameGUINames.USA, DescriptionGUINames.USA),

    /**
     * The seventeen INDUSTRY constants run from here through UTILITIES. Eight of them are in
     * DEFAULT_LIST: CONSUMER_GOODS, CONSUMER_SERVICES, FINANCIALS, INDUSTRIAL, INFRASTRUCTURE,
     * MANUFACTURING, TECHNOLOGY and TELECOMMUNICATIONS.
     */
    AEROSPACE(MTCategoryGroup.INDUSTRY, MidnightTraderStoryCategory.AEROSPACE, "Aerospace", ShortGUINames.AEROSPACE, FullNameGUINames.AEROSPACE, DescriptionGUINames.AEROSPACE),
    AUTOMOTIVE(MTCategoryGroup.INDUSTRY, MidnightTraderStoryCategory.AUTOMOTIVE, "Automotive", ShortGUINames.AUTOMOTIVE, FullNameGUINames.AUTOMOTIVE, DescriptionGUINames.AUTOMOTIVE),
    BASIC_MATERIALS(MTCategoryGroup.INDUSTRY, MidnightTraderStoryCategory.BASIC_MATERIALS, "Basic Materials", ShortGUINames.BASIC_MATERIALS, FullNameGUINames.BASIC_MATERIALS, DescriptionGUINames.BASIC_MATERIALS),
    CANNABIS(MTCategoryGroup.INDUSTRY, MidnightTraderStoryCategory.CANNABIS, "Cannabis", ShortGUINames.CANNABIS, FullNameGUINames.CANNABIS, DescriptionGUINames.CANNABIS),
    CONSUMER_GOODS(MTCategoryGroup.INDUSTRY, MidnightTraderStoryCategory.CONSUMER_GOODS, "Consumer Goods", ShortGUINames.CONSUMER_GOODS, FullNameGUINames.CONSUMER_GOODS, DescriptionGUINames.CONSUMER_GOODS),
    CONSUMER_SERVICES(MTCategoryGroup.INDUSTRY, MidnightTraderStoryCategory.CONSUMER_SERVICES, "Consumer Services", ShortGUINames.CONSUMER_SERVICES, FullNameGUINames.CONSUMER_SERVICES, DescriptionGUINames.CONSUMER_SERVICES),
    FINANCIALS(MTCategoryGroup.INDUSTRY, MidnightTraderStoryCategory.FINANCIALS, "Financials", ShortGUINames.FINANCIALS, FullNameGUINames.FINANCIALS, DescriptionGUINames.FINANCIALS),
    /**
     * HEALTHCARE is a separate constant from HEALTHCARE_SECTOR. It has its own group, its own
     * story category and its own localizer keys, so the two resolve to whichever watchlist ids
     * their own story categories report.
     */
    HEALTHCARE(MTCategoryGroup.INDUSTRY, MidnightTraderStoryCategory.HEALTHCARE, "Healthcare", ShortGUINames.HEALTHCARE, FullNameGUINames.HEALTHCARE, DescriptionGUINames.HEALTHCARE),
    INDUSTRIAL(MTCategoryGroup.INDUSTRY, MidnightTraderStoryCategory.INDUSTRIAL, "Industrial", ShortGUINames.INDUSTRIAL, FullNameGUINames.INDUSTRIAL, DescriptionGUINames.INDUSTRIAL),
    INFRASTRUCTURE(MTCategoryGroup.INDUSTRY, MidnightTraderStoryCategory.INFRASTRUCTURE, "Infrastructure", ShortGUINames.INFRASTRUCTURE, FullNameGUINames.INFRASTRUCTURE, DescriptionGUINames.INFRASTRUCTURE),
    /**
     * Both MANUFACTURING here and MANUFACTURING_SECTOR above are in DEFAULT_LIST. A default view
     * therefore carries both the industry entry and the sector entry for this topic.
     */
    MANUFACTURING(MTCategoryGroup.INDUSTRY, MidnightTraderStoryCategory.MANUFACTURING, "Manufacturing", ShortGUINames.MANUFACTURING, FullNameGUINames.MANUFACTURING, DescriptionGUINames.MANUFACTURING),
    OIL_AND_GAS(MTCategoryGroup.INDUSTRY, MidnightTraderStoryCategory.OIL_AND_GAS, "Oil and Gas", ShortGUINames.OIL_AND_GAS, FullNameGUINames.OIL_AND_GAS, DescriptionGUINames.OIL_AND_GAS),
    REAL_ESTATE(MTCategoryGroup.INDUSTRY, MidnightTraderStoryCategory.REAL_ESTATE, "Real Estate", ShortGUINames.REAL_ESTATE, FullNameGUINames.REAL_ESTATE, DescriptionGUINames.REAL_ESTATE),
    TECHNOLOGY(MTCategoryGroup.INDUSTRY, MidnightTraderStoryCategory.TECHNOLOGY, "Technology", ShortGUINames.TECHNOLOGY, FullNameGUINames.TECHNOLOGY, DescriptionGUINames.TECHNOLOGY),
    TELECOMMUNICATIONS(MTCategoryGroup.INDUSTRY, MidnightTraderStoryCategory.TELECOMMUNICATIONS, "Telecommunications", ShortGUINames.TELECOMMUNICATIONS, FullNameGUINames.TELECOMMUNICATIONS, DescriptionGUINames.TELECOMMUNICATIONS),
    TRANSPORTATION(MTCategoryGroup.INDUSTRY, MidnightTraderStoryCategory.TRANSPORTATION, "Transportation", ShortGUINames.TRANSPORTATION, FullNameGUINames.TRANSPORTATION, DescriptionGUINames.TRANSPORTATION),
    UTILITIES(MTCategoryGroup.INDUSTRY, MidnightTraderStoryCategory.UTILITIES, "Utilities", ShortGUINames.UTILITIES, FullNameGUINames.UTILITIES, DescriptionGUINames.UTILITIES),

    /**
     * The eight TRADING_IDEAS constants run from here through WATCH_LIST_REPORT, and only this
     * first one is in DEFAULT_LIST. Its literal is the plural Analyst Rating Changes, while the
     * holder fallbacks use the singular Analyst Rating Change. toString and getShortGUIName differ
     * here as well.
     */
    ANALYST_RATING_CHANGE(MTCategoryGroup.TRADING_IDEAS, MidnightTraderStoryCategory.ANALYST_RATING_CHANGE, "Analyst Rating Changes", ShortGUINames.ANALYST_RATING_CHANGE, FullNameGUINames.ANALYST_RATING_CHANGE, DescriptionGUINames.ANALYST_RATING_CHANGE),
    ANALYST_DOWNGRADE(MTCategoryGroup.TRADING_IDEAS, MidnightTraderStoryCategory.ANALYST_DOWNGRADE, "Analyst Downgrade", ShortGUINames.ANALYST_DOWNGRADE, FullNameGUINames.ANALYST_DOWNGRADE, DescriptionGUINames.ANALYST_DOWNGRADE),
    ANALYST_INITIATES(MTCategoryGroup.TRADING_IDEAS, MidnightTraderStoryCategory.ANALYST_INITIATES, "Analyst Initiates", ShortGUINames.ANALYST_INITIATES, FullNameGUINames.ANALYST_INITIATES, DescriptionGUINames.ANALYST_INITIATES),
    ANALYST_REITERATED(MTCategoryGroup.TRADING_IDEAS, MidnightTraderStoryCategory.ANALYST_REITERATED, "Analyst Reiterated", ShortGUINames.ANALYST_REITERATED, FullNameGUINames.ANALYST_REITERATED, DescriptionGUINames.ANALYST_REITERATED),
    ANALYST_UPGRADE(MTCategoryGroup.TRADING_IDEAS, MidnightTraderStoryCategory.ANALYST_UPGRADE, "Analyst Upgrade", ShortGUINames.ANALYST_UPGRADE, FullNameGUINames.ANALYST_UPGRADE, DescriptionGUINames.ANALYST_UPGRADE),
    PRICE_TARGET_ONLY(MTCategoryGroup.TRADING_IDEAS, MidnightTraderStoryCategory.PRICE_TARGET_ONLY, "Price Target Only", ShortGUINames.PRICE_TARGET_ONLY, FullNameGUINames.PRICE_TARGET_ONLY, DescriptionGUINames.PRICE_TARGET_ONLY),
    MARKET_CHATTER(MTCategoryGroup.TRADING_IDEAS, MidnightTraderStoryCategory.MARKET_CHATTER, "Market Chatter", ShortGUINames.MARKET_CHATTER, FullNameGUINames.MARKET_CHATTER, DescriptionGUINames.MARKET_CHATTER),
    /**
     * The literal reads Watch List Report, while the short GUI and full name holders pair their
     * keys with Watchlist Report. Any lookup that matches on display text has to know which of the
     * two strings it was given.
     */
    WATCH_LIST_REPORT(MTCategoryGroup.TRADING_IDEAS, MidnightTraderStoryCategory.WATCH_LIST_REPORT, "Watch List Report", ShortGUINames.WATCH_LIST_REPORT, FullNameGUINames.WATCH_LIST_REPORT, DescriptionGUINames.WATCH_LIST_REPORT),

    /**
     * The twenty-nine EVENT_NEWS constants run from here through TRADING_UPDATE, the last
     * constant. Four of them are in DEFAULT_LIST: CORPORATE_EARNINGS, EARNINGS_REVISION_GUIDANCE,
     * FDA_APPROVAL_REJECTIONS and MERGERS_AND_ACQUISITIONS.
     */
    BANKRUPTCY_LIQUIDATION(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.BANKRUPTCY_LIQUIDATION, "Bankruptcy/Liquidation", ShortGUINames.BANKRUPTCY_LIQUIDATION, FullNameGUINames.BANKRUPTCY_LIQUIDATION, DescriptionGUINames.BANKRUPTCY_LIQUIDATION),
    C_LEVEL_CHANGE(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.C_LEVEL_CHANGE, "C-Level Change", ShortGUINames.C_LEVEL_CHANGE, FullNameGUINames.C_LEVEL_CHANGE, DescriptionGUINames.C_LEVEL_CHANGE),
    CORPORATE_EARNINGS(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.CORPORATE_EARNINGS, "Corporate Earnings", ShortGUINames.CORPORATE_EARNINGS, FullNameGUINames.CORPORATE_EARNINGS, DescriptionGUINames.CORPORATE_EARNINGS),
    EARNINGS_REVISION_GUIDANCE(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.EARNINGS_REVISION_GUIDANCE, "Earnings Revision/Guidance", ShortGUINames.EARNINGS_REVISION_GUIDANCE, FullNameGUINames.EARNINGS_REVISION_GUIDANCE, DescriptionGUINames.EARNINGS_REVISION_GUIDANCE),
    CREDIT_RATINGS(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.CREDIT_RATINGS, "Credit Ratings", ShortGUINames.CREDIT_RATINGS, FullNameGUINames.CREDIT_RATINGS, DescriptionGUINames.CREDIT_RATINGS),
    DEAL_TERMINATION(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.DEAL_TERMINATION, "Deal Termination", ShortGUINames.DEAL_TERMINATION, FullNameGUINames.DEAL_TERMINATION, DescriptionGUINames.DEAL_TERMINATION),
    DELISTING(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.DELISTING, "Delisting", ShortGUINames.DELISTING, FullNameGUINames.DELISTING, DescriptionGUINames.DELISTING),
    DIVIDENDS(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.DIVIDENDS, "Dividends", ShortGUINames.DIVIDENDS, FullNameGUINames.DIVIDENDS, DescriptionGUINames.DIVIDENDS),
    DRUG_UPDATES(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.DRUG_UPDATES, "Drug Updates", ShortGUINames.DRUG_UPDATES, FullNameGUINames.DRUG_UPDATES, DescriptionGUINames.DRUG_UPDATES),
    ESG(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.ESG, "ESG", ShortGUINames.ESG, FullNameGUINames.ESG, DescriptionGUINames.ESG),
    EQUITY_DEBT_OFFERING(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.EQUITY_DEBT_OFFERING, "Equity/Debt Offering", ShortGUINames.EQUITY_DEBT_OFFERING, FullNameGUINames.EQUITY_DEBT_OFFERING, DescriptionGUINames.EQUITY_DEBT_OFFERING),
    FDA_APPROVAL_REJECTIONS(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.FDA_APPROVAL_REJECTIONS, "FDA Approval/Rejections", ShortGUINames.FDA_APPROVAL_REJECTIONS, FullNameGUINames.FDA_APPROVAL_REJECTIONS, DescriptionGUINames.FDA_APPROVAL_REJECTIONS),
    GEOPOLITICS_MARKET_NEWS(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.GEOPOLITICS_MARKET_NEWS, "Geopolitics/Market News", ShortGUINames.GEOPOLITICS_MARKET_NEWS, FullNameGUINames.GEOPOLITICS_MARKET_NEWS, DescriptionGUINames.GEOPOLITICS_MARKET_NEWS),
    IPO_NEWS(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.IPO_NEWS, "IPO News", ShortGUINames.IPO_NEWS, FullNameGUINames.IPO_NEWS, DescriptionGUINames.IPO_NEWS),
    LEGAL_ACTION(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.LEGAL_ACTION, "Legal Action", ShortGUINames.LEGAL_ACTION, FullNameGUINames.LEGAL_ACTION, DescriptionGUINames.LEGAL_ACTION),
    LOANS_REVOLVERS(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.LOANS_REVOLVERS, "Loans/Revolvers", ShortGUINames.LOANS_REVOLVERS, FullNameGUINames.LOANS_REVOLVERS, DescriptionGUINames.LOANS_REVOLVERS),
    /**
     * The literal uses an ampersand, Mergers & Acquisitions, while the holder fallbacks spell out
     * Mergers and Acquisitions. Text matching on this category must allow for both forms.
     */
    MERGERS_AND_ACQUISITIONS(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.MERGERS_AND_ACQUISITIONS, "Mergers & Acquisitions", ShortGUINames.MERGERS_AND_ACQUISITIONS, FullNameGUINames.MERGERS_AND_ACQUISITIONS, DescriptionGUINames.MERGERS_AND_ACQUISITIONS),
    MINING_AND_EXPLORATION(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.MINING_AND_EXPLORATION, "Mining & Exploration", ShortGUINames.MINING_AND_EXPLORATION, FullNameGUINames.MINING_AND_EXPLORATION, DescriptionGUINames.MINING_AND_EXPLORATION),
    MINORITY_STAKE_DEALS(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.MINORITY_STAKE_DEALS, "Minority Stake Deals", ShortGUINames.MINORITY_STAKE_DEALS, FullNameGUINames.MINORITY_STAKE_DEALS, DescriptionGUINames.MINORITY_STAKE_DEALS),
    NAME_CHANGE(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.NAME_CHANGE, "Name Change", ShortGUINames.NAME_CHANGE, FullNameGUINames.NAME_CHANGE, DescriptionGUINames.NAME_CHANGE),
    NEW_PROJECTS_VENTURES(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.NEW_PROJECTS_VENTURES, "New Projects/Ventures", ShortGUINames.NEW_PROJECTS_VENTURES, FullNameGUINames.NEW_PROJECTS_VENTURES, DescriptionGUINames.NEW_PROJECTS_VENTURES),
    OPERATIONS_UPDATE(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.OPERATIONS_UPDATE, "Operations Update", ShortGUINames.OPERATIONS_UPDATE, FullNameGUINames.OPERATIONS_UPDATE, DescriptionGUINames.OPERATIONS_UPDATE),
    PROPERTY_TRANSACTION(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.PROPERTY_TRANSACTION, "Property Transaction", ShortGUINames.PROPERTY_TRANSACTION, FullNameGUINames.PROPERTY_TRANSACTION, DescriptionGUINames.PROPERTY_TRANSACTION),
    REGULATORY_ACTION(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.REGULATORY_ACTION, "Regulatory Action", ShortGUINames.REGULATORY_ACTION, FullNameGUINames.REGULATORY_ACTION, DescriptionGUINames.REGULATORY_ACTION),
    RESTRUCTURING(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.RESTRUCTURING, "Restructuring", ShortGUINames.RESTRUCTURING, FullNameGUINames.RESTRUCTURING, DescriptionGUINames.RESTRUCTURING),
    SHAREHOLDER_ACTIVISM(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.SHAREHOLDER_ACTIVISM, "Shareholder Acivism", ShortGUINames.SHAREHOLDER_ACTIVISM, FullNameGUINames.SHAREHOLDER_ACTIVISM, DescriptionGUINames.SHAREHOLDER_ACTIVISM),
    STAFFING_ADDS_CUTS(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.STAFFING_ADDS_CUTS, "Staffing/Adds/Cuts", ShortGUINames.STAFFING_ADDS_CUTS, FullNameGUINames.STAFFING_ADDS_CUTS, DescriptionGUINames.STAFFING_ADDS_CUTS),
    STOCK_BUYBACKS(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.STOCK_BUYBACKS, "Stock Buybacks", ShortGUINames.STOCK_BUYBACKS, FullNameGUINames.STOCK_BUYBACKS, DescriptionGUINames.STOCK_BUYBACKS),
    TRADING_UPDATE(MTCategoryGroup.EVENT_NEWS, MidnightTraderStoryCategory.TRADING_UPDATE, "Trading Update", ShortGUINames.TRADING_UPDATE, FullNameGUINames.TRADING_UPDATE, DescriptionGUINames.TRADING_UPDATE),

    /**
     * The semicolon ends the constant list, so any new constant goes above it, along with matching
     * fields in all three holders. Without those fields the constant's arguments do not compile.
     * Static fields declared below are assigned only after every constant is built, and the
     * compiler rejects any constructor that reads DEFAULT_LIST or ID_MAPPING.
     */
    ;

    /**
     * A fixed default selection of twenty-two constants, kept in the order written here rather
     * than declaration order: eight INDUSTRY, one MARKET_SESSION, eight SECTOR_SUMMARY, four
     * EVENT_NEWS and one TRADING_IDEAS. Arrays.asList already fixes the size, and the unmodifiable
     * wrapper also blocks set, so every mutating call throws UnsupportedOperationException. A
     * caller that needs to change it must copy it first. It has no ASSET_CLASS or MARKET_SUMMARY
     * entries.
     */
    public static final List<MTNewsCategory> DEFAULT_LIST = Collections.unmodifiableList(Arrays.asList(
        CONSUMER_GOODS,
        CONSUMER_SERVICES,
        FINANCIALS,
        INDUSTRIAL,
        INFRASTRUCTURE,
        MANUFACTURING,
        TECHNOLOGY,
        TELECOMMUNICATIONS,
        PRE_MARKET,
        CONSUMER_SECTOR,
        ENERGY_SECTOR,
        FINANCIAL_SECTOR,
        GOLD_AND_METALS_SECTOR,
        HEALTHCARE_SECTOR,
        MANUFACTURING_SECTOR,
        S_P_SECTOR_SUMMARY,
        TECH_SECTOR,
        CORPORATE_EARNINGS,
        EARNINGS_REVISION_GUIDANCE,
        FDA_APPROVAL_REJECTIONS,
        MERGERS_AND_ACQUISITIONS,
        ANALYST_RATING_CHANGE));

    /**
     * This map is final but has no initializer, so the static block below must assign it exactly
     * once. It is read only by findByWatchlistID.
     */
    private static final Map<Integer, MTNewsCategory> ID_MAPPING;

    // Lookup of categories by their watchlist id
    static {
        // The builder map is an IntMap. Because it is passed to Collections.unmodifiableMap as a
        // Map<Integer, MTNewsCategory>, it has to implement that interface, and each int key from
        // getWatchListId is boxed on put.
        IntMap<MTNewsCategory> map = new IntHashMap<>();
        // values() returns a fresh array in declaration order. Calling it here is valid because
        // every constant has already been constructed by the time this block runs.
        for (MTNewsCategory c : values()) {
            // The key is the same value getWatchListId returns, so
            // findByWatchlistID(c.getWatchListId()) gives back c whenever ids are distinct. Under
            // the Map contract a repeated key replaces the earlier value. If two story categories
            // reported the same id, the later constant in declaration order would win, the earlier
            // one could not be found by id, and the map would hold fewer entries than there are
            // constants.
            map.put(c.category.getWatchListId(), c);
        }
        // The unmodifiable view rejects puts and removes, and the builder reference goes out of
        // scope after this block, so the contents are fixed from here on. Class initialization
        // finishes before any other thread can use the class, so every reader sees the filled map
        // without extra locking.
        ID_MAPPING = Collections.unmodifiableMap(map);
    }

    /**
     * Set from the constructor's type parameter. getCategories compares it by identity, and
     * getType returns it.
     */
    private final MTCategoryGroup group;
    /**
     * The wrapped story category. getWatchListId, getPreviousResetTime and the id map all ask it
     * for values on each call, and nothing derived from it is cached in this enum.
     */
    private final MidnightTraderStoryCategory category;
    /**
     * Holds the plain literal passed in the constructor's displayName position. It is never run
     * through the localizer, and both getShortName and toString return it.
     */
    private final String shortName;
    /**
     * Filled from the ShortGUINames holder through the constructor's navTreeName parameter. It
     * keeps whatever LocalizerHook returned when that holder initialized, and later locale changes
     * do not reach it.
     */
    private final String shortGUIName;
    /**
     * Filled from the FullNameGUINames holder and fixed once, at class initialization, like the
     * short GUI name.
     */
    private final String fullName;
    /**
     * Filled from the DescriptionGUINames holder. Several entries share text with other entries or
     * with their own short name, so this value is not a unique label.
     */
    private final String description;

    /**
     * The parameter names differ from the fields they fill: type goes into group, displayName into
     * shortName, and navTreeName into shortGUIName. No argument is checked here. A null category
     * would first fail when the static block calls getWatchListId, and that failure aborts
     * initialization of the whole enum.
     */
    MTNewsCategory(MTCategoryGroup type, MidnightTraderStoryCategory category,
                   String displayName, String navTreeName, String fullName, String description)
    {
        this.group = type;
        this.category = category;
        this.shortName = displayName;
        this.shortGUIName = navTreeName;
        this.fullName = fullName;
        this.description = description;
    }

    /**
     * Returns the unlocalized literal, the same string toString gives. For FOREX that is Forex,
     * not the GUI text.
     */
    public String getShortName() {
        return shortName;
    }

    /**
     * Returns the localized short label captured when ShortGUINames first initialized. It stays
     * the same for the rest of the run.
     */
    public String getShortGUIName() {
        return shortGUIName;
    }

    /**
     * Returns the localized full name captured at class initialization. For every entry its
     * English pairing matches the short GUI pairing, but it comes from a separate key.
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * Returns the localized description captured at class initialization. Detailed and mini
     * summaries for the same time of day share their English text.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Asks the story category on each call instead of storing the id. The value is the same key
     * the static block used, so it round-trips through findByWatchlistID as long as the story
     * category reports a stable id.
     */
    public int getWatchListId() {
        return category.getWatchListId();
    }

    /**
     * Scans all eighty-one constants on each call and collects the ones whose group is the given
     * object. The result is a new mutable set, so a caller may change it without affecting other
     * callers. Iteration follows declaration order: for example, INDUSTRY yields seventeen
     * constants, from AEROSPACE through UTILITIES. A null argument matches no constant and yields
     * an empty set rather than an exception.
     */
    public static EnumSet<MTNewsCategory> getCategories(MTCategoryGroup type) {
        // The set starts empty, so a group with no constants returns an empty set, never null.
        EnumSet<MTNewsCategory> result = EnumSet.noneOf(MTNewsCategory.class);
        for (MTNewsCategory category : values()) {
            // The test is an identity comparison. It matches only when the object passed in is the
            // very one stored by the constant, which is the case for the group constants used in
            // the declarations above.
            if (category.group == type)
                result.add(category);
        }

        // The caller receives its own copy. Later scans build a new set and do not reuse this one.
        return result;
    }

    /**
     * The int is boxed to look it up in the unmodifiable map. An id that no story category reports
     * returns null, so callers must check the result before using it. Each call is a single map
     * lookup with no scan over the constants.
     */
    public static MTNewsCategory findByWatchlistID(int id) {
        return ID_MAPPING.get(id);
    }

    /**
     * Overriding toString changes what string concatenation, String.valueOf and any component that
     * renders objects by toString will show: the plain literal, not the localized GUI name. name()
     * still returns the constant name, and Enum.valueOf still expects that name.
     */
    @Override
    public String toString() {
        // Returns shortName, so toString and getShortName always agree.
        return shortName;
    }

    /**
     * Returns the group field under the name type, matching the constructor parameter rather than
     * the field name.
     */
    public MTCategoryGroup getType() {
        return group;
    }

    /**
     * Reads the wall clock in milliseconds at each call and passes it to the story category, so
     * two calls can return different values. To compute a reset time for a chosen moment, call
     * getCategory().getPreviousResetTime with that time instead.
     */
    public long getPreviousResetTime() {
        return category.getPreviousResetTime(System.currentTimeMillis());
    }

    /**
     * Returns the wrapped story category itself. It is the same object the id map and the reset
     * time calculation use.
     */
    public MidnightTraderStoryCategory getCategory() {
        return category;
    }

    /**
     * Holds the localized short GUI labels, one field per enum constant with the same name. The
     * class is private and static, and its initializer runs the first time the first enum constant
     * reads one of its fields. All eighty-one getString_u calls below run in textual order at that
     * moment, and each result is kept for the rest of the run.
     */
    private static class ShortGUINames {
        /**
         * Each field pairs a localizer key, made of a shared prefix, the holder name and an entry
         * name, with an English text. The field keeps whatever getString_u returns for that pair,
         * and its position within the holder does not matter because the enum reads it by name.
         */
        private static final String BANKRUPTCY_LIQUIDATION = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.BankruptcyLiquidation", "Bankruptcy/Liquidation");
        private static final String C_LEVEL_CHANGE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.CLevelChange", "C-Level Change");
        private static final String CORPORATE_EARNINGS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.CorporateEarnings", "Corporate Earnings");
        private static final String EARNINGS_REVISION_GUIDANCE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.EarningsRevisionGuidance", "Earnings Revision Guidance");
        private static final String CREDIT_RATINGS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.CreditRatings", "Credit Ratings");
        private static final String DEAL_TERMINATION = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.DealTermination", "Deal Termination");
        private static final String DELISTING = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.Delisting", "Delisting");
        private static final String DIVIDENDS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.Dividends", "Dividends");
        private static final String DRUG_UPDATES = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.DrugUpdates", "Drug Updates");
        private static final String ESG = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.ESG", "ESG");
        private static final String EQUITY_DEBT_OFFERING = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.EquityDebtOffering", "Equity/Debt Offerings");
        private static final String FDA_APPROVAL_REJECTIONS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.FDAApprovalRejections", "FDA Approval/Rejections");
        private static final String GEOPOLITICS_MARKET_NEWS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.GeopoliticsMarketNews", "Geopolitics/Market News");
        private static final String IPO_NEWS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.IPONews", "IPO News");
        private static final String LEGAL_ACTION = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.LegalAction", "Legal Action");
        private static final String LOANS_REVOLVERS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.LoansRevolvers", "Loans/Revolvers");
        private static final String MERGERS_AND_ACQUISITIONS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.MergersAndAcquisitions", "Mergers and Acquisitions");
        private static final String MINING_AND_EXPLORATION = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.MiningAndExploration", "Mining and Exploration");
        private static final String MINORITY_STAKE_DEALS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.MinorityStakeDeals", "Minority Stakes Deals");
        private static final String NAME_CHANGE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.NameChange", "Name Change");
        private static final String NEW_PROJECTS_VENTURES = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.NewProjectsVentures", "New Projects/Ventures");
        private static final String OPERATIONS_UPDATE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.OperationsUpdate", "Operations Update");
        private static final String PROPERTY_TRANSACTION = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.PropertyTransaction", "Property Transaction");
        private static final String REGULATORY_ACTION = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.RegulatoryAction", "Regulatory Action");
        private static final String RESTRUCTURING = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.Restructuring", "Restructuring");
        private static final String SHAREHOLDER_ACTIVISM = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.ShareholderActivism", "Shareholder Activism");
        private static final String STAFFING_ADDS_CUTS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.StaffingAddsCuts", "Staffing/Adds/Cuts");
        private static final String STOCK_BUYBACKS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.StockBuybacks", "Stock Buybacks");
        private static final String TRADING_UPDATE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.TradingUpdate", "Trading Update");
        private static final String CONSUMER_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.ConsumerSector", "Consumer Sector");
        private static final String ENERGY_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.EnergySector", "Energy Sector");
        private static final String FINANCIAL_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.FinancialSector", "Financial Sector");
        /**
         * The English pairing here adds Sector, unlike the Gold and Metals literal on the enum
         * constant. getShortGUIName and toString therefore differ for this entry.
         */
        private static final String GOLD_AND_METALS_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.GoldAndMetalsSector", "Gold and Metals Sector");
        private static final String HEALTHCARE_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.HealthcareSector", "Healthcare Sector");
        private static final String MANUFACTURING_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.ManufacturingSector", "Manufacturing Sector");
        private static final String MINING_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.MiningSector", "Mining Sector");
        private static final String NATURAL_GAS_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.NaturalGasSector", "Natural Gas Sector");
        private static final String OIL_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.OilSector", "Oil Sector");
        /**
         * The English pairing is the shorter S&P Sector, while toString for the same constant
         * gives S&P Sector Summary.
         */
        private static final String S_P_SECTOR_SUMMARY = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.SPSectorSummary", "S&P Sector");
        private static final String TECH_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.TechSector", "Technology Sector");
        private static final String PRE_MARKET = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.Premarket", "Pre-Market Movers");
        private static final String EXTENDED_HOURS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.ExtendedHours", "Extended Hours");
        private static final String AFTER_HOURS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.AfterHours", "Post-Market Movers");
        private static final String PREMARKET_DETAILED = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.PremarketDetailed", "Pre-Market - Detailed");
        private static final String MIDDAY_DETAILED = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.MidDayDetailed", "Mid-Day - Detailed");
        private static final String CLOSING_DETAILED = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.ClosingDetailed", "Closing - Detailed");
        private static final String PREMARKET_MINI = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.PremarketMini", "Pre-Market - Mini");
        private static final String MIDDAY_MINI = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.MidDayMini", "Mid-Day - Mini");
        private static final String CLOSING_MINI = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.ClosingMini", "Closing - Mini");
        private static final String EQUITIES = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.Equities", "Equities");
        private static final String ETF = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.ETF", "ETF");
        private static final String USA = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.USA", "USA");
        private static final String ANALYST_INITIATES = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.AnalystInitiates", "Analyst Initiates");
        private static final String ANALYST_DOWNGRADE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.AnalystDowngrade", "Analyst Downgrade");
        private static final String ANALYST_UPGRADE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.AnalystUpgrade", "Analyst Upgrade");
        private static final String ANALYST_REITERATED = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.AnalystReiterated", "Analyst Reiterated");
        private static final String ANALYST_RATING_CHANGE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.AnalystRatingChange", "Analyst Rating Change");
        private static final String PRICE_TARGET_ONLY = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.PriceTargetOnly", "Price Target Only");
        private static final String MARKET_CHATTER = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.MarketChatter", "Market Chatter");
        /**
         * The English pairing spells Watchlist as one word, while the constant's literal uses
         * Watch List.
         */
        private static final String WATCH_LIST_REPORT = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.WatchListReport", "Watchlist Report");
        private static final String BONDS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.Bonds", "Bonds");
        private static final String COMMODITIES = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.Commodities", "Commodities");
        /**
         * The English pairing is Foreign Exchange, while toString for FOREX returns the literal
         * Forex.
         */
        private static final String FOREX = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.Forex", "Foreign Exchange");
        private static final String OPTIONS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.Options", "Options");
        private static final String AEROSPACE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.Aerospace", "Aerospace");
        private static final String AUTOMOTIVE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.Automotive", "Automotive");
        private static final String BASIC_MATERIALS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.BasicMaterials", "Basic Materials");
        private static final String CANNABIS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.Cannabis", "Cannabis");
        private static final String CONSUMER_GOODS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.ConsumerGoods", "Consumer Goods");
        private static final String CONSUMER_SERVICES = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.ConsumerServices", "Consumer Services");
        private static final String FINANCIALS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.Financials", "Financials");
        private static final String HEALTHCARE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.Healthcare", "Healthcare");
        private static final String INDUSTRIAL = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.Industrial", "Industrial");
        private static final String INFRASTRUCTURE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.Infrastructure", "Infrastructure");
        private static final String MANUFACTURING = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.Manufacturing", "Manufacturing");
        private static final String OIL_AND_GAS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.OilAndGas", "Oil and Gas");
        private static final String REAL_ESTATE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.RealEstate", "Real Estate");
        private static final String TECHNOLOGY = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.Technology", "Technology");
        private static final String TELECOMMUNICATIONS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.Telecommunications", "Telecommunications");
        private static final String TRANSPORTATION = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.Transportation", "Transportation");
        private static final String UTILITIES = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.ShortGUINames.Utilities", "Utilities");
    }

    /**
     * Holds the localized full names, one field per constant, initialized together when the first
     * constant reads one of them. The English texts match their ShortGUINames counterparts entry
     * for entry. The keys use FullNameGUINames as the middle segment, though, so a translation can
     * word a full name differently from the short GUI label.
     */
    private static class FullNameGUINames {
        /**
         * Keys here differ from the short GUI keys only in the holder segment. A translation entry
         * has to use this exact segment to reach getFullName and not getShortGUIName.
         */
        private static final String BANKRUPTCY_LIQUIDATION = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.BankruptcyLiquidation", "Bankruptcy/Liquidation");
        private static final String C_LEVEL_CHANGE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.CLevelChange", "C-Level Change");
        private static final String CORPORATE_EARNINGS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.CorporateEarnings", "Corporate Earnings");
        private static final String EARNINGS_REVISION_GUIDANCE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.EarningsRevisionGuidance", "Earnings Revision Guidance");
        private static final String CREDIT_RATINGS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.CreditRatings", "Credit Ratings");
        private static final String DEAL_TERMINATION = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.DealTermination", "Deal Termination");
        private static final String DELISTING = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.Delisting", "Delisting");
        private static final String DIVIDENDS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.Dividends", "Dividends");
        private static final String DRUG_UPDATES = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.DrugUpdates", "Drug Updates");
        private static final String ESG = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.ESG", "ESG");
        private static final String EQUITY_DEBT_OFFERING = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.EquityDebtOffering", "Equity/Debt Offerings");
        private static final String FDA_APPROVAL_REJECTIONS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.FDAApprovalRejections", "FDA Approval/Rejections");
        private static final String GEOPOLITICS_MARKET_NEWS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.GeopoliticsMarketNews", "Geopolitics/Market News");
        private static final String IPO_NEWS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.IPONews", "IPO News");
        private static final String LEGAL_ACTION = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.LegalAction", "Legal Action");
        private static final String LOANS_REVOLVERS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.LoansRevolvers", "Loans/Revolvers");
        private static final String MERGERS_AND_ACQUISITIONS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.MergersAndAcquisitions", "Mergers and Acquisitions");
        private static final String MINING_AND_EXPLORATION = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.MiningAndExploration", "Mining and Exploration");
        private static final String MINORITY_STAKE_DEALS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.MinorityStakeDeals", "Minority Stakes Deals");
        private static final String NAME_CHANGE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.NameChange", "Name Change");
        private static final String NEW_PROJECTS_VENTURES = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.NewProjectsVentures", "New Projects/Ventures");
        private static final String OPERATIONS_UPDATE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.OperationsUpdate", "Operations Update");
        private static final String PROPERTY_TRANSACTION = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.PropertyTransaction", "Property Transaction");
        private static final String REGULATORY_ACTION = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.RegulatoryAction", "Regulatory Action");
        private static final String RESTRUCTURING = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.Restructuring", "Restructuring");
        private static final String SHAREHOLDER_ACTIVISM = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.ShareholderActivism", "Shareholder Activism");
        private static final String STAFFING_ADDS_CUTS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.StaffingAddsCuts", "Staffing/Adds/Cuts");
        private static final String STOCK_BUYBACKS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.StockBuybacks", "Stock Buybacks");
        private static final String TRADING_UPDATE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.TradingUpdate", "Trading Update");
        private static final String CONSUMER_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.ConsumerSector", "Consumer Sector");
        private static final String ENERGY_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.EnergySector", "Energy Sector");
        private static final String FINANCIAL_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.FinancialSector", "Financial Sector");
        private static final String GOLD_AND_METALS_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.GoldAndMetalsSector", "Gold and Metals Sector");
        private static final String HEALTHCARE_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.HealthcareSector", "Healthcare Sector");
        private static final String MANUFACTURING_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.ManufacturingSector", "Manufacturing Sector");
        private static final String MINING_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.MiningSector", "Mining Sector");
        private static final String NATURAL_GAS_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.NaturalGasSector", "Natural Gas Sector");
        private static final String OIL_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.OilSector", "Oil Sector");
        private static final String S_P_SECTOR_SUMMARY = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.SPSectorSummary", "S&P Sector");
        private static final String TECH_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.TechSector", "Technology Sector");
        private static final String PRE_MARKET = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.Premarket", "Pre-Market Movers");
        private static final String EXTENDED_HOURS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.ExtendedHours", "Extended Hours");
        private static final String AFTER_HOURS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.AfterHours", "Post-Market Movers");
        private static final String PREMARKET_DETAILED = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.PremarketDetailed", "Pre-Market - Detailed");
        private static final String MIDDAY_DETAILED = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.MidDayDetailed", "Mid-Day - Detailed");
        private static final String CLOSING_DETAILED = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.ClosingDetailed", "Closing - Detailed");
        private static final String PREMARKET_MINI = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.PremarketMini", "Pre-Market - Mini");
        private static final String MIDDAY_MINI = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.MidDayMini", "Mid-Day - Mini");
        private static final String CLOSING_MINI = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.ClosingMini", "Closing - Mini");
        private static final String EQUITIES = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.Equities", "Equities");
        private static final String ETF = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.ETF", "ETF");
        private static final String USA = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.USA", "USA");
        private static final String ANALYST_INITIATES = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.AnalystInitiates", "Analyst Initiates");
        private static final String ANALYST_DOWNGRADE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.AnalystDowngrade", "Analyst Downgrade");
        private static final String ANALYST_UPGRADE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.AnalystUpgrade", "Analyst Upgrade");
        private static final String ANALYST_REITERATED = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.AnalystReiterated", "Analyst Reiterated");
        private static final String ANALYST_RATING_CHANGE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.AnalystRatingChange", "Analyst Rating Change");
        private static final String PRICE_TARGET_ONLY = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.PriceTargetOnly", "Price Target Only");
        private static final String MARKET_CHATTER = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.MarketChatter", "Market Chatter");
        private static final String WATCH_LIST_REPORT = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.WatchListReport", "Watchlist Report");
        private static final String BONDS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.Bonds", "Bonds");
        private static final String COMMODITIES = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.Commodities", "Commodities");
        private static final String FOREX = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.Forex", "Foreign Exchange");
        private static final String OPTIONS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.Options", "Options");
        private static final String AEROSPACE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.Aerospace", "Aerospace");
        private static final String AUTOMOTIVE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.Automotive", "Automotive");
        private static final String BASIC_MATERIALS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.BasicMaterials", "Basic Materials");
        private static final String CANNABIS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.Cannabis", "Cannabis");
        private static final String CONSUMER_GOODS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.ConsumerGoods", "Consumer Goods");
        private static final String CONSUMER_SERVICES = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.ConsumerServices", "Consumer Services");
        private static final String FINANCIALS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.Financials", "Financials");
        private static final String HEALTHCARE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.Healthcare", "Healthcare");
        private static final String INDUSTRIAL = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.Industrial", "Industrial");
        private static final String INFRASTRUCTURE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.Infrastructure", "Infrastructure");
        private static final String MANUFACTURING = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.Manufacturing", "Manufacturing");
        private static final String OIL_AND_GAS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.OilAndGas", "Oil and Gas");
        private static final String REAL_ESTATE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.RealEstate", "Real Estate");
        private static final String TECHNOLOGY = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.Technology", "Technology");
        private static final String TELECOMMUNICATIONS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.Telecommunications", "Telecommunications");
        private static final String TRANSPORTATION = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.Transportation", "Transportation");
        private static final String UTILITIES = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.FullNameGUINames.Utilities", "Utilities");
    }

    /**
     * Holds the localized descriptions, one field per constant, initialized when the first
     * constant reads one of them. Many entries carry explanatory text rather than a name, but the
     * session, asset and several summary entries simply reuse their label as the description.
     */
    private static class DescriptionGUINames {
        private static final String BANKRUPTCY_LIQUIDATION = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.BankruptcyLiquidation", "Public company bankruptcy");
        /**
         * Keys are matched exactly as written. The keys in this holder use two spellings of the
         * middle segment, DescriptionGUINames and DescriptionGuiNames, so a translation entry must
         * copy the spelling that the field it targets actually uses.
         */
        private static final String C_LEVEL_CHANGE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.CLevelChange", "Public company management changes");
        private static final String CORPORATE_EARNINGS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.CorporateEarnings", "Corporate earnings related");
        private static final String EARNINGS_REVISION_GUIDANCE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.EarningsRevisionGuidance", "Public company earnings revisions");
        private static final String CREDIT_RATINGS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.CreditRatings", "Corporate credit rating changes");
        private static final String DEAL_TERMINATION = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.DealTermination", "M&A deal update/cancellation");
        private static final String DELISTING = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.Delisting", "Stock exchange and index removal");
        private static final String DIVIDENDS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.Dividends", "Corporate dividends");
        private static final String DRUG_UPDATES = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.DrugUpdates", "R&D and pharmaceutical product pipeline");
        private static final String ESG = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.ESG", "Environmental, social and governance");
        private static final String EQUITY_DEBT_OFFERING = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.EquityDebtOffering", "Equity / Debt Offerings");
        private static final String FDA_APPROVAL_REJECTIONS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.FDAApprovalRejections", "Regulatory updates");
        private static final String GEOPOLITICS_MARKET_NEWS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.GeopoliticsMarketNews", "Market and business relevant global geopolitical events");
        private static final String IPO_NEWS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.IPONews", "IPO (initial public offering), filings, previews");
        private static final String LEGAL_ACTION = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.LegalAction", "Antitrust, civil action, counterclaim, pending lawsuit and criminal prosecution");
        private static final String LOANS_REVOLVERS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.LoansRevolvers", "Corporate lending developments");
        private static final String MERGERS_AND_ACQUISITIONS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.MergersAndAcquisitions", "M&A speculation and announcements");
        private static final String MINING_AND_EXPLORATION = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.MiningAndExploration", "Discovery and failure");
        private static final String MINORITY_STAKE_DEALS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.MinorityStakeDeals", "Corporate investment banking");
        private static final String NAME_CHANGE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.NameChange", "Listed entity name change");
        private static final String NEW_PROJECTS_VENTURES = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.NewProjectsVentures", "Line of business updates");
        private static final String OPERATIONS_UPDATE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.OperationsUpdate", "Management updates");
        private static final String PROPERTY_TRANSACTION = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.PropertyTransaction", "Real estate activity");
        private static final String REGULATORY_ACTION = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.RegulatoryAction", "Rulemaking activity, including final rules, interpretive releases, and policy statements");
        private static final String RESTRUCTURING = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.Restructuring", "Corporate changes to cap table");
        private static final String SHAREHOLDER_ACTIVISM = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.ShareholderActivism", "Significant activity likely to affect corporate governance");
        private static final String STAFFING_ADDS_CUTS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.StaffingAddsCuts", "Hiring/firing");
        private static final String STOCK_BUYBACKS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.StockBuybacks", "Re-acquisition by a company of its own stock");
        private static final String TRADING_UPDATE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.TradingUpdate", "Significant price action/summary");
        private static final String CONSUMER_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.ConsumerSector", "Consumer sector summary");
        private static final String ENERGY_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.EnergySector", "Energy sector summary");
        private static final String FINANCIAL_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.FinancialSector", "Financial sector summary");
        private static final String GOLD_AND_METALS_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.GoldAndMetalsSector", "Gold and Metals sector update");
        private static final String HEALTHCARE_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.HealthcareSector", "Healthcare sector summary");
        private static final String MANUFACTURING_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.ManufacturingSector", "Manufacturing sector update");
        private static final String MINING_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.MiningSector", "Mining sector update");
        private static final String NATURAL_GAS_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.NaturalGasSector", "Nat Gas sector update");
        private static final String OIL_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.OilSector", "Oil sector update");
        private static final String S_P_SECTOR_SUMMARY = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.SPSectorSummary", "Weekly highlight of the S&P Sector Spdrs");
        private static final String TECH_SECTOR = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.TechSector", "Technology sector summary");
        /**
         * For the three session entries the English description is the same text as the label, so
         * getDescription and getShortGUIName return the same string unless a translation changes
         * one of them.
         */
        private static final String PRE_MARKET = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.Premarket", "Pre-Market Movers");
        private static final String EXTENDED_HOURS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.ExtendedHours", "Extended Hours");
        private static final String AFTER_HOURS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.AfterHours", "Post-Market Movers");
        /**
         * The detailed and mini pre-market entries pair their distinct keys with this same English
         * text. Only a translation can make their descriptions differ.
         */
        private static final String PREMARKET_DETAILED = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.PremarketDetailed", "Pre-open US market summary");
        private static final String MIDDAY_DETAILED = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.MidDayDetailed", "Mid-day US market summary");
        private static final String CLOSING_DETAILED = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.ClosingDetailed", "Closing US market summary");
        private static final String PREMARKET_MINI = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.PremarketMini", "Pre-open US market summary");
        private static final String MIDDAY_MINI = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.MidDayMini", "Mid-day US market summary");
        private static final String CLOSING_MINI = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.ClosingMini", "Closing US market summary");
        private static final String EQUITIES = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.Equities", "Equities");
        private static final String ETF = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.ETF", "ETF");
        private static final String USA = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGuiNames.USA", "USA");
        /**
         * From this entry on, the keys switch back to the DescriptionGUINames segment used by the
         * first entry in this holder.
         */
        private static final String ANALYST_INITIATES = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.AnalystInitiates", "Analyst initiates coverage");
        private static final String ANALYST_DOWNGRADE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.AnalystDowngrade", "Analyst downgrade");
        private static final String ANALYST_UPGRADE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.AnalystUpgrade", "Analyst upgrade");
        private static final String ANALYST_REITERATED = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.AnalystReiterated", "Analyst reiterates coverage");
        /**
         * The English text names three kinds of rating change. It is the description of
         * ANALYST_RATING_CHANGE, the only trading ideas constant in DEFAULT_LIST.
         */
        private static final String ANALYST_RATING_CHANGE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.AnalystRatingChange", "Indicates an analyst rating change: upgrade, downgrade or initiate");
        private static final String PRICE_TARGET_ONLY = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.PriceTargetOnly", "Analyst issues new target price only");
        private static final String MARKET_CHATTER = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.MarketChatter", "Real time coverage of trading desk rumors and breaking news");
        /**
         * This English text describes after-hours movers for WATCH_LIST_REPORT. It is kept as the
         * description text only and has no effect on grouping or lookup.
         */
        private static final String WATCH_LIST_REPORT = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.WatchListReport", "Stocks with greatest price and volume changes in after-hours");
        private static final String BONDS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.Bonds", "Bonds");
        private static final String COMMODITIES = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.Commodities", "Commodities");
        private static final String FOREX = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.Forex", "Foreign Exchange");
        private static final String OPTIONS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.Options", "Options");
        /**
         * The industry descriptions through UTILITIES are built from the industry name in their
         * English text. Like every field here, each one is resolved once, when this holder first
         * initializes.
         */
        private static final String AEROSPACE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.Aerospace", "Aerospace Industry");
        private static final String AUTOMOTIVE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.Automotive", "Automotive Industry");
        private static final String BASIC_MATERIALS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.BasicMaterials", "Basic Materials Industry");
        private static final String CANNABIS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.Cannabis", "Cannabis Industry");
        private static final String CONSUMER_GOODS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.ConsumerGoods", "Consumer Goods Industry");
        private static final String CONSUMER_SERVICES = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.ConsumerServices", "Consumer Services Industry");
        private static final String FINANCIALS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.Financials", "Financials Industry");
        private static final String HEALTHCARE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.Healthcare", "Healthcare Industry");
        private static final String INDUSTRIAL = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.Industrial", "Industrial");
        private static final String INFRASTRUCTURE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.Infrastructure", "Infrastructure Industry");
        private static final String MANUFACTURING = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.Manufacturing", "Manufacturing Industry");
        private static final String OIL_AND_GAS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.OilAndGas", "Oil and Gas Industry");
        private static final String REAL_ESTATE = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.RealEstate", "Real Estate Industry");
        private static final String TECHNOLOGY = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.Technology", "Technology Industry");
        private static final String TELECOMMUNICATIONS = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.Telecommunications", "Telecommunications Industry");
        private static final String TRANSPORTATION = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.Transportation", "Transportation Industry");
        private static final String UTILITIES = LocalizerHook.getString_u("commonmedia.util.MTNewsCategory.DescriptionGUINames.Utilities", "Utilities Industry");
    }
}
