/*
 * Holds the state of one alert being created or edited: an alert type fixed at construction, plus
 * a settable quote, alert field, account ID, composite and, when editing, the existing alert data.
 * createEditingContext maps an existing alert's type to a concrete subclass and copies its account
 * ID. A context built from a type alone carries no alert data.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.ui.user.alert.alertbook.popup.thinkscript.ThinkScriptAlertActionContext;
import com.fenvetro.tos.ui.user.alert.dialog.drawing.DrawingAlertActionContext;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertActionContext;
import com.fenvetro.tos.ui.user.alert.dialog.market.MarketAlertActionContext;
import com.fenvetro.tos.ui.user.alert.dialog.news.NewsAlertActionContext;
import com.fenvetro.tos.ui.user.alert.dialog.portfolio.PortfolioAlertActionContext;
import com.fenvetro.tos.ui.user.alert.dialog.rating.RatingChangeAlertActionContext;
import com.fenvetro.tos.ui.user.alert.dialog.time.TimeAlertActionContext;
import com.fenvetro.tos.ui.user.alert.dialog.watchlist.WatchListActionContext;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.util.SimplifiedAlertActionContext;

/**
 * Context of an alert being created or edited; {@link #createEditingContext(AlertData)} picks the
 * implementation matching the alert type.
 */
public abstract class AlertActionContext implements SimplifiedAlertActionContext {
    /**
     * When editing, this comes from the alert data's field, so it always matches that alert's own
     * type.
     */
    private final AlertType alertType;
    private FullQuoteEntity fullQuote;
    private AlertField alertField;
    /**
     * Zero until setAccountId is called; createEditingContext sets it from the alert data.
     */
    private int accountId;
    private Composite<?> composite;
    private AlertData alertData;

    protected AlertActionContext(AlertType alertType) {
        this.alertType = alertType;
    }

    protected AlertActionContext(AlertData alertData) {
        // The data and its field must be non-null, since the type is read from them immediately.
        this.alertData = alertData;
        this.alertType = alertData.getField().getAlertType();
    }

    /**
     * Returns false for any context that does not override it.
     */
    public boolean useAlertInvertThreshold() {
        return false;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getAccountId() {
        return accountId;
    }

    public AlertType getAlertType() {
        return alertType;
    }

    public FullQuoteEntity getFullQuote() {
        return fullQuote;
    }

    public void setFullQuote(FullQuoteEntity fullQuote) {
        this.fullQuote = fullQuote;
    }

    @Override
    public AlertField getAlertField() {
        return alertField;
    }

    public void setAlertField(AlertField alertField) {
        this.alertField = alertField;
    }

    public AlertData getAlertData() {
        return alertData;
    }

    public Composite<?> getComposite() {
        return composite;
    }

    public void setComposite(Composite<?> composite) {
        this.composite = composite;
    }

    /**
     * Only the account ID is copied here; the base class leaves the quote, alert field and
     * composite unset.
     */
    public static AlertActionContext createEditingContext(AlertData data) {
        AlertActionContext result = createAlertContext(data);

        result.setAccountId(data.getAccountId());
        return result;
    }

    private static AlertActionContext createAlertContext(AlertData data) {
        switch (data.getField().getAlertType()) {
            case TIME:
                return new TimeAlertActionContext(data);
            case EVENT:
                return new EventAlertActionContext(data);
            case NEWS:
                return new NewsAlertActionContext(data);
            case MARKET_DATA:
                return new MarketAlertActionContext(data);
            case PORTFOLIO:
                return new PortfolioAlertActionContext(data);
            case DRAWING:
                return new DrawingAlertActionContext(data);
            case THINKSCRIPT:
                return new ThinkScriptAlertActionContext(data);
            // Both watchlist alert types share one context class.
            case DYNAMIC_WATCHLIST:
            case DIGEST_WATCHLIST:
                return new WatchListActionContext(data);
            case RATING_CHANGE:
                return new RatingChangeAlertActionContext(data);
            // Any other alert type fails with IllegalArgumentException naming the type, so a new
            // AlertType value needs a case here before such alerts can be edited.
            default:
                throw new IllegalArgumentException("Alert type " + data.getField().getAlertType() + " is not supported yet");
        }
    }
}
