/*
 * Accumulates trade statistics split by TradingType: total volume, amounts sold on or below the
 * bid, bought on or above the ask and traded between them, plus a 101-slot delta array per type.
 * Every array is indexed by the enum's ordinal. Counters are set one slot at a time through the
 * setters. The delta arrays have no setter, and getDelta returns a stored row rather than a copy.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;
import java.util.Arrays;

public class OptionsTSData implements Serializable {
    private static final long serialVersionUID = 1869936781563666488L;

    /**
     * Slots are taken by ordinal, so reordering or inserting constants changes which slot each
     * type reads, including in data already serialized.
     */
    public enum TradingType {
        CALL,
        PUT,
        TOTAL;
    }

    private final int[] totalVolume = new int[TradingType.values().length];
    private final int[] soldOnBidOrBelow = new int[TradingType.values().length];
    private final int[] boughtOnAskOrAbove = new int[TradingType.values().length];
    private final int[] betweenBidAsk = new int[TradingType.values().length];

    private final int[][] delta = new int[TradingType.values().length][101];

    public OptionsTSData() {
    }

    /**
     * Deep copy: every counter array and each delta row is copied element by element, so later
     * changes to either object leave the other untouched.
     */
    public OptionsTSData(OptionsTSData data) {
        System.arraycopy(data.totalVolume,0, totalVolume, 0, TradingType.values().length);
        System.arraycopy(data.soldOnBidOrBelow,0, soldOnBidOrBelow, 0, TradingType.values().length);
        System.arraycopy(data.boughtOnAskOrAbove,0, boughtOnAskOrAbove, 0, TradingType.values().length);
        System.arraycopy(data.betweenBidAsk,0, betweenBidAsk, 0, TradingType.values().length);
        for (int i = 0; i < TradingType.values().length; i++)
            System.arraycopy(data.delta[i],0, delta[i], 0, data.delta[i].length);
    }

    public int getTotalVolume(TradingType type) {
        return totalVolume[type.ordinal()];
    }

    public int getSoldOnBidOrBelow(TradingType type) {
        return soldOnBidOrBelow[type.ordinal()];
    }

    public int getBoughtOnAskOrAbove(TradingType type) {
        return boughtOnAskOrAbove[type.ordinal()];
    }

    public int getBetweenBidAsk(TradingType type) {
        return betweenBidAsk[type.ordinal()];
    }

    public int[] getDelta(TradingType type) {
        // Returns the stored row itself, so writes through it change this object; the null branch
        // gives a fresh zeroed array of 101.
        return delta == null ? new int[101] : delta[type.ordinal()];
    }

    public void setTotalVolume(TradingType type, int value) {
        totalVolume[type.ordinal()] = value;
    }

    public void setSoldOnBidOrBelow(TradingType type, int value) {
        soldOnBidOrBelow[type.ordinal()] = value;
    }

    public void setBoughtOnAskOrAbove(TradingType type, int value) {
        boughtOnAskOrAbove[type.ordinal()] = value;
    }

    public void setBetweenBidAsk(TradingType type, int value) {
        betweenBidAsk[type.ordinal()] = value;
    }

    @Override
    public String toString() {
        String value;
        // Lists the four counter arrays, then one delta row per type in enum order.
        value = "OptionsTSData{" +
                "totalVolume=" + Arrays.toString(totalVolume) +
                ", soldOnBidOrBelow=" + Arrays.toString(soldOnBidOrBelow) +
                ", boughtOnAskOrAbove=" + Arrays.toString(boughtOnAskOrAbove) +
                ", betweenBidAsk=" + Arrays.toString(betweenBidAsk) ;
        for (TradingType type : TradingType.values())
            value += ", delta[" + type.name() + "]=" + Arrays.toString(delta[type.ordinal()]);
        value += "}";
        return value;
    }
}
