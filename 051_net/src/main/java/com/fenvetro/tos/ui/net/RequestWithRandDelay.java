package com.fenvetro.tos.ui.net;

import com.fenvetro.tos.invoker.BeanMethod;

import java.util.concurrent.ThreadLocalRandom;

/**
 * A special kind of {@link RequestWithDelay} that configures its {@link #setDelay(int) delay} with a random value.
 */
public class RequestWithRandDelay extends RequestWithDelay {

    public RequestWithRandDelay(Object source, ContextDescriptor cd, BeanMethod bm, Object... params) {
        super(source, cd, bm, params);
    }

    /**
     * Sets random delay in the range from {@code origin} (inclusive) to {@code bound} (exclusive).
     * @param origin the least value that can be returned
     * @param bound the bound on the random number to be returned
     * @return this request
     */
    public RequestWithDelay setDelayRange(int origin, int bound) {
        // The delay is drawn once per call, not per send. (1000, 5000) gives 1000 to 4999.
        // ThreadLocalRandom throws IllegalArgumentException when origin is not less than bound.
        setDelay(ThreadLocalRandom.current().nextInt(origin, bound));
        return this;
    }

    /**
     * Sets random delay in the range from 0 (inclusive) to {@code maxDelay} (exclusive).
     * @param maxDelay the maximum delay returned
     * @return this request
     */
    public RequestWithDelay setMaxDelay(int maxDelay) {
        // maxDelay must be positive, or nextInt throws.
        return setDelayRange(0, maxDelay);
    }
}
