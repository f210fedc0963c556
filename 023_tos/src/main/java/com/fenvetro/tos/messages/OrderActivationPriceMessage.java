/*
 * Reports an order's activation price with its quote time in milliseconds, addressed to the
 * per-order topic "order.activation.<id>" and never broadcast. getTopic and getTopicCoordinate
 * convert between id and topic, and addMessageTopics registers that topic whenever the id is
 * nonzero.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.api.InvalidUsageException;

import java.util.List;

public class OrderActivationPriceMessage extends MessageBase {
    private static final long serialVersionUID = 7324954304227583741L;
    private static final String TOPIC_PREFIX = "order.activation.";

    private final long orderId;
    private final double activationPrice;
    private final long quoteTimeMs;

    public OrderActivationPriceMessage(long orderId, double activationPrice, long quoteTimeMs) {
        this.orderId = orderId;
        this.activationPrice = activationPrice;
        this.quoteTimeMs = quoteTimeMs;
    }

    public long getOrderId() {
        return orderId;
    }

    public double getActivationPrice() {
        return activationPrice;
    }

    public long getQuoteTimeMs() {
        return quoteTimeMs;
    }

    public static String getTopic(long orderId) {
        // Only zero is rejected; a negative id still gets a topic, e.g. -5 gives
        // "order.activation.-5".
        if (orderId == 0)
            throw new InvalidUsageException("Undefined order");
        return TOPIC_PREFIX + orderId;
    }

    /**
     * "order.activation.17" parses to 17; null, another prefix or an unparseable suffix give 0,
     * the one id getTopic rejects.
     */
    public static long getTopicCoordinate(String topic) {
        if (topic == null || !topic.startsWith(TOPIC_PREFIX))
            return 0L;
        try {
            return Long.parseLong(topic.substring(TOPIC_PREFIX.length()));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    @Override
    public String toString() {
        return "OrderActivationPriceMessage(orderId=" + orderId + ", activationPrice=" + activationPrice +
    		", quoteTimeMs=" + quoteTimeMs + ")";
    }

    public void addMessageTopics(List<String> topics) {
        // The zero check keeps getTopic from throwing, so a zero-id message lists no topic.
        if (getOrderId() != 0)
            topics.add(getTopic(getOrderId()));
    }

    @Override
    public boolean isBroadcastMessage() {
        return false;
    }
}
