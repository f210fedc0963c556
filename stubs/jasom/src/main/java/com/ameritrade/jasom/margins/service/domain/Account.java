// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import com.ameritrade.jasom.margins.service.calculator.PNRResult;
import com.ameritrade.jasom.margins.service.calculator.RuleEngine;
import com.ameritrade.jasom.margins.service.calculator.accountmethod.AccountMethods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A brokerage account as the margin calculation sees it: sub-accounts with cash and positions,
 * open orders, the approvals and, after a calculation, its balance.
 */
public class Account implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public enum TradingFundsType {
        Cash, Margin, DayTrade, IRAMargin, IRADayTrade, TwoXEquity, PortfolioMargining, Forex, Futures
    }

    public enum OptionLevel {
        None, Long, CoveredCalls, Spreads, Full
    }

    private String accountID;
    private String accountNumber;
    private String accountType;
    private TradingFundsType tradingFundsType = TradingFundsType.Margin;
    private OptionLevel optionLevelApproval = OptionLevel.Full;
    private boolean marginApproval;
    private boolean includeLongOption;
    private boolean includeNonMarginable;
    private int dayTradeFactor = 4;
    private int officeCode;
    private List<SubAccount> subAccounts = new ArrayList<>();
    private List<Order> openOrders = new ArrayList<>();
    private AccountBalance accountBalance;
    private PNRResult pnrResult;
    private double shortPutMaxLoss;
    private boolean hasNakedCall;
    private RuleEngine ruleEngine;

    public String getAccountID() { return accountID; }
    public void setAccountID(String accountID) { this.accountID = accountID; }
    public String getAccountNumber() { return accountNumber; }
    public void setAccountNumber(String accountNumber) { this.accountNumber = accountNumber; }
    public String getAccountType() { return accountType; }
    public void setAccountType(String accountType) { this.accountType = accountType; }
    public TradingFundsType getTradingFundsType() { return tradingFundsType; }
    public void setTradingFundsType(TradingFundsType tradingFundsType) { this.tradingFundsType = tradingFundsType; }
    public OptionLevel getOptionLevelApproval() { return optionLevelApproval; }
    public void setOptionLevelApproval(OptionLevel optionLevelApproval) { this.optionLevelApproval = optionLevelApproval; }
    public boolean isMarginApproval() { return marginApproval; }
    public void setMarginApproval(boolean marginApproval) { this.marginApproval = marginApproval; }
    public boolean isIncludeLongOption() { return includeLongOption; }
    public void setIncludeLongOption(boolean includeLongOption) { this.includeLongOption = includeLongOption; }
    public boolean isIncludeNonMarginable() { return includeNonMarginable; }
    public void setIncludeNonMarginable(boolean includeNonMarginable) { this.includeNonMarginable = includeNonMarginable; }
    public int getDayTradeFactor() { return dayTradeFactor; }
    public void setDayTradeFactor(int dayTradeFactor) { this.dayTradeFactor = dayTradeFactor; }
    public int getOfficeCode() { return officeCode; }
    public void setOfficeCode(int officeCode) { this.officeCode = officeCode; }
    public AccountBalance getAccountBalance() { return accountBalance; }
    public void setAccountBalance(AccountBalance accountBalance) { this.accountBalance = accountBalance; }

    /**
     * @return the points of no return of the last calculation, null if none were asked for.
     */
    public PNRResult getPNRResult() { return pnrResult; }
    public void setPNRResult(PNRResult pnrResult) { this.pnrResult = pnrResult; }

    /**
     * @return the most the account's uncovered short puts can lose: strikes times quantity.
     */
    public double getShortPutMaxLoss() { return shortPutMaxLoss; }
    public void setShortPutMaxLoss(double shortPutMaxLoss) { this.shortPutMaxLoss = shortPutMaxLoss; }

    /**
     * @return true if the account holds an uncovered short call.
     */
    public boolean getHasNakedCall() { return hasNakedCall; }
    public void setHasNakedCall(boolean hasNakedCall) { this.hasNakedCall = hasNakedCall; }

    /**
     * @return the sub-accounts; the list may be added to.
     */
    public List<SubAccount> getSubAccounts() {
        return subAccounts;
    }

    /**
     * @return the sub-account of the type, created and added if the account has none.
     */
    public SubAccount getSubAccountByType(SubAccount.SubAccountType type) {
        for (SubAccount sub : subAccounts) {
            if (sub.getType() == type)
                return sub;
        }
        SubAccount sub = new SubAccount(type);
        subAccounts.add(sub);
        return sub;
    }

    public void addOrder(Order order) {
        openOrders.add(order);
    }

    public List<Order> getOpenOrders() {
        return openOrders;
    }

    /**
     * @return positions of every sub-account.
     */
    public List<Position> getPositions() {
        List<Position> positions = new ArrayList<>();
        for (SubAccount sub : subAccounts)
            positions.addAll(sub.getPositions());
        return positions;
    }

    /**
     * @return positions and the legs of the open orders.
     */
    public List<Component> getComponents() {
        List<Component> components = new ArrayList<>(getPositions());
        for (Order order : openOrders)
            components.addAll(order.getOrderParts());
        return Collections.unmodifiableList(components);
    }

    public boolean isMarginAccount() {
        return marginApproval && tradingFundsType != TradingFundsType.Cash && tradingFundsType != TradingFundsType.TwoXEquity;
    }

    public boolean isDayTradeAccount() {
        return tradingFundsType == TradingFundsType.DayTrade || tradingFundsType == TradingFundsType.IRADayTrade;
    }

    /**
     * @return the rates the last calculation used, null before any calculation.
     */
    public RuleEngine getRuleEngine() {
        return ruleEngine;
    }

    public void setRuleEngine(RuleEngine ruleEngine) {
        this.ruleEngine = ruleEngine;
    }

    public AccountMethods getAccountMethods() {
        return new AccountMethods(this);
    }

    /**
     * @return a copy with copies of the sub-accounts and positions, the same open orders and no
     * balance.
     */
    @Override
    public Account clone() {
        try {
            Account copy = (Account) super.clone();
            copy.subAccounts = new ArrayList<>();
            for (SubAccount sub : subAccounts)
                copy.subAccounts.add(sub.clone());
            copy.openOrders = new ArrayList<>(openOrders);
            copy.accountBalance = null;
            copy.pnrResult = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "Account[" + accountID + " " + tradingFundsType + "]";
    }
}
