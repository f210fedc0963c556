package com.fenvetro.tos.enums;

import com.fenvetro.tos.util.CollectionUtils;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Clearing entities for NgOMS accounts.
 * <p>
 * There is only a single clearing entity, so all instruments and accounts are fixed
 * to the only available. It's set to TDA.
 */
public enum NgOmsClearingEntity implements KeyId<String> {
    TDA("TDA", ClearingFirm.TDA);

    /**
     * Holds the single constant.
     */
    public static final Set<NgOmsClearingEntity> VALUES = CollectionUtils.asConstSet(new NgOmsClearingEntity[]{TDA});

    private final String name;
    private final ClearingFirm tosAnalogue;

    NgOmsClearingEntity(String name, ClearingFirm tosAnalogue) {
        this.name = name;
        this.tosAnalogue = tosAnalogue;
    }
    /**
     * Marked nullable, but the only constant, TDA, returns ClearingFirm.TDA.
     */
    @Nullable
    public ClearingFirm getTosAnalogue() {
        return tosAnalogue;
    }

    @Override
    public @NotNull String getId() {
        return name;
    }

    /**
     * The argument is ignored. Any firm, including null, maps to TDA.
     */
    public static NgOmsClearingEntity findByTosClearingFirm(ClearingFirm tosClearingFirm) {
        return TDA;
    }
}
