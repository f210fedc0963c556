/*
 * Holds the news alert settings entered in the editor. It reports the alert unchanged when the
 * symbol, watchlist id, notification type and news sources all match the original alert. The
 * sources and notification type are derived from the original's expression and repeat flag, the
 * same way fillConditionsFromOriginal loads them. Each setter notifies the listener.
 */
package com.fenvetro.tos.ui.user.alert.dialog.validation;

import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.ui.user.alert.dialog.news.NewsAlertNotificationType;
import com.fenvetro.tos.ui.user.alert.dialog.news.NewsAlertUtils;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

/**
 * Validates News Alert. Valid if and only if its symbol, watchlist id, notification type and set of
 * {@link NewsSource} 'providers' differ from the original's (if such was provided).
 */
public class NewsAlertValidator extends TypedAlertValidator {

    private String symbol;
    private int watchListId;
    private Set<NewsSource> sources;
    private NewsAlertNotificationType notificationType;

    /**
     * Defaults before any original or setter: no symbol, watchlist 0, no sources and EACH
     * notification.
     */
    public NewsAlertValidator() {
        this.symbol = null;
        this.watchListId = 0;
        this.sources = Collections.emptySet();
        this.notificationType = NewsAlertNotificationType.EACH;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
        fireParameterChanged();
    }

    public void setWatchListId(int watchListId) {
        this.watchListId = watchListId;
        fireParameterChanged();
    }

    public void setSources(Set<NewsSource> sources) {
        this.sources = sources;
        fireParameterChanged();
    }

    public void setNotificationType(NewsAlertNotificationType notificationType) {
        this.notificationType = notificationType;
        fireParameterChanged();
    }

    @Override
    protected void fillConditionsFromOriginal() {
        symbol = original.getSymbol();
        watchListId = original.getWatchListId();
        sources = NewsAlertUtils.resolveNewsSources(original.getExpressionAndAP());
        // The notification type follows the repeat flag through byRepeat.
        notificationType = NewsAlertNotificationType.byRepeat(original.isRepeat());
    }

    @Override
    protected boolean isEqualToOriginal() {
        // The source sets are compared by containsAll in both directions, so order and set class
        // do not matter. For example, {A, B} against an original {A} is not equal.
        return original != null && Objects.equals(symbol, original.getSymbol()) &&
                Integer.compare(original.getWatchListId(), watchListId) == 0 &&
                notificationType == NewsAlertNotificationType.byRepeat(original.isRepeat()) &&
                sources.containsAll(NewsAlertUtils.resolveNewsSources(original.getExpressionAndAP())) &&
                NewsAlertUtils.resolveNewsSources(original.getExpressionAndAP()).containsAll(sources);
    }
}
