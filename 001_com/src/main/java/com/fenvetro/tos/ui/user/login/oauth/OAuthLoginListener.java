package com.fenvetro.tos.ui.user.login.oauth;

import com.fenvetro.tos.statisticsreporter.ClientEventType;
import com.fenvetro.tos.ui.net.auth.OAuthTokens;
import com.fenvetro.tos.ui.user.oauth.CodeChallenge;

import java.awt.Dimension;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Listener to handle OAuth flow results.
 */
@NonNls
public interface OAuthLoginListener {

    /**
     * Called when HTTP request for some page is started
     */
    void onStartRequest();

    /**
     * Called when HTTP request for some page is finished
     */
    void onFinishRequest();

    /**
     * Notifies about successful login
     */
    void onSuccess(@NotNull OAuthTokens tokens, @NotNull CodeChallenge codeChallenge);

    /**
     * Notifies about failed login
     */
    void onFailure(ClientEventType clientEventType);

    /**
     * Notifies when content size is changed
     */
    void onContentResize(@NotNull Dimension size);
}
