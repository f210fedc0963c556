/*
 * Per-context store of recent messages with read and unread tracking. Messages that arrive before
 * applyConfiguration are buffered in incomingMessages. Once the saved messages and unread set are
 * restored, buffered and later messages are merged into a sorted set capped at 300. Listeners hear
 * of each newly added message, and the instance is republished through KEY so observers refresh.
 * The unread set is kept in step with the sorted set through its add hook and remove, so evicted
 * messages also leave the unread set.
 */
package com.fenvetro.tos.ui.user.centrals.interaction;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.tos.messages.TextMessage;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class MessageCenter {
    /**
     * Each state change republishes this same instance through KEY.setValue; that is how observers
     * of the key learn about changes.
     */
    public static final AlwaysFirePropertyKey<MessageCenter> KEY = new AlwaysFirePropertyKey<>(false);

    /**
     * Capacity of both sorted sets. Past it, the element that sorts lowest is evicted.
     */
    private static final int MESSAGE_LIMIT = 300;

    private final ContextDescriptor cd;
    private final List<MessageListener> messageListeners = new ArrayList<>();
    /**
     * False until saved state is restored; until then addMessages only buffers.
     */
    private boolean configurationApplied;

    /**
     * Overriding doAdd rather than add marks each truly new message unread. Overriding remove
     * covers both explicit removal and the eviction inside add, so unreadMessages never keeps a
     * message that has left this set.
     */
    private final Set<MessageInfoLine> messages = new LimitedSortedSet<MessageInfoLine>(MESSAGE_LIMIT) {
        private static final long serialVersionUID = 3142056153459351725L;

        @Override
        protected boolean doAdd(MessageInfoLine o) {
            boolean added = super.doAdd(o);
            if (added) {
                unreadMessages.add(o);
            }
            return added;
        }

        @Override
        public boolean remove(Object o) {
            boolean removed = super.remove(o);
            if (removed) {
                unreadMessages.remove(o);
            }
            return removed;
        }
    };
    /**
     * Buffer for messages received before configuration is applied. It is itself capped, so a long
     * delay keeps only the 300 that sort highest.
     */
    private final Set<MessageInfoLine> incomingMessages = new LimitedSortedSet<>(MESSAGE_LIMIT);
    /**
     * Not final, because markNonUrgentAsRead replaces it with a new set.
     */
    private Set<MessageInfoLine> unreadMessages = new HashSet<>();

    public MessageCenter(ContextDescriptor cd) {
        this.cd = cd;
        cd.bind(KEY);
        KEY.setValue(cd, this);
    }

    /**
     * Read-only live view in ascending sort order; later changes show through it.
     */
    public Collection<MessageInfoLine> getMessages() {
        return Collections.unmodifiableCollection(messages);
    }

    public void addMessages(Collection<MessageInfoLine> newMessages) {
        incomingMessages.addAll(newMessages);
        if (configurationApplied) {
            processIncomingMessages();
        }
    }

    private void processIncomingMessages() {
        if (incomingMessages.isEmpty()) {
            return;
        }
        // Only messages not already present reach listeners. The key is republished once per
        // non-empty batch, even if no message in it was new.
        for (MessageInfoLine message : incomingMessages) {
            if (messages.add(message)) {
                notifyMessageListeners(message);
            }
        }
        incomingMessages.clear();
        KEY.setValue(cd, this);
    }

    /**
     * Restored messages pass through doAdd and so all start unread; retainAll then leaves unread
     * only those saved as unread. Example: restored {m1,m2} with saved unread {m2} leaves only m2
     * unread. This runs before the buffer is processed, so messages that arrived meanwhile stay
     * unread.
     */
    void applyConfiguration(Collection<MessageInfoLine> oldMessages, Collection<MessageInfoLine> oldUnreadMessages) {
        messages.addAll(oldMessages);
        unreadMessages.retainAll(oldUnreadMessages);
        configurationApplied = true;
        processIncomingMessages();
    }

    public boolean isUnread(MessageInfoLine message) {
        return unreadMessages.contains(message);
    }

    public void markAsRead(MessageInfoLine message) {
        if (unreadMessages.remove(message)) {
            KEY.setValue(cd, this);
        }
    }

    public void markAllAsRead() {
        if (unreadMessages.isEmpty()) {
            return;
        }
        unreadMessages.clear();
        KEY.setValue(cd, this);
    }

    public void markNonUrgentAsRead() {
        // Example: unread {a urgent, b regular, c high} becomes {a}. If every unread message is
        // urgent, the sizes match and nothing is republished.
        Set<MessageInfoLine> urgentUnreadMessages = new HashSet<>();
        for (MessageInfoLine unread : unreadMessages) {
            if (unread.getPriority() == TextMessage.Priority.URGENT) {
                urgentUnreadMessages.add(unread);
            }
        }
        if (unreadMessages.size() == urgentUnreadMessages.size()) {
            return;
        }
        unreadMessages = urgentUnreadMessages;
        KEY.setValue(cd, this);
    }

    public boolean hasUnreadMessages() {
        return !unreadMessages.isEmpty();
    }

    /**
     * Also true when there are no unread messages at all.
     */
    public boolean hasOnlyRegularOrHighUnreadMessages() {
        return unreadMessages.stream().noneMatch(m -> m.getPriority() == TextMessage.Priority.URGENT);
    }

    public void addMessageListener(MessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        messageListeners.remove(listener);
    }

    private void notifyMessageListeners(MessageInfoLine message) {
        for (MessageListener listener : messageListeners) {
            listener.newMessageAdded(message);
        }
    }

    /**
     * Returns whatever KEY holds for the context; the static helpers below do nothing when that is
     * null.
     */
    public static MessageCenter lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    public static void addMessages(ContextDescriptor cd, Collection<MessageInfoLine> messages) {
        MessageCenter mc = lookup(cd);
        if (mc != null) {
            mc.addMessages(messages);
        }
    }

    public static void addMessage(ContextDescriptor cd, MessageInfoLine message) {
        addMessages(cd, Collections.singleton(message));
    }

    public static void storeConfiguration(ContextDescriptor cd, Preferences node) {
        MessageCenter mc = lookup(cd);
        if (mc != null) {
            MessageCenterConfigurationHelper.storeConfiguration(mc, node);
        }
    }

    public static void loadConfiguration(ContextDescriptor cd, Preferences node) {
        MessageCenter mc = lookup(cd);
        if (mc != null) {
            MessageCenterConfigurationHelper.loadConfiguration(mc, node);
        }
    }

    public interface MessageListener {
        void newMessageAdded(MessageInfoLine message);
    }

    /**
     * Sorted set that drops its first (smallest) element once the size exceeds the limit.
     */
    private static class LimitedSortedSet<E> extends TreeSet<E> {
        private static final long serialVersionUID = 5628929936721972611L;

        private final int limit;

        @SuppressWarnings("SameParameterValue")
        public LimitedSortedSet(int limit) {
            this.limit = limit;
        }

        /**
         * When the new element pushes size past the limit, first() is evicted, which is the new
         * element itself if it sorts lowest. add still returns true in that case.
         */
        @Override
        public boolean add(E o) {
            if (doAdd(o)) {
                if (size() > limit) {
                    remove(first());
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * Hook for subclasses to react to an insertion; it runs before the limit check.
         */
        protected boolean doAdd(E o) {
            return super.add(o);
        }

        /**
         * Routes each element through add so the limit and the doAdd hook apply to bulk inserts.
         * Returns true if any element was added.
         */
        @Override
        public boolean addAll(Collection<? extends E> c) {
            boolean changed = false;
            for (E o : c) {
                changed |= add(o);
            }
            return changed;
        }
    }
}
