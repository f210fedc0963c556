/*
 * Carries what the Rating Change alert dialog opens with: either a preset symbol and rating
 * provider for a new alert, or existing alert data, in which case symbol and provider stay null.
 * The model reads the alert data first and uses these getters only when that data is null.
 */
package com.fenvetro.tos.ui.user.alert.dialog.rating;

import com.fenvetro.tos.alerts.RatingChange;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;

/**
 * The context for the Rating Change alert dialog: either a preset symbol and provider, or existing alert data
 */
public class RatingChangeAlertActionContext extends AlertActionContext {

    private final String symbol;
    private final RatingChange.Provider provider;

    public RatingChangeAlertActionContext(String symbol, RatingChange.Provider provider) {
        super(AlertType.RATING_CHANGE);
        this.symbol = symbol;
        this.provider = provider;
    }

    public RatingChangeAlertActionContext(AlertData alertData) {
        super(alertData);
        this.symbol = null;
        this.provider = null;
    }

    public String getSymbol() {
        return symbol;
    }

    public RatingChange.Provider getProvider() {
        return provider;
    }
}
