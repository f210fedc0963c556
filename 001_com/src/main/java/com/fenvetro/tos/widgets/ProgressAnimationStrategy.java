package com.fenvetro.tos.widgets;

public enum ProgressAnimationStrategy {
    LINEAR,
    NATURAL,
    SPRINGING_FALL,
    DAMPED_OSCILLATIONS,
    CURTAINS_UP;

    /**
     * Adjusts given progress value as declared in strategy
     * @param linearProgress linearly growing progress(should be between 0 and 1)
     * @return adjusted progress value
     */
    public double getAdjustedValue(double linearProgress) {
        switch (this) {
            case LINEAR:
                return linearProgress;
            case NATURAL:
                // Eases in and out: 0 gives 0, 0.5 gives 0.5, 1 gives 1.
                return (1 - Math.cos(Math.PI * linearProgress)) / 2;
            case SPRINGING_FALL:
                // The curve overshoots to 1 near 0.87 and falls back to about 0.945 at 1, so the
                // end is pinned to exactly 1.
                if (linearProgress == 1) return 1;
                return (1 - Math.cos(1.15 * Math.PI * linearProgress)) / 2;
            case DAMPED_OSCILLATIONS:
                // Starts at 1 and swings down to 0 with shrinking oscillations.
                return (Math.cos(3*Math.PI*linearProgress) + 1) * Math.pow(1 - linearProgress, 2.5) / 2;
            case CURTAINS_UP:
                // 0 gives 0, 0.5 gives 0.35, 1 gives 1.
                return linearProgress * (1 - linearProgress) * 0.4f + linearProgress * linearProgress;
        }

        return linearProgress;
    }
}
