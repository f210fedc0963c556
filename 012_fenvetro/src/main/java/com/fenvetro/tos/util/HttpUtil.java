/*
 * Builds URLs so that addresses resolving to https get TosHttpsHandler, and reads a UTF-8 text
 * stream into one string. The static block calls HttpsConnection.init once, when the class is
 * first initialised, before any of its methods run.
 */
package com.fenvetro.tos.util;

import com.fenvetro.ssl.TosHttpsHandler;
import com.fenvetro.tos.util.net.HttpsConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandler;

import org.jetbrains.annotations.NotNull;

public class HttpUtil {

    public static final String HTTP = "http";
    public static final String HTTPS = "https";

    private static final String ENCODING_SPEC = "UTF-8";

    static {
        HttpsConnection.init();
    }

    // to avoid class instantiation
    private HttpUtil() {
    }

    public static URL getUrl(String url) throws MalformedURLException {
        return getUrl(null, url);
    }

    public static URL getUrl(URL context, String url) throws MalformedURLException {
        // The URL is resolved once without a handler only to inspect the resulting scheme. A
        // malformed url throws here, before the handler is chosen.
        String contextUrl = new URL(context, url).toString();
        // Any other scheme gets a null handler, which leaves the protocol's default handler in
        // use.
        URLStreamHandler handler = contextUrl.startsWith(HttpUtil.HTTPS + ":") ? TosHttpsHandler.INSTANCE : null;
        return new URL(context, url, handler);
    }

    @NotNull
    public static String readContent(InputStream stream) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, ENCODING_SPEC))) {
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line terminators, so lines are joined with no separator; the stream
            // is closed together with the reader.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        }
    }
}
