/*
 * Declares the lookups that the TOS margin code needs beyond the base MarginingContext. These
 * cover rates and volatility parameters, per-firm and per-account margin profiles and overrides,
 * borrow and marginability checks by firm and symbol, special rules, limits, the instrument
 * source, global and timing data, and expected price ranges. Most lookups are keyed by a clearing
 * firm or an account together with a symbol or instrument. TosMarginingContextAdapter forwards
 * each of these to a target, and both SPAN result classes store a context of this type taken from
 * a PositionMarginContext.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.MarginingContext;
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

import org.jetbrains.annotations.Nullable;

public interface TosMarginingContext extends MarginingContext {
    double getInterestRate();
    VolatilityParametersImpl getVolatilityParameters();
    boolean is30DayNonMarginableEtf(ClearingFirm firmId, String symbol);
    boolean isFreeEtf(AccountSummary account, OrderData order, IPosition currentPosition);
    ArbFreeContext getArbFreeContext(Instrument instrument);
    RBMParameters getRBMParameters();
    TOSSpanParameters getSpanParameters();
    MarginProfileParameters getDefaultMarginParameters(ClearingFirm firm);
    MarginProfileParameters getMarginParameters(AccountSummary account, boolean isForex);
    MarginProfileOverride getMarginOverride(AccountSummary account, String underlyingSymbol);
    FuturesMarginProfile getDefaultFuturesMarginProfile(ClearingFirm firm);
    FuturesMarginProfile getGlobalFuturesMarginProfile();
    BorrowInfo getBorrowInfo(ClearingFirm firmId, String underlyingSymbol);
    boolean isMarginable(ClearingFirm firm, String underlyingSymbol);
    TDAPMSpecialRule getPMSpecialRule(AccountSummary account, TDAPMSpecialRule.Type pmtype, REGTSpecialRuleType ruleType, String symbol);
    REGTSpecialRule getRegTSpecialRule(AccountSummary account, REGTSpecialRuleType type, String symbol);
    boolean isBorrowListAvailable(ClearingFirm firm);
    TosMarginLimits getMarginLimits();
    InstrumentSource getInstrumentSource();
    GlobalParameters getGlobalParameters();
    TimingContext getTimingContext();
    @Nullable ExpectedPriceRange getEpr(Instrument instrument, boolean forTooManySolsCheck);
}
