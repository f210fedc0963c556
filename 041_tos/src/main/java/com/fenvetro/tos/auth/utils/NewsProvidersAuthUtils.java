package com.fenvetro.tos.auth.utils;

import com.fenvetro.logging.Logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.xml.XMLConstants;
import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

@NonNls
public final class NewsProvidersAuthUtils {
    private static final Logging log = Logging.getLogging(NewsProvidersAuthUtils.class);
    private static final DocumentBuilderFactory DOCUMENT_BUILDER_FACTORY = DocumentBuilderFactory.newInstance();

    private static final XPathFactory XPATH_FACTORY = XPathFactory.newInstance();

    /**
     * 5 minutes = 300000 ms, used as both connect and read timeout, but only by openStream.
     * loadXML goes through URL.openStream and does not get these timeouts.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT_MS = (int) TimeUnit.MINUTES.toMillis(5);
    private static final int DEFAULT_BUFFER_SIZE = 1024;

    static {
        // If secure processing is unsupported, only a warning is logged and the external-access
        // attributes below are still set.
        try {
            DOCUMENT_BUILDER_FACTORY.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        } catch (ParserConfigurationException e) {
            log.warn(e.getMessage());
        }
        DOCUMENT_BUILDER_FACTORY.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        DOCUMENT_BUILDER_FACTORY.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
    }

    public enum HashAlgorithm {
        SHA1("SHA-1"),
        SHA256("SHA-256");

        private final String name;

        HashAlgorithm(@NotNull String name) {this.name = name;}

        @NotNull
        public String getName() {
            return name;
        }

    }

    private NewsProvidersAuthUtils() { }

    /**
     * Encode url by {@link URLEncoder#encode(String, String)}
     * @param url for encoding
     * @return encoding url
     * @throws UnsupportedEncodingException if encoding is unsupported.
     */
    @NotNull
    public static String encodeURL(@NotNull String url) throws UnsupportedEncodingException {
        // Encodes the whole string as a form component, so ":" and "/" are escaped as well and
        // spaces become "+". For example "a b/c" becomes "a+b%2Fc".
        return URLEncoder.encode(url, StandardCharsets.UTF_8.name());
    }

    /**
     * Generate hash by {@link HashAlgorithm}.
     * @param algorithm - hash algorithm.
     * @param message - will generate from the bytes of this string.
     * @return generated hash code as lowercase hex string
     * @throws NoSuchAlgorithmException if algorithm was not found
     */
    @NotNull
    public static String getHash(@NotNull HashAlgorithm algorithm, @NotNull String message) throws NoSuchAlgorithmException {
        // SHA-1 and SHA-256 are required on every Java platform, so the exception is not expected
        // for either constant.
        MessageDigest md = MessageDigest.getInstance(algorithm.getName());
        // getBytes() uses the platform default charset, so hashes of non-ASCII text can differ
        // between JVMs. Output length is 40 hex characters for SHA-1 and 64 for SHA-256.
        return DatatypeConverter.printHexBinary(md.digest(message.getBytes())).toLowerCase();
    }

    /**
     * Load xml model by url.
     * @param url URL string
     * @return xml document model
     * @throws IOException - If an I/O error occurs during open stream.
     * @throws SAXException if  failed XML parse
     * @throws ParserConfigurationException a serious configuration error
     */
    @NotNull
    public static Document loadXML(@NotNull String url) throws IOException, SAXException, ParserConfigurationException {
        URL requestUrl = new URL(url);
        // The stream is closed after parsing, and also when parsing throws.
        try (InputStream inputStream = requestUrl.openStream()) {
            // A new builder is created per call because DocumentBuilder is not thread-safe, while
            // the factory is shared.
            DocumentBuilder db = DOCUMENT_BUILDER_FACTORY.newDocumentBuilder();
            return db.parse(inputStream);
        }
    }

    /**
     * Load data from opened stream by url.
     * @return bytes array from stream
     * @throws IOException - If an I/O error occurs during open stream.
     */
    @NotNull
    public static byte[] loadData(@NotNull String spec) throws IOException {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try (InputStream inputStream = openStream(spec)) {
            int n;
            final byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            // read returns -1 at end of stream, which ends the loop. An empty stream yields an
            // empty array.
            for (n = inputStream.read(buffer); n > 0; n = inputStream.read(buffer)) {
                outputStream.write(buffer, 0, n);
            }
        }
        return outputStream.toByteArray();
    }

    /**
     * Load xml document by url and extract string value from it by expression.
     * @return Value of XPath expression
     * @throws IOException -	If an I/O error occurs during open stream.
     * @throws  ParserConfigurationException a serious configuration error
     * @throws SAXException if  failed XML parse
     * @throws XPathExpressionException if  XPath expression is not valid
     */
    @NotNull
    public static String loadString(@NotNull String url, @NotNull String expression) throws XPathExpressionException, ParserConfigurationException, SAXException, IOException {
        final Document document = loadXML(url);
        return getString(document, expression);
    }

    /**
     * Extract string value from document by expression
     *
     * @param document -  model of XML document
     * @param expression - expression for xml document.
     * @return  string value from document
     * @throws XPathExpressionException if XPath expression is not valid
     */
    @NotNull
    public static String getString(@NotNull Document document, @NotNull String expression) throws XPathExpressionException {
        // A new XPath is created per call because XPath objects are not thread-safe.
        XPath xPath = XPATH_FACTORY.newXPath();
        // With a STRING result, an expression that matches nothing gives an empty string, not
        // null.
        return xPath.compile(expression).evaluate(document, XPathConstants.STRING).toString();
    }

    /** Extract number value from document by expression
     *
     * @param document -  model of XML document
     * @param expression - expression for xml document.
     * @return  number value
     * @throws XPathExpressionException if XPath expression is not valid
     */
    @NotNull
    public static Number getNumber(@NotNull Document document, @NotNull String expression) throws XPathExpressionException {
        XPath xPath = XPATH_FACTORY.newXPath();
        // A NUMBER result is a Double; no match or non-numeric text gives NaN, not null.
        return (Number) xPath.compile(expression).evaluate(document, XPathConstants.NUMBER);
    }

    /**
     * Applies the timeouts before connecting. The caller owns the returned stream and must close
     * it.
     */
    @NotNull
    private static InputStream openStream(@NotNull String spec) throws IOException {
        final URL url = new URL(spec);
        final URLConnection urlConnection = url.openConnection();

        urlConnection.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT_MS);
        urlConnection.setReadTimeout(DEFAULT_CONNECTION_TIMEOUT_MS);
        urlConnection.connect();
        return urlConnection.getInputStream();
    }

}
