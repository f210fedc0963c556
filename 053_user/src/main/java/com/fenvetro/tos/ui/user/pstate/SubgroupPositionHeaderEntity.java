package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.PlDisplayMethodHolder;
import com.fenvetro.tos.ui.user.accntstmt.PositionsWrapperUtils;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pstate.grouping.ProductPosition;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * Position header entity which represents positions subgroup
 */
public class SubgroupPositionHeaderEntity extends PositionHeaderEntityImpl implements BalanceTotalEntity, SubgroupPositionHeader {

    /**
     * While the subgroup is UNDEFINED, every override below falls back to the superclass result.
     */
    private PositionsSubgroup subgroup = PositionsSubgroup.UNDEFINED;

    public SubgroupPositionHeaderEntity(Account account, CurrencyConverter currencyConverter, BetaWeightingModel betaModel) {
        // No quote lookup: the function returns null for every symbol.
        this(account, currencyConverter, betaModel, s -> null);
    }

    public SubgroupPositionHeaderEntity(Account account, CurrencyConverter currencyConverter, BetaWeightingModel betaModel, @Nullable Function<String, @Nullable FullQuoteEntity> fullQuoteEntityFunction) {
        super(account, currencyConverter, betaModel, fullQuoteEntityFunction);
    }

    public void setSubgroup(PositionsSubgroup subgroup) {
        this.subgroup = subgroup;
    }

    public PositionsSubgroup getSubgroup() {
        return subgroup;
    }

    /**
     * If underlying instrument's positions are split into several subgroups, subgroup this instrument belongs to can't
     * obtain real margin and bpEffect values since some other subgroups could share these values. For such cases NaN
     * value is returned.
     * @param cd ContextDescriptor of Account includes this subgroup
     * @return appropriate margin
     */
    @Override
    public double getMargin(ContextDescriptor cd) {
        // A split underlying means other subgroups share the margin, so no per-subgroup value is
        // reported.
        if (isSplittedPosition(cd)) {
            return Double.NaN;
        }
        return super.getMargin(cd);
    }

    /**
     * If underlying instrument's positions are split into several subgroups, subgroup this instrument belongs to can't
     * obtain real margin and bpEffect values since some other subgroups could share these values. For such cases NaN
     * value is returned.
     * @param cd ContextDescriptor of Account includes this subgroup
     * @return appropriate bpEffect
     */
    @Override
    public double getBPEffect(ContextDescriptor cd) {
        if (isSplittedPosition(cd)) {
            return Double.NaN;
        }
        return super.getBPEffect(cd);
    }

    /**
     * If there is defined subgroup and original account does contain underlying instrument, then this instrument real positions
     * should be taken into account where substitution is allowed.
     * Otherwise positions of this entity are returned.
     * @return list of positions
     */
    public List<Position> getMarginablePositions(ContextDescriptor cd) {
        // The result has the same size and order as getPositions(). Without a defined subgroup or
        // an account, that list itself is returned.
        if (!PositionsSubgroup.isDefined(getSubgroup())) {
            return getPositions();
        }
        final Account anAccount = getAccount(cd);
        if (anAccount == null) {
            return getPositions();
        }
        final List<Position> result = new ArrayList<>();
        final List<Position> positionList = getPositions();
        for (final Position position : positionList) {
            final Position aPosition = getPositionFromAccount(anAccount, position);
            // Falls back to this entity's own position when the account has none or its balances
            // don't match.
            result.add(isSubstitutionAllowed(position, aPosition) ? aPosition : position);
        }
        return result;
    }

    /**
     * True as soon as any position's underlying is split across subgroups; false without a defined
     * subgroup or an account.
     */
    public boolean isSplittedPosition(ContextDescriptor cd) {
        if (!PositionsSubgroup.isDefined(getSubgroup())) {
            return false;
        }
        final Account anAccount = getAccount(cd);
        if (anAccount == null) {
            return false;
        }
        for (final Position position : positions) {
            if (PositionsGroupsAgent.isPositionSplitted(cd, anAccount, position.getUnderlyingSymbol())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get PLYear value for all positions of given Account.
     * If group is subaccount then PLYear of original account is multiplied by the subgroup's share of PLOpen.
     * @param cd ContextDescriptor of account contains this position
     * @return position's PLYear value
     */
    @Override
    public double getPLYear(ContextDescriptor cd) {
        if (isSubgroupDefined(cd)) {
            return computeSubgroupPLYear(positions, getMarginablePositions(cd), cd);
        }
        return super.getPLYear(cd);
    }

    protected boolean isSubgroupDefined(ContextDescriptor cd) {
        // Forex entities, empty entities and entities without an account use the superclass
        // calculations.
        return PositionsSubgroup.isDefined(getSubgroup()) && !isForex() && !positions.isEmpty() && getAccount(cd) != null;
    }

    /**
     * Scales total PLYear by this subgroup's share of total PLOpen. Example: subgroup PLOpen 200,
     * total PLOpen 800, total PLYear 1000 gives 0.25 * 1000 = 250. A total PLOpen of zero would
     * divide by zero, so the unscaled total PLYear is returned instead.
     */
    protected double computeSubgroupPLYear(List<Position> subgroupPositions, List<Position> totalPositions, ContextDescriptor cd) {
        final PlDisplayMethod plDisplayMethod = PlDisplayMethodHolder.getMethod(cd);
        final double plOpen = computePLOpen(subgroupPositions, plDisplayMethod);
        final double totalPlOpen = computePLOpen(totalPositions, plDisplayMethod);
        final double totalPlYear = computePLYear(totalPositions);
        if (TosMath.equals(totalPlOpen, 0.0))
            return totalPlYear;

        final double percentage = plOpen / totalPlOpen;

        return percentage * totalPlYear;
    }

    /**
     * The same as for PLYear
     * @return position's PLDiff value
     */
    @Override
    public double getPLDiff(ContextDescriptor cd) {
        if (isSubgroupDefined(cd)) {
            final List<Position> totalPositions = getMarginablePositions(cd);
            // The historical PLYear is scaled against the total positions matched to the
            // historical ones. The result is NaN while the historical positions are not valid.
            final List<Position> positions = PositionsWrapperUtils.selectPositions(totalPositions, historicalPositions);
            return historicalPositionsValid
                    ? computePLDiff(computeSubgroupPLYear(historicalPositions, positions, cd), getPLYear(cd))
                    : Double.NaN;
        }
        return super.getPLDiff(cd);
    }

    private Position getPositionFromAccount(Account anAccount, Position position) {
        // Product positions are rebuilt leg by leg, so each futures leg is substituted on its own.
        if (position instanceof ProductPosition) {
            return getProductPositionFromAccount(anAccount, (ProductPosition) position);
        }
        return anAccount.getPosition(position.getUnderlyingSymbol());
    }

    private Position getProductPositionFromAccount(Account anAccount, ProductPosition productPosition) {
        final List<Position> futuresPositions = productPosition.getFuturesPositions();
        // A fresh ProductPosition keeps the original unchanged; legs that can't be substituted are
        // added as they were.
        ProductPosition result = new ProductPosition(currencyConverter, productPosition.getUnderlyingInstrument(),
                productPosition.getAccountKey(), CoercedStrikeCalculatorProvider.INSTANCE);
        for (Position futuresPosition : futuresPositions) {
            Position aPosition = anAccount.getPosition(futuresPosition.getUnderlyingSymbol());
            result.addPosition(isSubstitutionAllowed(futuresPosition, aPosition) ? aPosition : futuresPosition);
        }
        return result;
    }

    /**
     * Substitution is allowed in case if all non-hidden balances of <code>originalPosition</code> are expanded balances
     * of <code>substitute</code> position with the same version.
     *
     * @param originalPosition Position which contains expected posture value
     * @param substitute       Position which will substitute <code>originalPosition</code> value
     * @return <code>true</code> if suggested <code>substitute</code> position may be used safely.
     */
    private static boolean isSubstitutionAllowed(Position originalPosition,Position substitute) {
        // A missing or hidden account position is never used.
        if (substitute == null || substitute.isHidden()) {
            return false;
        }
        final List<Balance> originalBalances = originalPosition.getAllExpandedBalances();
        final List<Balance> substituteBalances = substitute.getAllExpandedBalances();
        final Map<String, Balance> balancesMap = new HashMap<>();
        // If two balances share a symbol, the later one wins.
        for (Balance balance : substituteBalances) {
            balancesMap.put(balance.getSymbol(), balance);
        }
        for (Balance originalBalance : originalBalances) {
            // Hidden original balances are not checked. Extra balances on the substitute don't
            // block substitution.
            if (originalBalance.isHidden()) {
                continue;
            }
            Balance substituteBalance = balancesMap.get(originalBalance.getSymbol());
            // Every visible original balance needs a same-symbol balance of the same version.
            if (substituteBalance == null || substituteBalance.getVersion() != originalBalance.getVersion()) {
                return false;
            }
        }
        return true;
    }
}
