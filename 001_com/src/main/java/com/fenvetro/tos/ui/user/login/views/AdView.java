/*
 * Fetches advertisement images for the login dialog and shows them in an AdRotator, hiding itself
 * whenever nothing can be shown. The service URL comes from a system property or the ini file, and
 * the request string adds a locale derived from the login domain type and the current
 * look-and-feel size name. reload runs on domain changes and look-and-feel updates. It downloads
 * on a new thread through AdConnection, which parses a JSON array of image URLs and reads each
 * image, and then posts the result back with Threads.invokeLater. The requestString field is the
 * shared state: it suppresses repeated requests and lets stale results be dropped.
 */
package com.fenvetro.tos.ui.user.login.views;

import com.fenvetro.logging.Logging;
import com.fenvetro.suit.DomainType;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.IniFile;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.util.SVGUtil;
import com.fenvetro.tos.ui.user.login.controls.AdRotator;
import com.fenvetro.tos.ui.user.login.controls.AdSlide;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialog;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;
import com.fenvetro.tos.ui.user.plaf.TosLookAndFeelSize;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.net.NetworkUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The component retrieves and displays advertisements.
 */
@NonNls
public class AdView extends CustomPanel implements LAFAware {
    private static final Logging log = Logging.getLogging(AdView.class);
    private static final String TLC_AD_VIEW_URL_PROPERTY = "AdView.TlcAdViewUrl";
    private static final String REQUEST_STRING_TEMPLATE = "%s?locale=%s&size=%s";
    private static final String THREAD_NAME = AdView.class.getSimpleName() + "_reload";
    /**
     * Timeout of 30,000 ms applied to the ad list connection through NetworkUtil.
     */
    private static final int LOAD_TIMEOUT_MS = 30 * 1000;
    /**
     * Preferred panel size per scale scheme; slides are scaled to this size in showContent. A
     * scheme missing from the map falls back to the SMALL entry of 275 by 234.
     */
    private static final Map<ScaleScheme, Dimension> IMAGE_SIZES = new EnumMap<>(ScaleScheme.class);

    static {
        IMAGE_SIZES.put(ScaleScheme.SMALL, new Dimension(275, 234));
        IMAGE_SIZES.put(ScaleScheme.MEDIUM, new Dimension(325, 276));
        IMAGE_SIZES.put(ScaleScheme.LARGE, new Dimension(375, 319));
        IMAGE_SIZES.put(ScaleScheme.XL, new Dimension(450, 383));
        IMAGE_SIZES.put(ScaleScheme.XXL, new Dimension(525, 446));
        IMAGE_SIZES.put(ScaleScheme.XXXL, new Dimension(600, 510));
    }

    private final String serviceUrl;
    private final LoginView loginView;
    private final LoginDialog loginDialog;

    /**
     * Request string of the current or last load; null means the next reload fetches even when the
     * parameters are unchanged.
     */
    private String requestString;
    private AdRotator adRotator;

    public AdView(@NotNull LoginView loginView, @NotNull LoginDialog loginDialog) {
        super(new BorderLayout());
        // Starts hidden; within this class the view becomes visible only in showContent, and only
        // when at least one slide loaded.
        setVisible(false);

        serviceUrl = retrieveServiceUrl();
        this.loginView = loginView;
        this.loginDialog = loginDialog;

        // Without a service URL the view stays hidden and inert: no domain listener is registered,
        // no schemes or border are set, and reload returns at once.
        if (serviceUrl == null) {
            return;
        }

        loginView.addDomainTypeChangeListener(ignore -> reload());

        setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        setBorder(new SeahorseMatteBorder(
            0.1f, 0, 0, 0, LoginColorScheme.BORDER_COLOR_GETTER
        ));
    }

    @Override
    public void setVisible(boolean visible) {
        // Hiding forgets the last request, so a later reload with identical parameters fetches
        // again. showContent hides the view this way when no slides loaded, which makes the next
        // reload retry.
        if (!visible) {
            requestString = null;
        }
        super.setVisible(visible);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // The preferred size is updated before reload, so slides loaded afterwards are scaled to
        // the new scale scheme's size; for example, MEDIUM gives 325 by 276.
        Dimension imageSize = IMAGE_SIZES.get(laf.getScaleScheme());
        if (imageSize == null) {
            imageSize = IMAGE_SIZES.get(ScaleScheme.SMALL);
        }
        setPreferredSize(imageSize);
        reload();
    }

    private static String retrieveServiceUrl() {
        // The AdView.TlcAdViewUrl system property overrides the ini value LoginAdServiceURL. An
        // empty or absent result is logged and yields null, which disables ads.
        String propertyValue = System.getProperty(
            TLC_AD_VIEW_URL_PROPERTY, IniFile.getProperty("LoginAdServiceURL")
        );
        if (Util.isEmpty(propertyValue)) {
            log.error("LoginAdServiceURL property is not set");
            return null;
        }
        return propertyValue;
    }

    private static String getSizeParam() {
        return TosLookAndFeelSize.getCurrent().getName();
    }

    private static @NotNull List<BufferedImage> loadSlides(@NotNull String requestString) {
        // Any failure from connecting, reading or parsing is logged and turned into an empty list,
        // and try-with-resources disconnects the connection in every case.
        try (AdConnection connection = AdConnection.connect(requestString)) {
            return connection.loadSlides();
        } catch (Exception e) {
            log.error("Error while loading advertisement", e);
            return Collections.emptyList();
        }
    }

    public void reload() {
        // Nothing loads while the login dialog is hidden.
        if (serviceUrl == null || !loginDialog.isVisible()) {
            return;
        }
        String requestString = getRequestString();
        // If the locale and size match the last request, the current content is kept; for example,
        // a look-and-feel update that leaves both the size name and the domain unchanged fetches
        // nothing.
        if (Objects.equals(this.requestString, requestString)) {
            return;
        }
        this.requestString = requestString;
        // Old slides are removed right away, before the new ones arrive.
        clearContent();
        new Thread(() -> {
            List<BufferedImage> slides = loadSlides(requestString);
            Threads.invokeLater(() -> {
                // The captured request is compared against the field at delivery time. If another
                // reload or setVisible(false) replaced the field in the meantime, these slides are
                // stale and are discarded.
                if (Objects.equals(this.requestString, requestString)) {
                    showContent(slides);
                }
            });
        }, THREAD_NAME).start();
    }

    /**
     * Stops the rotation but keeps the rotator in the panel.
     */
    public void stop() {
        if (adRotator != null) {
            adRotator.stop();
        }
    }

    private void clearContent() {
        if (adRotator == null) {
            return;
        }
        adRotator.stop();
        remove(adRotator);
        adRotator = null;
    }

    /**
     * Each image is scaled to the preferred size set in lookAndFeelUpdated and wrapped as an
     * AdSlide. When there are no slides, reload has already removed the previous rotator and the
     * view is simply hidden.
     */
    private void showContent(@NotNull List<BufferedImage> slides) {
        boolean loaded = !slides.isEmpty();
        if (loaded) {
            Dimension size = getPreferredSize();
            List<AdSlide> adSlides = slides.stream()
                .map(image -> SVGUtil.Scale.scaleImage(image, size))
                .map(AdSlide::new)
                .collect(Collectors.toList());
            // Removes any rotator still present before adding the new one, so the panel holds at
            // most one rotator.
            clearContent();
            adRotator = new AdRotator(adSlides);
            add(adRotator, BorderLayout.CENTER);
        }
        setVisible(loaded);
        // Posted for later so the dialog resizes after this visibility and content change has been
        // applied.
        Threads.invokeLater(loginDialog::updateSize);
    }

    private String getRequestString() {
        return String.format(REQUEST_STRING_TEMPLATE, serviceUrl, getLocaleParam(), getSizeParam());
    }

    private String getLocaleParam() {
        // SINGAPORE maps to sg, TDW_THINKORSWIM to ca and every other domain type to us; for
        // example, the request becomes serviceUrl?locale=sg&size= followed by the size name.
        if (loginView.getDomainType() == DomainType.SINGAPORE) {
            return "sg";
        } else if (loginView.getDomainType() == DomainType.TDW_THINKORSWIM) {
            return "ca";
        } else {
            return "us";
        }
    }

    /**
     * Owns one HttpURLConnection for the ad list request; closing it disconnects.
     */
    private static class AdConnection implements AutoCloseable {
        private final HttpURLConnection connection;

        private AdConnection(@NotNull HttpURLConnection connection) {
            this.connection = connection;
        }

        static @NotNull AdConnection connect(@NotNull String requestString) throws IOException {
            URL url = new URL(requestString);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            // Sends GET with the 30-second timeout and connects here, so a connection failure
            // throws before any response is read.
            NetworkUtil.setTimeout(connection, LOAD_TIMEOUT_MS);
            connection.connect();
            return new AdConnection(connection);
        }

        @Override
        public void close() throws Exception {
            connection.disconnect();
        }

        static @NotNull List<BufferedImage> loadSlides(@NotNull String json) throws ParseException {
            JSONParser parser = new JSONParser();
            // The body must be a top-level JSON array, and the toString of each element is taken
            // as an image URL. Any other top-level value fails the cast, and AdView.loadSlides
            // turns that into an empty list.
            JSONArray jsonArray = (JSONArray)parser.parse(json);
            List<String> urls = new ArrayList<>(jsonArray.size());
            for (Object o : jsonArray) {
                urls.add(o.toString());
            }

            if (urls.isEmpty()) {
                log.debug("No advertisement urls were retrieved");
                return Collections.emptyList();
            }
            log.debug("Advertisement urls retrieved: " + urls.size());

            List<BufferedImage> slides = new ArrayList<>(urls.size());
            // Images are read one after another. One that fails, or has no ImageIO reader, is
            // logged and skipped, so the rest still load and the result can be shorter than the
            // URL list.
            for (String url : urls) {
                try {
                    BufferedImage image = ImageIO.read(new URL(url));
                    if (image == null) {
                        log.error("Error while loading " + url + ": unsupported image content");
                    } else {
                        slides.add(image);
                    }
                } catch (IOException e) {
                    log.error("Error while loading " + url, e);
                }
            }
            return slides;
        }

        @NotNull List<BufferedImage> loadSlides() throws IOException, ParseException {
            // Any status other than 200 yields an empty list without reading the body.
            if (!checkResponseCode()) {
                return Collections.emptyList();
            }

            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                // Copies the whole body in 1024-byte chunks until read returns -1, then decodes it
                // as UTF-8 and hands it to the static overload.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return loadSlides(new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        }

        boolean checkResponseCode() throws IOException {
            log.debug("Checking advertisement availability...");
            int responseCode = connection.getResponseCode();
            // Only 200 counts as available; other 2xx codes such as 204 do not.
            boolean available = responseCode == HttpURLConnection.HTTP_OK;
            log.debug("HTTP response code received: " + responseCode + " - advertisement is " +
                (available ? "available" : "unavailable"));
            return available;
        }
    }
}
