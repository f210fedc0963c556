package com.fenvetro.tos.data.chat;

import com.fenvetro.tos.chat.Interval;

import java.io.Serializable;

/**
 * Filter for exporting chat.
 */

public class ChatExportFilter implements Serializable{
    /**
     * Serialized form; keep this value unless the fields change incompatibly.
     */
    private static final long serialVersionUID = 6056464037656324725L;

    private final int chatStartId;
    private final int maxRecords;
    private final Interval interval;

    /**
     * Values are read from the builder once, so changing the builder after build() does not affect
     * this filter.
     */
    private ChatExportFilter(Builder builder) {
        this.chatStartId = builder.chatStartId;
        this.maxRecords = builder.maxRecords;
        this.interval = builder.interval;
    }

    /**
     * Returns start id for chat records
     */
    public int getChatStartId() {
        return chatStartId;
    }

    /**
     * Returns max amount of chat records
     */
    public int getMaxRecords() {
        return maxRecords;
    }

    /**
     * Returns interval which shows for what time period user wants to export messages.
     * @see Interval
     */
    public Interval getInterval() {
        return interval;
    }

    /**
     * Builder for constructing ChatExportFilter.
     */
    public static class Builder {
        /**
         * Defaults to 0 when the caller sets no start id.
         */
        private int chatStartId;
        /**
         * Default leaves the record count effectively unbounded; no range check is applied to set
         * values, so zero or negative numbers pass through.
         */
        private int maxRecords = Integer.MAX_VALUE;
        /**
         * Default covers all time; setInterval(null) replaces it without a check.
         */
        private Interval interval = Interval.LIFELONG;

        /**
         * Adds start id for the chat records
         * @param chatStartId
         * @return builder result
         */

        public Builder setChatStartId(int chatStartId) {
            this.chatStartId = chatStartId;
            return this;
        }

        /**
         * Adds max records for  the chat records
         * @param maxRecords
         * @return builder result
         */
        public Builder setMaxRecords(int maxRecords) {
            this.maxRecords = maxRecords;
            return this;
        }

        /**
         * Adds interval which shows for what time period user wants to export messages.
         * @param interval
         * @return builder result
         * @see Interval
         */
        public Builder setInterval(Interval interval) {
            this.interval = interval;
            return this;
        }

        /**
         * creates new ChatExportFilter with specified parameters from builder
         */
        public ChatExportFilter build() {
            return new ChatExportFilter(this);
        }
    }
}
