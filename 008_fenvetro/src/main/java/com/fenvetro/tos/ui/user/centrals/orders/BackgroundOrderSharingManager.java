/*
 * Declares submitting a ShareOrderRequest and resetting the username, with a Boolean callback for
 * the reset; KEY is the PropertyKey typed to this interface.
 */
package com.fenvetro.tos.ui.user.centrals.orders;

import com.fenvetro.pcontext.PropertyKey;

import java.util.function.Consumer;

public interface BackgroundOrderSharingManager {

    void submit(ShareOrderRequest request);
    void resetUsername(Consumer<Boolean> callback);

    PropertyKey<BackgroundOrderSharingManager> KEY =
            new PropertyKey<>(BackgroundOrderSharingManager.class);
}
