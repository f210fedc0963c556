/*
 * Chooses how SlideDividerContainer sizes its main component. alwaysResizeContainer keeps resizing
 * it during animation, and useContainerAnimation shrinks it step by step with the slide instead of
 * all at once.
 */
package com.fenvetro.tos.ui.user.util.slide.divider;

public enum SlideStrategy {
    SMOOTH(false, true),
    JUMP(false, false),
    SMOOTH_ALWAYS_RESIZE(true, true),
    JUMP_ALWAYS_RESIZE(true, false);

    public static final SlideStrategy DEFAULT = SMOOTH;

    private final boolean alwaysResizeContainer;
    private final boolean useContainerAnimation;

    SlideStrategy(final boolean alwaysResizeContainer, final boolean useContainerAnimation) {
        this.alwaysResizeContainer = alwaysResizeContainer;
        this.useContainerAnimation = useContainerAnimation;
    }

    public boolean isAlwaysResizeContainer() {
        return alwaysResizeContainer;
    }

    public boolean isUseContainerAnimation() {
        return useContainerAnimation;
    }
}
