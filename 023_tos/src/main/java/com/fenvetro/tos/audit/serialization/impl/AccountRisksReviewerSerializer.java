/*
 * Flattens an AccountRisksReviewerWrapper into a string map for audit, prefixing each key with the
 * caller's context and a dot.
 */
package com.fenvetro.tos.audit.serialization.impl;

import com.fenvetro.tos.audit.serialization.wrappers.AccountRisksReviewerWrapper;
import com.fenvetro.tos.data.risks.ClaimableAccount;
import com.fenvetro.tos.enums.AccountKind;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AccountRisksReviewerSerializer implements Serializer<AccountRisksReviewerWrapper> {

    @Override
    public Map<String, String> serialize(String context, AccountRisksReviewerWrapper o) {
        // A null wrapper yields an empty map rather than an exception.
        if (o == null) {
            return Collections.emptyMap();
        }

        Map<String, String> values = new HashMap<>(7);
        final ClaimableAccount claimableAccount = o.getClaimableAccount();
        final AccountKind kind = o.getKind();

        values.put(context + ".accountCode", claimableAccount.getAccountKey().getAccountCode());
        // A missing kind is stored as a null value, which HashMap accepts. The other four entries
        // are read through the claimable account and its key, user key and status, so those must
        // be non-null.
        values.put(context + ".kind", (kind == null ? null : kind.getId()));
        values.put(context + ".userCode", claimableAccount.getUserKey().getUserCode());
        values.put(context + ".status", claimableAccount.getStatus().getId());
        values.put(context + ".reviewNote", claimableAccount.getReviewNote());

        return values;
    }
}
