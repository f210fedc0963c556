package com.fenvetro.tos.qdext;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class contains static boolean fields that specify various aspects
 * of ThinkorswimDataScheme behavior.
 */
public class ThinkorswimSchemeOptions {
    private ThinkorswimSchemeOptions() {}

    /**
     * If <code>true</code>, the quote records are translated into time
     * series event and maintain TIME fields for each quote.
     */
    public static final boolean QUOTE_TIMES = isEnabled("com.fenvetro.tos.qdext.QuoteTimes");
    /**
     * If <code>true</code>, the quote records are shared between subscription
     * items to maintain correct event sequence in each time point.
     */
    public static final boolean KEEP_QUOTES = isEnabled("com.fenvetro.tos.qdext.KeepQuotes");

    /**
     * An option is on if the resource /META-INF/<key> exists, whatever its contents. Otherwise it
     * is on if the system property holds any value except "false", so "-Dkey=yes" also enables it.
     * A SecurityException disables the option.
     */
    private static boolean isEnabled(String key) {
        // The resource is looked up through ThinkorswimDataScheme, not through this class.
        InputStream is = ThinkorswimDataScheme.class.getResourceAsStream("/META-INF/" + key);
        if (is != null) {
            try {
                is.close();
                return true;
            } catch (IOException e) {
                // this should not happen
                throw new ExceptionInInitializerError(e);
            }
        }
        try {
            return !"false".equalsIgnoreCase(System.getProperty(key, "false"));
        } catch (SecurityException e) {
            return false;
        }
    }
}
