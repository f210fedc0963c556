/*
 * Delivers an authentication token for a news source. It is filed under the news-provider
 * authentication category.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.util.BaseValidationUtils;

import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class NewsProvidersAuthenticationMessage extends MessageBase {

    private static final long serialVersionUID = 7815276052725552390L;
    private final NewsSource source;
    private final String token;

    public NewsProvidersAuthenticationMessage(@NotNull NewsSource source, @NotNull String token) {
        // Both arguments are checked at construction. A null value throws NullPointerException
        // named "source" or "token", so the getters never return null.
        this.source = Objects.requireNonNull(source, "source");
        this.token = Objects.requireNonNull(token, "token");

    }

    @NotNull
    public NewsSource getSource() {
        return source;
    }

    @NotNull
    public String getToken() {
        return token;
    }

    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.NEWS_PROVIDERS_AUTHENTICATION;
    }

    @Override
    public String toString() {
        // The token is passed through BaseValidationUtils.mask before it goes into the text, so
        // log output does not print the stored token directly.
        return "NewsProvidersAuthenticationMessage{" +
                "source=" + source +
                ", token='" + BaseValidationUtils.mask(token) + '\'' +
                '}';
    }

}
