/*
 * Lists the twelve expiration months. Each has a one-based calendar number and a localizable label
 * whose default text is the upper-case three-letter abbreviation. MONTHS_OF_YEAR holds them in
 * calendar order, so ExpirationFormatters can pick one by monthNumber - 1 and, when parsing, match
 * labels in that order. The labels live in a nested holder so the constant declarations can refer
 * to them.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.localization.LocalizableString;

public enum ExpirationMonth {

    JAN(1, Constants.JAN_GUI_NAME), FEB(2, Constants.FEB_GUI_NAME), MAR(3, Constants.MAR_GUI_NAME),
    APR(4, Constants.APR_GUI_NAME), MAY(5, Constants.MAY_GUI_NAME), JUN(6, Constants.JUN_GUI_NAME),
    JUL(7, Constants.JUL_GUI_NAME), AUG(8, Constants.AUG_GUI_NAME), SEP(9, Constants.SEP_GUI_NAME),
    OCT(10, Constants.OCT_GUI_NAME), NOV(11, Constants.NOV_GUI_NAME), DEC(12, Constants.DEC_GUI_NAME);

    /**
     * Index i must hold the month numbered i + 1. The formatters index with the month number minus
     * one, and the parsers take the first label that matches.
     */
    public static final ExpirationMonth[] MONTHS_OF_YEAR = new ExpirationMonth[] {
            JAN, FEB, MAR, APR, MAY, JUN, JUL, AUG, SEP, OCT, NOV, DEC
    };

    /**
     * Used directly as the month argument of ZonedDateTime.of when parsing.
     */
    private final int monthNumber; // one based, i.e. JAN is 1, DEC is 12
    /**
     * Read through getGuiName when a caller supplies its own LocaleProvider, as
     * ExpirationFormatters does.
     */
    private final LocalizableString guiName;

    ExpirationMonth(int monthNumber, LocalizableString guiName) {
        this.monthNumber = monthNumber;
        this.guiName = guiName;
    }

    public int getMonthNumber() {
        return monthNumber;
    }

    public LocalizableString getGuiName() {
        return guiName;
    }

    /**
     * Uses the no-argument getLocalized, not a caller-chosen LocaleProvider.
     */
    public String getLocalizedGuiName() {
        return guiName.getLocalized();
    }

    /**
     * Static fields of the enum itself would not yet be initialized while its constants are built.
     * A nested class is initialized on first use, so the labels exist by the time the constant
     * declarations read them.
     */
    private static class Constants {

        /**
         * The first argument is the lookup key, and the second is the text parseExpiration and
         * getExpirationByDayMonthYear end up comparing against when no other translation applies.
         */
        private static final LocalizableString JAN_GUI_NAME = new LocalizableString("commoninstrument.util.ExpirationMonth.Constants.JanGuiName", "JAN");
        private static final LocalizableString FEB_GUI_NAME = new LocalizableString("commoninstrument.util.ExpirationMonth.Constants.FebGuiName", "FEB");
        private static final LocalizableString MAR_GUI_NAME = new LocalizableString("commoninstrument.util.ExpirationMonth.Constants.MarGuiName", "MAR");
        private static final LocalizableString APR_GUI_NAME = new LocalizableString("commoninstrument.util.ExpirationMonth.Constants.AprGuiName", "APR");
        private static final LocalizableString MAY_GUI_NAME = new LocalizableString("commoninstrument.util.ExpirationMonth.Constants.MayGuiName", "MAY");
        private static final LocalizableString JUN_GUI_NAME = new LocalizableString("commoninstrument.util.ExpirationMonth.Constants.JunGuiName", "JUN");

        private static final LocalizableString JUL_GUI_NAME = new LocalizableString("commoninstrument.util.ExpirationMonth.Constants.JulGuiName", "JUL");
        private static final LocalizableString AUG_GUI_NAME = new LocalizableString("commoninstrument.util.ExpirationMonth.Constants.AugGuiName", "AUG");
        private static final LocalizableString SEP_GUI_NAME = new LocalizableString("commoninstrument.util.ExpirationMonth.Constants.SepGuiName", "SEP");
        private static final LocalizableString OCT_GUI_NAME = new LocalizableString("commoninstrument.util.ExpirationMonth.Constants.OctGuiName", "OCT");
        private static final LocalizableString NOV_GUI_NAME = new LocalizableString("commoninstrument.util.ExpirationMonth.Constants.NovGuiName", "NOV");
        private static final LocalizableString DEC_GUI_NAME = new LocalizableString("commoninstrument.util.ExpirationMonth.Constants.DecGuiName", "DEC");
    }

}
