/*
 * Recognizes links to shared configuration items by their tos.mx host, and offers a pattern for
 * finding such links in text.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

public class ShareConfigUtil {

    private ShareConfigUtil() {}

    public static final Pattern LINK_PATTERN = Pattern.compile("(http://tos.mx/|https://tos.mx/)\\!?[a-zA-Z0-9]+");

    /**
     * A string that cannot be parsed as a URL yields false instead of an exception.
     */
    public static boolean isSharedConfigurationItemUrl(String url) {
        try {
            return isSharedConfigurationItemUrl(new URL(url));
        } catch (MalformedURLException e){
            return false;
        }
    }

    public static boolean isSharedConfigurationItemUrl(URL url) {
        return "tos.mx".equals(url.getHost());
    }
}
