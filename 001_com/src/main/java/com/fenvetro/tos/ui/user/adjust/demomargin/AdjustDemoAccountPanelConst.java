/*
 * Holds the fixed texts of the demo account adjustment panel: the title, field labels, validation
 * messages, the preset cash choices, the fragments of the margin-type change notice, and a
 * description for each DemoAccountType. Each value is looked up by key through LocalizerHook, with
 * an English text passed alongside. The lookup happens once, when the class is first initialized,
 * so the fields keep those results afterwards. Two read-only collections are built from these
 * strings, so callers can share them but cannot change them.
 */
package com.fenvetro.tos.ui.user.adjust.demomargin;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Has only static fields and no instance state or methods.
 */
class AdjustDemoAccountPanelConst {
    /**
     * Keys follow the pattern userbase.demomargin.AdjustDemoAccountPanelConst.<Name>, and the
     * second argument is the English text paired with each key.
     */
    static final String TITLE = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.Title", "Account Adjustments...");
    static final String ERROR_PARSE_CASH = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.ErrorParseCash", "Could not parse new account cash");
    static final String ERROR_NON_POSITIVE_CACHE = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.ErrorNonPositiveCache", "Cash amount must be positive");
    static final String ERROR_MAX_CASH = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.ErrorMaxCash", "Maximum cash amount can be entered is 1,000,000");
    static final String ACCOUNT_MARGIN_TYPE = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.AccountMarginType", "Account Margin Type:");
    static final String SET_ACCOUNT_CASH_TO = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.SetAccountCashTo", "Set Account Cash to:");

    static final String RESET_ALL_BALANCES_AND_POSITIONS = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.ResetAllBalancesAndPositions", "Reset All Balances and Positions");
    static final String BUTTON_APPLY_TEXT = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.ButtonApplyText", "Apply");
    static final String BUTTON_TEXT_HAP = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.ButtonTextHap", "    ");
    static final String NO_CHANGE = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.NoChange", " (No Change)");

    /**
     * The preset amounts are display strings with thousands separators, not numbers, so any code
     * that needs the amount must parse them; DEFAULT and CURRENT are words rather than amounts.
     */
    static final String ACCOUNT_CASH_VALUE_1 = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.AccountCashValue1", "25,000");
    static final String ACCOUNT_CASH_VALUE_2 = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.AccountCashValue2", "50,000");
    static final String ACCOUNT_CASH_VALUE_3 = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.AccountCashValue3", "100,000");
    static final String ACCOUNT_CASH_VALUE_4 = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.AccountCashValue4", "125,000");
    static final String ACCOUNT_CASH_VALUE_5 = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.AccountCashValue5", "150,000");
    static final String ACCOUNT_CASH_VALUE_DEFAULT = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.AccountCashValueDefault", "DEFAULT");
    static final String ACCOUNT_CASH_VALUE_CURRENT = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.AccountCashValueCurrent", "CURRENT (No Change)");


    /**
     * Static fields initialize from top to bottom, so the seven constants above must stay declared
     * before this list; if they were moved below it, the list would hold nulls. The double-brace
     * block creates an anonymous LinkedList subclass that adds the entries in this fixed order.
     * The unmodifiable wrapper makes add or remove throw UnsupportedOperationException.
     */
    static final List<String> ACCOUNT_CASH_VALUES = Collections.unmodifiableList(new LinkedList<String>() {{
        add(ACCOUNT_CASH_VALUE_1);
        add(ACCOUNT_CASH_VALUE_2);
        add(ACCOUNT_CASH_VALUE_3);
        add(ACCOUNT_CASH_VALUE_4);
        add(ACCOUNT_CASH_VALUE_5);
        add(ACCOUNT_CASH_VALUE_DEFAULT);
        add(ACCOUNT_CASH_VALUE_CURRENT);
    }});

    /**
     * Fragments that begin or end with a space, such as MARGIN_TEXT_2 and MARGIN_TEXT_3, carry
     * that space as part of their value, so trimming them would change any text built from them.
     */
    static final String MARGIN_TEXT_1 = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.MarginText1", "This will change the margining type used for this demo");
    static final String MARGIN_TEXT_2 = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.MarginText2", "account from ");
    static final String MARGIN_TEXT_3 = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.MarginText3", " to ");
    static final String MARGIN_TEXT_4 = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.MarginText4", ".");
    static final String MARGIN_TEXT_5 = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.MarginText5", "NOTE: Changing the Margin Type of this account will affect the");
    static final String MARGIN_REQUIREMENT = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.MarginRequirement", "Margin Requirement");
    static final String MARGIN_TEXT_6 = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.MarginText6", " held in the account as well as the available");
    static final String BUYING_POWER = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.BuyingPower", "Buying Power");
    static final String MARGIN_TEXT_7 = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.MarginText4", ".");
    static final String MARGIN_DESCRIPTION = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.MarginDescription", "A Margin Account is an account that allows a client to borrow money from a brokerage firm against cash and margin-eligible securities that are held in that account.");
    static final String IRA_MARGIN_DESCRIPTION = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.IraMarginDescription", "An IRA (or Individual Retirement Account) is a account type which provides tax advantages for retirement. In this type of account, borrowing against the value of the securities in the account is not permitted and the maintenance requirements for some securities may be higher than in other types of accounts.");
    static final String PORTFOLIO_MARGIN_DESCRIPTION = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountPanelConst.PortfolioMarginDescription", "Portfolio Margin is a different type of account margining available which calculates the funds available for trading in the account based upon the price ranges and volatility projected for all securities held in the account. Please note, a Portfolio Margin account must retain a net liquidation value of at least $100,000 to avoid going into a call.");

    /**
     * Suppresses the missing serialVersionUID warning, which arises because the anonymous EnumMap
     * subclass is serializable.
     */
    @SuppressWarnings("serial")
    static final Map<DemoAccountType, String> DESCRIPTIONS = Collections.<DemoAccountType, String>unmodifiableMap(new EnumMap<DemoAccountType, String>(DemoAccountType.class) {{
        // Every one of the four DemoAccountType constants gets an entry here, and MARGIN and
        // CA_MARGIN share one text. EnumMap iterates in enum declaration order. As with the list
        // above, the description constants must be declared earlier in the class, or the map would
        // store nulls.
        put(DemoAccountType.MARGIN, MARGIN_DESCRIPTION);
        put(DemoAccountType.CA_MARGIN, MARGIN_DESCRIPTION);
        put(DemoAccountType.PORTFOLIO_MARGIN, PORTFOLIO_MARGIN_DESCRIPTION);
        put(DemoAccountType.IRA_MARGIN, IRA_MARGIN_DESCRIPTION);
    }});

}
