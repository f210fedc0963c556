/*
 * Stores custom look-and-feel themes as XML, either as files in the startup directory named from
 * the theme key or as strings. A theme becomes a LOOK_AND_FEEL root carrying the key, the name and
 * the parent palette id, plus one COLORS child. That child's attributes map COLOR_CODE_-prefixed
 * config keys to alpha-RGB hex colours. Reading reverses this: the parent palette must be a known
 * predefined palette and every colour attribute must name a known colour key, or the whole theme
 * is rejected. loadLafs logs and skips each unreadable file, so one bad file does not stop the
 * rest from loading.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.jnlp.utils.XMLUtils;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.net.IniFile;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.CustomColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.PredefinedColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.PredefinedColorPalettes;
import com.fenvetro.tos.ui.util.ColorUtil;
import com.fenvetro.util.Utilities;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.jetbrains.annotations.NonNls;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

@NonNls
public class TosLafFileSaver {

    private static final String CONFIG_FILE_PREFIX = "laf.";
    private static final String CONFIG_FILE_EXTENSION = "xml";
    private static final String LAF_ELEMENT_NAME = "LOOK_AND_FEEL";
    private static final String COLORS_ELEMENT_NAME = "COLORS";
    private static final String KEY_COLOR_CODE = "COLOR_CODE_";
    private static final String KEY_LAFKEY = "LAF_KEY";
    private static final String KEY_NAME = "NAME";
    private static final String PARENT_PALETTE = "PARENT_PALETTE";

    private static final Logging log = Logging.getLogging(TosLookAndFeelManager.class);
    /**
     * Built once when the class loads and shared by every createDocument call.
     */
    private static final DocumentBuilder DOCUMENT_BUILDER = createDocumentBuilder();

    private TosLafFileSaver() {
    }

    public static void saveLaf(TosCustomLafCreator customLafCreator) throws IOException {
        Document document = createDocument(customLafCreator);
        // For key "CUSTOM5002" this resolves to laf.CUSTOM5002.xml in the startup directory, so
        // saving again under the same key writes to the same file.
        File configFile = getConfigFile(customLafCreator.getLafKey());
        try {
            XMLUtils.storeDocument(document, configFile);
        } catch (TransformerException e) {
            // Transformer failures surface as an IOException carrying the message and location,
            // which matches the declared throws clause.
            throw new IOException(e.getMessageAndLocation());
        }
        log.info(String.format("LAF '%s' was saved to %s", customLafCreator.getLafKey(), configFile.getAbsolutePath()));
    }

    public static Collection<TosCustomLafCreator> loadLafs() {
        List<TosCustomLafCreator> loadedLafs = new ArrayList<>();
        // listFiles returns null when the directory cannot be listed; the null check below turns
        // that case into an empty result.
        File[] files = IniFile.getStartupDir().listFiles(new TosLafFilenameFilter());
        if (files != null) {
            for (File file : files) {
                // The try is per file: any exception, including an invalid palette or colour key,
                // drops only that one theme.
                try {
                    loadedLafs.add(readLafFromFile(file));
                } catch (Exception e) {
                    log.warn(String.format("Could not read LAF from %s", file.getAbsolutePath()), e);
                }
            }
        }
        log.info(String.format("Successfully red %d custom LAFs", loadedLafs.size()));

        return loadedLafs;
    }

    /**
     * Unlike loadLafs, any read failure propagates to the caller; only a TransformerException is
     * rewrapped as IOException.
     */
    public static TosCustomLafCreator loadLafByKey(String lafKey) throws Exception {
        try {
            File configFile = getConfigFile(lafKey);
            return readLafFromFile(configFile);
        } catch (TransformerException e) {
            throw new IOException(e.getMessageAndLocation());
        }
    }

    public static String serializeLaf(TosCustomLafCreator customLafCreator) throws IOException {
        Document document = createDocument(customLafCreator);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            XMLUtils.storeDocument(document, baos);
            // This toString and the getBytes call in deserializeLaf both use the platform default
            // charset.
            return baos.toString();
        } catch (TransformerException e) {
            throw new IOException(e.getMessageAndLocation());
        }
    }

    public static TosCustomLafCreator deserializeLaf(String configString) throws Exception {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(configString.getBytes());
            Document document = (Document) XMLUtils.loadDocument(bais, false);
            return createLafFromDocument(document);
        } catch (TransformerException e) {
            throw new IOException(e.getMessageAndLocation());
        }
    }

    private static Document createDocument(TosCustomLafCreator customLafCreator) {
        Document document = DOCUMENT_BUILDER.newDocument();
        Element root = document.createElement(LAF_ELEMENT_NAME);
        root.setAttribute(KEY_LAFKEY, customLafCreator.getLafKey());
        root.setAttribute(KEY_NAME, customLafCreator.getGuiName());
        // The parent palette is stored by id, and createLafFromDocument looks it up in
        // PredefinedColorPalettes.PALETTES by the same id.
        root.setAttribute(PARENT_PALETTE, customLafCreator.getParentPalette().getId());
        Element colorsElement = document.createElement(COLORS_ELEMENT_NAME);
        // Only the creator's custom colours are written, one attribute per colour key.
        putColorsToNodeElement(customLafCreator.getAllCustomColors(), colorsElement);
        root.appendChild(colorsElement);
        document.appendChild(root);
        return document;
    }

    private static TosCustomLafCreator readLafFromFile(File file) throws Exception {
        Document document = (Document) XMLUtils.loadDocument(file);
        return createLafFromDocument(document);
    }

    private static TosCustomLafCreator createLafFromDocument(Document document) throws Exception {
        Element root = document.getDocumentElement();
        String lafKey = root.getAttribute(KEY_LAFKEY);
        String name = root.getAttribute(KEY_NAME);
        String palette = root.getAttribute(PARENT_PALETTE);

        // An id that is not in PALETTES throws, so the whole theme fails to load.
        PredefinedColorPalette parentPalette = PredefinedColorPalettes.PALETTES.get(palette);
        if (parentPalette == null) {
            throw new Exception(String.format("Parent palette '%s' is invalid", palette));
        }

        CustomColorPalette colorPalette = new CustomColorPalette(parentPalette);
        TosCustomLafCreator laf = new TosCustomLafCreator(lafKey, name, colorPalette);

        // Only the first child element is examined, and colours are applied only if that element
        // is named COLORS; otherwise the theme keeps just its parent palette.
        Node colorsNode = XMLUtils.findFirstChildElement(root);
        if (colorsNode != null && XMLUtils.isElement(COLORS_ELEMENT_NAME, colorsNode)) {
            applyColorsNodeToLaf(colorsNode, laf);
        }
        return laf;
    }

    private static void putColorsToNodeElement(Map<ColorKey, Color> customColors, Element colorsElement) {
        customColors.keySet().forEach((key) -> {
            // A colour key whose original config key is "abc" is written as the attribute
            // COLOR_CODE_abc.
            String colorCodeKey = KEY_COLOR_CODE + key.getOriginalConfigKey();
            String colorValue = ColorUtil.getAlphaRGBHex(customColors.get(key));
            colorsElement.setAttribute(colorCodeKey, colorValue);
        });
    }

    private static void applyColorsNodeToLaf(Node colorsNode, TosCustomLafCreator laf) throws Exception {
        NamedNodeMap colors = colorsNode.getAttributes();
        for (int i = 0; i < colors.getLength(); i++) {
            Node colorNode = colors.item(i);
            // The prefix is cut off by length, so attribute COLOR_CODE_abc yields config key
            // "abc", which must then resolve through ColorPalette.getColorKey.
            String configKey = colorNode.getNodeName().substring(KEY_COLOR_CODE.length());
            Color color = ColorUtil.getColor(colorNode.getNodeValue());
            ColorKey colorKey = ColorPalette.getColorKey(configKey);
            // One unknown key fails the whole theme, and colours already applied are lost with the
            // discarded creator.
            if (colorKey == null) {
                throw new Exception(String.format("Color key '%s' is invalid", configKey));
            }
            laf.setCustomColor(colorKey, color);
        }
    }

    public static void deleteLaf(TosCustomLafCreator customLafCreator) {
        File configFile = getConfigFile(customLafCreator.getLafKey());
        configFile.delete();
        log.info(String.format("LAF '%s' was deleted", customLafCreator.getLafKey()));
    }

    private static File getConfigFile(String key) {
        String fileName = CONFIG_FILE_PREFIX + key + '.' + CONFIG_FILE_EXTENSION;
        return new File(IniFile.getStartupDir(), fileName);
    }

    private static DocumentBuilder createDocumentBuilder() {
        DocumentBuilder builder;
        try {
            DocumentBuilderFactory factory = Utilities.newSafeDocumentBuilderFactory();
            factory.setIgnoringElementContentWhitespace(true);
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException ignored) {
            builder = null;
        }
        return builder;
    }

    /**
     * Matches names that start with "laf." and end with "xml", so laf.CUSTOM5002.xml is picked up
     * while other startup-directory files are not.
     */
    private static class TosLafFilenameFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return name.startsWith(CONFIG_FILE_PREFIX) && name.endsWith(CONFIG_FILE_EXTENSION);
        }
    }
}
