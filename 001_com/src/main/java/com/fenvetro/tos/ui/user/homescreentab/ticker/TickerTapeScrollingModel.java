package com.fenvetro.tos.ui.user.homescreentab.ticker;

/**
 * Model of ticker tape scrolling over time including acceleration and deceleration of scrolling speed.
 */
public class TickerTapeScrollingModel {
    /**
     * Speeds are px per ms, since offset = speed * dt with dt in ms; accelerations are px per ms².
     */
    private static final float SLOWDOWN = 0.0001f;
    private static final float ACCELERATION = 0.000025f;

    private static final float SPEED_LOW = 0.0001f;
    private static final float SPEED_MAX = 0.2f;
    /**
     * 0.02 px/ms is 20 px/s. From rest it is reached in 0.02 / 0.000025 = 800 ms.
     */
    private static final float SPEED_HIGH = 0.02f;

    private float speed;
    private float accumulatedOffset;

    /**
     * Returns the pixel offset to scroll by for the provided time interval.
     */
    public int getOffset(boolean hover, long dt) {
        final float targetSpeed = hover ? SPEED_LOW : SPEED_HIGH;
        final float acceleration = hover ? SLOWDOWN : ACCELERATION;

        updateSpeed(targetSpeed, acceleration, dt);
        return updateOffset(dt);
    }

    /**
     * Changes speed by the given amount, limited by the maximum speed in both directions.
     */
    public void push(float amount) {
        speed = Math.max(Math.min(speed + amount, SPEED_MAX), -SPEED_MAX);
    }

    private void updateSpeed(float targetSpeed, float acceleration, long dt) {
        final float delta = acceleration * dt;
        // Moves toward the target by at most acceleration * dt and never overshoots it.
        speed = speed > targetSpeed
            ? Math.max(targetSpeed, speed - delta)
            : Math.min(targetSpeed, speed + delta);
    }

    private int updateOffset(long dt) {
        if (Math.abs(speed) <= SPEED_LOW) {
            // At or below SPEED_LOW the tape is treated as stopped. The fraction is dropped so it
            // starts cleanly when resumed.
            accumulatedOffset = 0;
            return 0;
        } else {
            accumulatedOffset += speed * dt;

            // Fractions carry over between ticks. At 0.02 px/ms and 16 ms: 0.32 rounds to 0, then
            // 0.64 rounds to 1, leaving -0.36.
            final int offset = Math.round(accumulatedOffset);
            accumulatedOffset -= offset;
            return offset;
        }
    }
}
