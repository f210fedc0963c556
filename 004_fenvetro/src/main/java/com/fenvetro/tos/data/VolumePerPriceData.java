/*
 * Accumulates, for one price, the total trade size and the trade count in hourly slots of the day
 * (DIVISOR is one hour in milliseconds). Only the span from the lowest slot seen up to the highest
 * is stored, in two parallel arrays whose element 0 is slot minDayPart, and -1 there means no
 * trade yet. Reading any slot outside that span returns 0.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

public class VolumePerPriceData
    implements Serializable {
  private static final long serialVersionUID = 8259453865068702204L;

  private static final long DIVISOR = 60 * 60 * 1000;

  private volatile int minDayPart = -1;
  
  private volatile long[] amounts;
  private volatile long[] counts;

  /**
   * Clones both arrays, so later trades added to either object do not show in the other.
   */
  VolumePerPriceData(VolumePerPriceData priceData) {
    minDayPart = priceData.minDayPart;
    if (priceData.amounts != null)
      amounts = priceData.amounts.clone();
    if (priceData.counts != null)
      counts = priceData.counts.clone();
  }

  public VolumePerPriceData() {
  }

  public void addTrade(long timeOfDay, long size) {
    // In test mode the time is wrapped into 0 to 86399999 ms, so any long maps to a slot from 0 to
    // 23.
    if (VolumesPerPrice.TEST_MODE) {
      // wrap into a single day (milliseconds per day)
      timeOfDay %= 86400000L;
      if (timeOfDay < 0) {
        timeOfDay += 86400000L;
      }
    }
    int index = (int) (timeOfDay / DIVISOR);
    addTradeByIndex(size, index);    
  }

  public void addTradeByIndex(long size, int index) {
    if (-1 == minDayPart) {
      minDayPart = index;
      amounts = new long[]{size};
      counts = new long[]{1};
      return;
    }
    // Grows the arrays at the front. Example: with minDayPart 5 and two slots stored, index 3
    // gives length 4 with the old data at positions 2 and 3, slot 3 at position 0 and slot 4 left
    // at zero.
    if (index < minDayPart) {
      int prepend = minDayPart - index;
      long[] newAmounts = new long[amounts.length + prepend];
      long[] newCounts = new long[counts.length + prepend];
      System.arraycopy(amounts, 0, newAmounts, prepend, amounts.length);
      System.arraycopy(counts,  0, newCounts,  prepend, counts.length);
      amounts = newAmounts;
      counts = newCounts;
      minDayPart = index;
      amounts[0] = size;
      counts[0] = 1;
      return;
    }
    int realIndex = index - minDayPart;
    // Grows the arrays at the back so that realIndex fits, and the new slots in between stay zero.
    if (realIndex >= amounts.length) {
      long[] newAmounts = new long[realIndex + 1];
      long[] newCounts = new long[realIndex + 1];
      System.arraycopy(amounts, 0, newAmounts, 0, amounts.length);
      System.arraycopy(counts,  0, newCounts,  0, counts.length);
      amounts = newAmounts;
      counts = newCounts;
    }
    amounts[realIndex] += size;
    counts[realIndex] += 1;
  }

  public VolumePerPriceData copy(){
    return new VolumePerPriceData(this);
  }

  public long getAmountByIndex(int index) {
    return getByIndex(amounts, index);
  }

  public long getCountByIndex(int index) {
    return getByIndex(counts, index);
  }

  private long getByIndex(long[] data, int index) {
    if (-1 == minDayPart)
      return 0;
    if (index < minDayPart)
      return 0;
    int realIndex = index - minDayPart;
    if (realIndex >= data.length)
      return 0;
    return data[realIndex];
  }
}
