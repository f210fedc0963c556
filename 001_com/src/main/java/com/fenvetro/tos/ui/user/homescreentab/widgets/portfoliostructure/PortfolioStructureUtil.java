/*
 * Static helpers for the portfolio structure widget. The goToPositions overloads open the
 * activity-and-position layout through the action registry. Then, in a task deferred with
 * Threads.invokeLater, they select the balance entities matching a predicate that is either passed
 * in or built from a grouping and group name. The value helpers resolve an industry name with
 * forex and other fallbacks, compute open P/L against the current account, and derive net liq in
 * the display currency.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.portfoliostructure;

import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.gics.GICSList;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.LayoutsMap;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.centrals.ConversionRateUtil;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.gics.GICSListAgent;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.PLOpenUtil;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.pstate.PositionsSelectable;
import com.fenvetro.tos.ui.user.pstate.grouping.InstrumentAcceptor;
import com.fenvetro.tos.ui.user.util.LayoutType;

import java.util.function.Predicate;

public final class PortfolioStructureUtil {
    private PortfolioStructureUtil() {
    }

    // Go to Positions functionality

    public static void goToPositions(ContextDescriptor cd, PortfolioStructureModel.GroupBy groupBy, String groupName) {
        // The layout is looked up by name in the context's layout map and cast to
        // PositionsSelectable.
        PositionsSelectable activityAndPositionLayout = (PositionsSelectable) LayoutsMap.KEY.getValue(cd)
            .get(LayoutType.ACTIVITY_AND_POSITION.getLayoutName());
        goToPositions(cd, groupBy, groupName, activityAndPositionLayout);
    }

    /**
     * FOREX and OTHER also serve as the fallback names returned by getIndustry.
     */
    public static final String EQUITIES = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfoliostructure.PortfolioStructureUtil.Equities", "Equities");
    public static final String FUTURES = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfoliostructure.PortfolioStructureUtil.Futures", "Futures");
    public static final String FOREX = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfoliostructure.PortfolioStructureUtil.Forex", "Forex");
    public static final String OTHER = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfoliostructure.PortfolioStructureUtil.Other", "Other");

    public static void goToPositions(ContextDescriptor cd, String groupName, Predicate<BalanceEntity> selector) {
        PositionsSelectable activityAndPositionLayout = (PositionsSelectable) LayoutsMap.KEY.getValue(cd)
            .get(LayoutType.ACTIVITY_AND_POSITION.getLayoutName());
        goToPositions(cd, groupName, selector, activityAndPositionLayout);
    }

    static void goToPositions(ContextDescriptor cd, PortfolioStructureModel.GroupBy groupBy, String groupName,
        PositionsSelectable activityAndPositionLayout)
    {
        Predicate<BalanceEntity> selector = getSelector(cd, groupBy, groupName);
        goToPositions(cd, groupName, selector, activityAndPositionLayout);
    }

    static void goToPositions(ContextDescriptor cd, String groupName, Predicate<BalanceEntity> selector,
        PositionsSelectable activityAndPositionLayout)
    {
        // The action receives the group name. The selection is queued with Threads.invokeLater
        // instead of running within this call.
        ActionRegistry.executeAction(cd, LayoutType.ACTIVITY_AND_POSITION.getActionKey(), groupName);
        Threads.invokeLater(() -> {
            activityAndPositionLayout.selectEntities(selector);
        });
    }

    private static Predicate<BalanceEntity> getSelector(ContextDescriptor cd,
        PortfolioStructureModel.GroupBy groupBy, String groupName)
    {
        // Every predicate rejects zero entities first, then classifies an entity by the underlying
        // instrument of its first balance only.
        switch (groupBy) {
            case SYMBOL:
                return be -> {
                    if (be.isZero()) {
                        return false;
                    }
                    String sym = ((Balance) be.getBalances().get(0)).getInstrument().getUnderlyingInstrument().getSymbol();
                    return groupName.equals(sym);
                };
            // Acceptor sets are tried in the order equities, futures, forex, so a type found in
            // more than one counts under the first, and anything unmatched falls into OTHERS. The
            // group name is compared with TableView.AssetType names.
            case ASSET_TYPE:
                return be -> {
                    if (be.isZero()) {
                        return false;
                    }
                    InstrumentType type = ((Balance) be.getBalances().get(0)).getInstrument().getUnderlyingInstrument().getType();
                    if (InstrumentAcceptor.EQUITIES.getValue(cd).contains(type)) {
                        return groupName.equals(TableView.AssetType.EQUITIES.getName());
                    } else if (InstrumentAcceptor.FUTURE.getValue(cd).contains(type)) {
                        return groupName.equals(TableView.AssetType.FUTURES.getName());
                    } else if (InstrumentAcceptor.FOREX.getValue(cd).contains(type)) {
                        return groupName.equals(TableView.AssetType.FOREX.getName());
                    } else {
                        return groupName.equals(TableView.AssetType.OTHERS.getName());
                    }
                };
            // Uses getIndustry, so a forex instrument matches only the FOREX group and one with no
            // industry found matches OTHER.
            case SECTOR:
                return be -> {
                    if (be.isZero()) {
                        return false;
                    }
                    Instrument instrument = ((Balance) be.getBalances().get(0)).getInstrument().getUnderlyingInstrument();
                    String industryName = getIndustry(cd, instrument, instrument.getIndustry());
                    return groupName.equals(industryName);
                };
            // Not reached by any current constant; a null grouping throws from the switch instead.
            default:
                return be -> false;
        }
    }

    /**
     * Forex takes precedence over any industry id. Otherwise the id is looked up through the
     * context's GICS utility, and a failed lookup returns OTHER.
     */
    public static String getIndustry(ContextDescriptor cd, Instrument instrument, int industryId) {
        if (instrument.isForex()) {
            return FOREX;
        }
        GICSList industry = GICSListAgent.getGICSUtil(cd).findIndustry(industryId, 1);
        return industry != null ? industry.getName() : OTHER;
    }

    /**
     * Open P/L of the position within the context's current account, as computed by PLOpenUtil.
     */
    public static double getPlOpen(ContextDescriptor cd, Position p) {
        return PLOpenUtil.getPlOpen(cd, p, AccountAgent.getCurrentAccount(cd));
    }

    /**
     * For forex, the open P/L serves as net liq and is not converted. For other positions, the
     * position's net liq is converted from its own currency to the display currency.
     */
    public static double getNetLiq(ContextDescriptor cd, Position position) {
        return position.getUnderlyingInstrument().isForex()
            ? getPlOpen(cd, position)
            : ConversionRateUtil.convertToDisplayCurrency(position.getNetLiq(), cd, position.getCurrency());
    }
}
