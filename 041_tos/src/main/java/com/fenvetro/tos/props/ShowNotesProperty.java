/*
 * A user property that controls how far back user notes are shown. Each interval has a stored
 * name, a localized label and a window length in milliseconds. The base rule shows a note created
 * after now minus the window. Intervals without a fixed length use Long.MAX_VALUE as their window
 * and override both the cutoff and the check. The property stores the interval name and defaults
 * to three months.
 */
package com.fenvetro.tos.props;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.util.ExpirationCalculator;

import org.jetbrains.annotations.NotNull;

public class ShowNotesProperty extends AbstractProperty.Str {
    private static final long serialVersionUID = 3793035371921789068L;

    public enum ShowNotesInterval {
        /**
         * 86400000 ms is 24 × 60 × 60 × 1000, one day.
         */
        ONE_DAY(LocalizerHook.getString_u("commondesktop.props.ShowNotesProperty.Day1", "1 day"), "1 day",
            86400000L),
        /**
         * Long.MAX_VALUE marks this window as not fixed. Both methods are overridden so the base
         * check never throws for it.
         */
        ONE_EXP_OUT(LocalizerHook.getString_u("commondesktop.props.ShowNotesProperty.ExpOut1", "1 exp out"),
            "1 exp out", Long.MAX_VALUE) {
            @Override
            public boolean isNoteWithinInterval(@NotNull UserNote note, @NotNull Account account) {
                // The cutoff is the previous expiration before the current time. Only notes
                // created strictly after it are shown.
                return note.getCreateTime() > ExpirationCalculator.prevExpiration(System.currentTimeMillis());
            }

            @Override
            public long getTimeBeforeNow() {
                return ExpirationCalculator.prevExpiration(System.currentTimeMillis());
            }
        },
        /**
         * 7776000000 ms is 90 days.
         */
        THREE_MONTHS(LocalizerHook.getString_u("commondesktop.props.ShowNotesProperty.Months3", "3 months"),
            "3 months", 7776000000L),
        /**
         * 31536000000 ms is 365 days.
         */
        ONE_YEAR(LocalizerHook.getString_u("commondesktop.props.ShowNotesProperty.Year1", "1 year"), "1 year",
            31536000000L),
        INDEFINITELY(LocalizerHook.getString_u("commondesktop.props.ShowNotesProperty.Indefinitely",
            "Indefinitely"), "Indefinitely", Long.MAX_VALUE) {
            @Override
            public boolean isNoteWithinInterval(@NotNull UserNote note, @NotNull Account account) {
                return true;
            }

            @Override
            public long getTimeBeforeNow() {
                return Long.MAX_VALUE;
            }
        };
        private final String name;
        private final String guiName;
        private final long visibilityTimeInterval;

        ShowNotesInterval(String guiName, String name, long visibilityTimeInterval) {
            this.name = name;
            this.guiName = guiName;
            this.visibilityTimeInterval = visibilityTimeInterval;
        }

        public String getName() {return name;}

        public String getGuiName() {return guiName;}

        /**
         * Gives the cutoff timestamp. For ONE_DAY at a clock reading of 1000000000000 it returns
         * 999913600000.
         */
        public long getTimeBeforeNow() {
            return System.currentTimeMillis() - visibilityTimeInterval;
        }

        public boolean isNoteWithinInterval(@NotNull UserNote note, @NotNull Account account) {
            //default implementation
            if (visibilityTimeInterval == Long.MAX_VALUE) {
                throw new RuntimeException("Can't determine visibility period. This method must have been overriden.");
            }
            // The comparison is strict, so a note created exactly at the cutoff is hidden.
            return note.getCreateTime() > getTimeBeforeNow();
        }

        /**
         * Compares by declaration order: ONE_DAY, ONE_EXP_OUT, THREE_MONTHS, ONE_YEAR,
         * INDEFINITELY. A null argument gives false.
         */
        public boolean isLessThen(ShowNotesInterval other) {
            return other != null && this.ordinal() < other.ordinal();
        }

        /**
         * Matches the stored name, not the localized label. An unknown name falls back to
         * THREE_MONTHS, which is also the property default.
         */
        public static ShowNotesInterval getByName(@NotNull String name) {
            for(ShowNotesInterval interval : ShowNotesInterval.values()) {
                if (interval.name.equals(name)) {
                    return interval;
                }
            }
            return THREE_MONTHS;
        }
    }

    public ShowNotesProperty() {
        // The label array and the name array list the intervals in the same order, so index i
        // pairs each label with the name that gets stored.
        super(GLOBAL, "SHOW_NOTES", UserPropertyGuiName.SHOW_THINKLOG_NOTES, ShowNotesInterval.THREE_MONTHS.getName(), 0, 240,
                false, new String[] {ShowNotesInterval.ONE_DAY.getGuiName(), ShowNotesInterval.ONE_EXP_OUT.getGuiName(), ShowNotesInterval.THREE_MONTHS.getGuiName(), ShowNotesInterval.ONE_YEAR.getGuiName(), ShowNotesInterval.INDEFINITELY.getGuiName()},
                new String[] {ShowNotesInterval.ONE_DAY.getName(), ShowNotesInterval.ONE_EXP_OUT.getName(), ShowNotesInterval.THREE_MONTHS.getName(), ShowNotesInterval.ONE_YEAR.getName(), ShowNotesInterval.INDEFINITELY.getName()});
    }
}
