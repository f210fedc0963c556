/*
 * Alert action context for dynamic watch-list alerts. It is built either from existing alert data
 * or from a watch list; in the second case it creates new alert data with defaults and keeps the
 * list's formula for the editor.
 */
package com.fenvetro.tos.ui.user.alert.dialog.watchlist;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.NotificationFrequency;
import com.fenvetro.tos.enums.WatchListEventType;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;

public class WatchListActionContext extends AlertActionContext {
    public WatchListActionContext(AlertData alertData) {
        super(alertData);
    }

    public WatchListActionContext(WatchList wathchList) {
        super(createAlertDataFromWatchList(wathchList));
        // The formula is only set by this constructor; the AlertData constructor leaves it null.
        formula = wathchList.getFormula();
    }

    private static AlertData createAlertDataFromWatchList(WatchList wathchList) {
        // A new alert defaults to the dynamic watch list field, fires when a symbol is added, and
        // notifies on each event.
        AlertData alertData = new AlertData();
        alertData.setWatchListId(wathchList.getWatchListId());
        alertData.setField(AlertField.DYNAMIC_WATCHLIST);
        alertData.setWatchListEventType(WatchListEventType.SYMBOL_ADDED);
        alertData.setNotificationFrequency(NotificationFrequency.NOTIFY_ON_EACH_EVENT);
        return alertData;
    }

    public String getFormula() {
        return formula;
    }

    private String formula;
}
