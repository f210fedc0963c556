/*
 * Accepts Think Stuff messages by their source. Native messages pass on the Trade Flash insights
 * flag. Execution-scanner messages pass when their subject, after unmarkSubject, is one of the
 * chosen scanner categories. Any other source is rejected. When everything is accepted, the other
 * settings are ignored and stored as false and empty.
 */
package com.fenvetro.tos.ui.user.thinkstuff.filters.category;

import com.fenvetro.tos.executionscanner.ThinkStuffCustomTemplatesMarker;
import com.fenvetro.tos.messages.ThinkStuffMessage;
import com.fenvetro.tos.ui.user.thinkstuff.filters.ThinkStuffFilter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ThinkStuffCategoryFilter implements ThinkStuffFilter {
    public static final ThinkStuffCategoryFilter ALL_ACCEPTED = new ThinkStuffCategoryFilter(true, false, Collections.emptyList());

    private final ThinkStuffCustomTemplatesMarker customTemplatesMarker = new ThinkStuffCustomTemplatesMarker();

    private final boolean allAccepted;

    private final boolean tradeFlashInsightsAccepted;

    private final Set<String> scannerCategories;

    public ThinkStuffCategoryFilter(boolean allAccepted, boolean tradeFlashInsightsAccepted, Collection<String> scannerCategories) {
        this.allAccepted = allAccepted;
        // Because of this normalisation, every all-accepted filter reports the same flag and
        // categories, and the button and the saved preferences read those values back.
        if (allAccepted) {
            this.tradeFlashInsightsAccepted = false;
            this.scannerCategories = Collections.emptySet();
        } else {
            this.tradeFlashInsightsAccepted = tradeFlashInsightsAccepted;
            // The categories are copied into a private set; a null collection is allowed only when
            // allAccepted is true, because HashSet's copy constructor throws on null.
            this.scannerCategories = new HashSet<>(scannerCategories);
        }
    }

    public boolean isAllAccepted() {
        return allAccepted;
    }

    public boolean isTradeFlashInsightsAccepted() {
        return tradeFlashInsightsAccepted;
    }

    public Set<String> getScannerCategories() {
        return Collections.unmodifiableSet(scannerCategories);
    }

    @Override
    public boolean accept(ThinkStuffMessage message) {
        if (allAccepted) {
            return true;
        }

        if (message.getSource() == ThinkStuffMessage.Source.NATIVE) {
            return tradeFlashInsightsAccepted;
        }

        if (message.getSource() == ThinkStuffMessage.Source.EXECUTION_SCANNER) {
            // The lookup uses the result of unmarkSubject rather than the raw subject, so the
            // category names must be stored in that unmarked form.
            String trueSubject = customTemplatesMarker.unmarkSubject(message.getSubject());
            return scannerCategories.contains(trueSubject);
        }

        return false;
    }
}
