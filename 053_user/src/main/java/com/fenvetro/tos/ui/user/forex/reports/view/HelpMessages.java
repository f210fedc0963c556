/*
 * Holds the three localized texts that ForexReportDataView shows in its text pane when no report
 * is displayed. Each is looked up once at class load by its key, with the English text beside it.
 */
package com.fenvetro.tos.ui.user.forex.reports.view;

import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * Localized help texts shown on the forex reports panel.
 */
class HelpMessages {
    /**
     * Contains two %s placeholders, which ForexReportDataView.clear fills first with the date
     * picker pattern and then with the formatted end-of-day time. The markup is a fragment that
     * clear wraps into a full HTML page.
     */
    static final String HELP_TEXT = LocalizerHook.getString_u("usermonitor.forex.reports.view.HelpText",
        "Welcome to the FX Report page<p>To view an FX report please follow these steps:<ol><li>Make sure the proper account is selected from the \"Account\" drop-down menu on the left hand side of the thinkorswim Header menu (immediately to the right of the current date and time).<li>Select the \"Type of report\" from the drop down menu (the \"Customer transaction detail report\" or \"Customer account summary report\" are easiest to read)</li><li>Set the \"Start date\", by typing in the date (format %s) or clicking on the Calendar icon and selecting the date from the calendar</li><li>Set the \"End date\" (remember that the next trade day begins at %s)</li><li>Click on \"Show report\" to load the FX report of your choice</li></p>");

    /**
     * Has no placeholders and is used as-is when the account is not eligible.
     */
    static final String DISABLED_TEXT = LocalizerHook.getString_u("usermonitor.forex.reports.view.DisabledText",
        "There is no Forex account associated with the currently selected active account. Make sure the margin account associated with your forex account is selected from the \"Account\" drop-down menu on the left hand side of the thinkorswim Header menu (immediately to the right of the current date and time). If you do not have a forex account you can open one at <a href=\"http://www.trading.example\">http://www.trading.example</a>");
    static final String PRIVACY_TEXT = LocalizerHook.getString_u("usermonitor.forex.reports.view.PrivacyText",
        "FX Reports are unavailable while privacy mode is on.");
}
