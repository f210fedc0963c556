/*
 * Holds the rating change alert settings entered in the editor. It reports the alert unchanged
 * when the symbol, watchlist id, notification type and rating providers all match the original
 * alert. The providers are resolved from the original's expression using the platform type, which
 * is read from the global parameters when the validator is built. Each setter notifies the
 * listener so validity is re-evaluated.
 */
package com.fenvetro.tos.ui.user.alert.dialog.validation;

import com.fenvetro.tos.alerts.RatingChange;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.rating.RatingChangeAlertNotificationType;
import com.fenvetro.tos.ui.user.alert.dialog.rating.RatingChangeAlertUtils;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

/**
 * Validates Rating Change Alert. Valid if and only if its symbol, watchlist id, notification type and set of
 * {@link RatingChange.Provider} 'providers' differ from the original's (if such was provided).
 */
public class RatingChangeAlertValidator extends TypedAlertValidator {

    /**
     * Read once in the constructor and passed to every provider resolution.
     */
    private final PlatformDcType pType;
    private String symbol;
    private int watchListId;
    private Set<RatingChange.Provider> sources;
    private RatingChangeAlertNotificationType notificationType;

    /**
     * @param cd the {@link ContextDescriptor}
     */
    public RatingChangeAlertValidator(ContextDescriptor cd) {
        // The notification type is not set here. It stays null until a setter or an original
        // supplies it.
        this.symbol = null;
        this.watchListId = 0;
        this.sources = Collections.emptySet();
        GlobalParameters gp = GlobalParametersProperty.getGlobalParameters(cd);
        pType = gp.getPlatformDc();
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
        fireParameterChanged();
    }

    public void setWatchListId(int watchListId) {
        this.watchListId = watchListId;
        fireParameterChanged();
    }

    public void setSources(Set<RatingChange.Provider> sources) {
        this.sources = sources;
        fireParameterChanged();
    }

    public void setNotificationType(RatingChangeAlertNotificationType notificationType) {
        this.notificationType = notificationType;
        fireParameterChanged();
    }

    @Override
    protected void fillConditionsFromOriginal() {
        symbol = original.getSymbol();
        watchListId = original.getWatchListId();
        // Providers are derived from the original's expression for the current platform type, and
        // the notification type from its repeat flag.
        sources = RatingChangeAlertUtils.resolveRatingProviders(original.getExpressionAndAP(), pType);
        notificationType = RatingChangeAlertNotificationType.byRepeat(original.isRepeat());
    }

    @Override
    protected boolean isEqualToOriginal() {
        // Both containsAll checks together require equal provider sets. If either set has a
        // provider the other lacks, the alert counts as changed and so valid.
        return original != null && Objects.equals(symbol, original.getSymbol()) &&
                Integer.compare(original.getWatchListId(), watchListId) == 0 &&
                notificationType == RatingChangeAlertNotificationType.byRepeat(original.isRepeat()) &&
                sources.containsAll(RatingChangeAlertUtils.resolveRatingProviders(original.getExpressionAndAP(),
                        pType)) &&
                RatingChangeAlertUtils.resolveRatingProviders(original.getExpressionAndAP(), pType)
                        .containsAll(sources);
    }
}
