/*
 * Carries the starting point for the news alert dialog: either a symbol and watch list id for a
 * fresh NEWS alert, or existing alert data. NewsAlertModel reads the symbol and id only when the
 * context holds no alert data.
 */
package com.fenvetro.tos.ui.user.alert.dialog.news;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;

public class NewsAlertActionContext extends AlertActionContext {

    private final String symbol;
    private final int watchListId;

    public NewsAlertActionContext(String symbol, int watchListId) {
        super(AlertType.NEWS);

        this.symbol = symbol;
        this.watchListId = watchListId;
    }

    /**
     * Symbol and watch list id are left empty here because the model takes them from the alert
     * data instead.
     */
    public NewsAlertActionContext(AlertData alertData) {
        super(alertData);
        symbol = null;
        watchListId = 0;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getWatchListId() {
        return watchListId;
    }

}
