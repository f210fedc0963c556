/*
 * Display labels for the annual and quarterly history periods, each resolved once through
 * LocalizerHook when the class loads; the private constructor keeps the class from being
 * instantiated.
 */
package com.fenvetro.tos.data.fundamental;

import com.fenvetro.tos.localizer.LocalizerHook;

public class HistoryPeriodTypeGuiName {

    private HistoryPeriodTypeGuiName() {
    }

    public static final String ANNUAL = LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.HistoryPeriodTypeGuiName.Annual", "Annual");
    public static final String QUARTERLY = LocalizerHook.getString_u("toscommonscannerfeature.data.fundamental.HistoryPeriodTypeGuiName.Quarterly", "Quarterly");

}
