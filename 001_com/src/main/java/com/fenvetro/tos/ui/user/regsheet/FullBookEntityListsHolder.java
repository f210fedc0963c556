/*
 * Holds four entity lists, bid and ask for each of the NASDAQ and BATS_EDGE Level II modes, and
 * resolves lookups either by mode or by order source. setFrom and clear loop over every side and
 * mode pair, so all four lists are copied or emptied together.
 */
package com.fenvetro.tos.ui.user.regsheet;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.ui.user.centrals.quotes.LevelIIQuoteInfo;
import com.dxfeed.event.market.OrderSource;
import com.dxfeed.event.market.Side;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class FullBookEntityListsHolder {
    private static final Side SIDES[] = {Side.BUY, Side.SELL};

    private static final LevelIIMode FULL_BOOK_MODES[] = {LevelIIMode.BATS_EDGE, LevelIIMode.NASDAQ};

    /**
     * The composite sources appear in both sets; since getEntityList by source checks NASDAQ
     * first, a composite source resolves to a NASDAQ list.
     */
    private static final Set<OrderSource> BATS_EDGE = new HashSet<OrderSource>(Arrays.asList(OrderSource.COMPOSITE_BID,
            OrderSource.COMPOSITE_ASK, OrderSource.BYX, OrderSource.BZX, OrderSource.DEA, OrderSource.DEX));

    private static final Set<OrderSource> NASDAQ = new HashSet<OrderSource>(Arrays.<OrderSource>asList(
            OrderSource.COMPOSITE_BID, OrderSource.COMPOSITE_ASK, OrderSource.NTV));

    private final ArrayEntityList<LevelIIQuoteInfo> nasdaqBidList;
    private final ArrayEntityList<LevelIIQuoteInfo> nasdaqAskList;
    private final ArrayEntityList<LevelIIQuoteInfo> batsBidList;
    private final ArrayEntityList<LevelIIQuoteInfo> batsAskList;

    public FullBookEntityListsHolder() {
        nasdaqBidList = new ArrayEntityList<>();
        nasdaqAskList = new ArrayEntityList<>();
        batsBidList = new ArrayEntityList<>();
        batsAskList = new ArrayEntityList<>();
    }

    public void setFrom(FullBookEntityListsHolder other) {
        for (Side side : SIDES) {
            for (LevelIIMode mode : FULL_BOOK_MODES) {
                // Each list takes the matching side and mode list of other, so both holders must
                // use the same mapping.
                getEntityList(side, mode).setEntities(other.getEntityList(side, mode));
            }
        }
    }

    public void clear() {
        for (Side side : SIDES) {
            for (LevelIIMode mode : FULL_BOOK_MODES) {
                getEntityList(side, mode).clear();
            }
        }
    }

    public ArrayEntityList<LevelIIQuoteInfo> getEntityList(@NotNull Side side, @NotNull OrderSource source){
        if(NASDAQ.contains(source)){
            // Any side other than BUY resolves to an ask list.
            return side == Side.BUY ? nasdaqBidList : nasdaqAskList;
        }
        if(BATS_EDGE.contains(source)){
            return side == Side.BUY ? batsBidList : batsAskList;
        }
        // Sources outside both sets, and a null source, are rejected.
        throw new IllegalArgumentException();
    }

    public ArrayEntityList<LevelIIQuoteInfo> getEntityList(@NotNull Side side, @NotNull LevelIIMode mode) {
        if (mode == LevelIIMode.NASDAQ) {
            return side ==  Side.BUY ? nasdaqBidList : nasdaqAskList;
        }
        if (mode == LevelIIMode.BATS_EDGE) {
            return side == Side.BUY ? batsBidList : batsAskList;
        }
        // Only the two modes in FULL_BOOK_MODES resolve; any other mode throws.
        throw new IllegalArgumentException();
    }

}
