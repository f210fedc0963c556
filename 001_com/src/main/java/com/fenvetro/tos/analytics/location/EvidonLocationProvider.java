/*
 * Asks a configured web endpoint for the caller's country and turns the reply into a Country
 * flagged with whether its code falls under GDPR. requestCountry sends a GET request built by
 * createRequest and passes a successful body to process. process uses jsonBody to pull the country
 * code out of a JavaScript snippet, then toCountry to flag it. A non-success status, any exception
 * or a body with no code all end as Country.UNRESOLVABLE.
 */
package com.fenvetro.tos.analytics.location;

import com.fenvetro.logging.DynamicLogging;
import com.fenvetro.tos.ui.net.http.HttpRequest;
import com.fenvetro.tos.ui.net.http.HttpResponse;
import com.google.common.collect.Sets;

import java.net.URL;
import java.util.Collection;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EvidonLocationProvider implements LocationProvider {

    private static final DynamicLogging log = DynamicLogging.getLogger(EvidonLocationProvider.class);

    /**
     * Lazily captures the text between the quotes after a "code" key, so after quote normalisation
     * a body such as {'code':'de'} yields de; only the first match is used.
     */
    private static final Pattern COUNTRY_CODE_EXTRACTOR =
        Pattern.compile("(?:\"code\"\\s*:\\s*\")(.*?)(?:\")");
    private static final Pattern JS_JSON_DELIMITER = Pattern.compile("'");

    /**
     * Codes are compared exactly as returned, so only lower-case codes count as protected; an
     * upper-case DE would not match.
     */
    private static final Collection<String> GDPR_COUNTRY_CODES = Sets.newHashSet(
        "de", "es", "fr", "gb", "it", "nl", "dk", "ie", "pl", "at", "be",
        "se", "sk", "hu", "fi", "pt", "cz", "lu", "gr", "bg", "ro", "ee", "lv", "lt",
        "si", "mt", "cy", "hr", // EU members
        "is", "no", "li"        // Iceland, Norway, Liechtenstein
    );

    private final URL evidonEndpointUrl;

    public EvidonLocationProvider(URL evidonEndpointUrl) {
        log.info("Evidon url is configured: %s", evidonEndpointUrl);
        this.evidonEndpointUrl = evidonEndpointUrl;
    }

    /**
     * Every exception is caught and logged, including one thrown while parsing the body, so
     * callers always get a Country and never an exception.
     */
    @Override
    public Country requestCountry() {
        try {
            HttpRequest request = createRequest();
            long startRequestTime = System.currentTimeMillis();
            HttpResponse response = request.send();
            if (response.isSuccessful()) {
                log.info("GDPR successful response " + response.getBody() + " took " +
                    (System.currentTimeMillis() - startRequestTime) + " ms");
                return process(response.getBody());
            } else {
                log.warn("Unsuccessful response: %s", response);
            }
        } catch (Exception e) {
            log.error("Error occurred while trying to get country: ", e);
        }
        return Country.UNRESOLVABLE;
    }

    Country process(String body) {
        return Optional.ofNullable(jsonBody(body))
            .map(EvidonLocationProvider::toCountry)
            .orElse(Country.UNRESOLVABLE);
    }

    private static Country toCountry(String code) {
        return new Country(code, GDPR_COUNTRY_CODES.contains(code));
    }

    private HttpRequest createRequest() {
        return new HttpRequest.Builder()
            .toUrl(evidonEndpointUrl)
            .method(HttpRequest.HttpMethod.GET)
            .build();
    }

    /**
     * Returns null when the body holds no "code" entry, and process maps that null to
     * UNRESOLVABLE.
     */
    static String jsonBody(String body) {
        // body is a JS snippet, so normalize its quotes to JSON ones and then extract the country code
        String json = JS_JSON_DELIMITER.matcher(body).replaceAll("\"");

        Matcher matcher = COUNTRY_CODE_EXTRACTOR.matcher(json);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }
}
