/*
 * Declares an asynchronous JWT check that reports valid or invalid through a callback.
 */
package com.fenvetro.tos.ui.locking.schwab;

import java.util.function.Consumer;

public interface AuthVerifyValidator {
    void authVerifyJwt(String token, Consumer<Boolean> callback);
}
