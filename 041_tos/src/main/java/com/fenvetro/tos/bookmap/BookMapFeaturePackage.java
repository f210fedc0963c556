package com.fenvetro.tos.bookmap;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Bookmap license objects
 */
@NonNls
public enum BookMapFeaturePackage {
    /**
     * Feature package for enabled Bookmap for registered user.
     */
    FULL("DX-A"),
    /**
     * Feature package for disabled Bookmap for non-registered user.
     */
    DEMO("DX-B");

    /**
     * Kept apart from name(), so renaming a constant does not change the id string.
     */
    private final String id;

    BookMapFeaturePackage(@NotNull String id) {
        this.id = id;
    }

    @NotNull
    public String getId() {
        return id;
    }
}
