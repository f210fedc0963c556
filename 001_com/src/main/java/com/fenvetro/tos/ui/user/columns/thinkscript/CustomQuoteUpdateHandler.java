/*
 * Keeps the names of custom quote columns in step with the custom quotes loaded for a context.
 * install must run first: it stores the context and two callbacks, creates the custom quotes
 * agent, and sends its load, save and version events down one refresh path. Each refresh renames
 * the columns, then runs the UI callback, then the subscription callback.
 */
package com.fenvetro.tos.ui.user.columns.thinkscript;

import com.fenvetro.tos.data.CustomQuote;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.customquotes.CustomQuotesAgent;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteConfiguration;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteKey;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;

/**
 * Handles updates of custom quotes columns.
 */
public class CustomQuoteUpdateHandler {

    private CustomQuotesAgent customQuotesAgent;
    private ContextDescriptor cd;
    private Runnable updateSubscription;
    private Runnable updateColumnsInUi;

    /**
     * Must be called before any agent event arrives, because applyChanges reads cd and both
     * callbacks stored here. The columns-updated listener registered on cd only runs the UI
     * callback; it does no renaming or resubscribing.
     */
    public void install(final ContextDescriptor cd, final Runnable updateSubscription, final Runnable updateColumnsInUi) {
        this.cd = cd;
        this.updateSubscription = updateSubscription;
        this.updateColumnsInUi = updateColumnsInUi;

        customQuotesAgent = new CustomQuotesAgent(cd);
        customQuotesAgent.setLoadingListener(this::onCustomQuotesLoaded);
        customQuotesAgent.setSavingListener(this::onSaved);
        customQuotesAgent.setVersionUpdateListener(this::onVersionUpdated);
        cd.addAndFireListener(CustomQuoteConfiguration.COLUMNS_UPDATED, key -> updateColumnsInUi.run());
    }

    private void onCustomQuotesLoaded() {
        applyChanges();
    }

    private void onSaved(final int index, final boolean success, final int newVersion) {
        applyChanges();
    }

    private void onVersionUpdated(final int index, final int newVersion) {
        applyChanges();
    }

    /**
     * Names are applied before the UI callback so that a redraw shows the new headers. The
     * subscription callback runs last.
     */
    private void applyChanges() {
        applyColumnNames(cd);
        updateColumnsInUi.run();
        updateSubscription.run();
    }

    /**
     * Assigns the gui and header names of the custom quote columns.
     */
    private void applyColumnNames(ContextDescriptor cd) {
        /* The first columns are always named */
        for (int i = 0; i < 19; i++) {
            final CustomQuoteKey key = new CustomQuoteKey(i);
            applyColumnName(key);
        }

        /*
         * The remaining columns are named only if they are defined
         */
        for (int i = 19; i < 100; i++) {
            // Indices 19 to 99 are touched only when their key is defined in cd. Since getColumn
            // creates any missing column, this keeps undefined high indices from ever gaining a
            // column.
            CustomQuoteKey key = new CustomQuoteKey(i);
            if (CustomQuoteKey.isDefined(cd, key)) {
                applyColumnName(key);
            }
        }
    }

    private void applyColumnName(CustomQuoteKey key) {
        TosAbstractEntityColumn<?> column = getColumn(key);
        String name = getName(key);
        // The column has already been fetched, or created, before this check. So a column can
        // exist even when neither a custom name nor the key's GUI name gives it a name.
        if (name == null || name.isEmpty()) {
            return;
        }
        column.setGuiName(name);
        column.setHeaderValue(name);
    }

    private String getName(CustomQuoteKey key) {
        // getting custom name, if available
        CustomQuote customQuote = customQuotesAgent.get(key.getIndex());
        // The custom name is used only if it is non-blank after trimming. For example, a name of "
        // " falls back to the key's GUI name, while " A " is applied untrimmed.
        return customNameIsAvailable(customQuote) ? customQuote.getName() : key.getGuiName();
    }

    private static boolean customNameIsAvailable(CustomQuote customQuote) {
        return customQuote != null && customQuote.getName() != null &&
            !customQuote.getName().trim().isEmpty();
    }

    private static TosAbstractEntityColumn<?> getColumn(CustomQuoteKey key) {
        // The lookup uses the key's internal name. When it is absent, a new custom quote column is
        // registered, so the next lookup finds it.
        TosAbstractEntityColumn<?> column =
            (TosAbstractEntityColumn<?>) FullQuoteColumn.getColumns().get(key.getInternalName());
        if (column == null) {
            column = FullQuoteColumn.addCustomQuoteColumn(key);
        }
        return column;
    }

}
