/*
 * Pairs a claimable account with an optional account kind so the pair can be serialized for audit.
 */
package com.fenvetro.tos.audit.serialization.wrappers;

import com.fenvetro.tos.audit.serialization.impl.AccountRisksReviewerSerializer;
import com.fenvetro.tos.audit.serialization.impl.SerializerFactory;
import com.fenvetro.tos.data.risks.ClaimableAccount;
import com.fenvetro.tos.enums.AccountKind;

import java.io.Serializable;

public class AccountRisksReviewerWrapper implements Serializable {

    static {
        // Runs once when the class is initialized, so the matching serializer is handed to
        // SerializerFactory before any wrapper instance exists.
        SerializerFactory.register(AccountRisksReviewerWrapper.class, new AccountRisksReviewerSerializer());
    }

    private final ClaimableAccount claimableAccount;
    private final AccountKind kind;

    /**
     * Neither argument is checked here; the serializer accepts a null kind.
     */
    public AccountRisksReviewerWrapper(ClaimableAccount claimableAccount, AccountKind kind) {
        this.claimableAccount = claimableAccount;
        this.kind = kind;
    }

    public ClaimableAccount getClaimableAccount() {
        return claimableAccount;
    }

    public AccountKind getKind() {
        return kind;
    }
}
