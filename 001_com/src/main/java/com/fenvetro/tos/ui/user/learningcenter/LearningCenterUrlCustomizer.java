/*
 * Rewrites a learning-center address so its query carries the user's domain code, user segment, UI
 * language tag and a light or dark color. java.net.URI splits the address into raw parts, and the
 * query is rebuilt through a LinkedHashMap keyed by lowercased name, so other parameters keep
 * their order. The parts are then joined again. An instance also holds the current look and feel,
 * which chooses the color, and a parametersApplied flag that the layout reads and sets to add
 * parameters only once. Addresses that cannot be parsed are logged and returned unchanged.
 */
package com.fenvetro.tos.ui.user.learningcenter;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.UserSegment;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.ColorSpace;
import com.fenvetro.tos.ui.user.browser.JXBrowser;
import com.fenvetro.tos.ui.user.browser.JXBrowserPanel;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.util.SingletonLanguageController;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
public class LearningCenterUrlCustomizer {
    private static final Logging log = Logging.getLogging(LearningCenterUrlCustomizer.class);

    private static final String DOMAIN_PARAMETER = "domain";
    private static final String SEGMENT_PARAMETER = "segment";
    private static final String LANGUAGE_PARAMETER = "language";
    private static final String COLOR_PARAMETER = "color";

    private static final String LIGHT_VALUE = "light";
    private static final String DARK_VALUE = "dark";

    /**
     * Context whose user passport supplies the domain code and segment.
     */
    private final ContextDescriptor cd;
    private SeahorseLookAndFeel laf;
    /**
     * Set to true by modifyUrl; the layout also sets it through setParametersApplied after
     * restoring a page.
     */
    private boolean parametersApplied;

    public LearningCenterUrlCustomizer(ContextDescriptor cd) {
        this.cd = cd;
    }

    public String modifyUrl(String url) {
        if (!parametersApplied) {
            url = addParameters(url);
            parametersApplied = true;
        }
        return url;
    }

    @NotNull
    public String addParameters(String url) {
        UserPassport passport = UserPassportProperty.KEY.getValue(cd);
        // A missing segment reports the id of UNDEFINED.
        UserSegment segment = passport.getUserSegment() != null ? passport.getUserSegment() : UserSegment.UNDEFINED;

        // A parameter with a null value removes any same-named entry instead of adding one. A name
        // already in the query keeps its position but takes this spelling, so "Color=x" becomes
        // "color=light".
        Parameter[] params = {
            new Parameter(DOMAIN_PARAMETER, passport.getDomainInfo().getCode()),
            new Parameter(SEGMENT_PARAMETER, segment.getId()),
            new Parameter(LANGUAGE_PARAMETER, SingletonLanguageController.getLanguage().toLanguageTag()),
            new Parameter(COLOR_PARAMETER, getColorValue())};

        return updateUrlParameters(url, params);
    }

    private String getColorValue() {
        // Without a look and feel the color is dark; only a BRIGHT color space gives light.
        if (laf == null) {
            return DARK_VALUE;
        }
        ColorSpace colorSpace = laf.getColorPalette().getColorSpace();
        return colorSpace == ColorSpace.BRIGHT ? LIGHT_VALUE : DARK_VALUE;
    }

    static String updateUrlParameters(String url, Parameter... newParams) {
        // With nothing to set, the address is returned untouched, even if it would not parse.
        if (newParams.length == 0) {
            return url;
        }

        try {
            URI uri = new URI(url);
            String rawQuery = uri.getRawQuery();
            rawQuery = updateRawQuery(rawQuery, newParams);
            return buildURL(uri.getScheme(), uri.getRawAuthority(), uri.getRawPath(), rawQuery, uri.getRawFragment());
        } catch (URISyntaxException e) {
            log.error("Failed to parse URL: '" + url + "'", e);
            return url;
        }
    }

    @Nullable
    private static String updateRawQuery(@Nullable String query, Parameter... newParams) {
        if (newParams.length == 0) {
            return query;
        }

        Map<String, Parameter> params = new LinkedHashMap<>();

        if (query != null) {
            // StringUtils.split drops empty tokens, so "a=1&&b" yields two entries.
            String[] splitQuery = StringUtils.split(query, '&');

            for (String s : splitQuery) {
                int n = s.indexOf('=');

                String name;
                Parameter param;
                // Only the first '=' splits, so "a=b=c" gives name a and value "b=c". A token
                // without '=' is kept as a bare name.
                if (n > -1) {
                    name = s.substring(0, n);
                    String value = s.substring(n + 1);
                    param = new Parameter(name, value);
                } else {
                    name = s;
                    param = new NameOnlyParameter(name);
                }
                // Duplicate names overwrite the earlier entry but keep its position: "A=1&a=2"
                // yields a=2 in first place.
                params.put(name.toLowerCase(), param);
            }
        }

        for (Parameter param : newParams) {
            String nameLower = param.name.toLowerCase();
            if (param.isPresentInQuery()) {
                params.put(nameLower, param);
            } else {
                params.remove(nameLower);
            }
        }

        return buildQuery(params.values());
    }

    /**
     * Each written parameter is followed by '&' and the last one is trimmed; with nothing written
     * the result is "".
     */
    private static String buildQuery(Collection<Parameter> params) {
        StringBuilder sb = new StringBuilder();

        for (Parameter param : params) {
            if (param.appendToQuery(sb)) {
                sb.append('&');
            }
        }

        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Joins the parts in URI syntax order and skips any part that is null.
     */
    private static String buildURL(
        @Nullable String scheme, @Nullable String rawAuthority, @Nullable String rawPath,
        @Nullable String rawQuery, @Nullable String rawFragment) {
        StringBuilder sb = new StringBuilder();
        if (scheme != null) {
            sb.append(scheme).append(':');
        }
        if (rawAuthority != null) {
            sb.append("//").append(rawAuthority);
        }
        if (rawPath != null) {
            sb.append(rawPath);
        }
        if (rawQuery != null) {
            sb.append('?').append(rawQuery);
        }
        if (rawFragment != null) {
            sb.append('#').append(rawFragment);
        }
        return sb.toString();
    }

    public boolean isParametersApplied() {
        return parametersApplied;
    }

    public void setParametersApplied(boolean parametersApplied) {
        this.parametersApplied = parametersApplied;
    }

    public SeahorseLookAndFeel getLaf() {
        return laf;
    }

    public void updateLaf(SeahorseLookAndFeel laf, JXBrowserPanel browser) {
        // Same look and feel does nothing. Otherwise only the color parameter of the shown page is
        // replaced, and a blank page is not reloaded.
        if (Objects.equals(this.laf, laf)) {
            return;
        }

        this.laf = laf;

        String url = browser.getUrl();
        if (!JXBrowser.isBlankPage(url)) {
            url = updateUrlParameters(url, new Parameter(COLOR_PARAMETER, getColorValue()));
            browser.navigate(url);
        }
    }

    /**
     * A name and optional value; a null value marks the name for removal from the query.
     */
    public static class Parameter {
        @NotNull
        public final String name;
        @Nullable
        public String value;

        public Parameter(@NotNull String name, @Nullable String value) {
            this.name = name;
            this.value = value;
        }

        public boolean isPresentInQuery() {
            return value != null;
        }

        public boolean appendToQuery(StringBuilder query) {
            if (isPresentInQuery()) {
                query.append(name).append('=').append(value);
                return true;
            }
            return false;
        }
    }

    /**
     * Represents a query entry written as a bare name, for example "debug". It always counts as
     * present, so it stays unless a new parameter of the same name replaces or removes it.
     */
    public static class NameOnlyParameter extends Parameter {

        public NameOnlyParameter(@NotNull String name) {
            super(name, null);
        }

        @Override
        public boolean isPresentInQuery() {
            return true;
        }

        @Override
        public boolean appendToQuery(StringBuilder query) {
            if (isPresentInQuery()) {
                query.append(name);
                return true;
            }
            return false;
        }
    }
}
