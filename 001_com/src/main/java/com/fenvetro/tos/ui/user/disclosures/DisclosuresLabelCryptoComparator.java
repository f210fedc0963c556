/*
 * Sorts disclosure documents by looking each title up in a fixed rank table. Listed titles come
 * first, in rank order, ahead of all unlisted ones. When both documents get the same rank,
 * including when neither title is listed, it falls back to the shared publishing-date comparator.
 */
package com.fenvetro.tos.ui.user.disclosures;

import com.fenvetro.tos.disclosures.DisclosureDocument;
import com.fenvetro.tos.ui.user.centrals.disclosures.DisclosureCentral;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Orders crypto disclosure documents by a fixed title order, then by publishing date.
 */
public class DisclosuresLabelCryptoComparator implements Comparator<DisclosureDocument> {

    /**
     * Ranks 1 to 6, keyed by exact title; a title that differs in case or spacing is treated as
     * unlisted.
     */
    private static final Map<String, Integer> LABEL_TO_ORDER = new HashMap<>(6);
    static {
        LABEL_TO_ORDER.put("ErisX Digital Asset Spot Market Clearing Member Agreement", 1);
        LABEL_TO_ORDER.put("TD Ameritrade Cryptocurrency Risk Disclosure Statement", 2);
        LABEL_TO_ORDER.put("ErisX Terms of Use", 3);
        LABEL_TO_ORDER.put("Eris Clearing, LLC Spot Rulebook", 4);
        LABEL_TO_ORDER.put("ErisX Privacy Policy", 5);
        LABEL_TO_ORDER.put("ErisX Digital Currency Risk Disclosures", 6);
    }

    @Override
    public int compare(DisclosureDocument doc1, DisclosureDocument doc2) {
        final int order1 = getOrder(doc1);
        final int order2 = getOrder(doc2);
        if (order1 == order2) {
            return DisclosureCentral.PUBLISHING_DATE_COMPARATOR.compare(doc1, doc2);
        }
        // The subtraction cannot overflow because every rank is positive. For example, a rank-2
        // title against an unlisted one gives 2 - Integer.MAX_VALUE, a large negative number, so
        // the listed title sorts first.
        return order1 - order2;
    }

    private static int getOrder(DisclosureDocument doc) {
        final String title = doc.getTitle();
        return LABEL_TO_ORDER.getOrDefault(title, Integer.MAX_VALUE);
    }
}
