package com.fenvetro.tos.ui.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.BiPredicate;

/**
 * This registry subscribes itself as {@link RequestWithDelay#setListener(RequestListener) listener} to
 * all registered {@code RequestWithDelay} and forgets them on completion.
 * This is a singleton class intended to simplify delay logic, it contains internal reference on requests and
 * it's assumed that registration/unregistration are done thoughtfully.
 *
 * <h3>Default strategy</h3>
 * To simplify management of {@code RequestWithDelay} {@link #lookup(RequestWithDelay)} by default searches for
 * {@code Request}s with same source and same bean method ({@link Request#getMethod() method}). This
 * behavior is sufficient in many cases, however there are no constrains against checking parameters or other fields:
 * {@link #lookup(RequestWithDelay, BiPredicate)}. Note that {@code lookup} returns first request that suites
 * matcher, thus other similar requests may not be taken into account if the conditions are too general.
 *
 * <h4>Removing a searched request</h4>
 * In some cases each of similar requests must be explicitly canceled when matching request is registered.
 * Use {@link #cancel(RequestWithDelay) cancel} method to remove request from registry and stop its delay timer.
 */
public class RequestsWithDelayRegistry implements RequestListener {
    /** Singleton */
    private static final RequestsWithDelayRegistry INSTANCE = new RequestsWithDelayRegistry();

    /**
     * Requests stay here until completion or cancel. Registration order is kept, so lookup returns
     * the earliest registered match.
     */
    private final List<RequestWithDelay> requests = new ArrayList<>();

    private RequestsWithDelayRegistry() {}

    /**
     * Removes completed requests from the registry
     */
    @Override
    public void requestCompleted(Request request) {
        // Only RequestWithDelay instances are ever registered.
        if (request instanceof RequestWithDelay) {
            // Removing a request that cancel already removed does nothing.
            requests.remove(request);
        }
    }

    /**
     * Tests all registered requests on the given matcher function {@code tester} with a given {@code request} and
     * returns the first matched request. Note that several requests may satisfy {@code tester}
     * and only the first one is returned.
     * @param request {@code RequestWithDelay} that is checked on weather there is already registered dupe.
     * @param tester the request matcher function accepting 2 provided requests.
     * @return first matching {@code RequestWithDelay} or empty optional
     */
    public static Optional<RequestWithDelay> lookup(RequestWithDelay request, BiPredicate<Request, Request> tester) {
        Optional<RequestWithDelay> result = Optional.empty();
        for (RequestWithDelay existingRequest : INSTANCE.requests) {
            // The registered request is passed first and the new one second; a matcher that is not
            // symmetric depends on this order.
            if (tester.test(existingRequest, request)) {
                result = Optional.of(existingRequest);
                break;
            }
        }
        return result;
    }

    /**
     * Tests all registered requests with same source and same bean method. Note that several requests can satisfy.
     * @param request {@code RequestWithDelay} that is checked on weather there is already registered dupe.
     * @return a dupe of given request or empty optional
     * @see #lookup(RequestWithDelay, BiPredicate)
     */
    public static Optional<RequestWithDelay> lookup(RequestWithDelay request) {
        // Both checks compare by identity.
        return lookup(request, (r1, r2) -> sameSource(r1, r2) && sameBeanMethod(r1, r2));
    }

    /**
     * Subscribes self as listener for a given request and registers for later
     * {@link #lookup(RequestWithDelay, BiPredicate) lookups}.
     *
     * @param request the {@link Request#setListener(RequestListener) listener} is set to {@link #INSTANCE}
     *                and the request is remembered internally until request completion
     * @throws NullPointerException if request is {@code null}
     * @see #lookup(RequestWithDelay, BiPredicate)
     */
    public static void register(RequestWithDelay request) {
        // On RequestWithDelay, setListener adds to its listener set, so the registry is notified
        // alongside other listeners.
        request.setListener(INSTANCE);
        INSTANCE.requests.add(request);
    }

    /**
     * Cancels a given {@code request}. In other words, request's delay timer is stopped, so that actual
     * {@link Request#send() sending of the request} is canceled, and the request is removed from the registry.
     * @throws NullPointerException if request is {@code null}
     */
    public static void cancel(RequestWithDelay request) {
        // The request drops its listeners first, so the registry gets no completion for it
        // afterwards.
        request.cancel();
        INSTANCE.requests.remove(request);
    }

    /**
     * Matches if source is same. If you want to use this as a dup checker, don't forget to add one more condition by
     * making composite lambda as {@code matcher}: {@code sameSource(r1, r2) && somethingElse(r1, r2)}
     * @param r1 request 1
     * @param r2 request 2
     */
    public static boolean sameSource(Request r1, Request r2) {
        // Identity comparison: equal but distinct sources do not match.
        return r1.getSource() == r2.getSource();
    }

    /**
     * Matches if bean method is same. If you want to use this as a dup checker, don't forget to add one more condition by
     * making composite lambda as {@code matcher}: {@code sameBeanMethod(r1, r2) && somethingElse(r1, r2)}
     * @param r1 request 1
     * @param r2 request 2
     */
    public static boolean sameBeanMethod(Request r1, Request r2) {
        // Identity comparison of BeanMethod instances.
        return r1.getMethod() == r2.getMethod();
    }

    /**
     * Matches if parameters are same. If you want to use this as a dup checker, don't forget to add one more condition by
     * making composite lambda as {@code matcher}: {@code sameParams(r1, r2) && somethingElse(r1, r2)}
     * @param r1 request 1
     * @param r2 request 2
     */
    public boolean sameParams(Request r1, Request r2) {
        // Compares elements with equals. Two null arrays count as equal.
        return Arrays.equals(r1.getParams(), r2.getParams());
    }
}
