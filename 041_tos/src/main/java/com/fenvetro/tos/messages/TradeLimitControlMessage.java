/*
 * Carries a TradeLimitData payload tagged as either a rule update or a notify-slaves control
 * signal, and the tag decides which message category the message is routed under. The one-argument
 * constructor builds an UPDATE message and createNotifySlaveMessage builds a NOTIFY_SLAVES one,
 * both through the two-argument constructor. Both fields are final, so a message's kind and
 * payload cannot change once built.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.orders.limits.TradeLimitData;

public class TradeLimitControlMessage extends MessageBase {
    private static final long serialVersionUID = 3142091461732807713L;

    private final MessageType type;
    private final TradeLimitData data;

    public enum MessageType {
        UPDATE,
        NOTIFY_SLAVES
    }

    public boolean isUpdateMessage() {
        return type == MessageType.UPDATE;
    }

    public boolean isNotifySlaveMessage() {
        return type == MessageType.NOTIFY_SLAVES;
    }

    public TradeLimitControlMessage(TradeLimitData data) {
        this(MessageType.UPDATE, data);
    }

    public static TradeLimitControlMessage createNotifySlaveMessage(TradeLimitData data) {
        return new TradeLimitControlMessage(MessageType.NOTIFY_SLAVES, data);
    }

    public TradeLimitControlMessage(MessageType type, TradeLimitData data) {
        this.type = type;
        this.data = data;
    }

    public TradeLimitData getData() {
        return data;
    }

    public MessageType getType() {
        return type;
    }

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        // UPDATE maps to TRADE_LIMIT_RULE and NOTIFY_SLAVES to TRADE_LIMIT_CONTROL; a null type
        // throws NullPointerException at the switch itself, before default is reached.
        switch (type) {
            case UPDATE:
                return MessageCategory.TRADE_LIMIT_RULE;
            case NOTIFY_SLAVES:
                return MessageCategory.TRADE_LIMIT_CONTROL;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }
    }

    @Override
    public String toString() {
        return "TradeLimitControlMessage{" +
                "type=" + type +
                ", data=" + data +
                '}';
    }
}
