/*
 * Holds an order audit entry carrying routing details (action, destination, exchange, mpid,
 * broker, contra broker and requested destination) on top of the base OrderAudit. The constructor
 * is private, so instances come only from the nested Builder. The Builder collects values through
 * setters and copies them into a new audit when build() is called. After that, the audit exposes
 * the values through getters only.
 */
package com.fenvetro.tos.data.tda;

import com.fenvetro.tos.data.OrderAudit;
import com.fenvetro.tos.data.UserKey;

import java.io.Serializable;

public class TDAOrderAudit extends OrderAudit {

    private static final long serialVersionUID = 5250090817244803302L;

    private String action;
    private String destination;
    private String exchange;
    private String mpid;
    private String broker;
    private String contraBroker;
    private String requestedDestination;

    /**
     * Passes an empty string as the third argument of the base constructor. The time, user key and
     * description go to the base class.
     */
    private TDAOrderAudit(long auditTime, UserKey userKey, String description) {
        super(auditTime, userKey, "", description);
    }

    public String getAction() {
        return action;
    }

    public String getDestination() {
        return destination;
    }

    public String getExchange() {
        return exchange;
    }

    public String getBroker() {
        return broker;
    }

    public String getContraBroker() {
        return contraBroker;
    }

    public String getMpid() {
        return mpid;
    }

    public String getRequestedDestination() {
        return requestedDestination;
    }

    /**
     * A mutable holder whose setters return void, so calls cannot be chained. Any field that is
     * never set reaches build() as null, or 0 for auditTime.
     */
    public static class Builder implements Serializable {

        private static final long serialVersionUID = -867178409343414647L;

        private long auditTime;
        private UserKey userKey;
        private String action;
        private String destination;
        private String exchange;
        private String mpid;
        private String broker;
        private String contraBroker;
        private String description;
        private String requestedDestination;

        /**
         * Each call creates a new audit from the Builder's current values. Later setter calls do
         * not change audits already built, so one Builder can produce several entries.
         */
        public TDAOrderAudit build() {
            TDAOrderAudit audit = new TDAOrderAudit(auditTime, userKey, description);
            audit.action = action;
            audit.destination = destination;
            audit.exchange = exchange;
            audit.mpid = mpid;
            audit.broker = broker;
            audit.contraBroker = contraBroker;
            audit.requestedDestination = requestedDestination;
            return audit;
        }

        public void setAuditTime(long auditTime) {
            this.auditTime = auditTime;
        }

        public void setUserKey(UserKey userKey) {
            this.userKey = userKey;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setDestination(String destination) {
            this.destination = destination;
        }

        public void setExchange(String exchange) {
            this.exchange = exchange;
        }

        public void setMpid(String mpid) {
            this.mpid = mpid;
        }

        public void setBroker(String broker) {
            this.broker = broker;
        }

        public void setContraBroker(String contraBroker) {
            this.contraBroker = contraBroker;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setRequestedDestination(String requestedDestination) {
            this.requestedDestination = requestedDestination;
        }
    }
}
