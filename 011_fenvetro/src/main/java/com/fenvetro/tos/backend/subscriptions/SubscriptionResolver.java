package com.fenvetro.tos.backend.subscriptions;

import org.jetbrains.annotations.Nullable;

/**
 * Callers must handle both outcomes: a null result means nothing to calculate, and an exception
 * means resolution failed.
 */
public interface SubscriptionResolver {

    /**
     * Resolves a subscription into a {@link ScriptCalculatorRequest}.
     *
     * @param subscription full ThinkScript expression to resolve
     * @return {@link ScriptCalculatorRequest} or {@code null}
     * @throws ScriptResolveException if the subscription can't be resolved
     */
    @Nullable
    ScriptCalculatorRequest resolve(String subscription) throws ScriptResolveException;

    /**
     * Returns a resolver that never returns valid {@link ScriptCalculatorRequest}
     */
    SubscriptionResolver VOID = new SubscriptionResolver() {
        @Override
        public ScriptCalculatorRequest resolve(String subscription) throws ScriptResolveException {
            // Always null and never throws, so callers fall back to their no-request path.
            return null;
        }
    };
}
