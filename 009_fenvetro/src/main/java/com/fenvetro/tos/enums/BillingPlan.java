/*
 * Maps billing plan ids to constants that carry a localized gui name. It offers three lookups:
 * find with a default, find that throws, and lookup that falls back to REGULAR.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.tos.localizer.LocalizerHook;

public enum BillingPlan implements KeyId<String> {
    REGULAR("REGULAR", Constants.PER_SHARE_COMMISSION),
    FLAT_FEE("FLAT FEE", Constants.FLAT_FEE_TRADING);

    private final String id;
    private final String guiName;

    BillingPlan(String id, String guiName) {
        this.id = id;
        this.guiName = guiName;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getGuiName() {
        return guiName;
    }

    public static BillingPlan find(String id, BillingPlan defValue) {
        return KeyId.find(values(), id, defValue);
    }

    /**
     * With null as the default, a null result raises EnumerableNotFoundException carrying the
     * class and the id.
     */
    public static BillingPlan find(String id) {
        BillingPlan result = find(id, null);
        if (result != null)
            return result;
        throw new EnumerableNotFoundException(BillingPlan.class, id);
    }

    /**
     * Uses REGULAR as the default. Note that the id of FLAT_FEE is FLAT FEE, with a space, not the
     * constant name.
     */
    public static BillingPlan lookup(String name) {
        return find(name, REGULAR);
    }

    @Override
    public String toString() {
        return id;
    }

    /**
     * Follows the same nested-holder pattern as AlertType; both strings are resolved once, at
     * class initialization.
     */
    private static class Constants {
        static final String PER_SHARE_COMMISSION = LocalizerHook.getString_u("commonorder.enums.BillingPlan.PerShareCommission", "Per share commission");
        static final String FLAT_FEE_TRADING = LocalizerHook.getString_u("commonorder.enums.BillingPlan.FlatFeeTrading", "Flat fee trading");
    }
}
