/*
 * Holds the current user's shared config items and received items. Two data request handlers load
 * each cache once the user is resolved and the context is connected. Pushed messages then keep the
 * items current. Removing an item waits for the server before changing local state. Received-item
 * and lineage-subscription changes work the other way: local state changes first, and the server
 * call only logs its failure. Each change to the received items recomputes the lineage-update
 * message subscription from the full received list.
 */
package com.fenvetro.tos.ui.user.centrals.config;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.config.ReceivedConfigItem;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.invoker.beans.SharedConfigDescriptor;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.messages.ShareConfigItemAddedMessage;
import com.fenvetro.tos.messages.ShareConfigItemUpdatedMessage;
import com.fenvetro.tos.messages.SharedConfigItemDeletedMessage;
import com.fenvetro.tos.messages.SharedConfigItemLineageUpdateMessage;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

/**
 * Contains actual user shared config items.
 */
public class UserSharedConfigCentral extends BaseSharedConfigCentral implements MessageListener {

    @NonNls
    private static final Logging log = Logging.getLogging(UserSharedConfigCentral.class);

    private final MessageAgent messageAgent;

    public UserSharedConfigCentral(ContextDescriptor cd) {
        super(cd, USER_CENTRAL_KEY);

        messageAgent = new MessageAgent(cd, this);
        // The lineage update category is subscribed here; the per-lineage topics are set in
        // subscribeForReceivedLineageUpdates.
        messageAgent.setSubscription(MessageCategory.SHARED_CONFIG_LINEAGE_UPDATE);

        // Each handler sends its own request and feeds the result to the matching init method, so
        // the two caches load independently.
        new DataRequestsHandler<>(cd, this::requestCacheUpdate, this::initCache);
        new DataRequestsHandler<>(cd, this::requestReceivedCacheUpdate, this::initReceivedCache);
    }

    private Request requestCacheUpdate() {
        return new Request(UserSharedConfigCentral.this, cd,
                SharedConfigDescriptor.GET_USER_SHARED_CONFIG_ITEMS);
    }

    private Request requestReceivedCacheUpdate() {
        return new Request(UserSharedConfigCentral.this, cd,
                UserManagementDescriptor.GET_USER_RECEIVED_ITEMS);
    }

    @Override
    public void messageReceived(MessageBase message) {
        if (message instanceof SharedConfigItemDeletedMessage) {
            // Calls the base removal directly, which skips the hide request sent by this class's
            // override, so a server-reported deletion is not sent back to the server.
            super.removeItemById(((SharedConfigItemDeletedMessage) message).getSharedConfigItemId());
        } else if (message instanceof ShareConfigItemUpdatedMessage) {
            updateItem(((ShareConfigItemUpdatedMessage)message).getSharedConfigItem());
        } else if (message instanceof ShareConfigItemAddedMessage) {
            addNewItem(((ShareConfigItemAddedMessage) message).getSharedConfigItem());
        } else if (message instanceof SharedConfigItemLineageUpdateMessage) {
            updateLineages(((SharedConfigItemLineageUpdateMessage) message).getSharedConfigItem());
        }
    }

    private void updateLineages(SharedConfigItem itemToUpdate) {
        // Updates for lineages the user is not subscribed to are dropped here.
        if (isLineageSubscribed(itemToUpdate.getLineageId())) {
            fireLineageUpdate(itemToUpdate);
        }
    }

    private void subscribeForReceivedLineageUpdates() {
        // The topics are collected into a set, so received items that share a lineage produce one
        // topic.
        Set<String> subscriptionSet = getReceivedConfigItems().stream()
                .map(o -> SharedConfigItemLineageUpdateMessage.getTopicFromLineageId(o.getLineageId()))
                .collect(Collectors.toSet());
        messageAgent.setSubscription(subscriptionSet);
    }


    @Override
    public void removeItemById(final long sharedConfigItemId) {
        new Request(UserSharedConfigCentral.this, cd, SharedConfigDescriptor.HIDE_SHARED_CONFIG_ITEM, sharedConfigItemId)
                .setListener(request -> {
                    if (request.checkError()) {
                        log.error("Failed to hide shared item (id = " + sharedConfigItemId + ")." +
                                "\nReason: " + request.getError());
                    } else {
                        // The local item is removed only after the hide request succeeds; on error
                        // it stays in the cache and the failure is only logged.
                        super.removeItemById(sharedConfigItemId);
                    }
                })
                .send();
    }


    @Override
    public void addReceivedItem(final ReceivedConfigItem item) {
        // Duplicates are ignored, and so are additions made before the received cache has loaded,
        // so nothing is added or saved in that case.
        if (!hasReceivedItem(item) && receivedCacheIsLoaded) {
            super.addReceivedItem(item);
            subscribeForReceivedLineageUpdates();
            // Local state and the subscription are already updated; if saving fails, the failure
            // is only logged and the local addition is not undone.
            new Request(UserSharedConfigCentral.this, cd,
                    UserManagementDescriptor.ADD_USER_RECEIVED_ITEMS, item)
                    .setListener(request -> {
                        if (request.checkError()) {
                            log.error("Failed to save received item (user id = " + item.getUserId() + " item_link = "
                                    + item.getLink() + ").\nReason: " + request.getError());
                        }
                    })
                    .send();
        }
    }

    @Override
    public void removeReceivedConfigItem(final String link) {
        Optional<ReceivedConfigItem> found = getReceivedItemFromLink(link);
        // An unknown link matches no item, so nothing is removed and no request is sent.
        found.ifPresent(this::removeReceivedConfigItem);
    }

    @Override
    public void removeReceivedConfigItem(final ReceivedConfigItem item) {
        // As with adding, the local removal and resubscription happen first, and a failed delete
        // request is only logged.
        super.removeReceivedConfigItem(item);
        subscribeForReceivedLineageUpdates();
        new Request(UserSharedConfigCentral.this, cd,
                UserManagementDescriptor.DELETE_USER_RECEIVED_ITEMS, item)
                .setListener(request -> {
                    if (request.checkError()) {
                        log.error("Failed to save received item (user id = " + item.getUserId() + " item_link = "
                                + item.getLink() + ").\nReason: " + request.getError());
                    }
                })
                .send();
    }

    @Override
    public void addToUnsubscribed(String lineageId) {
        super.addToUnsubscribed(lineageId);
        // Unsubscribing is sent as false and resubscribing as true; both go through
        // setLineageSubscription.
        setLineageSubscription(lineageId, false);
    }

    @Override
    public void removeFromUnsubscribed(String lineageId) {
        super.removeFromUnsubscribed(lineageId);
        setLineageSubscription(lineageId, true);
    }

    @Override
    protected void setLineageSubscription(String versionKey, boolean subscribe) {
        // Base state is updated before the server request, so isLineageSubscribed reflects the
        // change at once even if saving it later fails.
        super.setLineageSubscription(versionKey, subscribe);
        new Request(UserSharedConfigCentral.this, cd,
                UserManagementDescriptor.SET_USER_RECEIVED_LINEAGE_SUBSCRIPTION,
                versionKey, subscribe)
                .setListener(request -> {
                    if (request.checkError()) {
                        log.error("Failed to set received lineage subscription (" +
                                "lineage " + versionKey + " subscription = " + subscribe + ")." +
                                "\nReason: " + request.getError());
                    }
                }).send();
    }
}
