/*
 * Part of the trading server stand-in (stubs/server): DisclosuresService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.disclosures.DisclosureAcceptanceRecord;
import com.fenvetro.tos.disclosures.DisclosureCategory;
import com.fenvetro.tos.disclosures.DisclosureDocument;
import com.fenvetro.tos.disclosures.DisclosurePlatform;
import com.fenvetro.tos.disclosures.PublishingStatus;
import com.fenvetro.tos.disclosures.UserNotificationType;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

/**
 * Answers the documents of the data file for the user of the call: all of them are published for
 * the desktop and must be accepted; a document is new to a user until the user accepts it (or the
 * data file says the user had accepted it before).
 */
public class DisclosuresAnswers {
    private static final Logging log = Logging.getLogging(DisclosuresAnswers.class);

    private final TradingServerStandIn server;

    public DisclosuresAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public List<DisclosureDocument> getNewDocumentsForCurrentUser() {
        return getNewDocumentsForCurrentUser(null);
    }

    /**
     * The documents of the category (any, for null) that the user of the call has not accepted.
     */
    public List<DisclosureDocument> getNewDocumentsForCurrentUser(DisclosureCategory category) {
        StandInData.User user = server.getSessions().current().user;
        List<DisclosureDocument> result = new ArrayList<>();
        for (StandInData.Disclosure disclosure : server.getData().disclosures)
            if ((category == null || category.name().equals(disclosure.category)) && acceptanceTime(user, disclosure) == 0)
                result.add(document(disclosure));
        return result;
    }

    public Collection<DisclosureAcceptanceRecord> listAllPublishedDocumentsForCurrentUser() {
        StandInData.User user = server.getSessions().current().user;
        List<DisclosureAcceptanceRecord> result = new ArrayList<>();
        for (StandInData.Disclosure disclosure : server.getData().disclosures) {
            long accepted = acceptanceTime(user, disclosure);
            result.add(new DisclosureAcceptanceRecord.Builder(document(disclosure)).setUsername(user.login)
                .setAcceptanceTime(accepted).setLastAcceptedTime(accepted)
                .setLastAcceptedVersion(accepted == 0 ? DisclosureDocument.UNDEFINED_VERSION : 1)
                .setPlatform(DisclosurePlatform.DESKTOP).build());
        }
        return result;
    }

    /**
     * The stand-in keeps no record of when a user was last connected, so it knows of no document
     * published while the user was away.
     */
    public Collection<DisclosureDocument> retrievePublishedWhileUserWasOffline() {
        return new ArrayList<>();
    }

    public DisclosureDocument getUserDocument(int docId) {
        StandInData.Disclosure disclosure = find(docId);
        return disclosure == null ? null : document(disclosure);
    }

    public boolean acceptDocument(int docId) {
        StandInData.User user = server.getSessions().current().user;
        if (find(docId) == null)
            return false;
        server.getUserState(user).acceptedDocuments.putIfAbsent(docId, System.currentTimeMillis());
        log.info(user.login + " accepted document " + docId);
        return true;
    }

    private StandInData.Disclosure find(int docId) {
        for (StandInData.Disclosure disclosure : server.getData().disclosures)
            if (disclosure.id == docId)
                return disclosure;
        return null;
    }

    /**
     * When the user accepted the document, 0 when not.
     */
    private long acceptanceTime(StandInData.User user, StandInData.Disclosure disclosure) {
        Long accepted = server.getUserState(user).acceptedDocuments.get(disclosure.id);
        if (accepted != null)
            return accepted;
        return disclosure.acceptedBy.contains(user.login) ? publishingTime(disclosure) : 0;
    }

    private long publishingTime(StandInData.Disclosure disclosure) {
        return LocalDate.parse(disclosure.published).atStartOfDay(ZoneId.of(server.getData().server.timeZone))
            .toInstant().toEpochMilli();
    }

    private DisclosureDocument document(StandInData.Disclosure disclosure) {
        return new DisclosureDocument.Builder().setId(disclosure.id).setRootId(disclosure.id).setVersion(1)
            .setTitle(disclosure.title).setBody(disclosure.body).setPublishingStatus(PublishingStatus.PUBLISHED)
            .setPlatforms(EnumSet.of(DisclosurePlatform.DESKTOP))
            .setUsersNotificationType(UserNotificationType.REQUIRE_EXPLICIT_CONSENT)
            .setPublishingTime(publishingTime(disclosure)).setLastUpdateTime(publishingTime(disclosure))
            .setCategory(DisclosureCategory.valueOf(disclosure.category)).build();
    }
}
