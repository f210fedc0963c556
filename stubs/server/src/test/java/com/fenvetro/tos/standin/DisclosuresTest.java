package com.fenvetro.tos.standin;

import com.fenvetro.tos.disclosures.DisclosureAcceptanceRecord;
import com.fenvetro.tos.disclosures.DisclosureCategory;
import com.fenvetro.tos.disclosures.DisclosureDocument;
import com.fenvetro.tos.invoker.beans.DisclosuresDescriptor;
import org.junit.jupiter.api.Test;

import java.util.Collection;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The document a user has not accepted is new until the user accepts it; the list
 * of published documents tells which the user accepted.
 */
class DisclosuresTest {
    @Test
    void newDocumentIsNoLongerNewOnceAccepted() throws Exception {
        try (StandInConnection c = new StandInConnection()) {
            c.login("trader", "trader1");
            List<?> fresh = c.call(DisclosuresDescriptor.GET_NEW_DOCUMENTS_FOR_USER, List.class, DisclosureCategory.REGULAR);
            assertEquals(1, fresh.size());

            c.call(DisclosuresDescriptor.ACCEPT_DOCUMENT, Boolean.class, ((DisclosureDocument) fresh.get(0)).getId());

            assertTrue(c.call(DisclosuresDescriptor.GET_NEW_DOCUMENTS_FOR_USER, List.class, DisclosureCategory.REGULAR).isEmpty());
        }
    }

    @Test
    void publishedDocumentsTellWhichTheUserAccepted() throws Exception {
        try (StandInConnection c = new StandInConnection()) {
            c.login("trader", "trader1");
            Collection<?> records = c.call(DisclosuresDescriptor.LIST_ALL_PUBLISHED_DOCUMENTS_FOR_USER, Collection.class);

            assertEquals(2, records.size());
            assertEquals(1, records.stream().filter(r -> ((DisclosureAcceptanceRecord) r).isAccepted()).count());
        }
    }
}
