package com.fenvetro.tos.ui.user.centrals.thinkstuff;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.invoker.beans.ExecutionScannerControlDescriptor;
import com.fenvetro.tos.invoker.beans.ThinkStuffDescriptor;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.messages.ThinkStuffMessage;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.thinkstuff.ThinkStuffUtil;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.net.RequestWithRandDelay;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.util.ValidationUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

public class ThinkStuffCentral extends BaseCentral<ThinkStuffAgent> implements MessageListener, RequestListener<Request> {
    @NonNls
    private static final Logging log = Logging.getLogging(ThinkStuffCentral.class);

    public static final PropertyKey<ThinkStuffCentral> KEY = new PropertyKey<>(ThinkStuffCentral.class, false);

    private final ThinkStuffSymbolExtractor symbolExtractor = new ThinkStuffSymbolExtractor();

    private MessageAgent messageAgent;

    private boolean dayMessagesRequested;
    private boolean initialized;
    private boolean subscribed;

    private final Map<Long, ThinkStuffMessage> messages = new LinkedHashMap<>();
    private final Set<ThinkStuffMessage> unreadMessages = new HashSet<>();
    private Set<String> symbols = new HashSet<>();

    private Set<String> scannerActiveTitles = Collections.emptySet();

    public ThinkStuffCentral(ContextDescriptor cd) {
        super(cd, KEY);
        cd.addAndFireListener(UserPassportProperty.KEY, key -> initialize());
    }

    private void initialize() {
        if (initialized)
            return;

        if (!isThinkStuffFeedAllowed(cd))
            return;

        startCleanUpTimer();

        messageAgent = new MessageAgent(cd);
        messageAgent.setListener(this);
        messageAgent.setCacheSubscription("ThinkStuffActiveTitlesCache", message -> {
            if (subscribed)
                requestActiveTitles(true);
        });

        cd.addListener(agentsKey, key -> updateSubscription());
        cd.addListener(ConnectionStatus.KEY, key -> updateOnReconnection());
        updateSubscription();

        initialized = true;
    }

    private void updateOnReconnection() {
        if (ConnectionStatus.KEY.getValue(cd) == ConnectionStatus.CONNECTED)
            updateSubscription();
    }

    public static boolean isThinkStuffFeedAllowed(ContextDescriptor cd) {
        UserPassport passport = UserPassportProperty.lookup(cd);
        return passport.isAllowed(FeaturePermission.READ_THINKSTUFF) || passport.isAllowed(StaffPermission.WRITE_THINKSTUFF);
    }

    public void sendMessage(ThinkStuffMessage tsMessage) {
        new Request(this, cd, ThinkStuffDescriptor.SEND_MESSAGE, new Object[] { ValidationUtils.sanitize(tsMessage) })
            .setListener(this)
            .send();
    }

    public void deleteMessage(long originalId) {
        new Request(this, cd, ThinkStuffDescriptor.DELETE_MESSAGE, new Object[] { originalId })
            .setListener(this)
            .send();
    }

    public Set<String> getScannerActiveTitles() {
        return Collections.unmodifiableSet(scannerActiveTitles);
    }

    @Override
    public void requestCompleted(Request request) {
        if (request.checkError()) {
            Dialogs.showError(null, request.getError().getMessage());
            return;
        }
        if (request.getMethod() == ThinkStuffDescriptor.SEND_MESSAGE) {
            log.info("sendMessage = ok");
        } else if (request.getMethod() == ThinkStuffDescriptor.DELETE_MESSAGE) {
            log.info("deleteMessage = ok");
        } else if (request.getMethod() == ThinkStuffDescriptor.GET_DAY_MESSAGES) {
            List<ThinkStuffMessage> messages = (List<ThinkStuffMessage>) request.getResult();
            log.info("getDayMessages = ok: " + messages.size());
            if (!messages.isEmpty()) {
                Collections.sort(messages);
                addDayMessages(messages);
            }
        } else if (request.getMethod() == ExecutionScannerControlDescriptor.GET_THINKSTUFF_ACTIVE_TITLES && subscribed) {
            scannerActiveTitles = (Set<String>) request.getResult();
            log.info("getThinkStuffActiveTitles = ok: " + scannerActiveTitles.size());
        }
    }

    @Override
    public void messageReceived(MessageBase message) {
        if (!subscribed)
            return;
        if (message instanceof ThinkStuffMessage) {
            ThinkStuffMessage thinkStuffMessage = (ThinkStuffMessage) message;
            if (!thinkStuffMessage.isDeleted()) {
                if (messages.containsKey(thinkStuffMessage.getOriginalId()))
                    updateMessage(thinkStuffMessage);
                else
                    addMessage(thinkStuffMessage);
            } else {
                removeMessage(thinkStuffMessage);
            }
        }
    }

    private void updateSubscription() {
        if (agentsKey.getValue(cd)) {
            subscribed = true;
            Collection<String> subscriptionTopics = Collections.singleton(MessageCategory.getMessageCategoryTopic(MessageCategory.THINKSTUFF));
            messageAgent.setSubscription(subscriptionTopics, this::requestDayMessages);
            requestActiveTitles(false);
        } else {
            subscribed = false;
            messageAgent.unsubscribe();
        }
    }

    private void requestDayMessages() {
        if (!dayMessagesRequested) {
            new Request(this, cd, ThinkStuffDescriptor.GET_DAY_MESSAGES, new Object[0]).setListener(this).send();
            dayMessagesRequested = true;
        }
    }

    private void requestActiveTitles(boolean spareServer) {
        // cache-triggered refreshes are spread out randomly to spare the server
        if (spareServer)
            new RequestWithRandDelay(this, cd, ExecutionScannerControlDescriptor.GET_THINKSTUFF_ACTIVE_TITLES, new Object[0])
                .setMaxDelay(300_000)
                .setListener(this)
                .send();
        else
            new Request(this, cd, ExecutionScannerControlDescriptor.GET_THINKSTUFF_ACTIVE_TITLES, new Object[0])
                .setListener(this)
                .send();
    }

    public void markRead(Collection<ThinkStuffMessage> messages) {
        unreadMessages.removeAll(messages);
        fireUpdateUnreadMessages();
    }

    public Collection<ThinkStuffMessage> getMessages() {
        return Collections.unmodifiableCollection(messages.values());
    }

    public Set<ThinkStuffMessage> getUnreadMessages() {
        return Collections.unmodifiableSet(unreadMessages);
    }

    public Set<String> getSymbols() {
        return Collections.unmodifiableSet(symbols);
    }

    void addMessage(ThinkStuffMessage message) {
        messages.put(message.getOriginalId(), message);
        unreadMessages.add(message);

        fireAddMessage(message);
        fireUpdateUnreadMessages();
        updateSymbols(Collections.singleton(message));
    }

    private void addDayMessages(List<ThinkStuffMessage> allMessages) {
        List<ThinkStuffMessage> newMessages = new ArrayList<>();
        for (ThinkStuffMessage message : allMessages) {
            if (messages.containsKey(message.getOriginalId()))
                continue;
            messages.put(message.getOriginalId(), message);
            newMessages.add(message);
        }
        if (newMessages.isEmpty())
            return;

        fireAddAllMessages(newMessages);
        updateSymbols(newMessages);
    }

    private void removeMessage(ThinkStuffMessage message) {
        ThinkStuffMessage removed = messages.remove(message.getOriginalId());
        if (removed == null)
            return;

        unreadMessages.remove(removed);

        fireRemoveMessage(removed);
        fireUpdateUnreadMessages();
        updateSymbols();
    }

    void updateMessage(ThinkStuffMessage message) {
        ThinkStuffMessage oldValue = messages.put(message.getOriginalId(), message);

        fireUpdateMessage(oldValue, message);
        updateSymbols();
    }

    private void updateSymbols() {
        Set<String> newValue = extractSymbols(messages.values());
        if (!newValue.equals(symbols)) {
            this.symbols = newValue;
            fireSymbolsChange();
        }
    }

    private void updateSymbols(Collection<ThinkStuffMessage> newMessages) {
        boolean changed = symbols.addAll(extractSymbols(newMessages));
        if (changed)
            fireSymbolsChange();
    }

    private Set<String> extractSymbols(Collection<ThinkStuffMessage> messages) {
        return messages.stream()
            .flatMap(message -> symbolExtractor.getSymbols(message).stream())
            .collect(Collectors.toSet());
    }

    private void fireAddMessage(ThinkStuffMessage message) {
        for (ThinkStuffAgent agent : agents) {
            agent.notifyAddMessage(Collections.singletonList(message));
        }
    }

    private void fireAddAllMessages(List<ThinkStuffMessage> newMessages) {
        for (ThinkStuffAgent agent : agents) {
            agent.notifyAddMessage(newMessages);
        }
    }

    private void fireRemoveMessage(ThinkStuffMessage message) {
        for (ThinkStuffAgent agent : agents) {
            agent.notifyRemoveMessage(message);
        }
    }

    private void fireUpdateMessage(ThinkStuffMessage oldValue, ThinkStuffMessage newValue) {
        for (ThinkStuffAgent agent : agents) {
            agent.notifyUpdateMessage(oldValue, newValue);
        }
    }

    private void fireUpdateUnreadMessages() {
        for (ThinkStuffAgent agent : agents) {
            agent.notifyUpdateUnreadMessages(getUnreadMessages());
        }
    }

    private void fireSymbolsChange() {
        for (ThinkStuffAgent agent : agents) {
            agent.notifySymbolsChange(getSymbols());
        }
    }

    private void startCleanUpTimer() {
        Timer messageCleanUpTimer = Threads.createTimer(24 * 60 * 60 * 1000, new MessageJanitor());

        // first clean-up at the end of the current period, then once a day
        long currentTime = System.currentTimeMillis();
        long periodEnd = ThinkStuffUtil.getPeriodEnd();
        if (currentTime > periodEnd)
            periodEnd += 24 * 3600 * 1000;

        messageCleanUpTimer.setInitialDelay((int) (periodEnd - currentTime));
        messageCleanUpTimer.setDelay(24 * 60 * 60 * 1000);
        messageCleanUpTimer.start();
    }

    private class MessageJanitor implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            log.info("cleaning up messages");
            List<ThinkStuffMessage> messagesCopy = new ArrayList<>(messages.values());
            messages.clear();
            unreadMessages.clear();

            for (ThinkStuffMessage message : messagesCopy) {
                fireRemoveMessage(message);
            }
            fireUpdateUnreadMessages();
            updateSymbols();
        }
    }
}
