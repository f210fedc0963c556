/*
 * Mutable message that pairs a trade limit type with an integer percentage and always reports the
 * TRADE_LIMIT_NOTIFY category. Both fields stay unset (0 and null) until their setters run.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.enums.TradeLimitType;

public class TradeLimitNotifyMessage extends MessageBase{

    private static final long serialVersionUID = 1330059492963902830L;

    /**
     * No range is checked, so any int, negative or above 100, is accepted and carried as is.
     */
    private int percentage;
    private TradeLimitType tradeLimitType;

    public void setTradeLimitType(TradeLimitType tradeLimitType) {
        this.tradeLimitType = tradeLimitType;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.TRADE_LIMIT_NOTIFY;
    }

    public TradeLimitType getTradeLimitType() {
        return tradeLimitType;
    }

    @Override
    public String toString() {
        return "TradeLimitNotifyMessage{" +
                "percentage=" + percentage +
                ", tradeLimitType=" + tradeLimitType +
                '}';
    }
}
