/*
 * Turns a comma-separated list of host:port server entries into a flat list of resolved HTTPS URLs
 * and hands them out one at a time, moving on only when a failure is reported. init builds the
 * list through initURLs and initProxy and resets the shared index. getURL advances that index when
 * need_iterate is set, and rebuilds the list once every entry has been used. openConnection adds
 * the proxy, the timeouts and a host-name verifier chosen by whether the current entry's host is
 * prod. Callers report the outcome through onError, which makes the next getURL advance, or
 * onSuccess, which returns the source list reordered with the working entry first. Static helpers
 * classify a server certificate against the prod and dev host lists and read its common name.
 */
package com.fenvetro.jnlp.utils;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.jnlp.updater.ModuleRegistry;
import com.fenvetro.suit.ServerAddress;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.auth.x500.X500Principal;

import org.jetbrains.annotations.Nullable;

import sun.security.util.HostnameChecker;

public class URLManager {
    private static final Logger log = Logger.getInstance();

    /**
     * Read from a JVM system property; when true, initURLs keeps the server entries in their given
     * order.
     */
    private static final boolean SERVER_SHUFFLE_DISABLED = Boolean.getBoolean("suit.serverShuffleDisabled");
    private static final String WHITE_LABEL_PARAMETER_NAME = "whitelabel";
    /**
     * Passing -1 to the URL constructor leaves the port out, so the https default port is used.
     */
    private static final int DEFAULT_PROTOCOL_PORT = -1;
    /**
     * Prepended to each host; the prefixed name is resolved and tried before the plain one.
     */
    private static final String UPDATE_PREFIX = "update-";

    // prod domains
    private static final List<String> PROD_HOST_NAMES = List.of(
        "prod-host.example"
    );

    // dev domains
    private static final List<String> DEV_HOST_NAMES = List.of(
        "wildcard.dev-host.example"
    );

    // union of prod and dev domains
    private static final List<String> KNOWN_HOST_NAMES = concat(DEV_HOST_NAMES, PROD_HOST_NAMES);

    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int URL_CONNECTION_TIMEOUT = 20000;
    /**
     * Splits on commas with any surrounding whitespace, so "a:1 , b:2" gives ["a:1", "b:2"].
     */
    private static final Pattern URL_SPLIT_PATTERN = Pattern.compile("\\s*,\\s*");
    /**
     * Captures the CN value up to the next comma of the principal's name string.
     */
    private static final Pattern COMMON_NAME_PATTERN = Pattern.compile("CN=([^,]+)");

    /**
     * Both verifiers ignore the requested host name s and accept only if the leaf certificate
     * matches one of the listed names.
     */
    private static final HostnameVerifier PROD_VERIFIER = (s, session) -> verifyCert(session, PROD_HOST_NAMES);
    private static final HostnameVerifier NON_PROD_VERIFIER = (s, session) -> verifyCert(session, KNOWN_HOST_NAMES);


    /**
     * Holds one entry per resolved address, so a single source entry can contribute several
     * entries.
     */
    private final List<UrlInfo> urlInfos = new ArrayList<>();

    private final UIModule module;
    private final String currentWhiteLabel;

    private ModuleRegistry registry = ModuleRegistry.INSTANCE;

    private String server_urls;
    private String proxy_url;

    private Proxy proxy;
    /**
     * Is -1 after init until getURL picks entry 0.
     */
    private int current_url_index;
    private URL current_url;

    private boolean initialized;
    /**
     * True means the next getURL must move to another entry; getURL clears it once an entry is
     * chosen, and onError sets it again.
     */
    private boolean need_iterate = true;

    /**
     * Set by onError and cleared by each getURL; read by errorOnLastURL.
     */
    private boolean error_occured;

    public URLManager(String server_urls, String proxy_url, UIModule module, String whiteLabel) {
        this.server_urls = server_urls;
        this.proxy_url = proxy_url;
        // Logs only when the proxy string is not blank.
        if (proxy_url != null && !"".equals(proxy_url.trim()))
            log.out("Using proxy at " + proxy_url);
        this.module = module;
        this.currentWhiteLabel = whiteLabel;
    }

    public String getCurrentURL() {
        // Returns "null" before the first getURL.
        return String.valueOf(current_url);
    }

    public String getProxyUrl() {
        return proxy_url;
    }

    public void setProxy(String url) {
        log.out("Using proxy at " + url);
        this.proxy_url = url;
        // Clearing the flag makes the next getURL call init, which rebuilds the proxy and the URL
        // list and restarts from the first entry.
        initialized = false;
    }

    List<UrlInfo> getUrlInfos() {
        // Immutable snapshot, so later rebuilds by init do not change it.
        return List.copyOf(urlInfos);
    }

    public void setModuleRegistry(ModuleRegistry registry) {
        this.registry = registry;
    }

    /**
     * Resetting the index to -1 with need_iterate true makes the next getURL pick entry 0.
     */
    void init() {
        initURLs();
        initProxy();
        current_url_index = -1;
        initialized = true;
        need_iterate = true;
    }

    private void initURLs() {

        urlInfos.clear();
        if (server_urls == null)
            throw new NullPointerException("server_urls");

        // begin smart resolve loop
        List<String> servers = splitUrls(server_urls);

        // Shuffling happens only in the USERGUI module and only when not disabled by the property.
        if (!SERVER_SHUFFLE_DISABLED && CurrentModuleUtils.getCurrentModule() == UIModule.USERGUI) {
            // Arrays.asList gives a fixed-size list; shuffle works on it because it only swaps
            // elements.
            Collections.shuffle(servers);
            log.out("URLManager.initURLs - servers shuffled: " + servers);
        }
        String shuffleProp = SERVER_SHUFFLE_DISABLED ? "disabled" : "enabled";
        log.out("URLManager.initURLs - server_urls=" + server_urls + "; shuffled (if any) servers=" + servers +
                                           "; shuffle is " + shuffleProp);

        for (int i = 0; i < servers.size(); i++) {
            String server = servers.get(i);
            String url = server.trim();
            // Scheme prefixes are removed, leaving host[:port].
            url = Utils.removePrefix(url, "http://");
            url = Utils.removePrefix(url, "https://").trim();

            String host;
            int pos = url.indexOf(':');
            int port;
            // A colon that is last or followed by one character counts as no port: "host:" and
            // "host:8" both take this branch, and host keeps the whole text.
            if (pos == -1 || pos >= url.length() - 2) {
                // Port 0 is used only for the last entry and only when nothing was collected
                // before it, so at least one entry can remain; otherwise the entry is reported and
                // skipped.
                if (urlInfos.isEmpty() && i == servers.size() - 1)
                    port = 0;
                else {
                    registry.setCurrentState(
                            module,
                            String.format(
                                    "Skipped initialization of the following url of remote server that hosts module %s - '%s'. Reason: server port is undefined there",
                                    module,
                                    url
                            )
                    );
                    continue;
                }
                host = url;
            } else {
                host = url.substring(0, pos);
                try {
                    // For "host:8443" the port is 8443; a non-numeric port drops the entry without
                    // a report.
                    port = Integer.parseInt(url.substring(pos + 1));
                } catch (NumberFormatException ignored) {
                    continue; // skip entries with an invalid port
                }
            }

            // The prod flag is stored per entry and later selects the verifier in
            // setHostnameVerifier.
            boolean isProd = ServerAddress.isSuitProdServer(host);
            if (!isProd) {
                log.out("initURLs: Non-prod host: " + host);
            }
            List<URL> allResolvedUrls = new ArrayList<>();
            final String protocol = "https"; // Only https protocol is used.
            // Four lookups in a fixed order: prefixed with the default port, prefixed with the
            // given port, plain with the default port, plain with the given port.
            allResolvedUrls.addAll(resolveNameAndConstructURLs(DEFAULT_PROTOCOL_PORT, protocol, UPDATE_PREFIX + host));
            allResolvedUrls.addAll(resolveNameAndConstructURLs(port, protocol, UPDATE_PREFIX + host));
            allResolvedUrls.addAll(resolveNameAndConstructURLs(DEFAULT_PROTOCOL_PORT, protocol, host));
            allResolvedUrls.addAll(resolveNameAndConstructURLs(port, protocol, host));
            for (URL resolvedUrl : allResolvedUrls) {
                // Each resolved URL keeps the scheme-stripped source text, which onSuccess uses to
                // rebuild the list.
                urlInfos.add(new UrlInfo(url, resolvedUrl, isProd));
            }
        }
    }

    /**
     * Builds one URL per address of the host, with the IP as host and an empty file part; if the
     * name cannot be resolved, it falls back to a single URL with the name itself. A URL that
     * cannot be built is reported to the registry and left out.
     */
    private List<URL> resolveNameAndConstructURLs(int port, String protocol, String host) {
        List<URL> resolvedUrls = new ArrayList<>();
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            for (InetAddress address : addresses) {
                String ip = address.getHostAddress();
                try {
                    resolvedUrls.add(new URL(protocol, ip, port, ""));
                } catch (MalformedURLException e) {
                    registry.setCurrentState(
                            module,
                            String.format(
                                    "Got unexpected exception at the attempt to use remote server %s:%d during '%s' module processing: %s",
                                    host,
                                    port,
                                    module,
                                    Utils.getStringPresentation(e)
                            )
                    );
                }
            }
            // Shuffles only the addresses of this one name; the order between the four lookups in
            // initURLs is kept.
            Collections.shuffle(resolvedUrls);
        } catch (UnknownHostException e) {
            registry.setCurrentState(
                    module,
                    String.format("Cannot resolve host %s during '%s' module processing, use unresolved", host, module)
            );
            try {
                resolvedUrls.add(new URL(protocol, host, port, ""));
            } catch (MalformedURLException ioe) {
                registry.setCurrentState(
                        module,
                        String.format(
                                "Got unexpected exception at the attempt to use remote server %s:%d during '%s' module processing: %s",
                                host,
                                port,
                                module,
                                Utils.getStringPresentation(ioe)
                        )
                );
            }
        }
        return resolvedUrls;
    }

    /**
     * Accepts "host:port" under the same rule on the colon as server entries. A non-numeric port,
     * or a port that InetSocketAddress rejects as out of range, leaves proxy null; this is
     * reported, and connections then go direct.
     */
    private void initProxy() {
        proxy = null;
        if (proxy_url != null && proxy_url.length() > 0) {
            int pos = proxy_url.indexOf(':');
            if (pos > 0 && pos < proxy_url.length() - 2) {
                String host = proxy_url.substring(0, pos);
                try {
                    int port = Integer.parseInt(proxy_url.substring(pos + 1));
                    proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
                } catch (NumberFormatException ignored) {
                } catch (IllegalArgumentException ignored) {
                }
            }
            if (proxy == null)
                registry.setCurrentState(module, "Cannot resolve proxy: " + proxy_url);
        }
    }


    private static List<String> splitUrls(String urls) {
        return Arrays.asList(URL_SPLIT_PATTERN.split(urls));
    }

    /**
     * Compares as sets, so order and duplicates are ignored: "a:1,b:2" equals "b:2, a:1". Two
     * nulls are equal; one null alone is not.
     */
    public static boolean isUrlSetEqual(String urls1, String urls2) {
        if (Objects.equals(urls1, urls2)) {
            return true;
        } else if (urls1 != null && urls2 != null) {
            Set<String> urlSet1 = new HashSet<>(splitUrls(urls1));
            Set<String> urlSet2 = new HashSet<>(splitUrls(urls2));
            return urlSet1.equals(urlSet2);
        } else {
            return false;
        }
    }


    /**
     * Initializes on first use. The loop advances the index; at the end of the list it calls init,
     * which resets the index to -1, and the next pass picks entry 0. An empty list after
     * rebuilding ends the loop with an exception.
     */
    public URL getURL(String path) throws MalformedURLException {
        if (!initialized) {
            init();
        }
        while (need_iterate) {
            if (current_url_index < urlInfos.size() - 1) {
                current_url_index++;
                current_url = urlInfos.get(current_url_index).getResolvedUrl();
                need_iterate = false;
                continue;
            }
            init();
            if (urlInfos.isEmpty())
                throw new MalformedURLException("No usable server URL in: " + server_urls);
        }
        // Each new URL starts with the error flag cleared.
        error_occured = false;
        String instrumentedPath;
        // A '?' at position 0 does not count. "/f?x=1" becomes "/f?x=1&whitelabel=W", and "/f"
        // becomes "/f?whitelabel=W"; the white-label value is appended as is.
        if (path.indexOf('?') > 0) {
            instrumentedPath = path + String.format("&%s=%s", WHITE_LABEL_PARAMETER_NAME, currentWhiteLabel);
        } else {
            instrumentedPath = path + String.format("?%s=%s", WHITE_LABEL_PARAMETER_NAME, currentWhiteLabel);
        }
        // The path is resolved against the current URL, whose file part is empty.
        return new URL(current_url, instrumentedPath);
    }

    /**
     * The connection is returned without connecting; the caller reports the result through onError
     * or onSuccess.
     */
    public URLConnection openConnection(String path) throws IOException {
        URL url = getURL(path);
        URLConnection urlConnection = proxy != null ? url.openConnection(proxy) : url.openConnection();
        setHostnameVerifier(urlConnection);
        urlConnection.setConnectTimeout(URL_CONNECTION_TIMEOUT);
        urlConnection.setReadTimeout(URL_CONNECTION_TIMEOUT);
        return urlConnection;
    }

    private void setHostnameVerifier(URLConnection conn) {
        if (!(conn instanceof HttpsURLConnection))
        {
            log.out("setHostnameVerifier: Cannot set verifier for non-HTTPS connection: " + conn);
            return;
        }
        HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
        HostnameVerifier verifier;
        // An index of -1, or one beyond the list, falls back to the prod verifier.
        if (current_url_index > -1 && current_url_index < urlInfos.size()) {
            boolean isProd = urlInfos.get(current_url_index).isProd();
            verifier = isProd ? PROD_VERIFIER : NON_PROD_VERIFIER;
        } else {
            verifier = PROD_VERIFIER;
            log.out("setHostnameVerifier: Set to prod: current index=" + current_url_index + "; conn=" + conn);
        }
        httpsConn.setHostnameVerifier(verifier);
    }

    /**
     * Only the first, leaf certificate of the peer chain is checked.
     */
    private static boolean verifyCert(SSLSession session, Collection<String> allowedHostNames) {
        try {
            Certificate[] peerCertificates = session.getPeerCertificates();
            if (peerCertificates == null || peerCertificates.length == 0) {
                log.out("Empty server certificates list");
                return false;
            }
            if (!(peerCertificates[0] instanceof X509Certificate)) {
                log.out("Unexpected certificate class: " + peerCertificates[0].getClass().getName());
                return false;
            }
            return checkHostNames((X509Certificate) peerCertificates[0], allowedHostNames);
        } catch (SSLPeerUnverifiedException e) {
            log.out("Hostname verification failed", e);
            return false;
        }
    }

    /**
     * Returns true on the first allowed name that matches; per-name failures are logged only when
     * none match.
     */
    private static boolean checkHostNames(X509Certificate certificate, Collection<String> allowedHostNames) {
        Map<String, Throwable> failedHostNames = new HashMap<>();
        for (String hostName : allowedHostNames) {
            try {
                checkHostName(certificate, hostName);
                return true;
            } catch (CertificateException e) {
                failedHostNames.put(hostName, e);
            }
        }
        failedHostNames.forEach((key, value) -> log.out("Hostname verification failed for " + key, value));
        return false;
    }

    /**
         * Invoked when this URL failed to provide content.
         */
    public void onError(Throwable th) {
        // current_url still holds the URL that failed.
        registry.setCurrentState(module, "Problem when connecting to " + current_url);
        registry.setCurrentState(module, Utils.getStringPresentation(th));
        // Does not move the index itself; the next getURL advances it.
        need_iterate = true;
        error_occured = true;
    }

    /**
     * Invoked when this URL succeeded in providing its contents.
     * Method returns the order of urls. First is the one that succeeded.
     */
    public String onSuccess() {
        // Before any getURL, the original string is returned unchanged.
        if (current_url_index == -1)
            return server_urls;

        // Example: entries from a:1 (two IPs) and b:2, with b:2 current, give "b:2,a:1"; the set
        // drops the repeated source text of multi-address entries.
        String current_url = this.urlInfos.get(current_url_index).getSourceUrl();
        Set<String> tmp = new HashSet<>();
        StringBuilder sb = new StringBuilder(current_url);
        for (UrlInfo urlInfo : urlInfos) {
            String url = urlInfo.getSourceUrl();
            if (!current_url.equals(url) && tmp.add(url))
                sb.append(',').append(url);
        }
        return sb.toString();
    }

    public boolean errorOnLastURL() {
        // True only when the last URL handed out failed and it was the final entry in the list.
        return error_occured && current_url_index == urlInfos.size() - 1;
    }

    public boolean isEndOfIpList()
    {
        // Also true for an empty list, since the index -1 is not less than -1.
        return current_url_index >= urlInfos.size() - 1;
    }

    /**
     * Lets the caller force or suppress a move to the next entry on the next getURL.
     */
    public void setNeedIterate(boolean value) {
        this.need_iterate = value;
    }

    /**
     * Returns the leaf certificate, or null for a non-HTTPS connection, an empty chain or an
     * unverified peer. HttpsURLConnection.getServerCertificates requires the connection to be
     * established.
     */
    @Nullable
    public static X509Certificate getCertificate(URLConnection connection) {
        if (!(connection instanceof HttpsURLConnection))
        {
            return null;
        }
        HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;

        try {
            Certificate[] serverCerts = httpsConnection.getServerCertificates();
            if (serverCerts == null || serverCerts.length == 0) {
                log.out("getCertificate: peerCertificates is empty");
                return null;
            }
            Certificate serverCert = serverCerts[0];
            if (!(serverCert instanceof X509Certificate)) {
                log.out("getCertificate: Unexpected certificate class: " + serverCert.getClass().getName());
                return null;
            }
            return ((X509Certificate) serverCert);
        } catch (SSLPeerUnverifiedException e) {
            log.out("getCertificate: peerCertificates is empty");
            return null;
        }
    }

    /**
     * Prod names are checked before dev names, so a certificate that matches both counts as PROD.
     */
    public static CertificateType getCertType(@Nullable X509Certificate cert) {
        if (cert == null) {
            return CertificateType.UNAVAILABLE;
        }
        for (String hostName : PROD_HOST_NAMES) {
            if (isHostNameInCert(cert, hostName)) {
                return CertificateType.PROD;
            }
        }
        for (String hostName : DEV_HOST_NAMES) {
            if (isHostNameInCert(cert, hostName)) {
                return CertificateType.DEV;
            }
        }
        return CertificateType.UNKNOWN;
    }

    private static boolean isHostNameInCert(X509Certificate cert, String hostName) {
        try {
            checkHostName(cert, hostName);
            return true;
        } catch (CertificateException ignored) {
            return false;
        }
    }

    private static void checkHostName(X509Certificate cert, String hostName) throws CertificateException {
        // Uses the JDK's TLS host-name matching rules and throws CertificateException when the
        // name does not match the certificate.
        HostnameChecker.getInstance(HostnameChecker.TYPE_TLS).match(hostName, cert);
    }

    public static String getCertCommonName(X509Certificate cert) {
        X500Principal principal = cert.getSubjectX500Principal();
        String commonName = getCommonName(principal);
        // An empty result means no CN was found, which is logged.
        if (commonName.isEmpty()) {
            log.out("getCertCommonName: CN not found in X500Principal name='" + principal.getName() + "'");
        }
        return commonName;
    }

    private static String getCommonName(X500Principal principal) {
        Matcher matcher = COMMON_NAME_PATTERN.matcher(principal.getName());
        // Only the first CN= occurrence is used.
        return matcher.find() ? matcher.group(1) : "";
    }

    private static <E> List<E> concat(List<? extends E> list1, List<? extends E> list2) {
        List<E> result = new ArrayList<>(list1);
        result.addAll(list2);
        // The result is immutable.
        return List.copyOf(result);
    }

    /**
     * Pairs a source entry's text with one of its resolved URLs and the entry's prod flag.
     */
    static class UrlInfo {
        private final String sourceUrl;
        private final URL resolvedUrl;
        private final boolean isProd;

        public UrlInfo(String sourceUrl, URL resolvedUrl, boolean isProd) {
            this.sourceUrl = sourceUrl;
            this.resolvedUrl = resolvedUrl;
            this.isProd = isProd;
        }

        public String getSourceUrl() {
            return sourceUrl;
        }

        public URL getResolvedUrl() {
            return resolvedUrl;
        }

        public boolean isProd() {
            return isProd;
        }
    }
}
