/*
 * Serves as the base for billing definitions: a long id, a name and a description, all final and
 * set once by the subclass constructor. Id 1 marks the default billing and id 0 means undefined.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

public abstract class BillingBase implements Serializable {
    private static final long serialVersionUID = 1214184354672195544L;

    /**
     * These length limits are not enforced in this class.
     */
    public static final int MAX_NAME_LENGTH = 40;
    public static final int MAX_DESCRIPTION_LENGTH = 240;

    public static final long ID_UNDEFINED = 0;
    public static final long ID_DEFAULT = 1;

    protected final long billingId;
    protected final String name;
    protected final String description;

    protected BillingBase(long billingId, String name, String description) {
        this.billingId = billingId;
        this.name = name;
        this.description = description;
    }

    /**
     * Only id 1 counts; ID_UNDEFINED and every other id return false.
     */
    public static boolean isDefaultBilling(long billingId) {
        return billingId == ID_DEFAULT;
    }

    public long getBillingId() {
        return billingId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // A subclass named Plan with id 1 and name Basic prints "Plan(1, Basic)".
        return getClass().getSimpleName() + "(" + billingId + ", " + name + ")";
    }

    public boolean isDefault() {
        return BillingBase.isDefaultBilling(getBillingId());
    }
}
