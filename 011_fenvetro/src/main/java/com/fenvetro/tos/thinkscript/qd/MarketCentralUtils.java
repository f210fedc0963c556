package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.qd.subscription.ISubscription;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Static helpers only. The private constructor prevents instantiation.
 */
public class MarketCentralUtils {
  private MarketCentralUtils() {}

  /**
   * Removes from <tt>newSubscriptions</tt> the elements also present in
   * <tt>miSubscriptions</tt> and distributes elements from miSubscriptions onto 2 lists:
   * First list (lstForRemoving) contains elements not present in newSubscriptions, which
   * should be unsubscribed. Second list (lstForUpdating) contains trade history elements, which
   * are present in both collections and should be updated, not removed.
   * 
   * @param miSubscriptions is elements of current history
   * @param newSubscriptions is elements which represents new history
   */
  public static void find2remove(Set<? extends ISubscription> miSubscriptions, List<ISubscription> newSubscriptions,
      List<ISubscription> lstForRemoving, List<TradeHistorySubscription> lstForUpdating) {
    ISubscription sub; // miSubscriptions
    for (Iterator<? extends ISubscription> it = miSubscriptions.iterator(); it.hasNext();) {
      sub = it.next();
      if (newSubscriptions.contains(sub)) {
        if (sub instanceof TradeHistorySubscription)
          lstForUpdating.add((TradeHistorySubscription) sub);
        newSubscriptions.remove(sub);
      } else
        lstForRemoving.add(sub);
    }
  }

  public static TradeHistorySubscription getExpandingSubscription(Collection<TradeHistorySubscription> miSubs,
      TradeHistorySubscription newMiSub) {
    // Returns the first match in iteration order, or null if nothing expands newMiSub.
    for (TradeHistorySubscription miSub : miSubs)
      if (miSub.expands(newMiSub))
        return miSub;
    return null;
  }

  /**
   * This method returns index (pos!!) of record with holding time or
   * (if none present) the first record with late time. _This is an index of
   * position, where record can be inserted!!!_
   * 
   * @return position of record in records list for specified time
   */
  public static int searchByTime(List<MIRecord> records, long time) {
    int l = 0;
    int r = records.size() - 1;
    int x;
    while (l <= r) {
      x = (l + r) / 2;
      long xtime = records.get(x).getTime();
      if (xtime < time) {
        l = x + 1;
      } else {
        r = x - 1;
      }
    }
    return l;
  }
}
