/*
 * Login screen ad panel. It fetches a JSON array of image URLs from a configured service,
 * downloads the images on a background thread and shows them in an AdRotator. The panel stays
 * hidden until at least one image loads. Domain type changes and look and feel updates trigger
 * reloads. The request encodes a locale derived from the domain type and a size taken from the
 * scale scheme, and a reload whose request matches the last one is skipped. The requestString
 * field also guards results: they are shown only while it still equals the request that produced
 * them, and hiding the panel clears it so the next reload fetches again.
 */
package com.fenvetro.tos.ui.user.login.schwab;

import com.fenvetro.logging.Logging;
import com.fenvetro.suit.DomainType;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.IniFile;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.Spacing;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SVGUtil;
import com.fenvetro.tos.ui.user.login.controls.AdRotator;
import com.fenvetro.tos.ui.user.login.controls.AdSlide;
import com.fenvetro.tos.util.net.NetworkUtil;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Schwab advertisement block at login screen.
 * It shows images from a file received from the service which web address can be configured via a system setting or ini-file.
 * Images rotate in a slideshow.
 * It is automatically hidden if the file is not received or does not contain links.
 */
@NonNls
public class SchwabAdView extends CustomPanel implements LAFAware {
    private static final Logging log = Logging.getLogging(SchwabAdView.class);

    private static final String TLC_AD_VIEW_URL_PROPERTY = "AdView.TlcAdViewUrl";
    private static final String REQUEST_STRING_TEMPLATE = "%s?locale=%s&size=%s";
    private static final String THREAD_NAME = SchwabAdView.class.getSimpleName() + "_reload";

    private static final int LOAD_TIMEOUT_MS = 30_000;

    /**
     * Width and height are in font-size units; showContent converts them to pixels. The width is
     * reduced by twice the medium spacing.
     */
    private static final float PANEL_WIDTH = 34.0f - Spacing.MEDIUM.fs() * 2;
    private static final float PANEL_HEIGHT = 10.2f;

    /**
     * Null when neither the system property nor the ini value is set; the panel then stays hidden
     * and reload does nothing.
     */
    private final String serviceUrl;
    private final SchwabLoginView loginView;
    private final SchwabLoginDialog loginDialog;

    /**
     * Request most recently issued; null when the panel is hidden or nothing has loaded yet.
     */
    private String requestString;
    private AdRotator adRotator;

    public SchwabAdView(@NotNull SchwabLoginView loginView, @NotNull SchwabLoginDialog loginDialog) {
        super(new BorderLayout());
        // Hidden from the start; only showContent makes it visible, and only when slides loaded.
        setVisible(false);
        serviceUrl = retrieveServiceUrl();
        this.loginView = loginView;
        this.loginDialog = loginDialog;
        if (serviceUrl == null) {
            return;
        }

        // The reload listener is registered only when a service URL exists.
        loginView.addDomainTypeChangeListener(ignore -> reload());
    }

    @Override
    public void setVisible(boolean visible) {
        if (!visible) {
            // Forgetting the last request lets the next reload fetch again even with identical
            // parameters.
            requestString = null;
        }
        super.setVisible(visible);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        reload();
    }

    private static String retrieveServiceUrl() {
        // The system property takes precedence; the ini value is used only as the default.
        String propertyValue = System.getProperty(TLC_AD_VIEW_URL_PROPERTY, IniFile.getProperty("LoginAdServiceURL"));
        if (StringUtils.isBlank(propertyValue)) {
            log.error("LoginAdServiceURL property is not set");
            return null;
        }
        return propertyValue;
    }

    private String getSizeParam() {
        return LAFUtil.getCurrent(this).getScaleScheme().getName();
    }

    /**
     * Wraps the connection so that try-with-resources disconnects it.
     */
    private static class AdConnection implements AutoCloseable {
        private final HttpURLConnection connection;

        private AdConnection(@NotNull HttpURLConnection connection) {
            this.connection = connection;
        }

        @NotNull
        static AdConnection connect(@NotNull String requestString) throws IOException {
            URL url = new URL(requestString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Connection timeout of 30,000 ms.
            NetworkUtil.setTimeout(connection, LOAD_TIMEOUT_MS);
            connection.connect();
            return new AdConnection(connection);
        }

        @Override
        public void close() throws Exception {
            connection.disconnect();
        }

        @NotNull
        static List<BufferedImage> loadSlides(@NotNull String json) throws ParseException {
            // A top-level JSON value that is not an array fails the cast; the caller catches the
            // exception and treats it as no slides.
            JSONArray array = (JSONArray) new JSONParser().parse(json);
            List<String> urls = new ArrayList<>(array.size());
            for (Object obj : array) {
                // Every element is converted with toString, so non-string entries become URLs as
                // well.
                urls.add(obj.toString());
            }

            if (urls.isEmpty()) {
                log.debug("No advertisement urls were retrieved");
                return Collections.emptyList();
            }

            log.debug("Advertisement urls retrieved: " + urls.size());
            List<BufferedImage> slides = new ArrayList<>(urls.size());
            // Images are fetched one after another on the calling thread; a URL that fails is
            // logged and skipped.
            for (String url : urls) {
                try {
                    // ImageIO.read returns null when no reader handles the format.
                    BufferedImage image = ImageIO.read(new URL(url));
                    if (image != null) {
                        slides.add(image);
                    } else {
                        log.error("Unreadable image at " + url);
                    }
                } catch (IOException e) {
                    log.error("Error while loading " + url, e);
                }
            }

            return slides;
        }

        @NotNull
        List<BufferedImage> loadSlides() throws IOException, ParseException {
            // Any status other than 200 yields no slides, which hides the panel.
            if (!checkResponseCode()) {
                return Collections.emptyList();
            }

            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];

                // Copies the body in 1 KB chunks until read reports end of stream.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }

                // The body is decoded as UTF-8 before parsing.
                return loadSlides(out.toString(StandardCharsets.UTF_8));
            }
        }

        boolean checkResponseCode() throws IOException {
            log.debug("Checking advertisement availability...");
            int responseCode = connection.getResponseCode();
            boolean available = responseCode == HttpURLConnection.HTTP_OK;
            log.debug("HTTP response code received: " + responseCode + " - advertisement is " + (available ? "available" : "unavailable"));
            return available;
        }
    }

    @NotNull
    private static List<BufferedImage> loadSlides(@NotNull String requestString) {
        try (AdConnection connection = AdConnection.connect(requestString)){
            return connection.loadSlides();
        } catch (Exception e) {
            log.error("Error while loading advertisement", e);
            return Collections.emptyList();
        }
    }

    public void reload() {
        // Nothing loads while the dialog is hidden; a later trigger after it is shown does the
        // work.
        if (serviceUrl == null || !loginDialog.isVisible()) {
            return;
        }

        String requestString = getRequestString();
        // Example: switching from a US domain to SINGAPORE changes locale "us" to "sg", so a fetch
        // starts; a look and feel update with the same scale scheme produces the same string and
        // is skipped.
        if (Objects.equals(this.requestString, requestString)) {
            return;
        }
        this.requestString = requestString;

        // The previous rotator is stopped and removed before the new fetch starts.
        clearContent();

        new Thread(() -> {
            List<BufferedImage> slides = loadSlides(requestString);
            // Results are handed back through Threads.invokeLater before the components are
            // touched.
            Threads.invokeLater(() -> {
                // Drops stale results if another reload changed the request or the panel was
                // hidden meanwhile.
                if (Objects.equals(this.requestString, requestString)) {
                    showContent(slides);
                }
            });
        }, THREAD_NAME).start();
    }

    /**
     * Stops rotation but leaves the rotator in place.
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

    private void showContent(@NotNull List<BufferedImage> slides) {
        boolean loaded = !slides.isEmpty();

        if (loaded) {
            FontSizeResolver resolver = LAFUtil.getCurrent(this).getFontSizeResolver();
            int width = resolver.convertFontSizeToPixels(PANEL_WIDTH);
            int height = resolver.convertFontSizeToPixels(PANEL_HEIGHT);

            List<AdSlide> adSlides = slides.stream()
                .map(image -> SVGUtil.Scale.scaleImage(image, width, height))
                .map(AdSlide::new)
                .collect(Collectors.toList());

            // Two loads with the same request can both pass the guard, for example when switching
            // away and back before the first finishes; clearing here keeps only one rotator.
            clearContent();
            adRotator = new AdRotator(adSlides);
            add(adRotator, BorderLayout.CENTER);
        }

        // An empty list hides the panel, and the setVisible override clears requestString, so the
        // next reload retries.
        setVisible(loaded);
        // The dialog is resized after the panel is shown or hidden.
        loginDialog.updateSizeLater();
    }

    private String getRequestString() {
        return String.format(REQUEST_STRING_TEMPLATE, serviceUrl, getLocaleParam(), getSizeParam());
    }

    private String getLocaleParam() {
        // Locale parameter: SINGAPORE gives "sg", TDW_THINKORSWIM gives "ca" and every other
        // domain gives "us".
        if (loginView.getDomainType() == DomainType.SINGAPORE) {
            return "sg";
        }
        if (loginView.getDomainType() == DomainType.TDW_THINKORSWIM) {
            return "ca";
        }
        return "us";
    }
}
