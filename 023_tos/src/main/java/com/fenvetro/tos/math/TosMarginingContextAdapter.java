/*
 * Implements TosMarginingContext by forwarding every call unchanged to a wrapped target context,
 * with no state or logic of its own beyond that reference. Subclasses can override single methods
 * to change one lookup and inherit the forwarding for the rest. The protected target field lets
 * those overrides still consult the wrapped context. getTarget exposes the wrapped context so that
 * callers can reach past the adapter. Each call reads the target at the moment it is made, so the
 * adapter always reflects what the target currently returns.
 */
package com.fenvetro.tos.math;

import com.fenvetro.rbm.RBMParameters;
import com.fenvetro.span.TOSSpanParameters;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.ArbFreeContext;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.IPosition;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.VolatilityParametersImpl;
import com.fenvetro.tos.data.borrow.BorrowInfo;
import com.fenvetro.tos.data.mrp.FuturesMarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfileOverride;
import com.fenvetro.tos.data.mrp.MarginProfileParameters;
import com.fenvetro.tos.data.mrp.REGTSpecialRule;
import com.fenvetro.tos.data.mrp.REGTSpecialRuleType;
import com.fenvetro.tos.data.mrp.TDAPMSpecialRule;
import com.fenvetro.tos.data.mrp.TosMarginLimits;
import com.fenvetro.tos.data.risks.ExpectedPriceRange;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;

public class TosMarginingContextAdapter implements TosMarginingContext {
    /**
     * Fixed at construction. The constructor does not check it for null, so a null target fails
     * with NullPointerException only at the first forwarded call.
     */
    protected final TosMarginingContext target;

    public TosMarginingContextAdapter(TosMarginingContext target) {
        this.target = target;
    }

    /**
     * Returns the wrapped context itself, so calls made through it bypass any overrides that a
     * subclass of this adapter adds.
     */
    public TosMarginingContext getTarget() {
        return target;
    }

    /**
     * Each method below passes its arguments to the target in the same order and returns the
     * target's result unchanged, nulls included.
     */
    @Override
    public double getInterestRate() {
        return target.getInterestRate();
    }

    @Override
    public VolatilityParametersImpl getVolatilityParameters() {
        return target.getVolatilityParameters();
    }

    public VolatilityContainer getVolatilityContainer(String underlyingSymbol) {
        return target.getVolatilityContainer(underlyingSymbol);
    }

    @Override
    public boolean is30DayNonMarginableEtf(ClearingFirm firmId, String symbol) {
        return target.is30DayNonMarginableEtf(firmId, symbol);
    }

    @Override
    public boolean isFreeEtf(AccountSummary account, OrderData order, IPosition currentPosition) {
        return target.isFreeEtf(account, order, currentPosition);
    }

    @Override
    public ArbFreeContext getArbFreeContext(Instrument instrument) {
        return target.getArbFreeContext(instrument);
    }

    @Override
    public RBMParameters getRBMParameters() {
        return target.getRBMParameters();
    }

    @Override
    public TOSSpanParameters getSpanParameters() {
        return target.getSpanParameters();
    }

    @Override
    public MarginProfileParameters getDefaultMarginParameters(ClearingFirm firm) {
        return target.getDefaultMarginParameters(firm);
    }

    @Override
    public MarginProfileParameters getMarginParameters(AccountSummary account, boolean isForex) {
        return target.getMarginParameters(account, isForex);
    }

    @Override
    public MarginProfileOverride getMarginOverride(AccountSummary account, String underlyingSymbol) {
        return target.getMarginOverride(account, underlyingSymbol);
    }

    @Override
    public FuturesMarginProfile getDefaultFuturesMarginProfile(ClearingFirm firm) {
        return target.getDefaultFuturesMarginProfile(firm);
    }

    @Override
    public FuturesMarginProfile getGlobalFuturesMarginProfile() {
        return target.getGlobalFuturesMarginProfile();
    }

    /**
     * The firm and underlying symbol pair passes straight through; any caching or fallback for
     * borrow data can come only from the target, since the adapter adds none.
     */
    @Override
    public BorrowInfo getBorrowInfo(ClearingFirm firmId, String underlyingSymbol) {
        return target.getBorrowInfo(firmId, underlyingSymbol);
    }

    @Override
    public boolean isMarginable(ClearingFirm firm, String underlyingSymbol) {
        return target.isMarginable(firm, underlyingSymbol);
    }

    @Override
    public TDAPMSpecialRule getPMSpecialRule(AccountSummary account, TDAPMSpecialRule.Type pmtype, REGTSpecialRuleType ruleType, String symbol) {
        return target.getPMSpecialRule(account, pmtype, ruleType, symbol);
    }

    @Override
    public REGTSpecialRule getRegTSpecialRule(AccountSummary account, REGTSpecialRuleType type, String symbol) {
        return target.getRegTSpecialRule(account, type, symbol);
    }

    @Override
    public boolean isBorrowListAvailable(ClearingFirm firm) {
        return target.isBorrowListAvailable(firm);
    }

    @Override
    public TosMarginLimits getMarginLimits() {
        return target.getMarginLimits();
    }

    @Override
    public InstrumentSource getInstrumentSource() {
        return target.getInstrumentSource();
    }

    @Override
    public GlobalParameters getGlobalParameters() {
        return target.getGlobalParameters();
    }

    @Override
    public TimingContext getTimingContext() {
        return target.getTimingContext();
    }

    @Override
    public ExpectedPriceRange getEpr(Instrument instrument, boolean forTooManySolsCheck) {
        return target.getEpr(instrument, forTooManySolsCheck);
    }
}
