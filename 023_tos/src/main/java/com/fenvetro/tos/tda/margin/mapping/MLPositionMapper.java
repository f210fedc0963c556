/*
 * Turns one balance of an account into the margin service's Position objects. createPositions maps
 * the instrument to a Security and gives up on an unmapped instrument or a zero balance.
 * doCreatePositions then picks a subaccount, and in the Margin case splits the balance into a
 * marginable part and a Cash remainder. Only the main position gets the start-of-day, settled,
 * bought-today and unsettled-sold quantities, the average price and, for money market funds,
 * accrued interest. Each of today's figures comes from walking the balance's adjustments backward
 * and stopping at the first one older than the server's day start.
 */
package com.fenvetro.tos.tda.margin.mapping;

import com.ameritrade.jasom.margins.service.domain.Position;
import com.ameritrade.jasom.margins.service.domain.Security;
import com.ameritrade.jasom.margins.service.domain.SubAccount;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.BalanceAdjustment;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.TimeDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class MLPositionMapper {
    private final MLSecurityMapper securityMapper;
    private final AccountSummary tosAccount;

    public MLPositionMapper(MLSecurityMapper securityMapper, AccountSummary tosAccount) {
        this.securityMapper = securityMapper;
        this.tosAccount = tosAccount;
    }

    public List<Position> createPositions(Balance bal) {
        Security security = securityMapper.createSecurity(bal.getInstrument());
        // An instrument the security mapper cannot map, or a balance that counts as zero, yields
        // an empty list rather than a position.
        if (security == null || !producesTDAPosition(bal))
            return Collections.emptyList();
        return doCreatePositions(bal, security);
    }

    private List<Position> doCreatePositions(Balance bal, Security security) {
        // Only the Margin type can split into two positions; Short and Cash always give a single
        // position for the whole balance.
        SubAccount.SubAccountType mainSubaccountType = getMainSubaccountType(bal, security);
        // Computed once so that the cash part and the main position carry the same open cost per
        // unit.
        final double avgPrice = calculateAvgPrice(bal);
        List<Position>  result = new ArrayList<Position>();
        Position mainPosition = null;

        if (mainSubaccountType != SubAccount.SubAccountType.Margin) {
            mainPosition = new Position(security);
            mainPosition.setLongShortIndicator(MLMappingHelper.getLongShortIndicator(bal.getBalance()));
            mainPosition.setSecurityQuantity(Math.abs(bal.getBalance()));
            mainPosition.setSubAccount(mainSubaccountType);
        } else {
            final double marginableBalance = calculateMarginableBalance(bal, tosAccount, securityMapper);
            // Whatever is not marginable goes to the Cash subaccount: with a balance of 100 and 60
            // marginable, 40 goes to Cash. When the marginable part equals the whole balance, the
            // remainder is 0 and no cash position is made.
            final double nonMarginableBalance = bal.getBalance() - marginableBalance;

            if (marginableBalance != 0.0) {
                mainPosition = new Position(security);
                mainPosition.setLongShortIndicator(MLMappingHelper.getLongShortIndicator(
                        marginableBalance));
                mainPosition.setSecurityQuantity(Math.abs(marginableBalance));
                mainPosition.setSubAccount(SubAccount.SubAccountType.Margin);
            }

            if (nonMarginableBalance != 0.0) {
                Position cashSubaccountPosition = new Position(security);
                // The cash part is set Long and its quantity is stored without Math.abs.
                cashSubaccountPosition.setLongShortIndicator(Position.LongShort.Long);
                cashSubaccountPosition.setSecurityQuantity(nonMarginableBalance);
                cashSubaccountPosition.setSubAccount(SubAccount.SubAccountType.Cash);
                cashSubaccountPosition.setTransactionPrice(avgPrice);

                // When both parts exist, the cash part is added first and the margin part is
                // appended below. When only the cash part exists, it becomes the main position and
                // also receives the extra quantities set below.
                if (mainPosition != null)
                    result.add(cashSubaccountPosition);
                else
                    mainPosition = cashSubaccountPosition;
            }
        }

        if (mainPosition != null) {
            mainPosition.setStartOfDayQuantity(bal.getYesterdayBalance());
            mainPosition.setUnsettledSellQuantity(calculateUnsettledSellQuantity(bal));
            mainPosition.setSettledQuantity(bal.getInitialValues().getSettledBalance());
            mainPosition.setCurrentDayPurchasedQuantity(calculateCurrentDayPurchasedQuantity(bal));
            mainPosition.setTransactionPrice(avgPrice);
            addAccruedInterest(security, mainPosition);

            result.add(mainPosition);
        }

        return result;
    }

    private void addAccruedInterest(Security security, Position mainPosition) {
        if (security.isMoneyMarketFund() && tosAccount.getTdaAccountData() != null) {
            mainPosition.setAccruedInterest(tosAccount.getTdaAccountData().getInitialAccruedInterest());
        }
    }

    /**
     * Returns the marginable part of the balance; today's purchases of funds and
     * 30-day non-marginable ETFs count as non-marginable.
     */
    public static double calculateMarginableBalance(Balance bal, AccountSummary tosAccount, MLSecurityMapper securityMapper) {
        // A flat balance has no marginable part.
        if (bal.getBalance() == 0.0)
            return 0.0;

        final double initialNonMarginableBalance = bal.getInitialValues().getNonMarginableBalance();
        // Yesterday's marginable share is yesterday's balance minus the non-marginable amount
        // stored in the initial values.
        final double initialMarginableBalance = bal.getYesterdayBalance() - initialNonMarginableBalance;

        double todayPurchasedMarginableBalance = 0.0;
        double todayPurchasedNonMarginableBalance = 0.0;
        double todaySoldTotal = 0.0;

        long dayStart = TimeDef.SERVER.today().day_start;

        // The walk runs from the last adjustment backward and stops at the first one timed before
        // the server's day start, so only the trailing run of today's adjustments is counted.
        for (int i = bal.getAdjustmentCount() - 1; i >= 0; i--) {
            BalanceAdjustment adj = bal.getAdjustment(i);
            if (adj.getTime() < dayStart)
                break;
            // Positive amounts are purchases: fund purchases, and purchases of ETFs the context
            // marks as 30-day non-marginable for the account's clearing firm, are non-marginable.
            // Negative amounts are summed as a positive sold total.
            if (TosMath.isPositive(adj.getAmount())) {
                if (bal.getInstrument().getType() == InstrumentType.FUND ||
                        securityMapper.marginingContext.is30DayNonMarginableEtf(
                                tosAccount.getClearingFirm(), bal.getInstrument().getSymbol()))
                {
                    todayPurchasedNonMarginableBalance += adj.getAmount();
                } else {
                    todayPurchasedMarginableBalance += adj.getAmount();
                }
            } else {
                todaySoldTotal -= adj.getAmount();
            }
        }

        final double totalPurchasedNonMarginableBalance = initialNonMarginableBalance +
                todayPurchasedNonMarginableBalance;

        // With no non-marginable shares at all, the whole current balance is marginable and
        // today's sales need not be netted.
        if (totalPurchasedNonMarginableBalance == 0.0)
            return bal.getBalance();

        // Sales come out of the marginable share only. With yesterday at 100 and 30
        // non-marginable, 70 is marginable; buying 20 marginable and selling 50 gives 70 + 20 - 50
        // = 40. Selling 100 would give -10, which is clamped to 0 below.
        final double currentMarginableBalance = initialMarginableBalance + todayPurchasedMarginableBalance -
                todaySoldTotal;

        return currentMarginableBalance > 0.0 ? currentMarginableBalance : 0.0;
    }

    /**
     * Returns main subaccount type (cash, short, margin)
     */
    private SubAccount.SubAccountType getMainSubaccountType(Balance bal, Security security) {
        // A negative equity balance is Short whatever the account kind. Otherwise, cash accounts
        // and money market funds use Cash.
        if (bal.getInstrument().getType().isEquity() && bal.getBalance() < 0.0) {
            return SubAccount.SubAccountType.Short;
        } else {
            if (tosAccount.getKind().isCash() || security.isMoneyMarketFund())
                return SubAccount.SubAccountType.Cash;
            else
                return SubAccount.SubAccountType.Margin;
        }
    }

    private static Double calculateAvgPrice(Balance bal) {
        return bal.getOpenCost() / bal.getBalance();
    }

    private double calculateCurrentDayPurchasedQuantity(Balance bal) {
        double result = 0.0;

        long dayStart = TimeDef.SERVER.today().day_start;

        for (int i = bal.getAdjustmentCount() - 1; i >=0; i--) {
            BalanceAdjustment adj = bal.getAdjustment(i);
            if (adj.getTime() < dayStart)
                break;

            if (TosMath.isPositive(adj.getAmount())) {
                result += adj.getAmount();
            }
        }

        // Cash accounts report today's purchases unchanged.
        if (tosAccount.getKind().isCash())
            return result;

        // A short carried over from yesterday absorbs today's buys first. With yesterday at -30
        // and 50 bought today, 50 - 30 = 20 counts as bought today; buying only 20 gives -10,
        // reported as 0.
        return Math.max(0.0,  result + Math.min(0.0, bal.getYesterdayBalance())); // do not roll over shorts
    }

    private double calculateUnsettledSellQuantity(Balance bal) {

        // Starts from the negated stored unsettled sell balance, then adds each of today's
        // negative amounts.
        double result = -bal.getInitialValues().getUnsettledSellBalance();

        long dayStart = TimeDef.SERVER.today().day_start;

        for (int i = bal.getAdjustmentCount() - 1; i >= 0; i--) {
            BalanceAdjustment adj = bal.getAdjustment(i);
            if (adj.getTime() < dayStart)
                break;
            if (TosMath.isNegative(adj.getAmount())) {
                result += adj.getAmount();
            }
        }

        if (tosAccount.getKind().isCash()) {
            return Math.abs(result);
        }

        // A long carried over from yesterday absorbs today's sells. With an initial unsettled sell
        // of 0, yesterday at 40 and 60 sold today, -60 + 40 = -20 gives 20; selling only 30 gives
        // 10, reported as 0.
        return -Math.min(0.0, result + Math.max(0.0, bal.getYesterdayBalance())); // do not roll over longs
    }

    public static boolean producesTDAPosition(Balance balance) {
        return !TosMath.equals(balance.getBalance(), 0.0);
    }

    public static List<Position> copyPositions(List<Position> origin) {
        // Each Position is cloned into a new list, so edits to the returned positions do not touch
        // the objects held by origin.
        return origin.stream().map(position -> (Position)position.clone()).collect(Collectors.toList());
    }
}
