/*
 * Builds OAuth query strings by joining parameters into one '&'-separated string. Each auth query
 * puts its fixed default list first, then values tied to the call: client data and the challenge
 * and state from a CodeChallenge for the CAFE query, and the authorization code and verifier for
 * the EAS query. A caller pairing the two should pass the same CodeChallenge to both, so the
 * verifier sent later belongs to the challenge sent first.
 */
package com.fenvetro.tos.ui.user.oauth;

import com.fenvetro.tos.ui.user.oauth.cafe.CafeClientVersion;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public final class QueryBuilder {
    /**
     * Used as they are, without withValue, and always placed ahead of the per-call values in the
     * CAFE query.
     */
    private static final Collection<QueryParameter> DEFAULT_CAFE_AUTH_PARAMETERS =
            Arrays.asList(
                    QueryParameters.REDIRECT_URI,
                    QueryParameters.CODE_CHALLENGE_METHOD,
                    QueryParameters.RESPONSE_TYPE,
                    QueryParameters.SCOPE
            );

    /**
     * Fixed parameters that lead every EAS query, in this order.
     */
    private static final Collection<QueryParameter> DEFAULT_EAS_AUTH_PARAMETERS =
            Arrays.asList(
                    QueryParameters.REDIRECT_URI,
                    QueryParameters.GRANT_TYPE,
                    QueryParameters.SCOPE,
                    QueryParameters.ACCESS_TYPE
            );

    /**
     * Only static helpers, so no instances.
     */
    private QueryBuilder() {
    }

    /**
     * Always inserts '?', so uri should not already carry a query; append handles that case.
     */
    public static @NotNull String createRequest(@NotNull String uri, @NotNull String query) {
        return uri + "?" + query;
    }

    public static @NotNull String createCafeAuthQuery(
            @NotNull String clientId,
            @NotNull CafeClientVersion cafeClientVersion,
            @NotNull CodeChallenge codeChallenge
    ) {
        // Resulting order is the four defaults, then client id, version, variant, language,
        // challenge and state.
        return createQuery(Stream.concat(
                DEFAULT_CAFE_AUTH_PARAMETERS.stream(),
                Stream.of(
                        QueryParameters.CLIENT_ID.withValue(clientId),
                        QueryParameters.CLIENT_VERSION.withValue(cafeClientVersion.getVersion()),
                        QueryParameters.VARIANT.withValue(cafeClientVersion.getVariant()),
                        QueryParameters.LANGUAGE.withValue(cafeClientVersion.getLanguage()),
                        QueryParameters.CODE_CHALLENGE.withValue(codeChallenge.getChallenge()),
                        QueryParameters.STATE.withValue(codeChallenge.getState())
                )
        ));
    }

    public static @NotNull String createEasAuthQuery(
            @NotNull String clientId,
            @NotNull String code,
            @NotNull CodeChallenge codeChallenge
    ) {
        return createQuery(Stream.concat(
                DEFAULT_EAS_AUTH_PARAMETERS.stream(),
                Stream.of(
                        QueryParameters.CLIENT_ID.withValue(clientId),
                        QueryParameters.CODE.withValue(code),
                        QueryParameters.CODE_VERIFIER.withValue(codeChallenge.getVerifier())
                )
        ));
    }

    /**
     * Picks the separator from the current url: "h/p" becomes "h/p?a=1", "h/p?x=1" becomes
     * "h/p?x=1&a=1", and a url already ending in '?' or '&' gets none added. With no params the
     * url is returned with only the separator appended.
     */
    public static String append(String url, Collection<QueryParameter> params) {
        if (!url.contains("?")) {
            url += "?";
        } else if (!url.endsWith("&") && !url.endsWith("?")) {
            url += "&";
        }
        String query = createQuery(params.stream());

        return url + query;
    }

    /**
     * Consumes the stream, so each stream can be passed once; an empty stream yields "".
     */
    public static @NotNull String createQuery(@NotNull Stream<QueryParameter> parameters) {
        return parameters
                .map(QueryParameter::toUrl)
                .collect(Collectors.joining("&"));
    }
}
