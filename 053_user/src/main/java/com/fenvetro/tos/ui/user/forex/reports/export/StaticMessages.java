/*
 * Holds the localized closing texts for forex report exports, each resolved once at class
 * initialization through LocalizerHook with a key and an English fallback.
 * ForexReportExporter.exportTo writes them after the report body. The yearly text is written only
 * for yearly summary data, and the others follow for every report in the order the exporter calls
 * them.
 */
package com.fenvetro.tos.ui.user.forex.reports.export;

import com.fenvetro.tos.localizer.LocalizerHook;

public class StaticMessages {

    /**
     * Private constructor: the class serves only as a holder for constants and is never
     * instantiated.
     */
    private StaticMessages() {}

    /**
     * Written only when the report data's type is YEARLY_SUMMARY, and before the other
     * disclaimers.
     */
    public static final String DISCLAIMER_YEARLY_TEXT = LocalizerHook
            .getString_u("usermonitor.forex.reports.export.StaticMessages.DisclaimerYealyText",
                    "Northwind Brokerage Corp began operating as an FDM in March of 2016. " +
                    "Therefore, this Annual Forex Account Statement covers the abbreviated timeframe of " +
                    "March 20, 2016, through December 31, 2016. The information shown may not reflect all " +
                    "adjustments necessary for tax reporting. This information is provided for informational " +
                    "purposes only and will not be provided to the IRS. Please contact your tax advisor with any " +
                    "questions related to this information.");

    /**
     * Written on every export first among the three common disclaimers, followed by the two texts
     * below.
     */
    public static final String DIFFERENCES_DISCLAIMER = LocalizerHook
            .getString_u("usermonitor.forex.reports.export.StaticMessages.DifferencesDisclaimer",
                    "PLEASE REPORT ANY DIFFERENCES IMMEDIATELY. YOUR FAILURE TO REPORT AN ERROR OR OMISSION IMMEDIATELY COULD " +
                    "RESULT IN A WAIVER OF YOUR RIGHT TO HAVE AN ERROR OR OMISSION CORRECTED. Northwind Brokerage Corp IS THE " +
                    "COUNTER-PARTY TO ALL FOREX TRADES EXECUTED THROUGH THIS PLATFORM.");

    public static final String REPORTING_PURPOSES_DISCLAIMER = LocalizerHook
            .getString_u("usermonitor.forex.reports.export.StaticMessages.ReportingPurposesDisclaimer",
                    "The data above is for reporting purposes only, please refer to your Forex customer statement available on the Contoso Trading website (www.contoso.example).");

    public static final String ADDITIONAL_DATA_DISCLAIMER = LocalizerHook
            .getString_u("usermonitor.forex.reports.export.StaticMessages.AdditionalDataDisclaimer",
                    "Additional execution data available by request by contacting the Trade Desk.");

    /**
     * Written last in every export, separated from the disclaimers by an empty line.
     */
    public static final String ACCOUNT_CARRIED_BY_TDA_TEXT = LocalizerHook
            .getString_u("usermonitor.forex.reports.export.StaticMessages.AccountCarriedByTdaText",
                    "Accounts Carried by Northwind Brokerage Corp");
}
