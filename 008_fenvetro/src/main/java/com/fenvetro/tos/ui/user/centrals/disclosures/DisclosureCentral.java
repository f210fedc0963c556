/*
 * Keeps the current user's published disclosure documents in memory and reports changes to every
 * registered DisclosureAgent. Each server call goes through request(), which sends a bean method
 * via Request and logs the outcome. update() fetches the full list, sorts it by publishing time
 * and passes it to onDocumentsLoaded, which stores a copy and notifies the agents. Pushed messages
 * on the disclosures topic reach messageReceived. They are filtered by the user's domain/segment
 * pair and the desktop platform before agents hear of them. resubscribeNow tears the message
 * subscription down and rebuilds it only while hasSubscriptions is true.
 */
package com.fenvetro.tos.ui.user.centrals.disclosures;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.DocumentDomainSegmentPair;
import com.fenvetro.tos.data.UndefinedUserPassportHolder;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.disclosures.DisclosureAcceptanceRecord;
import com.fenvetro.tos.disclosures.DisclosureCategory;
import com.fenvetro.tos.disclosures.DisclosureDocument;
import com.fenvetro.tos.disclosures.DisclosurePlatform;
import com.fenvetro.tos.disclosures.DisclosuresMessageBase;
import com.fenvetro.tos.disclosures.DisclosuresPublishedMessage;
import com.fenvetro.tos.disclosures.DisclosuresPublishedUpdateMessage;
import com.fenvetro.tos.disclosures.DisclosuresUnpublishedMessage;
import com.fenvetro.tos.enums.UserSegment;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.DisclosuresDescriptor;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.coordinate.ServerCoordinateProperty;
import com.fenvetro.tos.ui.user.disclosures.DisclosuresUtil;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

@NonNls
public class DisclosureCentral extends BaseCentral<DisclosureAgent> {
    private static final Logging log = Logging.getLogging(DisclosureCentral.class);

    public static final PropertyKey<DisclosureCentral> KEY = new PropertyKey<>(DisclosureCentral.class, false);
    /**
     * Ascending by publishing time, so the oldest document sorts first.
     */
    public static final Comparator<DisclosureDocument> PUBLISHING_DATE_COMPARATOR =
        Comparator.comparingLong(DisclosureDocument::getPublishingTime);

    /**
     * A new MessageAgent is created on each subscribe. unsubscribe closes it but keeps the
     * reference.
     */
    private MessageAgent messageAgent;
    /**
     * Set by subscribe and cleared by unsubscribe, so a repeated subscribe does not open a second
     * message agent.
     */
    private boolean subscribed;
    // cached list of records
    private List<DisclosureAcceptanceRecord> documents = Collections.emptyList();
    // user domain/segment
    private DocumentDomainSegmentPair userDomainSegment;

    public DisclosureCentral(ContextDescriptor cd) {
        super(cd, KEY);
        // The topic name is built from the server coordinate, so every change of that coordinate
        // schedules a resubscribe.
        cd.addListener(ServerCoordinateProperty.KEY, key -> resubscribeLater());
    }

    public CompletionStage<Queue<DisclosureDocument>> getNewDocumentsQueue(DisclosureCategory category) {
        return getNewDocumentsQueue(category, PUBLISHING_DATE_COMPARATOR);
    }

    public CompletionStage<Queue<DisclosureDocument>> getNewDocumentsQueue(
        DisclosureCategory category,
        Comparator<DisclosureDocument> comparator
    ) {
        // The server's collection is copied and re-sorted, so the queue head is the first document
        // in comparator order. With the default comparator that is the oldest publishing time.
        return this.<Collection<DisclosureDocument>>request(DisclosuresDescriptor.GET_NEW_DOCUMENTS_FOR_USER, category)
            .thenApply(source -> {
                ArrayDeque<DisclosureDocument> queue = new ArrayDeque<>(source);
                return queue.stream()
                    .sorted(comparator)
                    .collect(Collectors.toCollection(ArrayDeque::new));
            });
    }

    /**
     * Works only on the cached list, with no request. It keeps records that are new with notify or
     * silently changed, in cached order.
     */
    public Queue<DisclosureDocument> getAllUnreadDocumentsQueue() {
        return getDocuments().stream()
            .filter(e -> e.isNewAndNotify() || e.isSilentChange())
            .map(DisclosureAcceptanceRecord::getDocument)
            .collect(Collectors.toCollection(ArrayDeque::new));
    }

    public CompletionStage<DisclosureDocument> getDocument(int documentId) {
        return request(DisclosuresDescriptor.GET_USER_DOCUMENT, documentId);
    }

    public CompletionStage<Void> acceptDocument(DisclosureDocument document) {
        // The list is refreshed only after the accept succeeds. On failure thenRun is skipped and
        // the returned stage fails with the same error.
        return acceptDocumentInternal(document).thenRun(this::update);
    }

    public CompletionStage<Void> acceptDocuments(Collection<DisclosureDocument> documents) {
        // All accept requests are sent at once, and update runs after all of them complete. If any
        // fails, allOf completes exceptionally and no refresh happens.
        return CompletableFuture.allOf(
            documents.stream()
                .map(d -> acceptDocumentInternal(d).toCompletableFuture())
                .toArray(CompletableFuture[]::new)
        ).thenRun(this::update);
    }

    private CompletionStage<Boolean> acceptDocumentInternal(DisclosureDocument document) {
        return request(DisclosuresDescriptor.ACCEPT_DOCUMENT, document.getId());
    }

    public List<DisclosureAcceptanceRecord> getDocuments() {
        return documents;
    }

    // --------------------- Subscription requests ---------------------

    @Override
    protected void resubscribeNow() {
        // Always tears down first, so a coordinate change yields a subscription to the new topic.
        unsubscribe();
        if (hasSubscriptions()) {
            subscribe();
        }
    }

    private void subscribe() {
        if (subscribed) {
            return;
        }

        messageAgent = new MessageAgent(cd);
        messageAgent.setSubscription(Collections.singleton(
                DisclosuresMessageBase.getDisclosuresTopic(ServerCoordinateProperty.getServerCoordinate(cd))));
        messageAgent.setListener(this::messageReceived);

        // Loads the full list right away, which also resolves userDomainSegment for later message
        // filtering.
        update();

        // Each document published while the user was offline is reported with isNewDocument false
        // and notify true. The cached list is not reloaded for these.
        this.<Collection<DisclosureDocument>>request(DisclosuresDescriptor.RETRIEVE_PUBLISHED_WHILE_USER_WAS_OFFLINE).thenAccept(documents -> {
            log.info(String.format("Received %d documents published while user was offline", documents.size()));
            for (DisclosureDocument document : documents) {
                onDocumentPublished(document.getTitle(), false, true);
            }
        });

        // Set right away, before either request completes.
        subscribed = true;
        log.debug("Subscribed");
    }

    private void unsubscribe() {
        if (messageAgent != null) {
            messageAgent.close();
        }

        subscribed = false;
        log.debug("Unsubscribed");
    }

    private void messageReceived(MessageBase message) {
        // Messages of any other type are ignored.
        if (message instanceof DisclosuresPublishedMessage) {
            processPublishingStatusUpdate((DisclosuresPublishedMessage) message);
        } else if (message instanceof DisclosuresPublishedUpdateMessage) {
            processUpdate((DisclosuresPublishedUpdateMessage) message);
        } else if (message instanceof DisclosuresUnpublishedMessage) {
            processUnpublishingStatusUpdate((DisclosuresUnpublishedMessage) message);
        }
    }

    private void processPublishingStatusUpdate(DisclosuresPublishedMessage message) {
        log.debug("Received a new " + message);
        // Publications for other domain/segment pairs, or without the desktop platform, are
        // dropped without reloading the list.
        if (!message.getDomainSegments().contains(userDomainSegment)) {
            return; // User doesn't need this publish
        }
        if (!message.getPlatforms().contains(DisclosurePlatform.DESKTOP)) {
            return; // Only desktop documents are handled here
        }
        log.debug(String.format("Document %d has been published", message.getDocumentId()));

        boolean isNewDocument = DisclosuresUtil.isDocumentNewForCurrentSegment(cd, message.getDomainSegments(),
                message.getVersion());
        onDocumentPublished(message.getTitle(), isNewDocument, message.isNotifyUser());
        // Agents get the publication notice first, then onDocumentsLoaded once the reloaded list
        // arrives.
        update();
    }

    private void processUnpublishingStatusUpdate(DisclosuresUnpublishedMessage message) {
        log.debug("Received a new " + message);
        int documentId = message.getDocumentId();
        log.debug(String.format("Document %d has been unpublished", documentId));
        // The cached list keeps the record until the next update; only the agents are told.
        onRemoveDocument(documentId);
    }

    private void processUpdate(DisclosuresPublishedUpdateMessage message) {
        int documentId = message.getDocumentId();
        log.debug("Received a new " + message);
        // A change that adds the user's pair and desktop is treated as a new publication. One that
        // removes them is handled like an unpublish.
        if (message.isAdded(userDomainSegment, DisclosurePlatform.DESKTOP)) {
            log.debug(String.format("Document %d has been published due to added segments/platform", documentId));
            onDocumentPublished(message.getTitle(), true, message.isNotifyUser());
            update();
        } else if (message.isDeleted(userDomainSegment, DisclosurePlatform.DESKTOP)) {
            log.debug(String.format("Document %d has been removed due to removed segments/platform", documentId));
            onRemoveDocument(documentId);
        }
    }

    private void update() {
        log.debug("Update requested");
        UserPassport passport = UserPassportProperty.lookup(cd);
        // The pair is resolved once, on the first update that sees a defined passport, and kept
        // afterwards. A null segment becomes UserSegment.UNDEFINED.
        if (userDomainSegment == null && passport != UndefinedUserPassportHolder.UNDEFINED) {
            UserSegment segment = passport.getUserSegment();
            if (segment == null) {
                segment = UserSegment.UNDEFINED;
            }
            userDomainSegment = new DocumentDomainSegmentPair(passport.getDomainInfo(), segment);
        }
        this.<Collection<DisclosureAcceptanceRecord>>request(DisclosuresDescriptor.LIST_ALL_PUBLISHED_DOCUMENTS_FOR_USER).thenAccept(sourceRecords -> {
            List<DisclosureAcceptanceRecord> records = new ArrayList<>(sourceRecords);
            log.info(String.format("Received %d documents", records.size()));
            // Records are compared by their documents' publishing time, oldest first.
            records.sort((r1, r2) -> PUBLISHING_DATE_COMPARATOR.compare(r1.getDocument(), r2.getDocument()));
            onDocumentsLoaded(records);
        });
    }

    private <T> CompletionStage<T> request(BeanMethod method, Object... params) {
        String methodName = method.getMethodName();
        log.debug("Requested: " + methodName);
        // Logging happens in whenComplete, so a failure is logged and still reaches the caller's
        // stage.
        return Request.<T>send(cd, method, params).whenComplete((result, ex) -> {
            if (ex == null) {
                log.debug(String.format("Request: %s - completed successfully", methodName));
            } else {
                log.warn(String.format("Request: %s - completed exceptionally", methodName), ex);
            }
        });
    }

    // -------------------------- Agents --------------------------

    protected void onDocumentsLoaded(List<DisclosureAcceptanceRecord> documents) {
        // Stores a copy before notifying agents, so any agent reading getDocuments in its callback
        // sees the new list.
        this.documents = new ArrayList<>(documents);
        for (DisclosureAgent agent : agents) {
            agent.onDocumentsLoaded();
        }
    }

    private void onRemoveDocument(int documentId) {
        for (DisclosureAgent agent : agents) {
            agent.onDocumentRemoved(documentId);
        }
    }

    private void onDocumentPublished(String title, boolean isNewDocument, boolean notify) {
        for (DisclosureAgent agent : agents) {
            agent.onDocumentPublished(title, isNewDocument, notify);
        }
    }

    private boolean hasSubscriptions() {
        // resubscribeNow uses this boolean from the context under agentsKey to decide whether to
        // subscribe.
        return agentsKey.getValue(cd);
    }
}
