/*
 * Part of the trading server stand-in (stubs/server): BookMapService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.bookmap.BookMapDxFeedToken;
import com.fenvetro.tos.bookmap.BookMapFeaturePackage;
import com.fenvetro.tos.bookmap.BookMapInitResponse;
import com.fenvetro.tos.permissions.FeaturePermission;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts the order-book engine for the user of the call: the feature package the user may use (the
 * full one when subscribed or allowed all symbols, else the demo one) with the time it was given and
 * a quote-data token. The stand-in signs nothing, so the message authentication code it sends is
 * empty and the engine cannot confirm the package. The token is new on every call and lasts the
 * data file's minutes; a subscription is kept while the server runs.
 */
public class BookMapAnswers {
    private final TradingServerStandIn server;
    private final Set<String> subscribed = ConcurrentHashMap.newKeySet();

    public BookMapAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public BookMapInitResponse initialize() {
        StandInData.User user = server.getSessions().current().user;
        BookMapFeaturePackage featurePackage = subscribed.contains(user.login)
            || new UserAccountManagementAnswers(server).passport(user).isAllowed(FeaturePermission.BOOK_MAP_VIEW_ALL_SYMBOLS)
            ? BookMapFeaturePackage.FULL : BookMapFeaturePackage.DEMO;
        return newResponse(featurePackage, server.getData().bookMap.vendorId, user.login, System.currentTimeMillis(),
            new byte[0], server.getAddress(), getToken());
    }

    public BookMapDxFeedToken getToken() {
        return new BookMapDxFeedToken(UUID.randomUUID().toString(),
            System.currentTimeMillis() + server.getData().bookMap.tokenMinutes * Market.MINUTE);
    }

    public void subscribe() {
        subscribed.add(server.getSessions().current().user.login);
    }

    /**
     * The response's constructor is private to its class, which the server side fills.
     */
    private static BookMapInitResponse newResponse(BookMapFeaturePackage featurePackage, String vendorId, String userId,
                                                   long signatureTime, byte[] code, String address,
                                                   BookMapDxFeedToken token) {
        try {
            Constructor<BookMapInitResponse> constructor = BookMapInitResponse.class.getDeclaredConstructor(
                BookMapFeaturePackage.class, String.class, String.class, long.class, byte[].class, String.class,
                BookMapDxFeedToken.class);
            constructor.setAccessible(true);
            return constructor.newInstance(featurePackage, vendorId, userId, signatureTime, code, address, token);
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Cannot make the order-book engine's start data", e);
        }
    }
}
