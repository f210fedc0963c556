// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import com.ameritrade.jasom.margins.service.riskbasedmargin.RiskBasedMarginingResult;
import com.ameritrade.jasom.margins.service.spanmargin.SPANMarginingResult;

import java.io.Serializable;

/**
 * The balance of an account. The inputs (cash receipts and holds, SMA, day trading buying power,
 * cash available with money market funds, buying power adjustment) come from the account's owner;
 * a calculation fills the rest.
 */
public class AccountBalance implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Account account;

    // inputs
    private double cashAvailableTradingWithMMF;
    private double cashAvailableWithdrawalWithMMF;
    private double cashReceipts;
    private double cashHold;
    private double smaAmount;
    private double buyingPowerAdjustment;
    private double dayTradingBuyingPowerAmount;
    private double startOfDayDayTradingBuyingPower;

    // results
    private double totalCashAmount;
    private double netCashAmount;
    private double segregatedCashAmount;
    private double moneyMarketFundAmount;
    private double liquidationValue;
    private double equityAmount;
    private double longMarketValue;
    private double longMarginValue;
    private double shortMarginValue;
    private double maintenanceRequirementAmount;
    private double regTRequirementAmount;
    private double sroRequirementAmount;
    private double availableFundsAmount;
    private double availableFundsNonMarginableTradeAmount;
    private double cashAvailableNonMarginableTradeAmount;
    private double buyingPowerWithMMFAmount;
    private double maintenanceCallAmount;
    private double regTCallAmount;
    private double dayTradingEquityCallAmount;
    private double dtbpCallAmount;
    private SPANMarginingResult spanResult;
    private RiskBasedMarginingResult tdacpmResult;
    private RiskBasedMarginingResult eprResult;

    public AccountBalance(Account account) {
        this.account = account;
    }

    /**
     * Creates the balance of another account with the inputs of this one.
     */
    public AccountBalance copyInputsFor(Account other) {
        AccountBalance copy = new AccountBalance(other);
        copy.cashAvailableTradingWithMMF = cashAvailableTradingWithMMF;
        copy.cashAvailableWithdrawalWithMMF = cashAvailableWithdrawalWithMMF;
        copy.cashReceipts = cashReceipts;
        copy.cashHold = cashHold;
        copy.smaAmount = smaAmount;
        copy.buyingPowerAdjustment = buyingPowerAdjustment;
        copy.dayTradingBuyingPowerAmount = dayTradingBuyingPowerAmount;
        copy.startOfDayDayTradingBuyingPower = startOfDayDayTradingBuyingPower;
        return copy;
    }

    public Account getAccount() { return account; }

    public double getCashAvailableTradingWithMMF() { return cashAvailableTradingWithMMF; }
    public void setCashAvailableTradingWithMMF(double v) { cashAvailableTradingWithMMF = v; }
    public void addCashAvailableTradingWithMMF(double v) { cashAvailableTradingWithMMF += v; }
    public double getCashAvailableWithdrawalWithMMF() { return cashAvailableWithdrawalWithMMF; }
    public void setCashAvailableWithdrawalWithMMF(double v) { cashAvailableWithdrawalWithMMF = v; }
    public void addCashAvailableWithdrawalWithMMF(double v) { cashAvailableWithdrawalWithMMF += v; }
    public double getCashReceipts() { return cashReceipts; }
    public void setCashReceipts(double v) { cashReceipts = v; }
    public double getCashHold() { return cashHold; }
    public void setCashHold(double v) { cashHold = v; }
    public double getSmaAmount() { return smaAmount; }
    public void setSmaAmount(double v) { smaAmount = v; }
    public double getBuyingPowerAdjustment() { return buyingPowerAdjustment; }
    public void setBuyingPowerAdjustment(double v) { buyingPowerAdjustment = v; }
    public double getDayTradingBuyingPowerAmount() { return dayTradingBuyingPowerAmount; }
    public void setDayTradingBuyingPowerAmount(double v) { dayTradingBuyingPowerAmount = v; }
    public double getStartOfDayDayTradingBuyingPower() { return startOfDayDayTradingBuyingPower; }
    public void setStartOfDayDayTradingBuyingPower(double v) { startOfDayDayTradingBuyingPower = v; }

    public double getTotalCashAmount() { return totalCashAmount; }
    public void setTotalCashAmount(double v) { totalCashAmount = v; }
    public double getNetCashAmount() { return netCashAmount; }
    public void setNetCashAmount(double v) { netCashAmount = v; }
    public double getSegregatedCashAmount() { return segregatedCashAmount; }
    public void setSegregatedCashAmount(double v) { segregatedCashAmount = v; }
    public double getMoneyMarketFundAmount() { return moneyMarketFundAmount; }
    public void setMoneyMarketFundAmount(double v) { moneyMarketFundAmount = v; }
    public double getLiquidationValue() { return liquidationValue; }
    public void setLiquidationValue(double v) { liquidationValue = v; }
    public double getEquityAmount() { return equityAmount; }
    public void setEquityAmount(double v) { equityAmount = v; }

    /**
     * Adds to the equity, and with it to the equity percentage.
     */
    public void addEquity(double v) { equityAmount += v; }

    public double getLongMarketValue() { return longMarketValue; }
    public void setLongMarketValue(double v) { longMarketValue = v; }

    /**
     * @return equity as a fraction of the long market value; 1 without long positions.
     */
    public double getEquityPercentage() {
        return longMarketValue > 0 ? equityAmount / longMarketValue : 1;
    }

    public double getLongMarginValue() { return longMarginValue; }
    public void setLongMarginValue(double v) { longMarginValue = v; }
    public double getShortMarginValue() { return shortMarginValue; }
    public void setShortMarginValue(double v) { shortMarginValue = v; }
    public double getMaintenanceRequirementAmount() { return maintenanceRequirementAmount; }
    public void setMaintenanceRequirementAmount(double v) { maintenanceRequirementAmount = v; }
    public double getRegTRequirementAmount() { return regTRequirementAmount; }
    public void setRegTRequirementAmount(double v) { regTRequirementAmount = v; }
    public double getSRORequirementAmount() { return sroRequirementAmount; }
    public void setSRORequirementAmount(double v) { sroRequirementAmount = v; }

    /**
     * @return equity above the maintenance requirement; negative for a deficiency.
     */
    public double getMaintenanceExcessDeficiencyAmount() {
        return equityAmount - maintenanceRequirementAmount;
    }

    /**
     * @return Reg T excess: equity above the initial requirement, adjusted.
     */
    public double getAvailableFundsAmount() { return availableFundsAmount; }
    public void setAvailableFundsAmount(double v) { availableFundsAmount = v; }

    /**
     * @return funds for trades without loan value (option buying power) of a margin account.
     */
    public double getAvailableFundsnonMarginableTradeAmount() { return availableFundsNonMarginableTradeAmount; }
    public void setAvailableFundsnonMarginableTradeAmount(double v) { availableFundsNonMarginableTradeAmount = v; }

    /**
     * @return funds for trades without loan value (option buying power) of a cash account.
     */
    public double getCashAvailableNonMarginableTradeAmount() { return cashAvailableNonMarginableTradeAmount; }
    public void setCashAvailableNonMarginableTradeAmount(double v) { cashAvailableNonMarginableTradeAmount = v; }

    /**
     * @return buying power for marginable stock, money market funds included.
     */
    public double getBuyingPowerWithMMFAmount() { return buyingPowerWithMMFAmount; }
    public void setBuyingPowerWithMMFAmount(double v) { buyingPowerWithMMFAmount = v; }
    public double getMaintenanceCallAmount() { return maintenanceCallAmount; }
    public void setMaintenanceCallAmount(double v) { maintenanceCallAmount = v; }
    public double getRegTCallAmount() { return regTCallAmount; }
    public void setRegTCallAmount(double v) { regTCallAmount = v; }
    public double getDayTradingEquityCallAmount() { return dayTradingEquityCallAmount; }
    public void setDayTradingEquityCallAmount(double v) { dayTradingEquityCallAmount = v; }
    public double getDTBPCallAmount() { return dtbpCallAmount; }
    public void setDTBPCallAmount(double v) { dtbpCallAmount = v; }

    /**
     * @return SPAN margin of the futures positions, null if the account has none.
     */
    public SPANMarginingResult getSPANResult() { return spanResult; }
    public void setSPANResult(SPANMarginingResult spanResult) { this.spanResult = spanResult; }

    /**
     * @return risk-based (portfolio) margin of the account, null for other accounts.
     */
    public RiskBasedMarginingResult getTDACPMResult() { return tdacpmResult; }
    public void setTDACPMResult(RiskBasedMarginingResult result) { this.tdacpmResult = result; }

    /**
     * @return risk-based figures at the expected price ranges of the underlyings, null if none.
     */
    public RiskBasedMarginingResult getEPRResult() { return eprResult; }
    public void setEPRResult(RiskBasedMarginingResult result) { this.eprResult = result; }
}
