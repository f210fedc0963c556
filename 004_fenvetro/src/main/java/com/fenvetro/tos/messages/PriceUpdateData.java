/*
 * Payload for cache messages saying which instruments' prices changed for a day id. A null
 * instrument collection means every instrument for that day. The factory methods wrap payloads in
 * a CacheMessage named "DbPricesUpdate" or "SnapshotPricesUpdate".
 */
package com.fenvetro.tos.messages;

import java.io.Serializable;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PriceUpdateData implements Serializable {
    /**
     * Null stands for all instruments, and isAllInstruments compares against it by reference.
     */
    private static final Collection<Integer> ALL_INSTRUMENTS = null;
    private static final long serialVersionUID = -4190799963227099833L;

    private final int dayId;
    private final Collection<Integer> instruments;

    public static CacheMessage dailyPricesClearMessage(int dayId) {
        return new CacheMessage("DbPricesUpdate", 2, allForDay(dayId));
    }

    public static CacheMessage dailyPricesUpdateMessage(int dayId, @NotNull Collection<Integer> instruments) {
        return new CacheMessage("DbPricesUpdate", 2, new PriceUpdateData(dayId, instruments));
    }

    public static CacheMessage snapshotPricesClearMessage(int dayId) {
        return new CacheMessage("SnapshotPricesUpdate", 2, allForDay(dayId));
    }

    public static PriceUpdateData allForDay(int dayId) {
        return new PriceUpdateData(dayId, ALL_INSTRUMENTS);
    }

    private PriceUpdateData(int dayId, @Nullable Collection<Integer> instruments) {
        this.dayId = dayId;
        this.instruments = instruments;
    }

    public int getDayId() {
        return dayId;
    }

    /**
     * True only for the null sentinel. An empty collection means no instruments, not all of them.
     */
    public boolean isAllInstruments() {
        return instruments == ALL_INSTRUMENTS;
    }

    @Nullable
    public Collection<Integer> getInstruments() {
        return instruments;
    }
}
