/*
 * Connects the RTD server to a data provider. Subscriptions from Excel become provider
 * subscriptions, and provider data is pushed to the subscribed topic ids. Server events are not
 * handled on the thread that delivers them: each is wrapped in a task and run through the server's
 * invokeLater. A shared RtdTopicsContainer maps each column and symbol pair to its topic ids.
 * Several topics for one pair therefore share a single provider subscription, which is dropped
 * only when its last topic goes.
 */
package com.fenvetro.tos.ui.user.util.rtd;

import com.fenvetro.logging.Logging;
import com.fenvetro.rtd.RtdEvent;
import com.fenvetro.rtd.RtdServer;
import com.fenvetro.rtd.SubscriptionEvent;
import com.fenvetro.rtd.TopicRequestEvent;
import com.fenvetro.rtd.UnsubscriptionEvent;
import com.fenvetro.tos.ui.user.util.dde.ComDataManager;

import java.util.List;

import org.jetbrains.annotations.NonNls;

public class RtdServerManager {
    @NonNls
    private static final Logging log = Logging.getLogging(RtdServerManager.class);

    static {
        log.configureDebugEnabled(false);
    }

    private final AbstractTosRtdServer server;
    private final RtdTopicsContainer topics = new RtdTopicsContainer();

    public RtdServerManager(ComDataManager dataProvider) {
        this(dataProvider, new TosRtdServer());
    }

    public RtdServerManager(ComDataManager dataProvider, AbstractTosRtdServer server) {
        this.server = server;

        server.start();
        server.addEventListener(new RtdEventListener(dataProvider));
    }

    /**
     * Pushes the value to every topic bound to this column and symbol, and does nothing if none
     * are bound. Subscription keys store the column in upper case, so a column given in another
     * case finds no topics.
     */
    public void postUpdate(String column, String symbol, Object data) {
        log.debug("postUpdate(): " + column + "; " + symbol + "; " + data);
        List<Integer> topicsList = topics.get(new RtdSubscriptionParams(column, symbol));
        // topics.get returns null both for an unknown pair and for a pair whose topic list is
        // empty.
        if (topicsList == null) return;
        for (int topicId : topicsList) {
            log.debug("server.postUpdate(): topicId=" + topicId);
            server.postUpdate(topicId, data);
        }
    }

    private class RtdEventListener implements RtdServer.EventListener {
        private final ComDataManager dataProvider;

        public RtdEventListener(ComDataManager dataProvider) {
            this.dataProvider = dataProvider;
        }

        @Override
        public void proceedRtdEvent(RtdEvent event) {
            // handle the event later through the server's invokeLater
            server.invokeLater(new RtdEventRunnable(dataProvider, event));
        }
    }

    private class RtdEventRunnable implements Runnable {
        private final ComDataManager dataProvider;
        private final RtdEvent event;

        public RtdEventRunnable(ComDataManager dataProvider, RtdEvent event) {
            this.dataProvider = dataProvider;
            this.event = event;
        }

        /**
         * Handles one event; any Throwable is logged and swallowed, so it does not escape into the
         * thread that runs the task.
         */
        public void run() {
            try {
                logRtdEvent(event);
                int topicId = event.getTopicId();
                if (event instanceof SubscriptionEvent) {
                    String[] subscriptionValues = event.getValues();

                    // Events with fewer than two values carry no column and symbol, so they are
                    // ignored.
                    if (subscriptionValues == null || subscriptionValues.length < 2)
                        return;

                    // Example: the values {"last", "AAPL"} give column "LAST" and symbol "AAPL"; a
                    // third value "X" turns the symbol into "AAPL:X".
                    String column = subscriptionValues[0].toUpperCase();
                    String symbol = subscriptionValues[1];
                    if (subscriptionValues.length > 2)
                        symbol = symbol + ":" + subscriptionValues[2];

                    RtdSubscriptionParams subscription = new RtdSubscriptionParams(column, symbol);
                    // This is checked before put, because after put the pair would always have a
                    // topic.
                    boolean subscriptionAlreadyExists = topics.get(subscription) != null;
                    topics.put(subscription, topicId);

                    // A new pair subscribes at the provider, and its data arrives later through
                    // the public postUpdate. A pair that already exists has data, so the new topic
                    // gets the current value at once.
                    if (!subscriptionAlreadyExists) {
                        log.debug("dataProvider.subscribe(): " + subscription);
                        dataProvider.subscribe(column, symbol);
                    } else
                        postUpdate(topicId);

                } else if (event instanceof UnsubscriptionEvent) {
                    // An unknown topic id yields null, and the event is then ignored.
                    RtdSubscriptionParams subscription = topics.getSubscriptionParamsByTopicId(topicId);

                    if (subscription != null) {
                        topics.removeTopic(topicId);

                        // The provider is unsubscribed only when the removed topic was the last
                        // one for this pair.
                        if (topics.get(subscription) == null) {
                            log.debug("dataProvider.unsubscribe(): " + subscription);
                            dataProvider.unsubscribe(subscription.getColumn(), subscription.getSymbol());
                        }
                    }
                } else if (event instanceof TopicRequestEvent)
                    postUpdate(topicId);

            } catch (Throwable e) {
                log.error("ERROR in proceedRtdEvent: ", e);
            }
        }

        /**
         * Sends the provider's current value for one topic; nothing is sent when the topic is
         * unknown or the provider returns null.
         */
        private void postUpdate(int topicId) {
            RtdSubscriptionParams subscription = topics.getSubscriptionParamsByTopicId(topicId);
            if (subscription != null) {
                String value = dataProvider.getData(subscription.getColumn(), subscription.getSymbol());
                if (value != null)
                    server.postUpdate(topicId, value);
            }
        }

        /**
         * Builds one debug line holding the event class, the topic id and each value followed by
         * ';'.
         */
        private void logRtdEvent(RtdEvent event) {
            @NonNls StringBuilder sb = new StringBuilder();
            sb.append("RtdEvent: ").append(event.getClass());
            sb.append(" TopicId=").append(event.getTopicId());
            if (event.getValues() != null) {
                sb.append(" Values=");
                for (String value : event.getValues()) {
                    sb.append(value).append(';');
                }
            }
            log.debug(sb.toString());
        }
    }
}
