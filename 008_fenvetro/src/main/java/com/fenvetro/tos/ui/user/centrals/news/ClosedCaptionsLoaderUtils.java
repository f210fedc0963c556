/*
 * Static XML helpers for caption files. They evaluate XPath on a DOM, write a DOM to a temporary
 * file, and restyle a TTML document. customizeTTML strips every timeContainer attribute and stamps
 * a fixed set of tts styles onto the first matching style element. A caller can then serialize the
 * document with createTempFile, which uses the shared transformer factory.
 */
package com.fenvetro.tos.ui.user.centrals.news;

import com.fenvetro.logging.Logging;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@NonNls
final class ClosedCaptionsLoaderUtils {

    private static final Logging log = Logging.getLogging(ClosedCaptionsLoaderUtils.class);

    /**
     * Configured once in the static block. Each saveToFile call asks it for a new Transformer,
     * since Transformer instances are not meant to be shared across threads.
     */
    private static final TransformerFactory TRANSFORMER_FACTORY = TransformerFactory.newInstance();
    private static final XPathFactory XPATH_FACTORY;

    /**
     * Fixed styling applied by customizeTTML: white text on black, size 12, centered, in a band
     * 100% wide and 25% high whose origin is 0% 90%.
     */
    private static final Map<String, String> TTML_STYLES;

    static {
        // If the factory rejects the feature, a warning is logged and class initialization
        // continues.
        try {
            TRANSFORMER_FACTORY.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        } catch (TransformerConfigurationException e) {
            log.warn(e.getMessage());
        }
        TRANSFORMER_FACTORY.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        TRANSFORMER_FACTORY.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        XPATH_FACTORY = XPathFactory.newInstance();
        TTML_STYLES = new HashMap<>();
        TTML_STYLES.put("tts:backgroundColor", "black");
        TTML_STYLES.put("tts:color", "white");
        TTML_STYLES.put("tts:extent", "100% 25%");
        TTML_STYLES.put("tts:fontFamily", "SansSerif");
        TTML_STYLES.put("tts:fontSize", "12");
        TTML_STYLES.put("tts:fontStyle", "normal");
        TTML_STYLES.put("tts:fontWeight", "normal");
        TTML_STYLES.put("tts:origin", "0% 90%");
        TTML_STYLES.put("tts:textAlign", "center");
        TTML_STYLES.put("tts:textDecoration", "none");
    }

    private ClosedCaptionsLoaderUtils() {
    }

    @NotNull
    public static File createTempFile(@NotNull String prefix, @NotNull String suffix) throws IOException {
        // The file is deleted when the JVM exits normally and remains until then.
        File file = File.createTempFile(prefix, suffix);
        file.deleteOnExit();
        return file;
    }

    @NotNull
    public static File createTempFile(@NotNull String prefix, @NotNull String suffix,
                               @NotNull Document content) throws TransformerException, IOException {
        // If writing fails, the temporary file is left behind and is still removed on exit.
        File file = createTempFile(prefix, suffix);
        saveToFile(content, file);
        return file;
    }

    /**
     * With no stylesheet, the transformer copies the DOM unchanged into the file, overwriting any
     * previous content.
     */
    public static void saveToFile(@NotNull Document content, @NotNull File file) throws TransformerException {
        Source source = new DOMSource(content);
        Result result = new StreamResult(file);
        Transformer transformer = TRANSFORMER_FACTORY.newTransformer();
        transformer.transform(source, result);
    }

    @NotNull
    public static Node getNode(@NotNull Document document, @NotNull String expression) throws XPathExpressionException {
        // A new XPath per call from the shared factory. NODE evaluation returns the first match in
        // document order, or null if nothing matches.
        XPath xPath = XPATH_FACTORY.newXPath();
        return (Node) xPath.compile(expression).evaluate(document, XPathConstants.NODE);
    }

    @NotNull
    public static NodeList getNodeList(@NotNull Document document,
                                       @NotNull String expression) throws XPathExpressionException {
        // NODESET evaluation yields an empty list, not null, when nothing matches.
        XPath xPath = XPATH_FACTORY.newXPath();
        return (NodeList) xPath.compile(expression).evaluate(document, XPathConstants.NODESET);
    }

    public static void customizeTTML(@NotNull Document document) throws XPathExpressionException {
        // Matches every element carrying timeContainer, at any depth.
        NodeList nodeList = getNodeList(document, "//*[@timeContainer]");
        for (int i = 0, n = nodeList.getLength(); i < n; i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element element = (Element) node;
                element.removeAttribute("timeContainer");
            }
        }
        // An unprefixed name test matches only style elements in no namespace. If none matches, no
        // styles are applied.
        Node node = getNode(document, "//style[1]");
        if (node instanceof Element) {
            Element element = (Element) node;
            // Attributes that already have these names are overwritten.
            TTML_STYLES.forEach(element::setAttribute);
        }
    }
}
