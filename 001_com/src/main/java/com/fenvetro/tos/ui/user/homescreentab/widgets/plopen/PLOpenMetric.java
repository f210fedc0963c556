/*
 * Lists the two P/L Open metrics the widget can show. Each one holds a localized title, with an
 * English default, that is looked up once when the enum is initialized.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.plopen;

import com.fenvetro.tos.localizer.LocalizerHook;

enum PLOpenMetric {
    PL_OPEN(LocalizerHook.getString_u(
                "userbase.homescreentab.widgets.plopen.PLOpenMetric.PlOpen",
                "P/L Open")),
    FX_PL_OPEN(LocalizerHook.getString_u(
                    "userbase.homescreentab.widgets.plopen.PLOpenMetric.FxPlOpen",
                    "Forex P/L Open"));

    private final String title;

    PLOpenMetric(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
