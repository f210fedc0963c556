/*
 * Gives one view a filtered window onto the messages and symbols held by ThinkStuffCentral. Reads
 * and central callbacks pass through messageFilter, so listeners see only matching messages and
 * unread counts cover only those. Changing the filter pushes a full message list and a new count
 * to whichever listeners are set. Sends, deletes and read-marking are forwarded to the central.
 */
package com.fenvetro.tos.ui.user.centrals.thinkstuff;

import com.fenvetro.tos.messages.ThinkStuffMessage;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ThinkStuffAgent extends BaseAgent<ThinkStuffCentral> {
    private MessageListener messageListener;
    private UnreadMessagesCountListener unreadMessagesCountListener;
    private SymbolsListener symbolsListener;
    private Predicate<ThinkStuffMessage> messageFilter;

    {
        // Accepts every message until setMessageFilter replaces it.
        messageFilter = message -> true;
    }

    public ThinkStuffAgent(ContextDescriptor cd) {
        super(cd, ThinkStuffCentral.KEY);
    }

    public void setMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }

    public void setUnreadMessagesCountListener(UnreadMessagesCountListener listener) {
        this.unreadMessagesCountListener = listener;
        // The current count is pushed at once, so the listener must not be null and the call reads
        // from central immediately.
        listener.unreadMessagesCountUpdated(getUnreadMessagesCount());
    }

    public void setSymbolsListener(SymbolsListener symbolsListener) {
        this.symbolsListener = symbolsListener;
    }

    public void markMessagesRead() {
        // Only messages that pass the current filter are marked read.
        central.markRead(getMessages());
    }

    public List<ThinkStuffMessage> getMessages() {
        return filter(central.getMessages());
    }

    public void setMessageFilter(Predicate<ThinkStuffMessage> newFilter) {
        this.messageFilter = newFilter;
        if (messageListener != null) {
            messageListener.setMessages(getMessages());
        }
        if (unreadMessagesCountListener != null) {
            unreadMessagesCountListener.unreadMessagesCountUpdated(getUnreadMessagesCount());
        }
    }

    public void sendMessage(ThinkStuffMessage message) {
        central.sendMessage(message);
    }

    public void deleteMessage(long originalId) {
        central.deleteMessage(originalId);
    }

    public Set<String> getSymbols() {
        // Callers cannot change the returned set through this view.
        return Collections.unmodifiableSet(central.getSymbols());
    }

    void notifyAddMessage(List<ThinkStuffMessage> newMessages) {
        if (messageListener != null) {
            messageListener.addMessages(filter(newMessages));
        }
    }

    void notifyUpdateMessage(ThinkStuffMessage oldValue, ThinkStuffMessage newValue) {
        if (messageListener != null) {
            boolean oldValueShown = filter(oldValue).isPresent();
            boolean newValueShown = filter(newValue).isPresent();

            // There are four cases, by filter match before and after the update. If both match,
            // the message is updated in place. If only the new value matches, it is added. If only
            // the old value matches, it is removed. If neither matches, nothing happens.
            if (oldValueShown && newValueShown) {
                messageListener.updateMessage(newValue);
            } else if (newValueShown) {
                messageListener.addMessages(Collections.singletonList(newValue));
            } else if (oldValueShown) {
                messageListener.removeMessage(oldValue);
            }
        }
    }

    void notifyRemoveMessage(ThinkStuffMessage message) {
        if (messageListener != null) {
            // Messages hidden by the filter were never shown, so no removal is sent for them.
            filter(message).ifPresent(messageListener::removeMessage);
        }
    }

    /**
     * The count is recomputed from the central's unread messages with this agent's filter applied.
     */
    void notifyUpdateUnreadMessages(Set<ThinkStuffMessage> unreadMessages) {
        if (unreadMessagesCountListener != null) {
            unreadMessagesCountListener.unreadMessagesCountUpdated(getUnreadMessagesCount());
        }
    }

    void notifySymbolsChange(Set<String> symbols) {
        if (symbolsListener != null) {
            symbolsListener.symbolsChanged(symbols);
        }
    }

    /**
     * Returns a new list that keeps the source order.
     */
    private List<ThinkStuffMessage> filter(Collection<ThinkStuffMessage> source) {
        return source.stream().filter(messageFilter).collect(Collectors.toList());
    }

    private Optional<ThinkStuffMessage> filter(ThinkStuffMessage message) {
        // Wraps the single-message check so callers can use isPresent and ifPresent.
        return Stream.of(message).filter(messageFilter).findAny();
    }

    private int getUnreadMessagesCount() {
        return filter(central.getUnreadMessages()).size();
    }

    public Set<String> getScannerActiveTitles() {
        return central.getScannerActiveTitles();
    }

    /**
     * Implemented by message views. setMessages replaces the whole list after a filter change,
     * while the other methods carry incremental changes that are already filtered.
     */
    public interface MessageListener {
        void setMessages(List<ThinkStuffMessage> messages);

        void addMessages(List<ThinkStuffMessage> messages);

        void removeMessage(ThinkStuffMessage message);

        void updateMessage(ThinkStuffMessage message);
    }

    public interface UnreadMessagesCountListener {
        void unreadMessagesCountUpdated(int unreadMessagesCount);
    }

    public interface SymbolsListener {
        void symbolsChanged(Set<String> symbols);
    }
}
