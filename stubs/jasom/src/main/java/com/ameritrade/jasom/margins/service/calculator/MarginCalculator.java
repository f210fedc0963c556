// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.calculator;

import com.ameritrade.jasom.margins.service.domain.AbstractOption;
import com.ameritrade.jasom.margins.service.domain.Account;
import com.ameritrade.jasom.margins.service.domain.AccountBalance;
import com.ameritrade.jasom.margins.service.domain.Component;
import com.ameritrade.jasom.margins.service.domain.ComponentStrategy;
import com.ameritrade.jasom.margins.service.domain.Equity;
import com.ameritrade.jasom.margins.service.domain.Forex;
import com.ameritrade.jasom.margins.service.domain.Futures;
import com.ameritrade.jasom.margins.service.domain.FuturesOption;
import com.ameritrade.jasom.margins.service.domain.Option;
import com.ameritrade.jasom.margins.service.domain.Position;
import com.ameritrade.jasom.margins.service.domain.Security;
import com.ameritrade.jasom.margins.service.domain.Strategy;
import com.ameritrade.jasom.margins.service.domain.SubAccount;
import com.ameritrade.jasom.margins.service.exceptions.ErrorCode;
import com.ameritrade.jasom.margins.service.exceptions.MarginsError;
import com.ameritrade.jasom.margins.service.matching.StrategyGroupSet;
import com.ameritrade.jasom.margins.service.rate.caching.FuturesRule;
import com.ameritrade.jasom.margins.service.rate.caching.HouseRule;
import com.ameritrade.jasom.margins.service.rate.caching.PMRule;
import com.ameritrade.jasom.margins.service.rate.caching.RulesCache;
import com.ameritrade.jasom.margins.service.rate.caching.SpecialRule;
import com.ameritrade.jasom.margins.service.riskbasedmargin.ClassGroup;
import com.ameritrade.jasom.margins.service.riskbasedmargin.PMRequirement;
import com.ameritrade.jasom.margins.service.riskbasedmargin.ProductGroup;
import com.ameritrade.jasom.margins.service.riskbasedmargin.RBHGroup;
import com.ameritrade.jasom.margins.service.riskbasedmargin.RiskArray;
import com.ameritrade.jasom.margins.service.riskbasedmargin.RiskBasedMarginingResult;
import com.ameritrade.jasom.margins.service.spanmargin.CombinedCommodity;
import com.ameritrade.jasom.margins.service.spanmargin.SPANMarginingResult;
import com.ameritrade.jasom.margins.service.spanmargin.SPANRiskArray;
import com.ameritrade.jasom.margins.service.spanmargin.SpreadChargeParameters;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Computes the balance of an account from its positions and cash at given prices.
 * <p>
 * Securities positions are matched into Reg T strategies per underlying: covered calls and puts,
 * spreads, and what is left alone. Requirements are what a strategy needs beyond its own market
 * value (equity), so that equity less requirement is its effect on buying power: long stock its
 * loan value (50% Reg T, house rate for maintenance), long options nothing, uncovered short
 * options their premium plus the house rate of the underlying less the out-of-the-money amount
 * (at least 10% of the underlying or strike), spreads the most they can lose at the strikes.
 * Futures are margined by SPAN, portfolio margin accounts by risk arrays.
 */
public final class MarginCalculator {
    /**
     * Prices securities for a calculation.
     */
    public interface Prices {
        double of(Security security);
    }

    /**
     * Current prices of the securities.
     */
    public static final Prices MARKET = Security::getPrice;

    static final double REG_T_RATE = 0.5;
    static final double OPTION_MINIMUM_RATE = 0.1;
    static final double DEFAULT_LONG_MAINTENANCE = 0.25;

    /**
     * Price moves of the portfolio margin scenarios when the rules give none: -15% to +15%.
     */
    private static final double[] DEFAULT_PM_MOVES = {-0.15, -0.12, -0.09, -0.06, -0.03, 0.03, 0.06, 0.09, 0.12, 0.15};
    private static final double DEFAULT_PM_MINIMUM = 37.5;
    private static final int EPR_ARRAY_SIZE = 10;

    private final RulesCache rules;
    private final long time;

    public MarginCalculator(RulesCache rules, long time) {
        this.rules = rules;
        this.time = time;
    }

    /**
     * The figures of an account at some prices.
     */
    public static final class Figures {
        public double totalCash;
        public double segregatedCash;
        public double moneyMarket;
        public double longMarketValue;
        public double shortMarketValue;
        public double longMarginValue;
        public double equity;
        public double maintenance;
        public double regT;
        public double cashRequirement;
        public double shortPutMaxLoss;
        public boolean nakedCall;
        public StrategyGroupSet matches = new StrategyGroupSet();
        public SPANMarginingResult span;
        public RiskBasedMarginingResult riskBased;
        public RiskBasedMarginingResult epr;
        public final List<MarginsError> warnings = new ArrayList<>();
    }

    /**
     * Computes the account's balance at market prices and stores it, with the uncovered short
     * option figures, in the account.
     */
    public Figures calculate(Account account) {
        Figures f = figures(account, MARKET);
        AccountBalance b = account.getAccountBalance();
        if (b == null) {
            b = new AccountBalance(account);
            account.setAccountBalance(b);
        }
        b.setTotalCashAmount(f.totalCash);
        b.setNetCashAmount(f.totalCash);
        b.setSegregatedCashAmount(f.segregatedCash);
        b.setMoneyMarketFundAmount(f.moneyMarket);
        b.setLiquidationValue(f.equity);
        b.setEquityAmount(f.equity);
        b.setLongMarketValue(f.longMarketValue);
        b.setLongMarginValue(f.longMarginValue);
        b.setShortMarginValue(f.shortMarketValue);
        b.setMaintenanceRequirementAmount(f.maintenance);
        b.setRegTRequirementAmount(f.regT);
        b.setSPANResult(f.span);
        b.setTDACPMResult(f.riskBased);
        b.setEPRResult(f.epr);
        fillAvailableFunds(account, b, f.regT, f.cashRequirement);
        account.setHasNakedCall(f.nakedCall);
        account.setShortPutMaxLoss(f.shortPutMaxLoss);
        account.setRuleEngine(new RuleEngine(interestRate(account)));
        return f;
    }

    /**
     * @return the interest rate of the first option quote that has one, 0 if none does.
     */
    private static double interestRate(Account account) {
        for (Position p : account.getPositions()) {
            Security s = p.getSecurity();
            if (s.isOption() && s.getQuote() != null && !Double.isNaN(s.getQuote().getInterestRate()))
                return s.getQuote().getInterestRate();
        }
        return 0;
    }

    /**
     * Derives available funds, buying powers and calls from the balance's equity and the
     * requirements.
     */
    public static void fillAvailableFunds(Account account, AccountBalance b, double regT, double cashRequirement) {
        double available = b.getEquityAmount() - regT - cashRequirement - b.getCashHold()
            + (Double.isNaN(b.getBuyingPowerAdjustment()) ? 0 : b.getBuyingPowerAdjustment());
        b.setAvailableFundsAmount(available);
        double maintenanceExcess = b.getMaintenanceExcessDeficiencyAmount();
        b.setAvailableFundsnonMarginableTradeAmount(Math.max(0, Math.min(available, maintenanceExcess)));
        if (account.isMarginAccount()) {
            b.setBuyingPowerWithMMFAmount(Math.max(0, available / REG_T_RATE));
            b.setCashAvailableNonMarginableTradeAmount(Math.max(0, Math.min(available, maintenanceExcess)));
        } else {
            double cash = b.getCashAvailableTradingWithMMF() - cashRequirement;
            b.setBuyingPowerWithMMFAmount(Math.max(0, cash));
            b.setCashAvailableNonMarginableTradeAmount(Math.max(0, cash));
        }
        b.setMaintenanceCallAmount(Math.max(0, -maintenanceExcess));
        b.setRegTCallAmount(account.isMarginAccount() ? Math.max(0, -available) : 0);
        b.setDayTradingEquityCallAmount(account.isDayTradeAccount() ? Math.max(0, 25000 - b.getEquityAmount()) : 0);
        b.setDTBPCallAmount(account.isDayTradeAccount() ? Math.max(0, -b.getDayTradingBuyingPowerAmount()) : 0);
    }

    /**
     * Computes the figures of the account at the given prices without changing it.
     */
    public Figures figures(Account account, Prices prices) {
        Figures f = new Figures();
        boolean cashAccount = !account.isMarginAccount();
        for (SubAccount sub : account.getSubAccounts()) {
            f.totalCash += sub.getTotalCashAmount();
            if (sub.getType() == SubAccount.SubAccountType.Cash)
                f.segregatedCash += sub.getTotalCashAmount();
        }
        Map<Security, List<Position>> byUnderlying = new LinkedHashMap<>();
        List<Position> futures = new ArrayList<>();
        List<Position> pmPositions = new ArrayList<>();
        boolean portfolio = account.getTradingFundsType() == Account.TradingFundsType.PortfolioMargining;
        for (Position p : account.getPositions()) {
            if (p.getSecurityQuantity() == 0)
                continue;
            Security s = p.getSecurity();
            double value = marketValue(p, prices);
            if (s instanceof Futures || s instanceof FuturesOption) {
                futures.add(p);
                if (s instanceof Futures)
                    value = p.getSignedQuantity() * (prices.of(s) - p.getTransactionPrice()) * s.getSecurityMultiplier();
            } else if (s instanceof Forex) {
                value = p.getSignedQuantity() * (prices.of(s) - p.getTransactionPrice()) * ((Forex) s).getConversionRate();
                double notional = Math.abs(p.getSignedQuantity() * prices.of(s) * ((Forex) s).getConversionRate());
                f.maintenance += notional * forexRate();
                f.regT += notional * forexRate();
            } else if (portfolio && p.isPMCalc()) {
                pmPositions.add(p);
            } else {
                byUnderlying.computeIfAbsent(s.getMainUnderlyingSecurity(), k -> new ArrayList<>()).add(p);
            }
            if (value >= 0)
                f.longMarketValue += value;
            else
                f.shortMarketValue -= value;
            if (s.isMoneyMarketFund())
                f.moneyMarket += value;
            else if (value > 0 && Boolean.TRUE.equals(s.isMarginable()) && !s.isOption())
                f.longMarginValue += value * (1 - REG_T_RATE);
        }
        f.equity = f.totalCash + f.longMarketValue - f.shortMarketValue;

        for (Map.Entry<Security, List<Position>> e : byUnderlying.entrySet())
            match(account, e.getKey(), e.getValue(), prices, cashAccount, f);
        if (!futures.isEmpty()) {
            f.span = span(futures, prices);
            f.maintenance += f.span.getMaintenanceMargin();
            f.regT += f.span.getInitialMargin();
        }
        if (!pmPositions.isEmpty()) {
            f.riskBased = riskBased(pmPositions, prices);
            f.epr = eprRiskBased(pmPositions, prices);
            double requirement = f.riskBased.getRequirement();
            double pmEquity = 0;
            for (Position p : pmPositions)
                pmEquity += marketValue(p, prices);
            // requirement beyond the positions' own equity, as for the Reg T strategies
            f.maintenance += Math.max(0, requirement + pmEquity);
            f.regT += Math.max(0, requirement + pmEquity);
        }
        return f;
    }

    static double marketValue(Component c, Prices prices) {
        return c.getSignedQuantity() * prices.of(c.getSecurity()) * c.getSecurity().getSecurityMultiplier();
    }

    private double forexRate() {
        return 0.02;
    }

    // ------------------------------------------------------------------ Reg T matching

    private static final class Item {
        final Position position;
        double remaining;

        Item(Position position) {
            this.position = position;
            this.remaining = position.getSignedQuantity();
        }

        Security security() {
            return position.getSecurity();
        }

        AbstractOption<?> option() {
            return (AbstractOption<?>) position.getSecurity();
        }
    }

    private void match(Account account, Security underlying, List<Position> positions, Prices prices, boolean cashAccount, Figures f) {
        List<Item> stock = new ArrayList<>();
        List<Item> calls = new ArrayList<>();
        List<Item> puts = new ArrayList<>();
        List<Item> others = new ArrayList<>();
        for (Position p : positions) {
            Item item = new Item(p);
            if (p.getSecurity() instanceof AbstractOption)
                (((AbstractOption<?>) p.getSecurity()).isCall() ? calls : puts).add(item);
            else if (p.getSecurity().equals(underlying))
                stock.add(item);
            else
                others.add(item);
        }
        double u = prices.of(underlying);
        calls.sort(Comparator.comparingDouble(i -> i.option().getStrikePrice()));
        puts.sort(Comparator.comparingDouble((Item i) -> i.option().getStrikePrice()).reversed());

        // covered calls and covered puts
        for (Item call : calls) {
            for (Item s : stock) {
                double shares = call.option().getDeliverableShares();
                double contracts = Math.min(-call.remaining, Math.floor(s.remaining / shares));
                if (call.remaining < 0 && contracts > 0) {
                    addCovered(account, Strategy.StrategyType.CoveredCall, s, contracts * shares, call, contracts, underlying, prices, cashAccount, f);
                }
            }
        }
        for (Item put : puts) {
            for (Item s : stock) {
                double shares = put.option().getDeliverableShares();
                double contracts = Math.min(-put.remaining, Math.floor(-s.remaining / shares));
                if (put.remaining < 0 && contracts > 0) {
                    addCovered(account, Strategy.StrategyType.CoveredPut, s, -contracts * shares, put, contracts, underlying, prices, cashAccount, f);
                }
            }
        }
        // spreads
        if (account.getOptionLevelApproval() == Account.OptionLevel.Spreads || account.getOptionLevelApproval() == Account.OptionLevel.Full) {
            formSpreads(calls, true, underlying, u, prices, f);
            formSpreads(puts, false, underlying, u, prices, f);
        }
        // what is left alone
        for (Item s : stock) {
            if (s.remaining != 0)
                addUnderlying(account, s, s.remaining, underlying, prices, cashAccount, f);
        }
        for (Item o : others) {
            if (o.remaining != 0)
                addUnderlying(account, o, o.remaining, underlying, prices, cashAccount, f);
        }
        List<Item> options = new ArrayList<>(calls);
        options.addAll(puts);
        for (Item o : options) {
            if (o.remaining > 0)
                addLongOption(o, underlying, prices, f);
            else if (o.remaining < 0)
                addNakedOption(account, o, underlying, u, prices, cashAccount, f);
        }
    }

    private void addCovered(Account account, Strategy.StrategyType type, Item stock, double shares, Item option, double contracts,
        Security underlying, Prices prices, boolean cashAccount, Figures f)
    {
        double[] req = underlyingRequirement(account, stock.security(), shares, prices, cashAccount, f);
        ComponentStrategy cs = component(stock, shares, prices, underlying);
        ComponentStrategy co = component(option, -contracts, prices, underlying);
        add(f, underlying, new Strategy(type, List.of(co, cs), req[0], req[1], 0));
        stock.remaining -= shares;
        option.remaining += contracts;
    }

    private void addUnderlying(Account account, Item item, double quantity, Security underlying, Prices prices, boolean cashAccount, Figures f) {
        double[] req = underlyingRequirement(account, item.security(), quantity, prices, cashAccount, f);
        add(f, underlying, new Strategy(Strategy.StrategyType.Unallocated, List.of(component(item, quantity, prices, underlying)),
            req[0], req[1], 0));
        item.remaining -= quantity;
    }

    /**
     * @return {Reg T, maintenance} requirement beyond equity of a quantity of an underlying-like
     * security.
     */
    private double[] underlyingRequirement(Account account, Security security, double quantity, Prices prices,
        boolean cashAccount, Figures f)
    {
        double price = prices.of(security);
        double m = security.getSecurityMultiplier();
        double value = quantity * price * m;
        if (security.isMoneyMarketFund())
            return new double[] {0, 0};
        if (quantity > 0) {
            boolean marginable = !cashAccount && Boolean.TRUE.equals(security.isMarginable())
                && !(security instanceof Equity && ((Equity) security).isOtc_bbn());
            if (!marginable)
                return new double[] {value, value};
            double rate = maintenanceRate(account, security, HouseRule.SecurityType.LONGEQUITY, price);
            return new double[] {REG_T_RATE * value, Math.max(rate, DEFAULT_LONG_MAINTENANCE) * value};
        }
        double shares = -quantity;
        if (cashAccount)
            f.warnings.add(new MarginsError(ErrorCode.NOT_MARGIN_ACCOUNT, "Short " + security.getSymbol() + " in an account without margin", security));
        HouseRule rule = houseRule(HouseRule.SecurityType.SHORTEQUITY, account);
        double perShare = rule == null ? Double.NaN : rule.getRequirement(price);
        if (Double.isNaN(perShare))
            perShare = 0.3 * price;
        SpecialRule special = specialRule(account, security);
        if (special != null && !Double.isNaN(special.getRate()))
            perShare = Math.max(perShare, special.getRate() * price);
        return new double[] {Math.max(REG_T_RATE * shares * price * m, shares * perShare * m), shares * perShare * m};
    }

    private double maintenanceRate(Account account, Security security, HouseRule.SecurityType type, double price) {
        SpecialRule special = specialRule(account, security);
        if (special != null && !Double.isNaN(special.getRate()))
            return special.getRate();
        HouseRule rule = houseRule(type, account);
        double perShare = rule == null ? Double.NaN : rule.getRequirement(price);
        return Double.isNaN(perShare) || price == 0 ? DEFAULT_LONG_MAINTENANCE : perShare / price;
    }

    private HouseRule houseRule(HouseRule.SecurityType type, Account account) {
        return rules == null ? null : rules.getHouseRule(type, account.getAccountID());
    }

    private SpecialRule specialRule(Account account, Security security) {
        return rules == null ? null : rules.getSpecialRule(SpecialRule.SpecialRuleType.CUSIP, account.getAccountID(), security.getCusip());
    }

    private void addLongOption(Item o, Security underlying, Prices prices, Figures f) {
        ComponentStrategy cs = component(o, o.remaining, prices, underlying);
        double value = cs.getEquity();
        add(f, underlying, new Strategy(Strategy.StrategyType.Unallocated, List.of(cs), value, value, 0));
        o.remaining = 0;
    }

    private void addNakedOption(Account account, Item o, Security underlying, double u, Prices prices, boolean cashAccount, Figures f) {
        AbstractOption<?> option = o.option();
        double contracts = -o.remaining;
        double shares = option.getDeliverableShares() * contracts;
        double strike = option.getStrikePrice();
        boolean call = option.isCall();
        ComponentStrategy cs = component(o, o.remaining, prices, underlying);
        if (call)
            f.nakedCall = true;
        else
            f.shortPutMaxLoss += strike * shares;
        if (account.getOptionLevelApproval() != Account.OptionLevel.Full || cashAccount && call)
            f.warnings.add(new MarginsError(ErrorCode.NAKED_POSITION, "Uncovered short " + option.getSymbol(), o.position));
        if (cashAccount && !call) {
            // a cash secured put holds the strike in cash, less the premium it brought
            double cash = Math.max(0, strike * shares + cs.getEquity());
            add(f, underlying, new Strategy(Strategy.StrategyType.CashCoveredPut, List.of(cs), 0, 0, cash));
        } else {
            double requirement = shares * nakedRequirementPerShare(account, option, u);
            add(f, underlying, new Strategy(Strategy.StrategyType.Naked, List.of(cs), requirement, requirement, 0));
        }
        o.remaining = 0;
    }

    /**
     * The house rate of the underlying less the out-of-the-money amount, at least 10% of the
     * underlying (calls) or strike (puts).
     */
    private double nakedRequirementPerShare(Account account, AbstractOption<?> option, double u) {
        HouseRule.SecurityType type = option instanceof Option && ((Option) option).getOptionType() == Option.OptionType.BroadBasedOption ?
            HouseRule.SecurityType.BROADINDEXOPTION :
            option instanceof Option && ((Option) option).getOptionType() == Option.OptionType.NarrowBasedOption ?
                HouseRule.SecurityType.NARROWINDEXOPTION : HouseRule.SecurityType.SHORTEQUITYOPTION;
        HouseRule rule = houseRule(type, account);
        double byRate = rule == null ? Double.NaN : rule.getRequirement(u);
        if (Double.isNaN(byRate))
            byRate = 0.2 * u;
        double strike = option.getStrikePrice();
        boolean call = option.isCall();
        double otm = call ? Math.max(0, strike - u) : Math.max(0, u - strike);
        return Math.max(byRate - otm, OPTION_MINIMUM_RATE * (call ? u : strike));
    }

    private void formSpreads(List<Item> options, boolean call, Security underlying, double u, Prices prices, Figures f) {
        for (Item s : options) {
            while (s.remaining < 0) {
                Item best = null;
                for (Item l : options) {
                    if (l.remaining <= 0 || l.option().getExpirationDateMillis() < s.option().getExpirationDateMillis())
                        continue;
                    if (best == null || isBetterCover(l, best, call))
                        best = l;
                }
                if (best == null)
                    break;
                double contracts = Math.min(-s.remaining, best.remaining);
                double shares = s.option().getDeliverableShares() * contracts;
                double loss = Math.max(0, call ?
                    best.option().getStrikePrice() - s.option().getStrikePrice() :
                    s.option().getStrikePrice() - best.option().getStrikePrice()) * shares;
                ComponentStrategy cl = component(best, contracts, prices, underlying);
                ComponentStrategy cs = component(s, -contracts, prices, underlying);
                double equity = cl.getEquity() + cs.getEquity();
                double requirement = Math.max(0, equity + loss);
                boolean calendar = best.option().getExpirationDateMillis() != s.option().getExpirationDateMillis();
                boolean debit = equity > 0;
                Strategy.StrategyType type = calendar ?
                    (debit ? (call ? Strategy.StrategyType.CalendarDebitSpreadWithCalls : Strategy.StrategyType.CalendarDebitSpreadWithPuts) :
                        (call ? Strategy.StrategyType.CalendarCreditSpreadWithCalls : Strategy.StrategyType.CalendarCreditSpreadWithPuts)) :
                    (debit ? (call ? Strategy.StrategyType.DebitSpreadWithCalls : Strategy.StrategyType.DebitSpreadWithPuts) :
                        (call ? Strategy.StrategyType.CreditSpreadWithCalls : Strategy.StrategyType.CreditSpreadWithPuts));
                add(f, underlying, new Strategy(type, List.of(cs, cl), requirement, requirement, 0));
                s.remaining += contracts;
                best.remaining -= contracts;
            }
        }
    }

    private static boolean isBetterCover(Item candidate, Item best, boolean call) {
        double c = candidate.option().getStrikePrice();
        double b = best.option().getStrikePrice();
        if (c != b)
            return call ? c < b : c > b;
        return candidate.option().getExpirationDateMillis() < best.option().getExpirationDateMillis();
    }

    private static ComponentStrategy component(Item item, double quantity, Prices prices, Security underlying) {
        Security s = item.security();
        return new ComponentStrategy(item.position, quantity, quantity * prices.of(s) * s.getSecurityMultiplier(), underlying);
    }

    private static void add(Figures f, Security underlying, Strategy strategy) {
        f.matches.add(underlying.getCusip(), strategy);
        f.regT += strategy.getRegTRequirementAmount();
        f.maintenance += strategy.getMaintRequirementAmount();
        f.cashRequirement += strategy.getCashRequirementAmount();
    }

    // ------------------------------------------------------------------ SPAN

    private static final double[][] SPAN_SCENARIOS = {
        {0, 1, 1}, {0, -1, 1}, {1 / 3.0, 1, 1}, {1 / 3.0, -1, 1}, {-1 / 3.0, 1, 1}, {-1 / 3.0, -1, 1},
        {2 / 3.0, 1, 1}, {2 / 3.0, -1, 1}, {-2 / 3.0, 1, 1}, {-2 / 3.0, -1, 1},
        {1, 1, 1}, {1, -1, 1}, {-1, 1, 1}, {-1, -1, 1}, {Double.NaN, 0, 0}, {Double.NaN, 0, 0}
    };

    /**
     * SPAN margin of futures and futures options: 16 scenarios of price (thirds of the scan range
     * up and down, and the extreme moves covered in part) and volatility up and down; the
     * requirement of a combined commodity is its worst loss plus the spread charge, at least the
     * short option minimum.
     */
    private SPANMarginingResult span(List<Position> positions, Prices prices) {
        SPANMarginingResult result = new SPANMarginingResult();
        Map<CombinedCommodity, Map<Integer, Double>> tierDeltas = new LinkedHashMap<>();
        Map<CombinedCommodity, FuturesRule> commodityRules = new LinkedHashMap<>();
        for (Position p : positions) {
            Security s = p.getSecurity();
            Security futures = s.getMainUnderlyingSecurity();
            FuturesRule rule = rules == null ? null : rules.getFuturesRule(futures.getSymbol());
            if (rule == null)
                continue;
            String code = rule.getCombinedCommodity() != null ? rule.getCombinedCommodity() : futures.getSymbol();
            CombinedCommodity commodity = result.getOrCreateCommodityGroup(rule.getCommodityGroup()).getOrCreateCombinedCommodity(code);
            SpreadChargeParameters charge = rule.getIntraCommoditySpreadCharge();
            if (charge != null && charge.getInitialMaintenanceRatio() > 0)
                commodity.setInitialMaintenanceRatio(charge.getInitialMaintenanceRatio());
            SPANRiskArray array = spanArray(p, futures, rule, prices);
            commodity.addComponent(p, array);
            commodityRules.put(commodity, rule);
            if (charge != null) {
                int tier = charge.findTier(futures.getExpirationDateMillis());
                tierDeltas.computeIfAbsent(commodity, k -> new LinkedHashMap<>()).merge(tier, array.getDelta(), Double::sum);
            }
        }
        for (Map.Entry<CombinedCommodity, Map<Integer, Double>> e : tierDeltas.entrySet())
            e.getKey().setSpreadCharge(spreadCharge(commodityRules.get(e.getKey()).getIntraCommoditySpreadCharge(), e.getValue()));
        return result;
    }

    private SPANRiskArray spanArray(Position p, Security futures, FuturesRule rule, Prices prices) {
        SPANRiskArray array = new SPANRiskArray();
        Security s = p.getSecurity();
        double q = p.getSignedQuantity();
        double m = s.getSecurityMultiplier();
        double price = prices.of(futures);
        double range = rule.getPriceScanRange(price);
        for (int i = 0; i < SPANRiskArray.SIZE; i++) {
            double[] sc = SPAN_SCENARIOS[i];
            double move = Double.isNaN(sc[0]) ? (i == 14 ? 1 : -1) * rule.getExtremeMoveMultiplier() : sc[0];
            double weight = Double.isNaN(sc[0]) ? rule.getExtremeMoveCoveredFraction() : sc[2];
            double change;
            if (s instanceof AbstractOption) {
                AbstractOption<?> option = (AbstractOption<?>) s;
                double volShift = sc[1] == 0 ? 0 : sc[1] * rule.getVolatilityScanRange(1);
                change = OptionPricer.price(option, price + move * range, volShift, time) - OptionPricer.price(option, price, 0, time);
            } else {
                change = move * range;
            }
            array.addRisk(i, -q * m * change * weight);
        }
        if (s instanceof AbstractOption) {
            AbstractOption<?> option = (AbstractOption<?>) s;
            array.addEquity(q * m * prices.of(s));
            if (q < 0)
                array.addMinimum(-q * rule.getShortOptionMinimum());
            array.addDelta(q * OptionPricer.delta(option, price, time) * m / futures.getSecurityMultiplier());
        } else {
            array.addDelta(q);
        }
        return array;
    }

    /**
     * Forms the table's spreads in priority order between tiers whose net deltas have opposite
     * signs and charges the rate per spread.
     */
    static double spreadCharge(SpreadChargeParameters parameters, Map<Integer, Double> tierDeltas) {
        if (parameters == null || parameters.getChargeMethod() != SpreadChargeParameters.SpreadChargeMethod.TABLE)
            return 0;
        List<SpreadChargeParameters.ChargeSpread> spreads = new ArrayList<>(parameters.getSpreads());
        spreads.sort(Comparator.comparingInt(SpreadChargeParameters.ChargeSpread::getPriority));
        double charge = 0;
        for (SpreadChargeParameters.ChargeSpread spread : spreads) {
            if (spread.getLegs().size() != 2)
                continue;
            SpreadChargeParameters.Leg a = spread.getLegs().get(0);
            SpreadChargeParameters.Leg b = spread.getLegs().get(1);
            double da = tierDeltas.getOrDefault(a.getTier(), 0.0);
            double db = tierDeltas.getOrDefault(b.getTier(), 0.0);
            if (da == 0 || db == 0 || Math.signum(da) == Math.signum(db) || a.getDelta() == 0 || b.getDelta() == 0)
                continue;
            double count = Math.min(Math.abs(da) / a.getDelta(), Math.abs(db) / b.getDelta());
            charge += count * spread.getRate();
            tierDeltas.put(a.getTier(), da - Math.signum(da) * count * a.getDelta());
            tierDeltas.put(b.getTier(), db - Math.signum(db) * count * b.getDelta());
        }
        return charge;
    }

    // ------------------------------------------------------------------ portfolio margin

    private RiskBasedMarginingResult riskBased(List<Position> positions, Prices prices) {
        RBHGroup group = new RBHGroup();
        for (Position p : positions) {
            Security underlying = p.getSecurity().getMainUnderlyingSecurity();
            PMRule rule = rules == null ? null : rules.getPMRule(underlying.getSymbol(), true);
            double[] moves = rule == null || rule.getPriceMoves().length == 0 ? DEFAULT_PM_MOVES : rule.getPriceMoves();
            String productName = rule == null || rule.getProductGroup() == null ? ProductGroup.DEFAULT_NAME : rule.getProductGroup();
            String className = rule == null || rule.getClassGroup() == null ? underlying.getSymbol() : rule.getClassGroup();
            double minimum = rule == null ? DEFAULT_PM_MINIMUM : rule.getMinimumValue();
            ProductGroup pg = group.getOrCreateProductGroup(productName, rule == null ? 1 : rule.getOffset(), moves.length);
            ClassGroup cg = pg.getOrCreateClassGroup(className, moves.length);
            cg.addComponent(p, riskArray(p, underlying, moves, minimum, prices));
            p.setPmRequirement(new PMRequirement(moves, new double[] {underlying.getNegativeEpr(), underlying.getPositiveEpr()}));
        }
        for (ProductGroup pg : group.getProductGroups())
            pg.total();
        return new RiskBasedMarginingResult(group, group);
    }

    /**
     * Risks at the expected price ranges of the underlyings: {@value #EPR_ARRAY_SIZE} moves from
     * the lower to the upper bound, in product group "00999".
     */
    private RiskBasedMarginingResult eprRiskBased(List<Position> positions, Prices prices) {
        RBHGroup group = new RBHGroup();
        boolean any = false;
        for (Position p : positions) {
            Security underlying = p.getSecurity().getMainUnderlyingSecurity();
            double lower = underlying.getNegativeEpr();
            double upper = underlying.getPositiveEpr();
            if (Double.isNaN(lower) || Double.isNaN(upper))
                continue;
            double[] moves = new double[EPR_ARRAY_SIZE];
            for (int i = 0; i < moves.length; i++)
                moves[i] = lower + (upper - lower) * i / (moves.length - 1);
            PMRule rule = rules == null ? null : rules.getPMRule(underlying.getSymbol(), true);
            String className = rule == null || rule.getClassGroup() == null ? underlying.getSymbol() : rule.getClassGroup();
            ClassGroup cg = group.getOrCreateProductGroup("00999", 1, moves.length).getOrCreateClassGroup(className, moves.length);
            cg.addComponent(p, riskArray(p, underlying, moves, 0, prices));
            any = true;
        }
        if (!any)
            return null;
        for (ProductGroup pg : group.getProductGroups())
            pg.total();
        return new RiskBasedMarginingResult(group, group);
    }

    private RiskArray riskArray(Position p, Security underlying, double[] moves, double minimum, Prices prices) {
        RiskArray array = new RiskArray(moves.length, 1);
        Security s = p.getSecurity();
        double q = p.getSignedQuantity();
        double m = s.getSecurityMultiplier();
        double price = prices.of(underlying);
        double base = prices.of(s);
        array.setCalculatedPrice(price);
        for (int i = 0; i < moves.length; i++) {
            double scenarioPrice = price * (1 + moves[i]);
            double value = s instanceof AbstractOption ? OptionPricer.price((AbstractOption<?>) s, scenarioPrice, 0, time) : scenarioPrice;
            array.setPricePoint(i, scenarioPrice, s.getQuote() == null ? Double.NaN : s.getQuote().getImpliedVolatility());
            array.addRisk(i, q * m * (value - base));
        }
        array.addEquity(q * m * base);
        if (s instanceof AbstractOption)
            array.addMinimum(Math.abs(q) * minimum);
        return array;
    }

    /**
     * Prices with one underlying moved by a fraction and its options repriced.
     */
    public Prices moved(Security underlying, double move) {
        double price = underlying.getPrice() * (1 + move);
        return s -> {
            if (s.equals(underlying))
                return price;
            if (s instanceof AbstractOption && underlying.equals(s.getMainUnderlyingSecurity()))
                return OptionPricer.price((AbstractOption<?>) s, price, 0, time);
            return s.getPrice();
        };
    }
}
