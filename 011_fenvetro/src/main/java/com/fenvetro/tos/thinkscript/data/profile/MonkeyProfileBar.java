/*
 * A profile bar whose value counts runs of time intervals rather than summing values. The value
 * arguments to add and subtract are ignored. Each bar's interval is the timeInterval holder's
 * value minus one, truncated to int. Adding a bar with the same interval as the latest item
 * changes nothing, while a different interval appends a new item.
 */
package com.fenvetro.tos.thinkscript.data.profile;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class MonkeyProfileBar extends ProfileBar {
    private static final String TIME_INTERVAL_MUST_BE_POSITIVE = LocalizerHook.getString_u("toschart.thinkscript.data.profile.MonkeyProfileBar.TimeIntervalMustBePositive",
            "timeInterval must be positive.");
    private static final Logging log = Logging.getLogging(MonkeyProfileBar.class);

    /**
     * Records an interval and the bar index at which that run of the interval began.
     */
    public static class MonkeyProfileColorItem {
        private final int interval;
        private final int bar;

        public MonkeyProfileColorItem(int interval, int bar) {
            this.bar = bar;
            this.interval = interval;
        }

        public int getInterval() {
            return interval;
        }

        public int getBar() {
            return bar;
        }
    }

    /**
     * Kept in addition order, and adjacent items never share an interval.
     */
    private final List<MonkeyProfileColorItem> colors = new ArrayList<MonkeyProfileColorItem>();
    private final IDataHolder timeInterval;

    public MonkeyProfileBar(IDataHolder timeInterval) {
        this.timeInterval = timeInterval;
    }

    public List<MonkeyProfileColorItem> getColors() {
        return colors;
    }

    @Override
    public void addValue(int index, double value) throws ThinkScriptArgumentException {
        int interval = calcInterval(index);
        if (colors.isEmpty()) {
            colors.add(new MonkeyProfileColorItem(interval, index));
            return;
        }
        MonkeyProfileColorItem last = colors.get(colors.size() - 1);
        // For example, timeInterval values 1, 1, 2, 2, 1 at bars 0 to 4 give intervals 0, 0, 1, 1,
        // 0. That produces items (0, bar 0), (1, bar 2) and (0, bar 4), so getValue is 3.
        if (last.getInterval() != interval) {
            colors.add(new MonkeyProfileColorItem(interval, index));
        }
    }

    private int calcInterval(int index) throws ThinkScriptArgumentException {
        double interval = timeInterval.takeValue(index);
        // The int cast truncates toward zero. So 2.7 gives 1, 0.5 gives 0 and passes the check,
        // and only values of 0 or less give a negative result and throw.
        int result = (int) (interval - 1);
        if (result < 0) {
            throw new ThinkScriptArgumentException(TIME_INTERVAL_MUST_BE_POSITIVE);
        }
        return result;
    }

    @Override
    public void subtractValue(int index, double value) throws ThinkScriptArgumentException {
        int interval = calcInterval(index);
        if (colors.isEmpty()) {
            // An unmatched subtract is logged and ignored rather than thrown.
            log.error("trying to remove " + index + " bar from empty MonkeyProfileBar");
            return;
        }
        // Walks backward from the end, so the most recent item with this interval is the one
        // matched.
        ListIterator<MonkeyProfileColorItem> it = colors.listIterator(colors.size());
        while (it.hasPrevious()) {
            MonkeyProfileColorItem item = it.previous();
            if (item.getInterval() == interval) {
                // The item stays while the previous bar shares its interval, since the run still
                // covers that bar. In the example above, subtracting bar 4 sees bar 3 in interval
                // 1, so item (0, bar 4) is removed.
                if (calcInterval(index - 1) != interval)
                    it.remove();
                return;
            }
        }
        log.error("cannot find bar " + index + " to remove from MonkeyProfileBar");
    }

    @Override
    public double getValue() {
        // The value is the number of runs, not a total of the values passed in.
        return colors.size();
    }
}
