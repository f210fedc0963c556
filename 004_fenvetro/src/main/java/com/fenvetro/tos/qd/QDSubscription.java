package com.fenvetro.tos.qd;

import com.fenvetro.qd.DataRecord;

/**
 * Represents an object which can be put as a key for a subscriptions map.
 * This object once represents unic combination of a record and some subscription.
 */
public final class QDSubscription {
    /**
     * equals and hashCode dereference both fields, so record and subscription must be non-null for
     * use as a map key.
     */
    private final DataRecord record;
    private final String subscription;

    public QDSubscription(DataRecord record, String subscription) {
        this.record = record;
        this.subscription = subscription;
    }

    /**
     * @return a data record which this subscription is bound to.
     */
    public DataRecord getRecord() {
        return record;
    }

    /**
     * @return a subscription itself.
     */
    public String getSubscription() {
        return subscription;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof rejects null. Because the class is final, equality stays symmetric.
        if (!(obj instanceof QDSubscription))
            return false;
        QDSubscription other = (QDSubscription) obj;
        return getRecord().equals(other.getRecord()) && getSubscription().equals(other.getSubscription());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // This combines the same two fields that equals compares, so equal keys always hash alike.
        return getRecord().hashCode() * 31 + getSubscription().hashCode();
    }

}
