/*
 * Gives one consumer its own handle on the message central held in a context. The agent follows
 * the central's property, registers with whichever central is current and unregisters from any
 * earlier one. Consumers set plain topics and cache subscriptions; each real change asks the
 * central to resubscribe, and the central later reads the combined topics back through
 * getSubscription. Messages from the central go first to matching cache processors and then to the
 * general listener, while message collections go only to the collection listener.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.messages.CacheMessage;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.messages.MessageCollectionListener;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class MessageAgent implements PropertyListener {
    private final ContextDescriptor cd;
    private MessageCentral mc;
    private MessageListener listener;
    private MessageCollectionListener collectionListener;
    /**
     * Starts as an empty set, so a request for no topics before any subscription counts as no
     * change.
     */
    private Set<String> subscription = Collections.emptySet();
    /**
     * Replaced only by a copy of the caller's list, so later changes to that list do not leak in.
     */
    private List<CacheSubscription> cacheSubscriptions = Collections.emptyList();

    public MessageAgent(ContextDescriptor cd) {
        this.cd = cd;
        cd.addAndFireListener(MessageCentral.KEY, this);
    }

    public MessageAgent(ContextDescriptor cd, MessageListener listener) {
        this.cd = cd;
        cd.addAndFireListener(MessageCentral.KEY, this);
        setListener(listener);
    }

    /**
     * A null argument is ignored, so this method cannot clear a listener once one is set.
     */
    public void setListener(MessageListener listener) {
        if (listener != null)
            this.listener = listener;
    }

    public void setCollectionListener(MessageCollectionListener collectionListener) {
        if (collectionListener != null)
            this.collectionListener = collectionListener;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Unregistering before re-reading the key keeps the agent from staying registered with a
        // replaced central; if the new value is null, mc stays null and later subscription changes
        // are only stored.
        if (key == MessageCentral.KEY) {
            if (mc != null)
                mc.unregisterAgent(this);
            mc = MessageCentral.KEY.getValue(cd);
            if (mc != null)
                mc.registerAgent(this);
        }
    }

    public void setSubscription(MessageCategory category) {
        setSubscription(Collections.singleton(MessageCategory.getMessageCategoryTopic(category)));
    }

    /**
     * Removes subscription for the {@link MessageAgent}
     */
    public void unsubscribe() {
        setSubscription(Collections.emptySet());
    }

    public void setSubscription(Collection<String> topics) {
        setSubscription(topics, null);
    }

    /**
     * Topics are copied into a set, so duplicates and order are ignored: ["a","b","a"] after
     * ["b","a"] returns early. The callback is passed on only when the set changed and a central
     * is present.
     */
    public void setSubscription(Collection<String> topics, Runnable afterSubscriptionCallback) {
        Set<String> sub = topics.isEmpty() ? Collections.<String>emptySet() : new HashSet<>(topics);
        if (sub.equals(subscription))
            return;
        subscription = sub;
        if (mc != null)
            mc.resubscribeLater(afterSubscriptionCallback);
    }

    public void setCacheSubscription(String cacheId, CacheSubscription.Processor processor) {
        setCacheSubscription(Collections.singletonList(new CacheSubscription(cacheId, processor)));
    }

    /**
     * List.equals compares elements in order, so the same subscriptions in a different order still
     * trigger a resubscribe.
     */
    public void setCacheSubscription(List<CacheSubscription> cacheSubscriptions) {
        if (this.cacheSubscriptions.equals(cacheSubscriptions))
            return;
        this.cacheSubscriptions = new ArrayList<>(cacheSubscriptions);
        if (mc != null)
            mc.resubscribeLater();
    }

    public void close() {
        cd.removeListener(MessageCentral.KEY, this);
        if (mc != null)
            mc.unregisterAgent(this);
    }

    /**
     * Called by the central while it builds the combined subscription; cache ids become topics
     * through mc at call time, so a cache subscription needs a central to be present.
     */
    Collection<String> getSubscription() {
        Set<String> total = new HashSet<>(subscription);
        total.addAll(cacheSubscriptions.stream()
                .map(cs -> mc.getActualCacheTopic(cs.getCacheId())).collect(Collectors.toList()));
        return total;
    }

    /**
     * A cache message reaches every cache processor with an equal cache id and then also the
     * general listener.
     */
    public void processMessage(MessageBase message) {
        if (message instanceof CacheMessage) {
            CacheMessage cacheMessage = (CacheMessage) message;
            for (CacheSubscription updateListener : cacheSubscriptions)
                if (updateListener.getCacheId().equals(cacheMessage.getCacheId()))
                    updateListener.getProcessor().messageReceived(cacheMessage);
        }
        if (listener != null)
            listener.messageReceived(message);
    }

    void processMessagesCollection(Collection<MessageBase> messages) {
        if (collectionListener != null)
            collectionListener.messagesCollectionReceived(messages);
    }
}
