/*
 * Holds the price rows of an active trader ladder, with the highest price first and the lowest
 * last, as getRowIndex assumes. rebuild creates a linked chain of PriceStats around an anchor
 * price, walking down by the model's stepsDown and up by stepsUp. It then lets the model fill the
 * stats, sorts them and sets them as the entities. updateBidAskPriceStats can then split the rows
 * holding the bid and ask into extra rows, merging an old split back when the price moves.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.math.TosMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class ActiveTraderEntityList extends ArrayEntityList<PriceStat> {
    private final ActiveTraderModel model;

    private boolean bidAskStatEnabled;
    private PriceStat bidStat;
    private PriceStat askStat;

    ActiveTraderEntityList(ActiveTraderModel model) {
        this.model = model;
    }

    public void setBidAskStatEnabled(boolean bidAskStatEnabled) {
        this.bidAskStatEnabled = bidAskStatEnabled;
    }

    /**
     * The price is clamped into the list's range first, so -1 comes only from an empty list or no
     * matching row. Example: for rows 10.02 down to 9.98, a price of 10.50 clamps to 10.02 and
     * gives row 0.
     */
    public int getRowIndex(double price) {
        double minPrice = isEmpty() ? 0 : get(size() - 1).price();
        double maxPrice = isEmpty() ? 0 : get(0).price();
        price = Math.min(Math.max(price, minPrice), maxPrice);

        for (int i = 0; i < size(); i++) {
            PriceStat stat = get(i);
            if (stat.isCorresponding(price))
                return i;
        }
        return -1;
    }

    @Override
    public void clear() {
        super.clear();
        bidStat = null;
        askStat = null;
    }

    public void rebuild(double anchorPrice) {
        clear();
        if (Double.isNaN(anchorPrice))
            return;

        List<PriceStat> statList = new ArrayList<>(103);

        PriceStat anchorStat = createRootPriceStat(statList, anchorPrice);
        PriceStat statToDec = anchorStat;
        PriceStat statToInc = anchorStat;

        int stepsDown = model.getStepsDown();
        // stepsDown is zero or negative, and each pass adds one lower price. If a price would fall
        // below zero, stepsDown shrinks to the pass reached and the rebuild stops with the list
        // left empty. Example: with three lower prices available, the fourth fails at i=-3.
        for (int i = 0; i > stepsDown; i--) {
            statToDec = createPriceStat(statList, null, statToDec);
            if (statToDec == null) {
                model.setStepsDown(i);
                return;
            }
        }
        // When fewer than 50 steps down were asked for and a further lower price still exists,
        // stepsDown widens to -50 and the rebuild stops with the list empty.
        if (stepsDown > -50 && createPriceStat(statList, null, statToDec) != null) {
            model.setStepsDown(-50);
            return;
        }

        int stepsUp = model.getStepsUp();
        for (int i = 0; i < stepsUp; i++)
            statToInc = createPriceStat(statList, statToInc, null);

        // The model fills the stats before sorting, which relies on PriceStat's natural order.
        model.updatePriceStats(statList);
        Collections.sort(statList);
        setEntities(statList);
        updateBidAskPriceStats();
    }

    private PriceStat createRootPriceStat(List<PriceStat> statList, double price) {
        PriceStat stat = createPriceStat(statList, price);
        // An anchor flagged by checkOnOutOfMarket gets an extra upper stat in the list, and that
        // upper stat becomes the root for both walks.
        if (stat != null && PriceStat.checkOnOutOfMarket(stat)) {
            stat = PriceStat.createUpperPriceStat(stat);
            if (statList != null)
                statList.add(stat);
        }
        return stat;
    }

    private PriceStat createPriceStat(List<PriceStat> statList, double price) {
        // A negative price ends the chain.
        if (price < 0)
            return null;

        PriceStat stat = new PriceStat(price, model);
        if (statList != null)
            statList.add(stat);
        return stat;
    }

    private PriceStat createPriceStat(List<PriceStat> statList, PriceStat prevStat, PriceStat nextStat) {
        // One neighbour is expected: with prevStat the price is prevStat.nextPrice(), and
        // otherwise it is nextStat.prevPrice().
        if (prevStat == null && nextStat == null)
            return null;
        double price = prevStat != null ? prevStat.nextPrice() : nextStat.prevPrice();
        PriceStat stat = createPriceStat(statList, price);
        if (stat != null) {
            stat.setPrevStat(prevStat);
            stat.setNextStat(nextStat);
        }
        return stat;
    }

    private void removeBidAskPriceStat(PriceStat oldStat) {
        if (oldStat == null || entities.isEmpty())
            return;

        // The split row is merged back, the merged stat takes its neighbour's place at index-1,
        // and the split row is removed. This relies on the split row sitting right after its next
        // stat, as addBidAskPriceStat places it.
        PriceStat stdStat = oldStat.joinWithNext();
        if (stdStat == null)
            return;

        model.updatePriceStats(Collections.singletonList(stdStat));

        int index = entities.indexOf(oldStat);
        entities.remove(index);
        entities.set(index - 1, stdStat);
        fireEntityListStructureChanged();
    }

    private PriceStat addBidAskPriceStat(double price) {
        if (!bidAskStatEnabled || Double.isNaN(price) || entities.isEmpty())
            return null;

        // Clamping in getRowIndex maps a bid or ask outside the ladder onto the top or bottom row.
        int index = getRowIndex(price);
        if (index < 0)
            return null;

        PriceStat stdStat = entities.get(index);
        PriceStat newStat = stdStat.splitByPrice(price);
        if (newStat == null)
            return null;

        model.updatePriceStats(Arrays.asList(newStat, newStat.getNextStat()));

        // After the split, newStat's next stat takes the original index and newStat moves one row
        // below it.
        entities.set(index, newStat);
        entities.add(index, newStat.getNextStat());
        fireEntityListStructureChanged();
        return newStat;
    }

    private PriceStat updateBidAskPriceStat(PriceStat oldStat, double newPrice) {
        // An unchanged price keeps the current split; otherwise the old split is merged back
        // first. The new split may be null when it is disabled or the row cannot be split.
        if (oldStat != null && TosMath.equals(oldStat.price(), newPrice))
            return oldStat;
        removeBidAskPriceStat(oldStat);
        return addBidAskPriceStat(newPrice);
    }

    public void updateBidAskPriceStats() {
        bidStat = updateBidAskPriceStat(bidStat, model.getBid());
        askStat = updateBidAskPriceStat(askStat, model.getAsk());
    }

}
