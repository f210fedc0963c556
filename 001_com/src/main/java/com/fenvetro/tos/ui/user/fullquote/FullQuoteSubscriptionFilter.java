/*
 * Applies subscription filtering to the quote table's FullQuoteEntity rows, keyed by each entity's
 * symbol. bindIfAllowed is the only way to create it, and it does so only when the user has the
 * watch list lazy-loading permission and the current module is the user GUI.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.logging.Logging;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.nodetable.SortingModel;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.tables.subscriptionfilter.TableSubscriptionsFilter;
import com.fenvetro.tos.ui.user.tables.subscriptionfilter.bypass.OnDemandBypassTracker;

import java.util.function.Predicate;

/**
 * Binds {@link FullQuoteEntity} to {@link
 * TableSubscriptionsFilter} .
 */
public class FullQuoteSubscriptionFilter extends TableSubscriptionsFilter<FullQuoteEntity> {
    private static final Logging log = Logging.getLogging(FullQuoteSubscriptionFilter.class);
    /**
     * A sorting model passes only when sorting is off or the sort column is the symbol column, so
     * a table sorted by any other column fails the test.
     */
    private static final Predicate<SortingModel<FullQuoteEntity>> SORTING_MODEL_PREDICATE = sortingModel ->
            sortingModel.getSorting() == SortingMode.OFF || sortingModel.getSortingColumn() == FullQuoteColumn.SYMBOL_COLUMN;

    private FullQuoteSubscriptionFilter(ContextDescriptor cd) {
        super(cd, FullQuoteEntity::getSymbol, SORTING_MODEL_PREDICATE);
        // An on-demand bypass tracker is added for the same context.
        bypassManager.addTracker(new OnDemandBypassTracker(cd));
    }

    public static void bindIfAllowed(ContextDescriptor cd) {
        boolean allowed = UserPassportProperty.isAllowed(cd, FeaturePermission.WATCH_LIST_LAZY_LOADING);
        boolean userGuiModule = CurrentModuleUtils.checkCurrentModule(UIModule.USERGUI);
        // Both checks are logged, so a filter that was not bound can be traced to the check that
        // failed.
        log.info(String.format("cd: %1$s, allowed: %2$s, userGuiModule: %3$s", cd, allowed, userGuiModule));
        if (!allowed || !userGuiModule) {
            log.info("Filter has not been bound");
            return;
        }
        // No reference is kept here; constructing the filter is the whole binding step.
        new FullQuoteSubscriptionFilter(cd);
        log.info("Filter has been bound");
    }
}
