/*
 * Delays and base slide duration for each kind of slide container. The animation time covers a
 * full move from 0 to 1; shorter moves get a proportional share of it.
 */
package com.fenvetro.tos.ui.user.util.slide;

public enum SlideContainerTimings {
    /**
     * The header's first animated hide waits for the install delay. Later hides wait for the close
     * delay, and shows start at once.
     */
    SLIDE_HEADER_CONTAINER(2000l, 0l, 1000l, 150l),
    ORDER_ENTRY_TOOLS_CONTAINER(0l, 0l, 0l, 400l),
    ;

    private final long installationDelay;
    private final long openDelay;
    private final long closeDelay;
    private final long animationTime;

    SlideContainerTimings(final long installationDelay, final long openAnimationDelay, final long closeAnimationDelay,
                          final long animationTime) {
        this.installationDelay = installationDelay;
        this.openDelay = openAnimationDelay;
        this.closeDelay = closeAnimationDelay;
        this.animationTime = animationTime;
    }

    public long getInstallDelay() {
        return installationDelay;
    }

    public long getOpenDelay() {
        return openDelay;
    }

    public long getCloseDelay() {
        return closeDelay;
    }

    public long getAnimationTime() {
        return animationTime;
    }
}
