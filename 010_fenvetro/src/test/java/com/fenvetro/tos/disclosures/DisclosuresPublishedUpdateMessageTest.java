/*
 * Tests the update message for a document republished as a new version built from its old one: the
 * desktop platform under the undefined domain-segment pair is not reported as added.
 */
package com.fenvetro.tos.disclosures;

import com.fenvetro.tos.data.DocumentDomainSegmentPair;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;

class DisclosuresPublishedUpdateMessageTest {
    @Test
    void republishingADocumentForAllPlatformsAddsItForNoOne() {
        DisclosureDocument oldDoc = new DisclosureDocument.Builder().setTitle("Terms").setVersion(1).build();
        DisclosureDocument doc = new DisclosureDocument.Builder().fromDocument(oldDoc).setVersion(2).build();

        DisclosuresPublishedUpdateMessage message = new DisclosuresPublishedUpdateMessage(doc, oldDoc);

        assertFalse(message.isAdded(DocumentDomainSegmentPair.UNDEFINED, DisclosurePlatform.DESKTOP));
    }
}
