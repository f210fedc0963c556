/*
 * Static helpers that reduce margin-service domain objects (strategies, orders, positions, order
 * parts, securities) to plain numbers and flags. Strategy figures come from summing component
 * equity and adding the maintenance and cash requirements. Order figures come from the order's
 * effect deltas, or, for cash accounts, from the summed transaction amounts of its parts. The
 * eligibility checks combine instrument classification codes with lookups in the margining
 * context. Bond types come either from the instrument subtype or from a chain of classification
 * codes, and the class holds no state and cannot be instantiated.
 */
package com.fenvetro.tos.tda.margin;

import com.ameritrade.jasom.margins.service.domain.Component;
import com.ameritrade.jasom.margins.service.domain.ComponentStrategy;
import com.ameritrade.jasom.margins.service.domain.Equity;
import com.ameritrade.jasom.margins.service.domain.FixedIncome;
import com.ameritrade.jasom.margins.service.domain.MutualFund;
import com.ameritrade.jasom.margins.service.domain.Option;
import com.ameritrade.jasom.margins.service.domain.Order;
import com.ameritrade.jasom.margins.service.domain.OrderPart;
import com.ameritrade.jasom.margins.service.domain.Position;
import com.ameritrade.jasom.margins.service.domain.Security;
import com.ameritrade.jasom.margins.service.domain.Strategy;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.mrp.TDAPMSpecialRule;
import com.fenvetro.tos.enums.ConvertibleType;
import com.fenvetro.tos.enums.CsgCode;
import com.fenvetro.tos.enums.InstrumentSubType;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.IssuerClassificationLevel1;
import com.fenvetro.tos.enums.IssuerClassificationLevel2;
import com.fenvetro.tos.enums.SecurityClassificationLevel1;
import com.fenvetro.tos.enums.SecurityClassificationLevel2;
import com.fenvetro.tos.enums.SecurityClassificationLevel3;
import com.fenvetro.tos.math.PositionMarginContext;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.TosMath;

/**
 * Helper class that converts domain objects from TDA margin service jar
 * into raw values.
 */
public class TDAMarginHelper {
    /** Converts margin strategy to equity value. */
    public static double getEquity(Strategy strategy) {
        // Equity is the plain sum over every component strategy, so a strategy with no components
        // yields 0.
        double equity = 0;
        for (ComponentStrategy cs : strategy.getStrategies())
            equity += cs.getEquity();
        return equity;
    }

    /** Computes BP effect of margin strategy. */
    public static double getBPEffect(Strategy strategy) {
        // Example: component equities of 600 and 400 with a maintenance requirement of 300 and a
        // cash requirement of 200 give 1000 - 500 = 500.
        return getEquity(strategy) - getMarginRequirement(strategy);
    }

    /** Computes margin requirement of margin strategy. */
    public static double getMarginRequirement(Strategy strategy) {
        return strategy.getMaintRequirementAmount() + strategy.getCashRequirementAmount();
    }

    /**
     * Returns +1 for a long position or a buy order part and -1 for a short or sell. Any other
     * component type trips the assertion when assertions are enabled and otherwise yields 0, which
     * zeroes anything multiplied by it.
     */
    public static double getSide(Component component) {
        if (component instanceof Position) {
            return ((Position) component).getLongShortIndicator() == Position.LongShort.Long ? 1 : -1;
        } else if (component instanceof OrderPart) {
            return ((OrderPart) component).getInstruction() == OrderPart.BuySellIndicator.Buy ? 1 : -1;
        } else {
            assert false : "Not OrderLeg or Position";
            return 0;
        }
    }

    public static boolean isMarginable(TosMarginingContext ctx, AccountSummary account, Instrument instrument) {
        if (instrument.getType() == InstrumentType.BOND) {
            CsgCode csgCode = instrument.getCsgCode();
            // Because && binds tighter than ||, each continuation line is one grouped case. CD and
            // CP codes are always rejected, OTHRDEBT only when getBondTypeForSchwab yields NULL,
            // and STRUCT only with SP at level 1 and CD at level 2.
            if (csgCode == CsgCode.CD || csgCode == CsgCode.CP ||
                csgCode == CsgCode.OTHRDEBT && getBondTypeForSchwab(instrument) == FixedIncome.BondType.NULL ||
                csgCode == CsgCode.STRUCT && instrument.getSecClassLvl1() == SecurityClassificationLevel1.SP &&
                    instrument.getSecClassLvl2() == SecurityClassificationLevel2.CD)
                return false;
        }
        // Equity types are rejected before the context is consulted when they are common equity
        // from an LLC issuer or a derivative classed as a right.
        if (instrument.getType().isEquity() && (
            instrument.getCsgCode() == CsgCode.COMNEQTY && instrument.getIssuerClassLvl2() == IssuerClassificationLevel2.CORP_LLC ||
                    // we don't currently support equity rights (which are not options)
                instrument.getCsgCode() == CsgCode.DERIV && instrument.getSecClassLvl2() == SecurityClassificationLevel2.RGT))
        {
            return false;
        }

        // Types outside equity, bond, fund, forex and future return false without a context lookup
        // because of short-circuiting. The remaining types are decided by the context per clearing
        // firm and symbol.
        return (instrument.getType().isEquity() || instrument.getType() == InstrumentType.BOND ||
                instrument.getType() == InstrumentType.FUND ||
                instrument.getType() == InstrumentType.FOREX ||
                instrument.getType() == InstrumentType.FUTURE) &&
                ctx.isMarginable(account.getClearingFirm(), instrument.getSymbol());
    }

    private TDAMarginHelper() {}

    /**
     * A cash account uses the trade cost. A margin account adds the maintenance delta and also
     * counts an equity decrease as requirement, while an increase adds nothing. Example: a
     * maintenance delta of 200 with an equity delta of -50 gives 250, and with +50 gives 200.
     */
    public static double getMarginRequirement(Order order, boolean isCashAccount) {
        if (isCashAccount)
            return getCostOfTrade(order);

        double result = 0;
        result += order.getEffect().getDeltaMaintenance();
        double deltaEquity = order.getEffect().getDeltaEquity();
        if (TosMath.isNegative(deltaEquity))
            result -= deltaEquity;
        return result;
    }

    /**
     * Example for a cash account: parts totalling 1000 with 5 in commissions and fees give -1005.
     * Margin accounts take the available-funds delta directly.
     */
    public static double getBPEffect(Order order, boolean isCashAccount) {
        if (isCashAccount)
            return -(getCostOfTrade(order) + order.getCommissionFeesAmount());
        return order.getEffect().getDeltaAvailableFunds();
    }

    private static double getCostOfTrade(Order order) {
        // Sums the transaction amount of every order part, so an order with no parts costs 0.
        return order.getOrderParts().stream().mapToDouble(Component::getTransactionAmount).sum();
    }

    /**
     * Rule types are tried in enum declaration order, and the first rule found decides through its
     * isExcluded value, even if later types also have rules. When no type has a rule for the
     * underlying's symbol, the result is false.
     */
    public static boolean isPMExcluded(PositionMarginContext pmc) {
        for (TDAPMSpecialRule.Type pmType : TDAPMSpecialRule.Type.values()) {
            TDAPMSpecialRule rule = pmc.getMarginingContext().getPMSpecialRule(pmc.getAccountSummary(), pmType, null, pmc.getUnderlying().getSymbol());
            if (rule != null) {
                return rule.isExcluded();
            }
        }
        return false;
    }

    public static boolean isPortfolioMarginEligible(PositionMarginContext pmc, Instrument instrument, CoercedStrikeCalculator coercedStrikeCalculator) {
        // The instrument is mapped to a service security through the wrapper's account mapper, and
        // an instrument that maps to nothing is never eligible.
        Security security = pmc.getWrapper().getAccountMapper(pmc.getGlobalParameters(), coercedStrikeCalculator).getSecurityMapper().createSecurity(instrument);
        if (security == null)
            return false;

        boolean optionEligible = security instanceof Option && !((Option) security).isNSO();
        boolean mutualFund = security instanceof MutualFund;
        boolean positionIsNotOption = !(security instanceof Option);
        boolean stock = security instanceof Equity;
        boolean notMoneyMarket = !security.isMoneyMarketFund();
        boolean notNSO = stock && !((Equity) security).isOtc_bbn();
        boolean hasSymbol = security.getSymbol() != null;
        Boolean instrumentMarginable = security.isMarginable();

        // An option qualifies when isNSO is false. Any other security must be marginable and be
        // either a mutual fund or an equity that is not a money-market fund, has a false isOtc_bbn
        // flag and has a symbol.
        return optionEligible || (positionIsNotOption && instrumentMarginable &&
               (mutualFund || stock && notMoneyMarket && notNSO && hasSymbol));
    }

    /**
     * Maps the five bond subtypes one to one, and every other subtype, including a missing one,
     * becomes NULL.
     */
    public static FixedIncome.BondType getBondTypeForTda(Instrument instr) {
        if (instr.getSubType() == InstrumentSubType.GOVERNMENT_BOND) {
            return FixedIncome.BondType.GOVERNMENT;
        } else if (instr.getSubType() == InstrumentSubType.CONVERTIBLE_BOND) {
            return FixedIncome.BondType.CONVERTIBLE;
        } else if (instr.getSubType() == InstrumentSubType.CORPORATE_BOND) {
            return FixedIncome.BondType.CORPORATE;
        } else if (instr.getSubType() == InstrumentSubType.GNMA_BOND) {
            return FixedIncome.BondType.GNMA;
        } else if (instr.getSubType() == InstrumentSubType.MUNICIPAL_BOND) {
            return FixedIncome.BondType.MUNICIPAL;
        } else {
            return FixedIncome.BondType.NULL;
        }
    }

    /**
     * The convertible type is resolved from the instrument's raw value through
     * ConvertibleType.find, and the classification fields are passed as they are.
     */
    public static FixedIncome.BondType getBondTypeForSchwab(Instrument instr) {
        return mapBondTypeForSchwab(instr.getCsgCode(),
            instr.getSecClassLvl1(), instr.getSecClassLvl2(), instr.getSecClassLvl3(),
            instr.getIssuerClassLvl1(), instr.getIssuerClassLvl2(), ConvertibleType.find(instr.getConvertibleType()));
    }

    /**
     * Maps instrument classification codes to a bond type.
     */
    private static FixedIncome.BondType mapBondTypeForSchwab(
        CsgCode csgCode,
        SecurityClassificationLevel1 sc1,
        SecurityClassificationLevel2 sc2,
        SecurityClassificationLevel3 sc3,
        IssuerClassificationLevel1 ic1,
        IssuerClassificationLevel2 ic2,
        ConvertibleType cType
    ) {
        // Handled before the switch because switching on a null enum throws a
        // NullPointerException.
        if (csgCode == null)
            return FixedIncome.BondType.NULL;

        switch (csgCode) {
            case CORPBOND:
                if (cType != null) {
                    switch (cType) {
                        case H: case B: case I: case C:
                            return FixedIncome.BondType.CONVERTIBLE;
                        case N: case UNKNOWN: return FixedIncome.BondType.CORPORATE;
                    }
                }
                break;
            case MUNIBOND:
                return FixedIncome.BondType.MUNICIPAL;
            case TSTRIP:
                return FixedIncome.BondType.TSTRIP;
            case CMO:
                // CMO codes yield CMO only for GSE or sovereign-agency issuers and fall through to
                // NULL otherwise, while AGENCY below always yields CMO.
                if (ic2 == IssuerClassificationLevel2.CORP_GSE || ic2 == IssuerClassificationLevel2.SOV_AGY)
                    return FixedIncome.BondType.CMO;
                break;
            case AGENCY:
                return FixedIncome.BondType.CMO;
            case MBS:
                // MBS maps to GNMA under the same issuer condition as CMO, and to NULL otherwise.
                if (ic2 == IssuerClassificationLevel2.CORP_GSE || ic2 == IssuerClassificationLevel2.SOV_AGY)
                    return FixedIncome.BondType.GNMA;
                break;
            case ABS:
                return FixedIncome.BondType.ABS;
            case STRUCT:
                // STRUCT needs SP at level 1, PAR or PPN at level 2 and a known convertible type,
                // then uses the same convertible mapping as CORPBOND.
                if (sc1 == SecurityClassificationLevel1.SP &&
                    (sc2 == SecurityClassificationLevel2.PAR || sc2 == SecurityClassificationLevel2.PPN) &&
                    cType != null)
                {
                    switch (cType) {
                        case H: case B: case I: case C:
                            return FixedIncome.BondType.CONVERTIBLE;
                        case N: case UNKNOWN: return FixedIncome.BondType.CORPORATE;
                    }
                }
                break;
            case FORBOND:
                return FixedIncome.BondType.CORPORATE;
            case OTHRDEBT:
                // This check runs first, so a sovereign-issued ETF still maps to CORPORATE. The
                // ETF and royalty checks that follow return the same NULL that the break would
                // reach.
                if (sc3 == SecurityClassificationLevel3.DEB_STRP || ic1 == IssuerClassificationLevel1.SOV) {
                    return FixedIncome.BondType.CORPORATE;
                }
                if (sc2 == SecurityClassificationLevel2.ETF || sc3 == SecurityClassificationLevel3.ETP_RYLT) {
                    return FixedIncome.BondType.NULL;
                }
                break;
            case USTREAS:
                // Treasury money-market bills get their own type, and every other treasury maps to
                // GOVERNMENT.
                if (sc3 == SecurityClassificationLevel3.MM_BILL) {
                    return FixedIncome.BondType.MMBILL;
                } else {
                    return FixedIncome.BondType.GOVERNMENT;
                }
        }
        // Reached by codes the switch does not list and by every case that breaks without
        // returning.
        return FixedIncome.BondType.NULL;
    }
}
