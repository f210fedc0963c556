/*
 * Sorts time-and-sales rows newest first by time and puts nulls last.
 */
package com.fenvetro.tos.ui.user.acttrader.ots;

import java.util.Comparator;

public class OptionsTSHistoryComparator implements Comparator<OptionsTSHistoryData> {

    public static final OptionsTSHistoryComparator INSTANCE = new OptionsTSHistoryComparator();

    private OptionsTSHistoryComparator() {
    }

    @Override
    public int compare(OptionsTSHistoryData o1, OptionsTSHistoryData o2) {

        if (o1 == null) {
            return 1;
        }

        if (o2 == null) {
            return -1;
        }

        // Rows with equal times compare as equal, whatever their sequence.
        if (o2.getTime() == o1.getTime()) {
            return 0;
        }

        if (o1.getTime() > o2.getTime())
            return -1;
        else
            return 1;
    }

}
