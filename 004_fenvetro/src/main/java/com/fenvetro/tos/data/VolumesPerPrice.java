/*
 * Collects one day's trades by rounded price in a sorted map from price to per-hour totals, and
 * answers price-range queries with 24 per-hour sums of sizes or trade counts. Adding a trade or
 * querying first calls checkDate, which clears everything once a time reaches one day past
 * startOfToday and moves startOfToday forward. toByteArray and fromByteArray turn the whole object
 * into and back from deflate-compressed Java serialization.
 */
package com.fenvetro.tos.data;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.CloseableUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class VolumesPerPrice implements Serializable {
  private static final long serialVersionUID = -3760874767087765611L;
  private static final Logging log = Logging.getLogging(VolumesPerPrice.class);
  
  public static final int NUMBER_OF_DAY_PARTS = 24;
  /**
   * When set, addTrade keeps trades outside the current day, and VolumePerPriceData wraps each
   * time into a single day.
   */
  protected static boolean TEST_MODE;
  /**
   * Keys are prices after TosMath.round, so prices that round equal share one record; the ordering
   * lets getTrades take a price range as a submap.
   */
  private final TreeMap<Double, VolumePerPriceData> trades = new TreeMap<Double, VolumePerPriceData>();
  private long startOfToday;
  private long lastUpdateTime;
  private boolean outdated;

  public VolumesPerPrice() {
    lastUpdateTime = TradingTime.getMillis();
    startOfToday = TimeDef.SERVER.getByTime(lastUpdateTime).day_start;
  }

  /**
   * Copies each record deeply so the copy can be changed on its own; outdated is not copied and
   * starts false.
   */
  private VolumesPerPrice(VolumesPerPrice vpp) {
    lastUpdateTime = vpp.lastUpdateTime;
    startOfToday = vpp.startOfToday;
    for (Map.Entry<Double, VolumePerPriceData> entry : vpp.trades.entrySet()) {
      trades.put(entry.getKey(), entry.getValue().copy());
    }
  }
  
  public boolean isOutdated() {
    return outdated;
  }

  public void setOutdated(boolean outdated) {
    this.outdated = outdated;
  }

  /**
   * Returns the highest slot with a nonzero count at any price, or 0 when there are none. The
   * inner loop starts at the current maximum because lower slots cannot raise it.
   */
  public int getMaxNotZeroHour() {
    int maxNotZeroHour = 0;
    for (VolumePerPriceData record : trades.values()) {
        for (int i = maxNotZeroHour; i < NUMBER_OF_DAY_PARTS; ++i) {
            if(record.getCountByIndex(i) != 0)
                maxNotZeroHour = Math.max(maxNotZeroHour, i);
        }
    }
    return maxNotZeroHour;
  }

  /**
   * Returns the lowest slot with a nonzero count at any price, or 23 when there are none.
   */
  public int getMinNotZeroHour() {
    int minNotZeroHour = NUMBER_OF_DAY_PARTS - 1;
    for (VolumePerPriceData record : trades.values()) {
        for (int i = minNotZeroHour; i >= 0; --i) {
            if(record.getCountByIndex(i) != 0)
                minNotZeroHour = Math.min(minNotZeroHour, i);
        }
    }
    return minNotZeroHour;
  }

  public long[] getVolumeAmountsParts(double fromPrice, double toPrice) {
    return get(fromPrice, toPrice, true);
  }

  public long[] getVolumeCountsParts(double fromPrice, double toPrice) {
    return get(fromPrice, toPrice, false);
  }

    public long getVolume(double fromPrice, double toPrice) {
        return sum(getVolumeAmountsParts(fromPrice, toPrice));
    }

    public long getTradeCount(double fromPrice, double toPrice) {
        return sum(getVolumeCountsParts(fromPrice, toPrice));
    }

  public void addTradeTest(long time, double price, long size) {
        addTrade(time, price, size, "no_symbol", TradingTime.getMillis());
  }

  public void addTradeTest(long time, double price, long size, long now) {
        addTrade(time, price, size, "no_symbol", now);
  }

  public void addTrade(long time, double price, long size, String symbol) {
        addTrade(time, price, size, symbol, TradingTime.getMillis());
    }

  /**
   * The time is clamped to now before the day check, so a future trade is filed at the current
   * moment. Outside test mode, trades before today's start or more than 86400000 ms after it are
   * dropped.
   */
  private void addTrade(long time, double price, long size, String symbol, long now) {
    long tradeTime = time;
    if (now < time) {
      log.debug("Trade in the future? now=" + now + " and time=" + time + ", price=" + price + " size=" + size + " " + symbol);
    }
    time = Math.min(now, time);
    checkDate(time);
    price = TosMath.round(price);

    long timeOfDay = time - startOfToday;

    if (!TEST_MODE) {
      if (time < startOfToday) {
        return;
      }

      // beyond one day (milliseconds per day)
      if (timeOfDay > 86400000L) {
        log.debug("Trade in the future? " + time + " " + size);
        return;
      }
    }

    VolumePerPriceData record = trades.get(price);
    if (record == null) {
      record = new VolumePerPriceData();
      trades.put(price, record);
    }
    record.addTrade(timeOfDay, size);
    // Uses the original, unclamped time plus one and never moves backwards; for example, a trade
    // at time 1000 makes it at least 1001.
    lastUpdateTime = Math.max(tradeTime + 1, lastUpdateTime);
  }

  public long getLastUpdateTime() {
    return lastUpdateTime;
  }

  public VolumesPerPrice copy() {
    return new VolumesPerPrice(this);
  }

  @Override
  public String toString() {
    return "VolumesPerPrice{" +
        "trades.size()=" + trades.size() +
        ", lastUpdateTime=" + lastUpdateTime +
        '}';
  }

  /**
   * Reads data written by toByteArray; any I/O or class-loading failure is rethrown as
   * IllegalStateException.
   */
  public static VolumesPerPrice fromByteArray(byte[] data) {
    ObjectInputStream ois = null;
    try {
      ois = new ObjectInputStream(new InflaterInputStream(new ByteArrayInputStream(data)));
      return (VolumesPerPrice) ois.readObject();
    }
    catch (IOException e) {
      // unrecoverable error
      throw new IllegalStateException(e);
    }
    catch (ClassNotFoundException e) {
      // unrecoverable error
      throw new IllegalStateException(e);
    }
    finally {
      CloseableUtil.close(ois);
    }
  }

    /**
     * Adds the values with plain long arithmetic, which wraps silently on overflow.
     */
    public static long sum(long[] volumePerCent) {
        long result = 0;
        for (long i : volumePerCent) {
            result += i;
        }
        return result;
    }

    private long[] get(double strictlyMoreLowerLimit, double lessOrEqualUpperLimit, boolean returnAmounts) {
        long[] result = new long[NUMBER_OF_DAY_PARTS];
        for (VolumePerPriceData priceData : getTrades(strictlyMoreLowerLimit, lessOrEqualUpperLimit).values()) {
          for (int i = 0; i < NUMBER_OF_DAY_PARTS; ++i) {
            result[i] += returnAmounts ? priceData.getAmountByIndex(i) : priceData.getCountByIndex(i);
          }
        }
        return result;
    }

    /**
     * Both bounds are shifted up by 5e-09 so that a rounded key equal to the lower limit is left
     * out and one equal to the upper limit is kept. For example, limits 10.0 and 10.5 give
     * tailMap(10.000000005), which excludes 10.0, and headMap(10.500000005), which includes 10.5.
     */
    private Map<Double, VolumePerPriceData> getTrades(double strictlyMoreLowerLimit, double lessOrEqualUpperLimit) {
        // Checking the date against the current clock means a query made after the day ends sees
        // an empty map.
        checkDate(TradingTime.getMillis());
        double from = strictlyMoreLowerLimit + 5e-09;
        double to   = lessOrEqualUpperLimit  + 5e-09;
        if (Double.compare(from, to) >= 0) {
            return Collections.emptyMap();
        }
    return trades.tailMap(from).headMap(to);
    }

  /**
   * Only moves forward: a time earlier than one day past the start leaves the data alone, while a
   * later time drops every price.
   */
  private void checkDate(long time) {
    if (time >= startOfToday + 86400000L) {
      startOfToday = TimeDef.SERVER.getByTime(time).day_start;
      trades.clear();
    }
  }

  public byte[] toByteArray() {
    ObjectOutputStream oos = null;
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();      
      DeflaterOutputStream deflater = new DeflaterOutputStream(baos);
      oos = new ObjectOutputStream(deflater);
      oos.writeObject(this);
      // finish writes the remaining compressed data into baos before its bytes are read; closing
      // comes afterwards in the finally block.
      deflater.finish();
      return baos.toByteArray();
    }
    catch (IOException e) {
      // unrecoverable error
      throw new IllegalStateException(e);
    } finally {
      CloseableUtil.close(oos);      
    }
  }
  
  static {
      log.configureDebugEnabled(false);
  }
}
