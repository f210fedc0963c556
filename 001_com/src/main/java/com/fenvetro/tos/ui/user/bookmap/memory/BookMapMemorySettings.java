package com.fenvetro.tos.ui.user.bookmap.memory;

import org.jetbrains.annotations.NonNls;

/**
 * Memory settings passed to the {@code BookMap} analytics action: the recommended memory and the acceptable memory
 * calculated by the {@link BookMapMemoryActionModel#calculateNewMemory} method.
 */
@NonNls
public final class BookMapMemorySettings {

    /**
     * Both values are in MB. recommended is converted from GB, and acceptable comes from
     * calculateNewMemory.
     */
    private final int recommended;
    private final int acceptable;

    public BookMapMemorySettings(int recommended, int acceptable) {
        this.recommended = recommended;
        this.acceptable = acceptable;
    }

    public int getRecommended() {
        return recommended;
    }

    public int getAcceptable() {
        return acceptable;
    }
}
