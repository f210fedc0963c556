package com.fenvetro.tos.chartdata.testutil;

import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.util.TimeDef;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Makes bars for tests of chart data.
 */
public class ChartDataTestUtil {
    private ChartDataTestUtil() {
    }

    /**
     * The value of each bar, by its position from 0.
     */
    public interface DataGenerator {
        double getValue(int index);
    }

    /**
     * Values from the first one up by the step: first, first + step, first + 2 * step, ...
     */
    public static class AscendingDataGenerator implements DataGenerator {
        private final double first;
        private final double step;

        public AscendingDataGenerator(double first, double step) {
            this.first = first;
            this.step = step;
        }

        @Override
        public double getValue(int index) {
            return first + index * step;
        }
    }

    /**
     * Returns count bars, the first at the first time and each next one stepTime units of the
     * {@link Calendar} field later (in the chart data time zone). Every price, volume and count of
     * a bar has the generator's value, and the sequence is 0. The list may be changed.
     */
    public static List<MIRecord> createRecords(long firstTime, int calendarField, int stepTime,
                                               DataGenerator generator, int count)
    {
        List<MIRecord> records = new ArrayList<>(count);
        Calendar calendar = Calendar.getInstance(TimeDef.CHART_DATA.getTimeZone());
        calendar.setTimeInMillis(firstTime);
        for (int i = 0; i < count; i++) {
            double value = generator.getValue(i);
            records.add(new MIRecord(calendar.getTimeInMillis(), 0, value, value, value, value, value, value, value,
                value, value));
            calendar.add(calendarField, stepTime);
        }
        return records;
    }
}
