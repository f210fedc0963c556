// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.calculator;

import com.ameritrade.jasom.margins.service.domain.Account;
import com.ameritrade.jasom.margins.service.domain.AccountBalance;
import com.ameritrade.jasom.margins.service.domain.Effect;
import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.ameritrade.jasom.margins.service.domain.Order;
import com.ameritrade.jasom.margins.service.domain.OrderTransaction;
import com.ameritrade.jasom.margins.service.domain.Position;
import com.ameritrade.jasom.margins.service.domain.Relationship;
import com.ameritrade.jasom.margins.service.domain.Security;
import com.ameritrade.jasom.margins.service.domain.Transaction;
import com.ameritrade.jasom.margins.service.exceptions.ErrorCode;
import com.ameritrade.jasom.margins.service.exceptions.MarginsError;
import com.ameritrade.jasom.margins.service.rate.caching.PMRule;
import com.ameritrade.jasom.margins.service.rate.caching.RulesCache;
import com.ameritrade.jasom.margins.service.rate.caching.RulesCacheManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the calculations behind the margin requests.
 * <p>
 * Open orders are tried one by one as if filled; an order whose fill would lower the available
 * funds reserves that amount (of orders that cancel each other only the one that lowers them the
 * most). The projected account holds these reservations.
 */
public final class MarginProcessor {
    private final MarginCalculator calculator;
    private final RulesCache rules;

    public MarginProcessor(long time) {
        this.rules = RulesCacheManager.getInstance().getCache();
        this.calculator = new MarginCalculator(rules, time);
    }

    /**
     * Margins the account as it is and with its open orders.
     *
     * @param pnr also find each underlying's points of no return.
     */
    public MarginResult balance(Account account, boolean pnr) {
        MarginResult result = new MarginResult();
        try {
            MarginCalculator.Figures current = calculator.calculate(account);
            result.getWarnings().addAll(current.warnings);
            result.setCurrentAccount(account);
            result.setCurrentMatches(current.matches);
            Account projected = project(account, current, result);
            result.setProjectedAccount(projected);
            if (pnr) {
                PNRResult pnrResult = pnr(account);
                account.setPNRResult(pnrResult);
                projected.setPNRResult(pnrResult);
            }
        } catch (RuntimeException e) {
            result.getErrors().add(new MarginsError(ErrorCode.PROCESSING, String.valueOf(e.getMessage()), e));
        }
        return result;
    }

    /**
     * Margins the account, applies the transaction to a copy and margins that; the transaction's
     * effect is the change between the two.
     */
    public MarginResult transaction(Account account, Transaction transaction) {
        MarginResult before = balance(account, false);
        if (before.hasError())
            return before;
        MarginResult result = new MarginResult();
        try {
            Account after = account.clone();
            after.setAccountBalance(account.getAccountBalance().copyInputsFor(after));
            transaction.applyTo(after);
            MarginResult afterResult = balance(after, false);
            result.getErrors().addAll(afterResult.getErrors());
            result.getWarnings().addAll(afterResult.getWarnings());
            result.setCurrentAccount(account);
            result.setCurrentMatches(before.getCurrentMatches());
            result.setProjectedAccount(afterResult.getProjectedAccount());
            result.setProjectedMatches(afterResult.getProjectedMatches());
            transaction.setEffect(difference(before.getProjectedAccount().getAccountBalance(), afterResult.getProjectedAccount().getAccountBalance()));
        } catch (RuntimeException e) {
            result.getErrors().add(new MarginsError(ErrorCode.PROCESSING, String.valueOf(e.getMessage()), e));
        }
        return result;
    }

    private Account project(Account account, MarginCalculator.Figures current, MarginResult result) {
        AccountBalance base = account.getAccountBalance();
        Map<Object, Order> worstOfGroup = new LinkedHashMap<>();
        Map<Order, Effect> effects = new LinkedHashMap<>();
        for (Order order : account.getOpenOrders()) {
            Effect effect = fillEffect(account, order);
            order.setEffect(effect);
            order.setEffectApplicable(false);
            effects.put(order, effect);
            Relationship r = order.getRelationship();
            Object group = r != null && r.getType() == Relationship.Type.Cancel ? r : order;
            Order worst = worstOfGroup.get(group);
            if (worst == null || effect.getDeltaAvailableFunds() < effects.get(worst).getDeltaAvailableFunds())
                worstOfGroup.put(group, order);
        }
        double deltaAvailable = 0;
        double deltaMaintenance = 0;
        Account projected = account.clone();
        Set<Order> applied = new LinkedHashSet<>();
        for (Order order : worstOfGroup.values()) {
            Effect effect = effects.get(order);
            if (effect.getDeltaAvailableFunds() < -1e-9) {
                order.setEffectApplicable(true);
                deltaAvailable += effect.getDeltaAvailableFunds();
                deltaMaintenance += Math.max(0, effect.getDeltaMaintenance());
                applied.add(order);
            }
        }
        AccountBalance b = base.copyInputsFor(projected);
        projected.setAccountBalance(b);
        b.setTotalCashAmount(base.getTotalCashAmount());
        b.setNetCashAmount(base.getNetCashAmount());
        b.setSegregatedCashAmount(base.getSegregatedCashAmount());
        b.setMoneyMarketFundAmount(base.getMoneyMarketFundAmount());
        b.setLiquidationValue(base.getLiquidationValue());
        b.setEquityAmount(base.getEquityAmount());
        b.setLongMarketValue(base.getLongMarketValue());
        b.setLongMarginValue(base.getLongMarginValue());
        b.setShortMarginValue(base.getShortMarginValue());
        b.setSPANResult(base.getSPANResult());
        b.setTDACPMResult(base.getTDACPMResult());
        b.setEPRResult(base.getEPRResult());
        b.setMaintenanceRequirementAmount(base.getMaintenanceRequirementAmount() + deltaMaintenance);
        b.setRegTRequirementAmount(base.getRegTRequirementAmount() - deltaAvailable);
        if (!account.isMarginAccount())
            b.setCashAvailableTradingWithMMF(base.getCashAvailableTradingWithMMF() + deltaAvailable);
        MarginCalculator.fillAvailableFunds(projected, b, base.getRegTRequirementAmount() - deltaAvailable, current.cashRequirement);
        projected.setHasNakedCall(account.getHasNakedCall());
        projected.setShortPutMaxLoss(account.getShortPutMaxLoss());
        if (applied.isEmpty()) {
            result.setProjectedMatches(current.matches);
        } else {
            Account filled = account.clone();
            for (Order order : applied)
                fill(filled, order);
            MarginCalculator.Figures f = calculator.figures(filled, MarginCalculator.MARKET);
            result.setProjectedMatches(f.matches);
            projected.setHasNakedCall(f.nakedCall);
            projected.setShortPutMaxLoss(f.shortPutMaxLoss);
            result.getWarnings().addAll(f.warnings);
        }
        return projected;
    }

    private Effect fillEffect(Account account, Order order) {
        Account filled = account.clone();
        AccountBalance inputs = account.getAccountBalance().copyInputsFor(filled);
        if (!account.isMarginAccount())
            inputs.addCashAvailableTradingWithMMF(order.getNetOrderAmount() - order.getCommissionFeesAmount());
        filled.setAccountBalance(inputs);
        fill(filled, order);
        calculator.calculate(filled);
        return difference(account.getAccountBalance(), filled.getAccountBalance());
    }

    private static void fill(Account account, Order order) {
        OrderTransaction transaction = new OrderTransaction();
        transaction.setOrder(order);
        transaction.applyTo(account);
    }

    private static Effect difference(AccountBalance before, AccountBalance after) {
        boolean margin = before.getAccount() == null || before.getAccount().isMarginAccount();
        double availableBefore = margin ? before.getAvailableFundsAmount() : before.getCashAvailableNonMarginableTradeAmount();
        double availableAfter = margin ? after.getAvailableFundsAmount() : after.getCashAvailableNonMarginableTradeAmount();
        return new Effect(after.getEquityAmount() - before.getEquityAmount(),
            after.getMaintenanceRequirementAmount() - before.getMaintenanceRequirementAmount(),
            after.getRegTRequirementAmount() - before.getRegTRequirementAmount(),
            availableAfter - availableBefore);
    }

    /**
     * For each underlying: the smallest rise and fall of its price (in percent, up to 100) at
     * which the account's equity drops below its maintenance requirement.
     */
    private PNRResult pnr(Account account) {
        PNRResult result = new PNRResult();
        Set<Security> underlyings = new LinkedHashSet<>();
        for (Position p : account.getPositions())
            underlyings.add(p.getSecurity().getMainUnderlyingSecurity());
        for (Security u : underlyings) {
            PMRule rule = rules == null ? null : rules.getPMRule(u.getSymbol(), true);
            String classGroup = rule == null || rule.getClassGroup() == null ? u.getCusip() : rule.getClassGroup();
            result.add(classGroup, u.getCusip(), pointOfNoReturn(account, u, 1), pointOfNoReturn(account, u, -1));
        }
        return result;
    }

    private double pointOfNoReturn(Account account, Security underlying, int direction) {
        if (excess(account, underlying, 0) < 0)
            return 0;
        double limit = direction > 0 ? 1 : 0.99;
        double lo = 0;
        double hi = Double.NaN;
        for (int step = 1; step <= 20; step++) {
            double m = limit * step / 20;
            if (excess(account, underlying, direction * m) < 0) {
                hi = m;
                break;
            }
            lo = m;
        }
        if (Double.isNaN(hi))
            return Double.NaN;
        for (int i = 0; i < 20; i++) {
            double mid = (lo + hi) / 2;
            if (excess(account, underlying, direction * mid) < 0)
                hi = mid;
            else
                lo = mid;
        }
        return hi * 100;
    }

    private double excess(Account account, Security underlying, double move) {
        MarginCalculator.Figures f = calculator.figures(account, calculator.moved(underlying, move));
        return f.equity - f.maintenance;
    }

    /**
     * Moves warnings to errors for strict requests.
     */
    public static void applyErrorLevel(MarginResult result, MarginsError.ErrorLevel level) {
        if (level == MarginsError.ErrorLevel.Strict && !result.getWarnings().isEmpty()) {
            result.getErrors().addAll(result.getWarnings());
            result.setWarnings(new ArrayList<>());
        }
    }
}
